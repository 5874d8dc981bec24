/*
 * Process-wide singleton map of ad entities keyed by cache key: enqueue replaces any entity
 * already stored under that key, dequeue removes and returns it, and peek reads it without
 * removing, with null when the key is absent.
 */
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

    public void enqueue(String cacheKey, VideoAdEntity ad) {
        Logger.debug(TAG, "new ad enqueue");
        ads.put(cacheKey, ad);
    }

    public VideoAdEntity dequeue(String cacheKey) {
        return ads.remove(cacheKey);
    }

    public VideoAdEntity peek(String cacheKey) {
        return ads.get(cacheKey);
    }
}
