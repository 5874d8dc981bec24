/*
 * Reads and writes strings in one private SharedPreferences file.
 */
package com.duapps.ad.appaddtracker;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A wrapper of SharePrefer used for DB.
 */
class SharePrefDb {

    private final SharedPreferences mSharePref;

    SharePrefDb(Context context, String fileName) {
        mSharePref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    String getString(String key, String defValue) {
        return mSharePref.getString(key, defValue);
    }

    void putString(String key, String value) {
        // apply makes the value visible to getString at once and writes it to disk in the
        // background.
        mSharePref.edit().putString(key, value).apply();
    }

}
