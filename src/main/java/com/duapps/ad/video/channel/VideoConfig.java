/*
 * Per-priority settings for each ad channel, read from a JSON string that VideoAdManager supplies.
 * The string is an object holding sid and a config field; that field's value is itself JSON text
 * mapping channel names to option objects. When the string is empty or cannot be parsed, load
 * returns a default config under the requested id. A default config reports every channel as
 * forced and unrestricted.
 */
package com.duapps.ad.video.channel;

import android.content.Context;
import android.text.TextUtils;

import com.duapps.ad.video.config.VideoAdManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoConfig {
    private int configId;
    private boolean isDefault = false;
    private Map<String, JSONObject> channelConfigs = new HashMap<String, JSONObject>();
    private List<String> keys = new LinkedList<String>();

    private VideoConfig(int sid) {
        this.configId = sid;
        isDefault = true;
    }

    private VideoConfig(int sid, JSONObject configs) {
        this.configId = sid;

        Iterator<String> keys = configs.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            this.keys.add(k);
            channelConfigs.put(k, configs.optJSONObject(k));
        }
    }

    public static VideoConfig load(Context context, int configId) {
        try {
            String json = VideoAdManager.getVideoConfig(context, configId);
            if (!TextUtils.isEmpty(json)) {
                return parse(new JSONObject(json));
            }
        } catch (Exception e) {
            VideoAdManager.log("VideoConfig", e.getMessage());
        }
        return new VideoConfig(configId);
    }

    private static VideoConfig parse(JSONObject root) throws JSONException {
        int id = root.optInt("sid");
        String configs = root.optString("config");
        // A missing config field reads as an empty string, which JSONObject rejects, so that case
        // also ends in the default from load.
        JSONObject config = new JSONObject(configs);
        return new VideoConfig(id, config);
    }

    public static VideoConfig createDefault() {
        return new VideoConfig(-1);
    }

    public boolean isForced(String channel) {
        if (!isDefault) {
            try {
                JSONObject config = channelConfigs.get(channel);
                if (config != null) {
                    // A channel is forced only when its force value is above 0; a channel absent
                    // from the config is not forced.
                    if (config.optInt("force", 0) > 0) {
                        return true;
                    }
                }

            } catch (Exception e) {
            }
            return false;
        } else {
            return true;
        }
    }

    //true 表示存在限制
    public boolean hasConnectRestriction(String channel) {
        if (!isDefault) {
            try {
                JSONObject config = channelConfigs.get(channel);
                if (config != null) {
                    // A channel entry without connectEvi counts as all, meaning no restriction; a
                    // channel with no entry at all counts as restricted.
                    return !"all".equals(config.optString("connectEvi", "all"));
                }
            } catch (Exception e) {
            }
            return true;
        } else {
            return false;
        }
    }

}
