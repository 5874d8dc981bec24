package com.duapps.ad.entity;

/**
 * Themis AD接口
 * 
 *
 */
public interface AdWrapperListener {
    /**
     * AD被点击时回调
     * @param wrapper AD Wrapper对象
     */
    void onAdClick(NativeAdFBWrapper wrapper);
    /**
     * AD加载成功，告诉用户AD加载成功
     * @param wrapper AD Wrapper对象
     * @param isFromCache 广告是否来自于缓存
     */
    void onAdLoaded(NativeAdFBWrapper wrapper,boolean isFromCache);
    /**
     * AD加载失败时回调
     * @param code 失败代码
     * @param message 失败消息文本
     */
    void onError(int code, String message);
}
