package com.duapps.ad.entity.strategy;

/**
 * 原生广告的视频信息：缓存 key 前缀、视频地址、时长
 */
public class VideoController {
    private final String keyPrefix;
    private final String videoUrl;
    private final int videoMillis;

    public VideoController(String keyPrefix, String videoUrl, int videoMillis) {
        this.keyPrefix = keyPrefix;
        this.videoUrl = videoUrl;
        this.videoMillis = videoMillis;
    }

    public int getVideoMillis() {
        return videoMillis;
    }

    @Override
    public String toString() {
        return keyPrefix + "$$%" + videoUrl;
    }
}
