package com.duapps.ad.video;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.duapps.ad.AdError;
import com.duapps.ad.video.channel.FullScreenAdController;
import com.duapps.ad.video.channel.VideoAd;
import com.duapps.ad.video.config.VideoAdListener;
import com.duapps.ad.video.config.VideoAdManager;

/**
 * The video ad of one placement (pid); get it from {@link DuVideoAdsManager#getVideoAd}. Its
 * listener is called on the main thread.
 */
public class DuVideoAd {
    private static final String TAG = DuVideoAd.class.getSimpleName();
    private final FullScreenAdController controller;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DuVideoAdListener listener;

    DuVideoAd(Context context, int pid) {
        controller = new FullScreenAdController(context.getApplicationContext(), pid);
        controller.setListener(new VideoAdListener() {
            @Override
            public void onAdStart() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdStart();
                        }
                    }
                });
            }

            @Override
            public void onAdError(final AdError error) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdError(error);
                        }
                    }
                });
            }

            @Override
            public void onAdResult(final AdResult result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdEnd(result);
                        }
                    }
                });
            }

            @Override
            public void onAdPlayable() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdPlayable();
                        }
                    }
                });
            }
        });
    }

    public void setListener(DuVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isAdPlayable() {
        VideoAd ad = controller.peekAd();
        return ad != null && ad.isValid();
    }

    public void load() {
        controller.loadAd();
    }

    /** Plays the ready ad full screen over the given activity. */
    public void playAd(Activity activity) {
        VideoAd ad = controller.pollAd();
        if (ad != null) {
            ad.show(activity, 0);
        } else {
            VideoAdManager.log(TAG, "no playable video ad");
        }
    }
}
