package com.duapps.ad.entity;

/**
 * 来自 Facebook 渠道的原生广告（AdWrapperListener 回调的对象）
 */
public class NativeAdFBWrapper {
}
