/*
 * Rewards installs that follow clicks on incentive ads. watchAd records a CLICKED entry per
 * package in a JSON store. A package-added receiver, registered when the instance is built, calls
 * processAppAdded. That method first drops CLICKED entries older than one hour. It then broadcasts
 * ACTION_AD_INSTALLED with the points and marks the entry REWARDED, or broadcasts a zero-point
 * result if the entry was already rewarded. init builds a single instance on the application
 * context, and getInstance throws until init has run.
 */
package com.duapps.ad.appaddtracker;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.duapps.ad.appaddtracker.AdTrackerItem.State;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.entity.NativeAdDLWrapper;
import com.duapps.ad.stats.ToolDataWrapper;

import java.util.Iterator;
import java.util.Map;

/**
 * Track ad clicking and redirect the event of installation
 * 应用激励数字管理和分发
 */
public class AdTracker {

    private static final String TAG = AdTracker.class.getSimpleName();
    public static final int RESULT_CODE_SUCCESS = 200;
    public static final int RESULT_CODE_FAIL_WITH_REWARDED = 201;
    // 订阅广播，获取激励点数
    public static final String ACTION_AD_INSTALLED = "com.duapps.ad.ad_installed";
    // 激励有效期，1小时，单位毫秒
    private static final long VALIDATE_TIME = 60 * 60 * 1000;
    /**
     * Lint is silenced because init stores only the application context, not an Activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static AdTracker sInstance;
    private final Context mContext;
    private final AdTrackerDb mJsonDb;

    private AdTracker(Context context) {
        mContext = context;
        mJsonDb = new AdTrackerDb(mContext);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package-added intents carry a package: URI, so the filter must declare that scheme or it
        // will not match.
        filter.addDataScheme("package");
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The scheme-specific part of package:name is the bare package name used as the
                // store key.
                processAppAdded(intent.getData().getSchemeSpecificPart());
            }
        }, filter);
    }

    /**
     * 监控点击激励广告
     *
     * @param wrapper 广告的wrapper
     */
    public void watchAd(ToolDataWrapper wrapper) {
        // 只有激励广告&&未获取激励的时候才需要监测
        if (!wrapper.getData().isIncentive || isRewarded(wrapper.getData().pkgName)) {
            return;
        }
        String adType = wrapper.iType;
        int points = wrapper.getData().incentivePoints;
        String pkg = wrapper.getData().pkgName;
        long start = System.currentTimeMillis();
        // Stored by package name, so a new click replaces any earlier CLICKED entry and restarts
        // its one-hour window.
        AdTrackerItem trackerAd = new AdTrackerItem(adType, points, pkg, State.CLICKED, start);
        mJsonDb.put(trackerAd);
    }

    /**
     * 该广告是否已经获得奖励
     *
     * @param packageName 广告包名
     * @return 如果已经奖励过，返回true；否则false
     */
    public boolean isRewarded(String packageName) {
        AdTrackerItem item = mJsonDb.get(packageName);
        return item != null && item.state == State.REWARDED;
    }

    /**
     * 处理应用安装事件
     *
     * @param pkg 新安装的包名
     */
    public void processAppAdded(String pkg) {
        Map<String, AdTrackerItem> cache = mJsonDb.readAll();
        // 验证广告点击有效性
        validateAd(cache);
        // Looked up after pruning, so an install more than an hour after the click finds nothing
        // and sends no broadcast.
        AdTrackerItem item = cache.get(pkg);
        if (item != null) {
            LogHelper.d(TAG, item.pkg + " installed");
            if (item.state == State.CLICKED) {
                notifyUser(mContext, item, RESULT_CODE_SUCCESS);
                // REWARDED entries are never pruned, and later installs of the same package get
                // result 201 with zero points.
                item.state = State.REWARDED;
            } else if (item.state == State.REWARDED) {
                notifyUser(mContext, item, RESULT_CODE_FAIL_WITH_REWARDED);
            }
            mJsonDb.saveAll(cache);
        }
    }

    private void validateAd(Map<String, AdTrackerItem> cache) {
        // 有效期为1小时, 所以要把超过3600000ms的删除
        long currentTime = System.currentTimeMillis();
        final Iterator<String> pkgs = cache.keySet().iterator();
        while (pkgs.hasNext()) {
            String key = pkgs.next();
            AdTrackerItem item = cache.get(key);
            if (item.state == State.CLICKED) {
                long duration = currentTime - item.trackStartTime;
                // Example: a click at 0 ms checked at 3,600,001 ms gives 3,600,001 - 3,600,000 = 1
                // > 0, so the entry is dropped; exactly one hour is kept.
                if (duration - VALIDATE_TIME > 0) {
                    pkgs.remove();
                }
            }
        }
        // 存储被验证之后的结果
        mJsonDb.saveAll(cache);
    }

    /**
     * Receivers read extras type, point and result_code; point is zero for any result but
     * RESULT_CODE_SUCCESS.
     */
    private static void notifyUser(Context context, AdTrackerItem item, int result) {
        Intent intent = new Intent(ACTION_AD_INSTALLED);
        intent.putExtra("type", item.type);
        // 仅当安装成功才把激励点数传递出去
        intent.putExtra("point", result == RESULT_CODE_SUCCESS ? item.points : 0);
        intent.putExtra("result_code", result);
        context.sendBroadcast(intent);
    }

    public static AdTracker init(Context context) {
        if (sInstance == null) {
            sInstance = new AdTracker(context.getApplicationContext());
        }
        return sInstance;
    }

    public static AdTracker getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Please init it with context");
        }
        return sInstance;
    }

    /**
     * 根据广告的特色计算点数
     */
    public static int computePoint(NativeAdDLWrapper adWrapper, int pointRate) {
        float starRating = adWrapper.getAdStarRating();
        // Only ratings above 4 add, at 0.3 per star, so a 5-star ad adds 0.3; the name adds 0.01
        // per character, capped at 20 characters (0.2).
        float rating = Math.max(starRating - 4, 0) * 0.3f;
        int len = Math.min(adWrapper.getAdData().name.length(), 20);
        float nameLengthScore = 0.01f * len;
        float point = pointRate * (nameLengthScore + rating + 0.5f);
        // The multiplier runs from 0.5 to about 1.0 and the product is truncated with a floor of
        // 1, so a pointRate of 0 still returns 1.
        return Math.max((int) point, 1);
    }

}
