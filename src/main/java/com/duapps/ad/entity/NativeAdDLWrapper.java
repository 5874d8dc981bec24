package com.duapps.ad.entity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.appaddtracker.AdTracker;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.ParseResult;
import com.duapps.ad.base.PreClickParser;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.entity.strategy.VideoController;
import com.duapps.ad.stats.ToolDataWrapper;
import com.duapps.ad.stats.ToolStatsHelper;

/**
 * 一条来自广告服务器的原生广告（AdData）
 */
public class NativeAdDLWrapper implements NativeAd {
    private static final String TAG = NativeAdDLWrapper.class.getSimpleName();

    private final Context mContext;
    private final AdData mData;
    private final ToolDataWrapper mTool;
    /** 广告事件回调（视频代码通过反射替换此字段） */
    private DuAdDataCallBack mCallBack;
    private View mView;

    public NativeAdDLWrapper(Context context, AdData data) {
        mContext = context.getApplicationContext();
        mData = data;
        mTool = new ToolDataWrapper(data);
        mTool.iType = "native";
    }

    public AdData getAdData() {
        return mData;
    }

    /** 展示类型，作为展示与点击上报的 itype */
    public void setImpressionType(String type) {
        mTool.iType = type;
    }

    @Override
    public String getId() {
        return String.valueOf(mData.id);
    }

    @Override
    public String getAdTitle() {
        return mData.title;
    }

    @Override
    public String getAdBody() {
        return mData.description;
    }

    @Override
    public String getAdSocialContext() {
        return mData.name;
    }

    @Override
    public String getAdIconUrl() {
        return mData.iconUrl;
    }

    @Override
    public String getAdCoverImageUrl() {
        return mData.imageUrl;
    }

    @Override
    public String getAdSource() {
        return mData.urlSource;
    }

    @Override
    public float getAdStarRating() {
        return mData.rating;
    }

    @Override
    public int getInctRank() {
        return mData.incentivePoints;
    }

    @Override
    public String getAdCallToAction() {
        return mData.callToAction;
    }

    @Override
    public VideoController getVideoController() {
        return new VideoController(mData.logId, mData.videoUrl, mData.videoMillis);
    }

    @Override
    public void registerViewForInteraction(View view) {
        unregisterView();
        mView = view;
        ToolStatsHelper.reportShow(mContext, mTool, mTool.iType);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick();
            }
        });
    }

    private void handleClick() {
        if (AdData.isPreClickEnabled(mContext, mData)) {
            mTool.setPreResult(PreClickParser.getInstance(mContext).getResult(mData.playUrl));
        }
        ToolStatsHelper.reportClick(mContext, mTool);
        ToolStatsHelper.reportOnlineClick(mData);
        if (mData.isIncentive) {
            AdTracker.init(mContext).watchAd(mTool);
        }
        openPlayUrl();
        if (mCallBack != null) {
            mCallBack.onAdClick();
        }
    }

    /** Google Play 的地址（或预解析到的 Google Play 地址）交给 Play（没有 Play 时交给浏览器），其它地址交给浏览器 */
    private void openPlayUrl() {
        String url = mData.playUrl;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ParseResult preResult = mTool.getPreResult();
        if (preResult != null && preResult.type == ParseResult.TYPE_TCTP) {
            url = preResult.parseUrl;
        }
        boolean toPlay = url.startsWith("market://") || url.contains("play.google.com");
        if (toPlay && startView(url, "com.android.vending")) {
            mTool.setDirectGP(true);
            ToolStatsHelper.reportClick2Play(mContext, mTool);
        } else if (startView(url, null)) {
            ToolStatsHelper.reportClick2Browser(mContext, mTool);
        }
    }

    private boolean startView(String url, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(pkg);
        try {
            mContext.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LogHelper.d(TAG, "no activity for " + url);
            return false;
        }
    }

    @Override
    public void unregisterView() {
        if (mView != null) {
            mView.setOnClickListener(null);
            mView = null;
        }
    }

    @Override
    public void destroy() {
        unregisterView();
        mCallBack = null;
    }
}
