/*
 * Static facade over one SharedPreferences instance that VideoAdManager.init installs. Every
 * getter and setter goes through getPrefs, so any use before init throws IllegalStateException.
 */
package com.duapps.ad.video.config;

import android.content.SharedPreferences;

public class PrefsHelper {

    private static final String TAG = PrefsHelper.class.getSimpleName();

    private static SharedPreferences prefs;
    
    private static SharedPreferences getPrefs() {
        if (prefs == null) {
            throw new IllegalStateException("DuVideoAd is not initialized!");
        }
        return prefs;
    }

    /**
     * Package-private, so the store is installed from config code; a later call replaces it for
     * all callers.
     */
    static void init(SharedPreferences prefs) {
        PrefsHelper.prefs = prefs;
    }

    public static int getInt(String key, int def) {
        return getPrefs().getInt(key, def);
    }


    public static void putLong(String key, long value) {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putLong(key, value);
        // apply updates memory at once and writes to disk asynchronously, so the value is readable
        // immediately but may not be persisted when this returns.
        edit.apply();
    }

    public static long getLong(String key, long def) {
        return getPrefs().getLong(key, def);
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putString(key, value);
        edit.apply();
    }

    public static String getString(String key, String def) {
        return getPrefs().getString(key, def);
    }

    /**
     * Falls back to log point 3 when the key has never been stored.
     */
    public static int getLogPoint() {
        return getInt("key_vsdk_log_pt", 3);
    }
}
