/*
 * Message body for the manager's handlers: the channel-keyed constructors serve the event thread
 * and leave configId at 0, while the configId constructor serves reload messages and leaves
 * channel null.
 */
package com.duapps.ad.video.channel;

/**
 * VideoChannelManager 消息携带的数据
 */
public class Payload {
    private int configId;
    private String channel;
    private Object payload;

    public Payload(String channel, Object payload) {
        this.channel = channel;
        this.payload = payload;
    }

    public Payload(int configId, Object payload) {
        this.configId = configId;
        this.payload = payload;
    }

    public Payload(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public Object getPayload() {
        return payload;
    }

    public int getConfigId() {
        return configId;
    }
}
