/*
 * Persists tracker items as one JSON object string in a private preference file, keyed by package
 * name. Each value holds pkg, type, points, state and startTime. Every operation reads and parses
 * the whole string into a map, and put and remove rewrite the whole string after changing it, so
 * there is one entry per package.
 */
package com.duapps.ad.appaddtracker;

import android.content.Context;

import com.duapps.ad.appaddtracker.AdTrackerItem.State;
import com.duapps.ad.base.LogHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A wrapper of SharePrefDb just for AdTracker.
 */
class AdTrackerDb {

    private static final String TAG = AdTrackerDb.class.getSimpleName();
    private static final String PREF_JSON_DB = "ad_tracker_db";
    private static final String KEY_AD_TRACKER = "key_ad_tracker";
    private static final String FIELD_PKG = "pkg";
    private static final String FIELD_TYPE = "type";
    private static final String FIELD_POINTS = "points";
    private static final String FIELD_STATE = "state";
    private static final String FIELD_START_TIME = "startTime";
    private final SharePrefDb mPrefDb;

    AdTrackerDb(Context context) {
        mPrefDb = new SharePrefDb(context, PREF_JSON_DB);
    }


    public void put(AdTrackerItem item) {
        Map<String, AdTrackerItem> cache = readAll();
        // A second put for the same package overwrites the first.
        cache.put(item.pkg, item);
        saveAll(cache);
    }

    public AdTrackerItem get(String packageName) {
        Map<String, AdTrackerItem> cache = readAll();
        return cache.get(packageName);
    }

    void remove(String packageName) {
        Map<String, AdTrackerItem> cache = readAll();
        cache.remove(packageName);
        saveAll(cache);
    }

    Map<String, AdTrackerItem> readAll() {
        Map<String, AdTrackerItem> cache = null;
        try {
            // With nothing stored, the default "{}" parses to an empty map.
            String json = mPrefDb.getString(KEY_AD_TRACKER, "{}");
            JSONObject object = new JSONObject(json);
            cache = new HashMap<>(object.length());
            final Iterator<String> pkgs = object.keys();
            while (pkgs.hasNext()) {
                JSONObject node = object.getJSONObject(pkgs.next());
                AdTrackerItem item = json2Ad(node);
                // The map key comes from the item's pkg field, not from the JSON key that saveAll
                // wrote from the map key.
                cache.put(item.pkg, item);
            }
        } catch (JSONException e) {
            LogHelper.d(TAG, "readAll error", e);
            // Callers receive null, not an empty map, when the stored string cannot be parsed.
            cache = null;
        }
        return cache;
    }

    void saveAll(Map<String, AdTrackerItem> cache) {
        try {
            JSONObject object = new JSONObject();
            for (String key : cache.keySet()) {
                AdTrackerItem item = cache.get(key);
                object.put(key, ad2Json(item));
            }
            mPrefDb.putString(KEY_AD_TRACKER, object.toString());
        } catch (JSONException e) {
            // On failure nothing is written, so the previously stored string stays in place.
            LogHelper.e(TAG, "saveAll error", e);
        }
    }

    private JSONObject ad2Json(AdTrackerItem item) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(FIELD_PKG, item.pkg);
        jsonObject.put(FIELD_TYPE, item.type);
        jsonObject.put(FIELD_POINTS, item.points);
        // The enum is written as its name, which json2Ad turns back into a State with valueOf.
        jsonObject.put(FIELD_STATE, item.state);
        jsonObject.put(FIELD_START_TIME, item.trackStartTime);
        return jsonObject;
    }

    private static AdTrackerItem json2Ad(JSONObject node) {
        String pkg = node.optString(FIELD_PKG);
        String type = node.optString(FIELD_TYPE);
        // Missing fields fall back to empty strings and zero through the opt getters.
        int points = node.optInt(FIELD_POINTS);
        String stateName = node.optString(FIELD_STATE);
        if (stateName == null) {
            stateName = State.CLICKED.name();
        }
        long start = node.optLong(FIELD_START_TIME);
        return new AdTrackerItem(type, points, pkg, State.valueOf(stateName), start);
    }

}
