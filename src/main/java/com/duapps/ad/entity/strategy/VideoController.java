package com.duapps.ad.entity.strategy;

/**
 * 原生广告的视频信息：缓存 key 前缀、视频地址、时长
 */
public class VideoController {
    private final String keyPrefix;
    private final String videoUrl;
    private final int keyMillis;

    public VideoController(String keyPrefix, String videoUrl, int keyMillis) {
        this.keyPrefix = keyPrefix;
        this.videoUrl = videoUrl;
        this.keyMillis = keyMillis;
    }

    public int getKeyMillis() {
        return keyMillis;
    }

    @Override
    public String toString() {
        return keyPrefix + "$$%" + videoUrl;
    }
}
