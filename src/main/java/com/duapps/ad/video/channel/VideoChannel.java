/*
 * Base for one ad source. It keeps the application context, its name and its load state, and
 * reports events by posting Payload messages tagged with its name to the shared manager's event
 * handler. The manager fills in startTime and channelIndex when it creates channels, and reads
 * isReady to skip reloading.
 */
package com.duapps.ad.video.channel;

import android.content.Context;
import android.os.Handler;

/**
 * 某个具体的广告渠道的业务抽象
 */
public abstract class VideoChannel<T extends VideoAd> {

    final protected Context appContext;
    private final long timeoutMs;
    private final String channelName;
    public VideoConfig config = VideoConfig.createDefault();

    protected boolean loading = false;
    protected boolean ready = false;

    public long startTime;
    public int channelIndex;


    /**
     * @param appContext 会转换为 application context
     * @param timeoutMs  等待视频广告回包的时间
     * @param identifier 渠道名
     */
    public VideoChannel(Context appContext, long timeoutMs, String identifier) {
        // Stored as the application context so that the channel, which the singleton manager
        // keeps, does not hold on to an activity passed in.
        this.appContext = appContext.getApplicationContext();
        this.timeoutMs = timeoutMs;
        this.channelName = identifier;
    }

    public String getChannel() {
        return this.channelName;
    }

    public android.os.Handler getEventHandler() {
        return VideoChannelManager.getInstance().getEventHandler();
    }

    protected void sendMessage(int what, Object obj) {
        Handler handler = getEventHandler();
        // Messages are dropped when no handler exists; a null obj yields a payload carrying only
        // the channel name.
        if (handler != null) {
            handler.obtainMessage(what, obj == null ? new Payload(getChannel()) : new Payload(getChannel(), obj)).sendToTarget();
        }
    }

    /**
     * 视频广告是否已准备就绪
     */
    public boolean isReady() {
        return ready;
    }

    public abstract void initialize(Context context);

    public abstract void requestAds(Context context, int configId);

    public abstract void loadAds(Context context, VideoConfig config);

    public abstract void reset();

    public abstract void release(Context context);

}
