package com.duapps.ad.video;

import android.content.Context;
import android.util.SparseArray;

import com.duapps.ad.video.channel.VideoChannelManager;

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

    /** Releases every video channel while the app's activity is paused. */
    public static void onPause(Context context) {
        VideoChannelManager.getInstance().releaseChannelsByType(context);
    }

    /** Initializes every video channel again when the app's activity resumes. */
    public static void onResume(Context context) {
        VideoChannelManager.getInstance().initChannelsByType(context);
    }
}
