package com.duapps.ad.video;

import com.duapps.ad.AdError;

/**
 * Callbacks of a {@link DuVideoAd}, on the main thread.
 */
public interface DuVideoAdListener {
    void onAdStart();

    void onAdEnd(AdResult result);

    void onAdError(AdError error);

    void onAdPlayable();
}
