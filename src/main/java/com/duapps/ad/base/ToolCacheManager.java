package com.duapps.ad.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.duapps.ad.internal.utils.Utils;
import com.duapps.ad.stats.ToolDataWrapper;

/**
 * 记录每个推广包最近一次有效点击的时间
 */
public class ToolCacheManager {
    private static final String PREFS_FILE = "_toolbox_click_cache";
    private static ToolCacheManager sInstance;

    private final SharedPreferences mPrefs;

    private ToolCacheManager(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    public static synchronized ToolCacheManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ToolCacheManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public void updateOrInsertValidClickTime(ToolDataWrapper tool) {
        String pkg = tool.getPkgName();
        if (!TextUtils.isEmpty(pkg)) {
            Utils.apply(mPrefs.edit().putLong(pkg, System.currentTimeMillis()));
        }
    }
}
