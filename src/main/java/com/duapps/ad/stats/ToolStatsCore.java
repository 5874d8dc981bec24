package com.duapps.ad.stats;

import android.content.Context;

import com.baidu.mobula.reportsdk.MobulaCore;
import com.duapps.ad.base.LogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把上报事件交给上报 SDK
 */
public class ToolStatsCore {
    private static final String TAG = "ToolStatsCore";
    private static ToolStatsCore sInstance;

    private final Context mContext;

    private ToolStatsCore(Context context) {
        mContext = context;
    }

    public static synchronized ToolStatsCore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ToolStatsCore(context.getApplicationContext());
        }
        return sInstance;
    }

    public void reportEvent(String stype, String json, int flag) {
        MobulaCore.getInstance(mContext).reportEvent(stype, json, flag);
    }

    /**
     * 上报异常：数组中每一项加上出错的 method，作为 st 通道的一条事件
     */
    public void pushExceception(String st, String method, String jsonArray) {
        try {
            JSONArray array = new JSONArray(jsonArray);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                item.put("method", method);
                reportEvent(st, item.toString(), 1);
            }
        } catch (JSONException e) {
            LogHelper.d(TAG, "pushExceception failed.", e);
        }
    }
}
