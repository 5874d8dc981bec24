/*
 * Holds, for one spot id, an ordered list of priority names and a wait time for each, built from
 * JSON or from a fallback. fromJsonOrDefault is the entry point and turns missing or malformed
 * text into the fallback.
 */
package com.duapps.ad.video.config;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * config data container
 */
public class PriorityConfig implements Serializable {

    
    /** spot id **/
    public int sid;
    
    /**
     * priority list
     */
    public List<String> priority = new ArrayList<String>();
    
    /**
     * wait time for each priority
     */
    public Map<String, Long> waitTimes = new HashMap<String, Long>();
    
    
    /**
     * Missing fields are tolerated: sid becomes 0 and priority stays empty. Each priority takes
     * its value from the "wt" object, or 2000 if absent; e.g. priority ["a","b"] with wt {"a":500}
     * yields a=500 and b=2000. A name listed twice stays twice in priority but shares one
     * waitTimes entry.
     */
    public static PriorityConfig fromJson(JSONObject json) {
        PriorityConfig config = new PriorityConfig();
        config.sid = json.optInt("sid");
        JSONArray priorityArray = json.optJSONArray("priority");
        if (priorityArray != null && priorityArray.length() > 0) {
            for (int i = 0, len = priorityArray.length(); i < len; i++) {
                config.priority.add(priorityArray.optString(i));
            }
        }
        JSONObject waitObj = json.optJSONObject("wt");
        for (String priority : config.priority) {
            config.waitTimes.put(priority, waitObj != null ? waitObj.optLong(priority, 2000) : 2000L);
        }
        return config;
    }

    /**
     * Null, empty or unparsable text yields defaultConfig(sid). Parsed text takes its sid from the
     * JSON, not from the argument.
     */
    public static PriorityConfig fromJsonOrDefault(int sid, String jsonStr) {
        try {
            if (!TextUtils.isEmpty(jsonStr)) {
                return fromJson(new JSONObject(jsonStr));
            }
        } catch (JSONException e) {
        }

        return defaultConfig(sid);
    }
    
    /**
     * The fallback lists only "download" and leaves waitTimes empty, so a lookup of its wait time
     * returns null.
     */
    public static PriorityConfig defaultConfig(int sid) {
        PriorityConfig config = new PriorityConfig();
        config.sid = sid;
        config.priority = new ArrayList<String>(2);
        config.priority.add("download");
        return config;
    }
}
