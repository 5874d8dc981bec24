package com.admob.mediation.clicks;

import android.os.SystemClock;

import com.duapps.ad.base.LogHelper;

/**
 * 记录当前打开的是哪种广告页面以及打开时间，供 helper 的日志使用
 */
public class PageClickHandler {
    private static final String TAG = "PageClickHandler";

    private static final String PAGE_INTERSTITIAL = "interstitial";
    private static final String PAGE_REWARDED_VIDEO = "rewarded_video";

    private static PageClickHandler sInstance;

    private String mOpenedPage;
    private long mOpenedTime;

    private PageClickHandler() {
    }

    public static synchronized PageClickHandler getInstance() {
        if (sInstance == null) {
            sInstance = new PageClickHandler();
        }
        return sInstance;
    }

    public void onInterstitialOpened() {
        onPageOpened(PAGE_INTERSTITIAL);
    }

    public void onRewardedVideoOpened() {
        onPageOpened(PAGE_REWARDED_VIDEO);
    }

    private synchronized void onPageOpened(String page) {
        mOpenedPage = page;
        mOpenedTime = SystemClock.elapsedRealtime();
        LogHelper.i(TAG, "opened " + mOpenedPage + " at " + mOpenedTime);
    }
}
