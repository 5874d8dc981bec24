/*
 * Drives the shared VideoChannelManager for one priority value. Construction finds the supported
 * channels configured for that priority, registers and creates them, and starts loading. loadAd
 * later checks the cache and then either requests more ads or resets the channels. pollAd and
 * peekAd hand out cached ads in channel-list order. Events reach the caller through a proxy that
 * is registered once with the manager, so setListener can change or clear the target at any time.
 */
package com.duapps.ad.video.channel;

import android.content.Context;

import com.duapps.ad.AdError;
import com.duapps.ad.video.AdResult;
import com.duapps.ad.video.config.VideoAdListener;
import com.duapps.ad.video.config.VideoAdManager;
import com.duapps.ad.video.config.VideoStatsReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 用于给用户提供便捷使用的中间控制层
 *
 */
public class FullScreenAdController {
    private final List<String> channels = Collections.synchronizedList(new ArrayList<String>());
    private final Context context;
    private final int priority;
    private VideoAdListener listener;
    /**
     * Events that arrive while no listener is set are dropped.
     */
    private VideoAdListener listenerProxy = new VideoAdListener() {
        @Override
        public void onAdResult(AdResult result) {
            if (listener != null) {
                listener.onAdResult(result);
            }
        }

        @Override
        public void onAdStart() {
            if (listener != null) {
                listener.onAdStart();
            }
        }

        @Override
        public void onAdError(AdError error) {
            if (listener != null) {
                listener.onAdError(error);
            }
        }

        @Override
        public void onAdPlayable() {
            if (listener != null) {
                listener.onAdPlayable();
            }
        }
    };

    private boolean needsRebuild = false;

    public FullScreenAdController(Context context, int priority) {
        this.context = context;
        this.priority = priority;
        buildChannelList();
    }

    private void buildChannelList() {
        Context ctx = context;
        // The configured order is kept, and it becomes the order in which pollAd and peekAd search
        // the cache.
        List<String> priorities = VideoAdManager.getPriorityList(ctx, priority);
        List<String> availableChannels = VideoChannelFactory.filterSupported(priorities, ctx, priority);
        this.channels.clear();
        this.channels.addAll(availableChannels);

        VideoAdManager.log("FullScreenAdController", priority + " priority is -> " + channels);

        VideoChannelManager.getInstance().setContext(context);
        VideoChannelManager.getInstance().setPriorities(channels, priority);

        //无可用渠道时回退到 download 渠道, 下次加载时重新构建
        if (channels.size() > 0) {
            needsRebuild = false;
        } else {
            // With no supported channel, download is used, and the next loadAd builds the list
            // again instead of keeping this fallback.
            this.channels.add("download");
            needsRebuild = true;
        }
        VideoChannelManager.getInstance().createChannels(channels);
        VideoChannelManager.getInstance().addListeners(priority, channels, listenerProxy);
        VideoChannelManager.getInstance().loadChannels(priority, channels);
    }

    public void loadAd() {
        if (needsRebuild) {
            buildChannelList();
        }

        VideoChannelManager manager = VideoChannelManager.getInstance();

        // Priorities are stored in the shared manager by channel name alone, so another controller
        // may have replaced them; setting them again makes later requests use this controller's
        // value.
        for (String channel : channels) {
            manager.setPriority(channel, priority);
        }

        manager.preloadChannels(channels, priority);

        // This check also posts HAS_ADS for the first cached channel and requests ads for each
        // empty channel before it; with [vungle, download] and only download cached, vungle is
        // requested and download is announced.
        if (!manager.hasAdsForChannels(channels, priority)) {
            VideoAdManager.log("FullScreenAdController", "no valid ads, need refresh");
            manager.scheduleReload(channels, priority);
            VideoStatsReporter.reportGrade(context, null, "FAIL", priority);
        } else {
            VideoStatsReporter.reportGrade(context, null, "SUCC", priority);
        }
    }

    public void setListener(VideoAdListener listener) {
        this.listener = listener;
    }

    public VideoAd pollAd() {
        return VideoChannelManager.getInstance().pollAd(channels);
    }

    public VideoAd peekAd() {
        return VideoChannelManager.getInstance().peekAd(channels);
    }

}
