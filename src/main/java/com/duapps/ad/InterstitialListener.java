package com.duapps.ad;

/**
 * 插屏广告回调；onAdFail 的错误码见 {@link AdError}
 */
public interface InterstitialListener {

    void onAdFail(int errorCode);

    void onAdReceive();

    void onAdDismissed();

    void onAdPresent();

    void onAdClicked();
}
