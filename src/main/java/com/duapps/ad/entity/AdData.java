package com.duapps.ad.entity;

import android.content.Context;

/**
 * 一条广告的数据
 */
public class AdData {
    public long id;
    public int sid;
    public String logId;
    public String pkgName;
    /** 点击跳转地址，预解析的对象 */
    public String playUrl;
    public String name;
    /** 在列表中的位置，-1 表示没有位置 */
    public int pos = -1;

    /** 激励广告及其点数 */
    public boolean isIncentive;
    public int incentivePoints;

    /** 大于0时开启点击预解析 */
    public int preClick;
    /** 大于0时开启预解析缓存 */
    public int preParseCacheType;

    /** 点击上报地址及其来源 */
    public String[] cUrls = new String[0];
    public String urlSource;

    /** 展示用 */
    public String title;
    public String description;
    public String iconUrl;
    public String imageUrl;
    public float rating;
    public String callToAction;
    public String videoUrl;
    /** 视频时长，毫秒 */
    public int videoMillis;

    public static boolean isPreClickEnabled(Context context, AdData ad) {
        return ad != null && ad.preClick > 0;
    }

    public static boolean isPreParseCacheEnabled(AdData ad) {
        return ad != null && ad.preParseCacheType > 0;
    }
}
