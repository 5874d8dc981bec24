package com.duapps.ad.games;

import android.app.Activity;
import android.content.Context;

import com.duapps.ad.AdError;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.SharedPrefsUtils;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.listad.SimpleOfferWall;
import com.duapps.ad.stats.ToolStatsHelper;

import java.util.List;

/**
 * 游戏主场景的自家插屏：用 getMainInterstitialSid 配置的 sid 以积分墙显示一个游戏推荐
 */
public class MainSceneInterstitial implements SimpleOfferWall.Listener {
    private static final String TAG = "MainSceneInterstitial";

    private static MainSceneInterstitial sInstance;

    private SimpleOfferWall mOfferWall;
    private Context mContext;
    private int mSid;

    private MainSceneInterstitial() {
    }

    public static synchronized MainSceneInterstitial getInstance() {
        if (sInstance == null) {
            sInstance = new MainSceneInterstitial();
        }
        return sInstance;
    }

    public void show(Activity activity) {
        int sid = SharedPrefsUtils.getMainInterstitialSid(activity);
        if (sid <= 0) {
            LogHelper.i(TAG, "no main interstitial sid");
            ToolStatsHelper.reportExitAdEvent(activity, ToolStatsHelper.KEY_MAIN_INTERSTITIAL_NO_SID, sid);
            return;
        }
        mContext = activity.getApplicationContext();
        if (mOfferWall == null || mSid != sid) {
            if (mOfferWall != null) {
                mOfferWall.destroy();
            }
            mSid = sid;
            // 1: 每次显示一个游戏推荐
            mOfferWall = new SimpleOfferWall(activity, sid, 1, this);
        } else {
            mOfferWall.updateContext(activity);
        }
        mOfferWall.load();
    }

    @Override
    public void onAdLoaded(List<NativeAd> ads) {
        if (mOfferWall != null) {
            mOfferWall.show(ads);
        }
    }

    @Override
    public void onAdError(AdError error) {
        LogHelper.i(TAG, "load failed: " + error.getErrorCode());
    }

    @Override
    public void onAdLoad() {
    }

    @Override
    public void onAdShow() {
        ToolStatsHelper.reportExitAdEvent(mContext, ToolStatsHelper.KEY_MAIN_INTERSTITIAL_SHOW, mSid);
    }

    @Override
    public void onAdDismissed() {
        ToolStatsHelper.reportExitAdEvent(mContext, ToolStatsHelper.KEY_MAIN_INTERSTITIAL_CLOSE, mSid);
    }
}
