package com.duapps.ad.video.channel;

import com.duapps.ad.video.entity.VideoAdEntity;
import com.duapps.ad.video.util.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum AdQueue {
    INSTANCE;

    public static AdQueue getInstance() {
        return INSTANCE;
    }

    private final static String TAG = AdQueue.class.getSimpleName();
    private final Map<String, VideoAdEntity> ads = new ConcurrentHashMap<String, VideoAdEntity>();

    public void enqueue(String channel, VideoAdEntity gotVideo) {
        Logger.debug(TAG, "new ad enqueue");
        ads.put(channel, gotVideo);
    }

    public VideoAdEntity dequeue(String channel) {
        return ads.remove(channel);
    }

    public VideoAdEntity peek(String channel) {
        return ads.get(channel);
    }
}
