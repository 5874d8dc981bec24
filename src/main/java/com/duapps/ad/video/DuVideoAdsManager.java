package com.duapps.ad.video;

import android.content.Context;
import android.util.SparseArray;

/**
 * Hands out one shared {@link DuVideoAd} per pid; call {@link com.duapps.ad.video.config.VideoAdManager#init} first.
 */
public class DuVideoAdsManager {
    private static final SparseArray<DuVideoAd> videoAds = new SparseArray<DuVideoAd>();

    public static synchronized DuVideoAd getVideoAd(Context context, int pid) {
        DuVideoAd ad = videoAds.get(pid);
        if (ad == null) {
            ad = new DuVideoAd(context, pid);
            videoAds.put(pid, ad);
        }
        return ad;
    }

    /** The download channel keeps nothing to pause: its files play in {@link VideoFullScreenActivity}. */
    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }
}
