package com.duapps.ad.base;

import android.util.Log;

/**
 * SDK日志，统一由一个开关控制
 */
public final class LogHelper {
    private static final boolean LOG_ENABLED = true;

    private LogHelper() {
    }

    public static boolean isLogEnabled() {
        return LOG_ENABLED;
    }

    public static void d(String tag, String msg) {
        if (LOG_ENABLED) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (LOG_ENABLED) {
            Log.d(tag, msg, tr);
        }
    }

    public static void i(String tag, String msg) {
        if (LOG_ENABLED) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (LOG_ENABLED) {
            Log.w(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (LOG_ENABLED) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (LOG_ENABLED) {
            Log.e(tag, msg, tr);
        }
    }
}
