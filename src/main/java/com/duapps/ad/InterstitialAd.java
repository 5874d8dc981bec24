package com.duapps.ad;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.ToolboxLicenseManager;
import com.duapps.ad.stats.StatsReportHelper;
import com.duapps.ad.stats.ToolStatsHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.List;

/**
 * 插屏广告：按 pid 取 Admob 插屏 id，依次加载直到有一个成功，事件转给 {@link InterstitialListener}
 */
public class InterstitialAd extends AdListener {
    private static final String TAG = "InterstitialAd";

    private final Activity mActivity;
    private final Context mContext;
    private final int mPid;
    private InterstitialListener mListener;
    private com.google.android.gms.ads.InterstitialAd mAdmobAd;
    private List<String> mIds;
    private int mIdIndex;
    private long mLoadStartTime;

    public InterstitialAd(Activity activity, int pid) {
        mActivity = activity;
        mContext = activity.getApplicationContext();
        mPid = pid;
    }

    public void setInterstitialListener(InterstitialListener listener) {
        mListener = listener;
    }

    public void load() {
        mIds = ToolboxLicenseManager.getInstance(mContext).getAdmobInterstitialIdsBySid(mPid);
        mIdIndex = 0;
        mLoadStartTime = SystemClock.elapsedRealtime();
        if (mIds == null || mIds.isEmpty()) {
            LogHelper.i(TAG, "no admob interstitial id for pid " + mPid);
            StatsReportHelper.reportGetAdmobInterstitialResult(mContext, "0", mPid);
            fail(AdError.NO_FILL.getErrorCode());
            return;
        }
        loadId();
    }

    private void loadId() {
        mAdmobAd = new com.google.android.gms.ads.InterstitialAd(mActivity);
        mAdmobAd.setAdUnitId(mIds.get(mIdIndex));
        mAdmobAd.setAdListener(this);
        mAdmobAd.loadAd(new AdRequest.Builder().build());
    }

    public void show() {
        if (mAdmobAd != null && mAdmobAd.isLoaded()) {
            mAdmobAd.show();
        }
    }

    public void destory() {
        mListener = null;
        if (mAdmobAd != null) {
            mAdmobAd.setAdListener(null);
            mAdmobAd = null;
        }
    }

    private void fail(int errorCode) {
        StatsReportHelper.reportAdmobInterstitialEnd(mContext, mPid, errorCode,
                SystemClock.elapsedRealtime() - mLoadStartTime);
        if (mListener != null) {
            mListener.onAdFail(errorCode);
        }
    }

    @Override
    public void onAdLoaded() {
        StatsReportHelper.reportGetAdmobInterstitialResult(mContext, "1", mPid);
        StatsReportHelper.reportAdmobInterstitialEnd(mContext, mPid, 200,
                SystemClock.elapsedRealtime() - mLoadStartTime);
        if (mListener != null) {
            mListener.onAdReceive();
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        LogHelper.i(TAG, "admob interstitial " + mIds.get(mIdIndex) + " failed: " + errorCode);
        if (++mIdIndex < mIds.size()) {
            loadId();
            return;
        }
        StatsReportHelper.reportGetAdmobInterstitialResult(mContext, "0", mPid);
        switch (errorCode) {
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                fail(1000);
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                fail(AdError.NO_FILL.getErrorCode());
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                fail(1002);
                break;
            default:
                fail(3000);
                break;
        }
    }

    @Override
    public void onAdOpened() {
        ToolStatsHelper.reportAdmobInterstitialShow(mContext, mPid);
        if (mListener != null) {
            mListener.onAdPresent();
        }
    }

    @Override
    public void onAdLeftApplication() {
        ToolStatsHelper.reportAdmobInterstitialClick(mContext, mPid);
        if (mListener != null) {
            mListener.onAdClicked();
        }
    }

    @Override
    public void onAdClosed() {
        ToolStatsHelper.reportAdmobInterstitialClose(mContext, mPid);
        if (mListener != null) {
            mListener.onAdDismissed();
        }
    }
}
