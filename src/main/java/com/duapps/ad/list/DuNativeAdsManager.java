package com.duapps.ad.list;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.duapps.ad.AdError;
import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.ToolboxRequestHelper;
import com.duapps.ad.base.ToolboxThreadPool;
import com.duapps.ad.entity.AdData;
import com.duapps.ad.entity.NativeAdDLWrapper;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.internal.utils.Utils;
import com.duapps.ad.stats.StatsReportHelper;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个广告位的原生广告列表：从广告服务器拉取，缓存起来，结果在主线程交给监听者
 */
public class DuNativeAdsManager {
    private static final String TAG = DuNativeAdsManager.class.getSimpleName();
    /** 广告请求地址（DuAdNetwork.SERVER_PROPERTY 可改换服务器） */
    static final String ADS_URL = "http://api.adsdk.example/adunion/slot/getAds";

    private final Context mContext;
    private final int mPid;
    private final int mCount;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<NativeAd> mCache = new ArrayList<NativeAd>();
    private AdListArrivalListener mListener;

    public DuNativeAdsManager(Context context, int pid, int count) {
        mContext = context.getApplicationContext();
        mPid = pid;
        mCount = count;
    }

    public void setListener(AdListArrivalListener listener) {
        mListener = listener;
    }

    /**
     * 加载广告：缓存里有就交出缓存，否则向服务器请求
     */
    public void load() {
        synchronized (mCache) {
            if (!mCache.isEmpty()) {
                deliver(new ArrayList<NativeAd>(mCache), null);
                return;
            }
        }
        request(true);
    }

    /**
     * 预先拉取广告放入缓存，不通知监听者
     */
    public void fill() {
        request(false);
    }

    public void clearCache() {
        synchronized (mCache) {
            mCache.clear();
        }
    }

    public void destroy() {
        mListener = null;
        clearCache();
    }

    private void request(final boolean notify) {
        if (!Utils.checkNetWork(mContext)) {
            if (notify) {
                deliver(null, new AdError(1000, "Network Error"));
            }
            return;
        }
        ToolboxThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<NativeAd> ads = new ArrayList<NativeAd>();
                AdError error = fetch(ads);
                if (error == null) {
                    synchronized (mCache) {
                        mCache.clear();
                        mCache.addAll(ads);
                    }
                }
                if (notify) {
                    deliver(ads, error);
                }
            }
        });
    }

    /** 请求并解析广告到 ads；失败时返回错误 */
    private AdError fetch(List<NativeAd> ads) {
        long start = System.currentTimeMillis();
        int code;
        AdError error = null;
        try {
            URL url = new URL(DuAdNetwork.serverUrl(ADS_URL) + "?pid=" + mPid + "&count=" + mCount);
            HttpResponse response = ToolboxRequestHelper.executeGetRequest(url, null, false);
            code = response.getStatusLine().getStatusCode();
            if (code != HttpStatus.SC_OK) {
                error = new AdError(2001, "Server Error " + code);
            } else {
                JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
                String logId = json.optString("logId");
                JSONArray array = json.optJSONArray("ads");
                for (int i = 0; array != null && i < array.length() && i < mCount; i++) {
                    AdData data = new AdData(array.getJSONObject(i), mPid, logId);
                    ads.add(new NativeAdDLWrapper(mContext, data));
                }
                if (ads.isEmpty()) {
                    StatsReportHelper.reportNoDLAd(mContext, mPid);
                    error = AdError.NO_FILL;
                }
            }
        } catch (JSONException e) {
            code = StatsReportHelper.VALUE_CODE_JSON_EXCEPTION;
            error = new AdError(2001, "Server Error " + e.getMessage());
        } catch (IOException e) {
            code = StatsReportHelper.VALUE_CODE_URL_EXCEPTION;
            error = new AdError(1000, "Network Error " + e.getMessage());
        }
        LogHelper.d(TAG, "pid " + mPid + ": " + ads.size() + " ads, code " + code);
        StatsReportHelper.reportDLEnd(mContext, mPid, code, System.currentTimeMillis() - start);
        return error;
    }

    private void deliver(final List<NativeAd> ads, final AdError error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AdListArrivalListener listener = mListener;
                if (listener == null) {
                    return;
                }
                if (error != null) {
                    listener.onAdError(error);
                } else {
                    listener.onAdLoaded(ads);
                }
            }
        });
    }
}
