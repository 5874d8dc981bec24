/*
 * Holds ready ads in one FIFO queue per channel name, fed by the manager's PLAYABLE messages and
 * drained by poll, with a running total across all queues. The queues are changed under a lock on
 * the map. Availability is signalled by posting HAS_ADS to the manager's event handler, not by
 * calling listeners directly. Callers pass channel lists in priority order, and poll, peek and
 * notifyIfAvailable stop at the first channel that holds an ad.
 */
package com.duapps.ad.video.channel;

import android.os.Handler;

import com.duapps.ad.video.config.VideoAdManager;
import com.duapps.ad.video.util.Logger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 管理已经下载成功的视频
 *
 */
public class VideoAdCache {
    private final Handler handler;

    private final Map<String, LinkedList<VideoAd>> adsByChannel = new ConcurrentHashMap<String, LinkedList<VideoAd>>();


    /**
     * Total number of ads across all queues; add raises it, while poll and clearInvalid lower it.
     */
    private int totalCount;


    public VideoAdCache(Handler handler) {
        this.handler = handler;
    }

    public void add(VideoAd videoAd) {
        if (videoAd != null) {
            VideoAdManager.log("VideoAdCache", "new add arrive in VideoAdCache, channel: " + videoAd.getChannel());
            String channel = videoAd.getChannel();
            synchronized (adsByChannel) {
                LinkedList<VideoAd> adQueue = adsByChannel.get(channel);
                if (adQueue == null) {
                    adQueue = new LinkedList<VideoAd>();
                    adsByChannel.put(channel, adQueue);
                }
                adQueue.add(videoAd);
                totalCount++;
                // Only an add that leaves the total at one or two notifies: filling an empty cache
                // posts HAS_ADS, the second add posts again, and the third (total 3) stays silent.
                if (totalCount <= 2) {
                    notifyHasAds(videoAd.getChannel());
                }
            }
            return;
        }

    }

    private void notifyHasAds(String channel) {
        // Dropping any still-pending HAS_ADS first means a burst of adds yields one queued
        // notification, naming the latest channel.
        handler.removeMessages(VideoChannelManager.MESSAGE_VIDEO_AD_HAS_ADS);
        handler.obtainMessage(VideoChannelManager.MESSAGE_VIDEO_AD_HAS_ADS, new Payload(channel)).sendToTarget();
    }

    public VideoAd poll(List<String> channels) {
        synchronized (adsByChannel) {
            for (String channel : channels) {
                LinkedList<VideoAd> adQueue = adsByChannel.get(channel);
                if (adQueue != null && adQueue.size() > 0) {
                    // Channels earlier in the list win; with [a, b] and both cached, the oldest ad
                    // of a is returned.
                    totalCount--;
                    return adQueue.poll();
                }
            }
        }
        return null;
    }

    public VideoAd peek(List<String> channels) {
        synchronized (adsByChannel) {
            for (String channel : channels) {
                LinkedList<VideoAd> adQueue = adsByChannel.get(channel);
                if (adQueue != null && adQueue.size() > 0) {
                    return adQueue.peek();
                }
            }
        }
        return null;
    }

    /**
     * 找到第一个有缓存的渠道时通知 HAS_ADS, 无缓存的渠道会重新请求
     */
    boolean notifyIfAvailable(List<String> channels) {
        // Walks channels in list order; each empty channel before the first cached one gets a
        // fresh request through the manager at that channel's stored priority.
        for (String channel : channels) {
            LinkedList<VideoAd> adQueue = adsByChannel.get(channel);
            if (adQueue != null && adQueue.size() > 0) {
                notifyHasAds(channel);
                return true;
            } else {
                VideoChannelManager.getInstance().loadChannel(channel);
            }
        }
        return false;
    }

    boolean notifyAnyAvailable() {
        // Ignores priority order and uses the map's own iteration order; it runs when an ad
        // finishes, to announce any ad still left.
        for (Map.Entry<String, LinkedList<VideoAd>> item : adsByChannel.entrySet()) {
            LinkedList<VideoAd> adQueue = item.getValue();
            if (adQueue != null && adQueue.size() > 0) {
                notifyHasAds(item.getKey());
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        String result = "VideoAdCache : [";
        for (Map.Entry<String, LinkedList<VideoAd>> item : adsByChannel.entrySet()) {
            result += item.getKey();
            if (item.getValue() == null) {
                result += " -> null";
            } else {
                result += " -> size:" + item.getValue().size();
            }
            result += "\t";
        }
        result += " ,totalCount: " + totalCount + " ]";
        return result;
    }

    /**
     * 移除指定渠道内已失效的video
     */
    void clearInvalid(String specified) {
        Logger.debug("VideoAdCache", "trigger clearing Invalid CacheAd");
        try {
            LinkedList<VideoAd> adQueue = adsByChannel.get(specified);
            if (adQueue == null || adQueue.isEmpty()) {
                return;
            }
            synchronized (adsByChannel) {
                // Removal goes through the iterator so the queue can shrink during the walk; null
                // entries are skipped rather than removed.
                Iterator<VideoAd> iterator = adQueue.iterator();
                while (iterator.hasNext()) {
                    VideoAd videoAd = iterator.next();
                    if (videoAd == null) {
                        continue;
                    }
                    if (!videoAd.isValid()) {
                        Logger.debug("VideoAdCache", "one videoAd is removed ->" + videoAd.getChannel());
                        iterator.remove();
                        totalCount--;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("VideoAdCache", "clear Invalid CacheAd:", e);
        }

        Logger.debug("VideoAdCache", toString());
    }
}
