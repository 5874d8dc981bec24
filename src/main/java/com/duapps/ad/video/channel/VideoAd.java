/*
 * Cached ad contract: owning channel, display on an activity, validity.
 */
package com.duapps.ad.video.channel;

import android.app.Activity;

/**
 * 各渠道实现自己的VideoAd
 *
 */
public interface VideoAd {
    String getChannel();

    void show(Activity activity, int type);

    boolean isValid();
}
