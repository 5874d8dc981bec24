package com.duapps.ad.video.util;

import com.duapps.ad.base.LogHelper;
import com.duapps.ad.video.config.VideoAdManager;

/**
 * Video SDK log, written through {@link LogHelper} while {@link VideoAdManager} is in debug mode.
 */
public class Logger {

    public static boolean isEnabled() {
        return VideoAdManager.isDebugMode() && LogHelper.isLogEnabled();
    }

    public static void log(String tag, String msg) {
        if (isEnabled()) {
            LogHelper.i(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (isEnabled()) {
            LogHelper.d(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable tr) {
        if (isEnabled()) {
            LogHelper.e(tag, msg, tr);
        }
    }
}
