package com.duapps.ad.entity;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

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

    public AdData() {
    }

    /**
     * 广告服务器返回的一条广告：字段名与本类字段相同（cUrls 为字符串数组）
     */
    public AdData(JSONObject json, int sid, String logId) {
        this.sid = sid;
        this.logId = logId;
        id = json.optLong("id");
        pkgName = json.optString("pkgName");
        playUrl = json.optString("playUrl");
        name = json.optString("name");
        preClick = json.optInt("preClick");
        preParseCacheType = json.optInt("preParseCacheType");
        JSONArray urls = json.optJSONArray("cUrls");
        if (urls != null) {
            cUrls = new String[urls.length()];
            for (int i = 0; i < cUrls.length; i++) {
                cUrls[i] = urls.optString(i);
            }
        }
        urlSource = json.optString("urlSource");
        title = json.optString("title");
        description = json.optString("description");
        iconUrl = json.optString("iconUrl");
        imageUrl = json.optString("imageUrl");
        rating = (float) json.optDouble("rating", 0);
        callToAction = json.optString("callToAction");
        videoUrl = json.optString("videoUrl");
        videoMillis = json.optInt("videoMillis");
    }

    public static boolean isPreClickEnabled(Context context, AdData ad) {
        return ad != null && ad.preClick > 0;
    }

    public static boolean isPreParseCacheEnabled(AdData ad) {
        return ad != null && ad.preParseCacheType > 0;
    }
}
