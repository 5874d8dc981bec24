package com.duapps.ad;

import com.duapps.ad.entity.strategy.NativeAd;

/**
 * 一条原生广告的事件回调
 */
public interface DuAdDataCallBack {
    void onAdLoaded(NativeAd ad);

    void onAdError(AdError adError);

    void onAdClick();
}
