package com.duapps.ad;

import com.duapps.ad.entity.strategy.NativeAd;

/**
 * 提供给应用的一条原生广告
 */
public class DuNativeAd {
    private final NativeAd mAd;

    public DuNativeAd(NativeAd ad) {
        mAd = ad;
    }

    public String getTitle() {
        return mAd.getAdTitle();
    }

    public String getShortDesc() {
        return mAd.getAdBody();
    }

    public String getIconUrl() {
        return mAd.getAdIconUrl();
    }
}
