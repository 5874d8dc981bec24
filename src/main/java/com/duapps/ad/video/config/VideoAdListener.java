/*
 * Callbacks a video ad consumer implements for start, error, result and playable events.
 */
package com.duapps.ad.video.config;

import com.duapps.ad.AdError;
import com.duapps.ad.video.AdResult;

/**
 * video ad callback
 */
public interface VideoAdListener {
    void onAdStart();
    void onAdError(AdError error);
    void onAdResult(AdResult result);
    void onAdPlayable();
}
