/*
 * Process-wide hub that owns every created channel, the shared ad cache, per-channel listener
 * lists and per-channel priorities. Channels post START, END, ERROR and PLAYABLE messages to a
 * background event thread. There, handleMessage routes them to the channel's listeners and moves
 * playable ads into the cache, which in turn posts HAS_ADS back to the same thread. A second
 * background thread handles the resets requested through scheduleReload. setContext should run
 * first, since createChannels does nothing without a stored context.
 */
package com.duapps.ad.video.channel;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import com.duapps.ad.AdError;
import com.duapps.ad.video.AdResult;
import com.duapps.ad.video.config.VideoAdListener;
import com.duapps.ad.video.config.VideoAdManager;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class VideoChannelManager extends Observable implements Handler.Callback {
    public static final int MESSAGE_VIDEO_AD_START = 1;
    public static final int MESSAGE_VIDEO_AD_END = 2;
    public static final int MESSAGE_VIDEO_AD_PLAYABLE = 3;
    public static final int MESSAGE_VIDEO_AD_ERROR = 4;
    /**
     * RESET is handled only by the reload thread, and HAS_ADS only by the event thread.
     */
    static final int MESSAGE_VIDEO_AD_RESET = 11;
    static final int MESSAGE_VIDEO_AD_HAS_ADS = 256;

    private static VideoChannelManager instance;
    private final Handler eventHandler;

    /**
     * Name of the channel whose ad is playing; it is set on START and cleared on END, and while it
     * is non-null HAS_ADS notifications are suppressed.
     */
    public String activeChannel;

    //渠道对应的优先级
    private final Map<String, Integer> channelPriorities = new ConcurrentHashMap<String, Integer>();

    /**
     * Filled lazily by createChannels and reused afterwards, so one instance per channel name
     * serves every controller.
     */
    private Map<String, VideoChannel<VideoAd>> channels = new ConcurrentHashMap<String, VideoChannel<VideoAd>>();

    private final VideoAdCache adCache;

    /**
     * Keyed by channel name; addListeners appends each distinct listener once per channel.
     */
    private Map<String, List<VideoAdListener>> listeners = new ConcurrentHashMap<String, List<VideoAdListener>>();

    private final Handler reloadHandler;

    private Context context;

    private VideoChannelManager() {
        // Two separate loopers keep resets from queuing behind event delivery; both threads run at
        // background priority.
        HandlerThread thread = new HandlerThread("vcMgr", Process.THREAD_PRIORITY_BACKGROUND);
        HandlerThread reloadThread = new HandlerThread("vcMgr", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        reloadThread.start();
        eventHandler = new Handler(thread.getLooper(), this);
        // The cache posts HAS_ADS through this handler, so it must receive the event thread's
        // handler.
        adCache = new VideoAdCache(eventHandler);
        reloadHandler = new Handler(reloadThread.getLooper(), reloadCallback);
    }

    public static VideoChannelManager getInstance() {
        if (instance == null) {
            synchronized (VideoChannelManager.class) {
                if (instance == null) {
                    instance = new VideoChannelManager();
                }
            }
        }
        return instance;
    }

    Handler getEventHandler() {
        return eventHandler;
    }

    public void setContext(Context context) {
        // Only the first context is kept, converted to the application context; later calls are
        // ignored.
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
    }

    void addListeners(int priority, List<String> channels, VideoAdListener listener) {
        for (String channelName : channels) {
            List<VideoAdListener> channelListeners = listeners.get(channelName);
            if (channelListeners == null) {
                channelListeners = new LinkedList<VideoAdListener>();
                listeners.put(channelName, channelListeners);
            }
            // Deduplication uses equals, so a rebuild that registers the same proxy again does not
            // double its events.
            if (!channelListeners.contains(listener)) {
                channelListeners.add(listener);
            }
        }
    }

    /**
     * 调用者必须完成渠道合法性过滤
     */
    public void setPriorities(List<String> identifiers, int priority) {
        // Every listed channel gets the same priority, replacing any earlier value set by another
        // caller.
        for (String id : identifiers) {
            channelPriorities.put(id, priority);
        }
    }

    public int getPriority(String channel) {
        Integer priority = channelPriorities.get(channel);
        // -1 marks a channel that was never given a priority.
        return priority == null ? -1 : priority.intValue();
    }

    public void setPriority(String channel, int priority) {
        channelPriorities.put(channel, priority);
    }


    /**
     * Runs on the event thread; messages without a Payload, or with no listeners for their
     * channel, are dropped before dispatch.
     */
    @Override
    public boolean handleMessage(Message msg) {
        final int msgwhat = msg.what;
        if (VideoAdManager.isDebugMode()) {
            logMessage(msg);
        }

        Payload pl = (Payload) msg.obj;
        if (pl == null) {
            return false;
        }

        final String id = pl.getChannel();
        final Object payload = pl.getPayload();

        final List<VideoAdListener> adListeners = listeners.get(id);

        if (adListeners == null || adListeners.size() < 1) {
            //该渠道没有监听者时不处理
            return false;
        }

        switch (msgwhat) {
            case MESSAGE_VIDEO_AD_START:
                // Recording the channel here is what mutes HAS_ADS until the matching END.
                activeChannel = id;
                for (VideoAdListener listener : adListeners) {
                    if (listener != null) {
                        listener.onAdStart();
                    }
                }
                break;
            case MESSAGE_VIDEO_AD_END:
                this.activeChannel = null;
                AdResult result = (AdResult) payload;
                for (VideoAdListener listener : adListeners) {
                    if (listener != null) {
                        listener.onAdResult(result);
                    }
                }

                // Once playback ends, any ad left in the cache is announced so listeners can show
                // the next one.
                adCache.notifyAnyAvailable();
                break;
            case MESSAGE_VIDEO_AD_ERROR:
                for (VideoAdListener listener : adListeners) {
                    // A payload that is not an AdError is reported as NO_FILL.
                    if (payload instanceof AdError) {
                        listener.onAdError((AdError) payload);
                    } else {
                        if (listener != null) {
                            listener.onAdError(AdError.NO_FILL);
                        }
                    }
                }
                break;
            case MESSAGE_VIDEO_AD_HAS_ADS:
                //播放期间不通知
                if (!isActive()) {
                    for (VideoAdListener listener : adListeners) {
                        if (listener != null) {
                            listener.onAdPlayable();
                        }
                    }
                }
                break;

            // PLAYABLE carries the ready VideoAd; caching it may in turn post HAS_ADS back to this
            // thread.
            case MESSAGE_VIDEO_AD_PLAYABLE:
                VideoAd videoAd = (VideoAd) payload;
                if (videoAd != null) {
                    adCache.add(videoAd);
                }
                break;

        }

        return false;

    }

    /**
     * Debug-only trace; HAS_ADS lines also dump the cache's per-channel sizes and its total.
     */
    private void logMessage(Message msg) {
        final int msgwhat = msg.what;
        String log = "";
        String detail = "";
        switch (msgwhat) {
            case MESSAGE_VIDEO_AD_START:
                log += "" + "AD_START";
                break;
            case MESSAGE_VIDEO_AD_ERROR:
                log += "" + "AD_ERROR";
                break;
            case MESSAGE_VIDEO_AD_END:
                log += "" + "AD_END";
                break;
            case MESSAGE_VIDEO_AD_HAS_ADS:
                log += "" + "HAS_ADS";
                detail = adCache.toString();
                break;
            case MESSAGE_VIDEO_AD_PLAYABLE:
                log += "" + "AD_PLAYABLE";
                break;
        }
        log += " -> ";
        Payload pl = (Payload) msg.obj;
        if (pl != null) {
            log += pl.getChannel();
            Object payload = pl.getPayload();
            log += (payload == null ? "" : (" - data: " + payload.toString()));
        }
        VideoAdManager.log("VideoChannelManager", "New vcMgr msg : " + log + "\n" + detail);
    }

    public boolean isActive() {
        return activeChannel != null;
    }

    void loadChannels(int priority, List<String> channels) {
        for (String channel : channels) {
            VideoChannel<VideoAd> channelEntity = this.channels.get(channel);
            if (channelEntity != null) {
                // Config is loaded per channel at the given priority, and every created channel in
                // the list is asked to load whether ready or not, unlike preloadChannels.
                VideoConfig config = VideoConfig.load(context, priority);
                if (config != null) {
                    channelEntity.loadAds(context, config);
                }
            }

        }
    }

    //每个渠道等待 2000ms, 依次排开各渠道的开始时间
    long createChannels(List<String> channels) {
        // Spaces channels 2000 ms apart in list order and returns the total span. For example,
        // [download] gives startTime 0, index 0 and a return of 2000. Names the factory cannot
        // build are skipped and take no slot, so [vungle, download] also gives download index 0
        // and returns 2000.
        long startTime = 0;
        // Without a context nothing is created and 0 is returned.
        if (context == null || channels == null || channels.size() == 0 || this.channels == null) {
            return startTime;
        }
        int i = 0;
        for (String item : channels) {
            VideoAdManager.log("VideoChannelManager", "Create video channel:" + item + ",wt:2000");
            VideoChannel<VideoAd> target = this.channels.get(item);
            if (target == null) {
                // Only names not yet in the map reach the factory; a null result is not stored, so
                // that name is tried again on the next call.
                target = VideoChannelFactory.create(item, context, 2000L);
                if (target != null) {
                    this.channels.put(item, target);
                }
            }

            if (target != null) {
                startTime += 2000L;
                target.startTime = startTime - 2000L;
                VideoAdManager.log("VideoChannelManager", "channel:" + item + "startTime:" + target.startTime);
                target.channelIndex = i;
                i++;
            }
        }
        return startTime;
    }

    public VideoAd pollAd(List<String> channels) {
        return adCache.poll(channels);
    }

    public VideoAd peekAd(List<String> channels) {
        return adCache.peek(channels);
    }


    private void initChannelSet(Context context, Set<String> channels) {
        for (String channel : channels) {
            VideoChannel<VideoAd> channelEntity = this.channels.get(channel);
            if (channelEntity != null) {
                channelEntity.initialize(context);
            }
        }
    }

    public void initChannelsByType(Context context, int... configIds) {
        if (configIds == null || configIds.length == 0) {
            for (Map.Entry<String, VideoChannel<VideoAd>> item : channels.entrySet()) {
                VideoChannel<VideoAd> entity = item.getValue();
                if (entity != null) {
                    entity.initialize(context);
                }
            }
        } else {
            // With config ids, only the supported channels configured for those ids are
            // initialized; with none, every created channel is.
            Set<String> set = toChannelSet(configIds);
            initChannelSet(context, set);
        }
    }


    /**
     * The set merges the ids, so a channel shared by several ids is handled once.
     */
    private Set<String> toChannelSet(int[] configIds) {
        HashSet<String> result = new HashSet<String>();
        for (int configId : configIds) {
            List<String> channels = getChannelsForType(configId);
            result.addAll(channels);
        }
        return result;
    }

    private List<String> getChannelsForType(int configId) {
        Context ctx = context;
        // Uses the stored context, not the one passed to the public caller.
        List<String> priorities = VideoAdManager.getPriorityList(ctx, configId);
        return VideoChannelFactory.filterSupported(priorities, ctx, configId);
    }

    public void releaseChannelsByType(Context context, int... configIds) {
        // Same selection as initChannelsByType, but it calls release instead of initialize.
        if (configIds == null || configIds.length == 0) {
            for (Map.Entry<String, VideoChannel<VideoAd>> item : channels.entrySet()) {
                VideoChannel<VideoAd> entity = item.getValue();
                if (entity != null) {
                    entity.release(context);
                }
            }
        } else {
            Set<String> set = toChannelSet(configIds);
            releaseChannelSet(context, set);
        }
    }

    private void releaseChannelSet(Context context, Set<String> channels) {
        for (String channel : channels) {
            VideoChannel<VideoAd> channelEntity = this.channels.get(channel);
            if (channelEntity != null) {
                channelEntity.release(context);
            }
        }
    }

    /**
     * 是否有本地预加载成功的广告
     */
    boolean hasAdsForChannels(List<String> channels, int priority) {
        // The priority argument is not used; the cache decides from the channel list alone and may
        // trigger requests as a side effect.
        return adCache.notifyIfAvailable(channels);
    }

    private Handler.Callback reloadCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_VIDEO_AD_RESET:
                    // Any further queued RESET is dropped, so a burst of reload requests resets
                    // only once, for the list in the first message.
                    reloadHandler.removeMessages(MESSAGE_VIDEO_AD_RESET);
                    Payload pl = (Payload) msg.obj;
                    int configId = pl.getConfigId();
                    List<String> channels = (List<String>) pl.getPayload();
                    // Only channels already created are reset, and each gets the configId as its
                    // new priority so that later loadChannel requests use it.
                    for (String channelName : channels) {
                        VideoChannel<VideoAd> channel = VideoChannelManager.this.channels.get(channelName);
                        if (channel != null) {
                            channel.reset();

                            //重置时 优先级也重新设定
                            setPriority(channelName, configId);
                        }
                    }
                    break;
            }
            return false;
        }
    };


    /**
     * 在 reload 线程上重置指定渠道
     */
    public void scheduleReload(List<String> channels, int configId) {

        // Posting returns at once; the reset runs later on the reload thread.
        reloadHandler.obtainMessage(MESSAGE_VIDEO_AD_RESET, new Payload(configId, channels)).sendToTarget();


    }

    void preloadChannels(List<String> channels, int priority) {
        for (String channel : channels) {
            VideoChannel<VideoAd> channelEntity = this.channels.get(channel);
            // Ready channels are skipped, so loadAd does not restart a channel that already
            // reports ready.
            if (channelEntity != null && !channelEntity.isReady()) {
                VideoConfig config = VideoConfig.load(context, priority);
                if (config != null) {
                    channelEntity.loadAds(context, config);
                }
            }

        }
    }

    /**
     * 按渠道记录的优先级重新请求广告
     */
    public void loadChannel(String channel) {
        VideoChannel<VideoAd> videoChannel = channels.get(channel);
        if (videoChannel != null) {
            // Falls back to priority -1 when none was recorded.
            videoChannel.requestAds(context, getPriority(channel));
        }
    }

    /**
     * 移除指定渠道内已失效的video
     */
    public void clearInvalidAds(String specified) {
        // Delegates to the cache, which removes only the ads in that one channel whose isValid
        // returns false.
        adCache.clearInvalid(specified);
    }
}
