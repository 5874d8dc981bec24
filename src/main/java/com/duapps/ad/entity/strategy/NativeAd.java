package com.duapps.ad.entity.strategy;

import android.view.View;

/**
 * 一条原生广告：展示数据、点击注册与释放
 */
public interface NativeAd {
    /** 广告 id（数字字符串） */
    String getId();

    String getAdTitle();

    String getAdBody();

    String getAdSocialContext();

    String getAdIconUrl();

    String getAdCoverImageUrl();

    String getAdSource();

    float getAdStarRating();

    int getInctRank();

    String getAdCallToAction();

    /** 视频信息：toString() 为 "key前缀$$%视频地址" */
    VideoController getVideoController();

    void registerViewForInteraction(View view);

    void unregisterView();

    void destroy();
}
