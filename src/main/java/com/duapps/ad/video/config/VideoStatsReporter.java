/*
 * Builds JSON event strings for show, download, grade, cache and playback-end events and hands
 * them to the ConfigSource installed in VideoAdManager. Show and download events go through
 * recordEventData with the page name as the event id. The others go through recordEvent as a
 * single JSON string. Build errors are swallowed, so a failed build sends nothing.
 */
package com.duapps.ad.video.config;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONStringer;

public class VideoStatsReporter {
    
    private static void sendEvent(final Context context, final String event) {
        VideoAdManager.configSource.recordEvent(context, event);
    }
    
    private static void sendEventData(Context context, String event, String data) {
        VideoAdManager.configSource.recordEventData(context, event, data);
    }
    
    /**
     * Writes key "show", sid (the log point), vs (the session id) and ts, then each extra param.
     * String and Integer values are written as plain values, long[] as a JSON array, and any other
     * value type is skipped. vpt is added only when videoFindTime is above 0. Any exception,
     * including one thrown by recordEventData, is swallowed.
     */
    public static void reportShow(final Context context,final String pageName,final int logPoint, int sessionId, long videoFindTime, StatParam... additionalParams) {
        try {
            JSONStringer jsonStringer = new JSONStringer().object()
                    .key("key").value("show")
                    .key("sid").value(logPoint)
                    .key("vs").value(sessionId)
                    .key("ts").value(System.currentTimeMillis());
            if (additionalParams != null && additionalParams.length > 0) {
                for(StatParam item : additionalParams) {
                    if (item.value instanceof String || item.value instanceof Integer) {
                        jsonStringer.key(item.key).value(item.value);
                    } else if (item.value instanceof long[]) {
                        jsonStringer = jsonStringer.key(item.key).array();
                        long[] longArr = (long[])item.value;
                        for(long l : longArr) {
                            jsonStringer.value(l);
                        }
                        jsonStringer.endArray();
                    }
                }
            }
            if (videoFindTime > 0) {
                jsonStringer.key("vpt").value(videoFindTime);
            }
            String json = jsonStringer.endObject().toString();
            sendEventData(context, pageName, json);
        } catch (Exception e) {
        }
    }
    
    private static void reportShowInternal(final Context context,final String pageName,final int logPoint, int sessionId, long videoFindTime, StatParam... additionalParams) {
        reportShow(context, pageName, logPoint, sessionId, videoFindTime, additionalParams);
    }

    public static void reportDownload(Context context, int logPoint, int sessionId, String logid, long vid, int muted, int operationType) {
        // Passes -1 as the find time, so no vpt field is written. The single video id goes out as
        // a one-element ids array, and muted, boxed to Integer, as a plain value.
        reportShowInternal(context, "download", logPoint, sessionId, -1, new StatParam("logid", logid), new StatParam("ids", new long[]{vid}), new StatParam("mute", muted), new StatParam("ot", operationType));
    }

    public static void reportGrade(Context context, String source, String st, int logPoint) {
        // Two recognised source names map to short prefixes. Anything else, including null, keeps
        // "video", so the key becomes e.g. "videogr".
        String prefix = "video";
        if("unity".equals(source)) {
            prefix = "ut";
        } else if("vungle".equals(source)) {
            prefix = "vg";
        }
        try {
            String grade = new JSONStringer().object().key("key").value(prefix + "gr").key("sid").value(logPoint).key("st").value(st).key("ts").value(System.currentTimeMillis()).endObject().toString();
            sendEvent(context, grade);
        } catch (JSONException e) {
        }
    }

    public static void reportVideoCached(Context context, int code, long videoFindTime) {
        try {
            String cacheEvent = new JSONStringer().object().key("key").value("vce").key("co").value(code).key("tsi").value(videoFindTime).key("ts").value(System.currentTimeMillis()).endObject().toString();
            sendEvent(context, cacheEvent);
        } catch (JSONException e) {
        }
    }

    public static void reportVideoEnd(long videoFindTime, String logId, long vid, int playLength) {
        try {
            String endEvent = new JSONStringer().object().key("key").value("vde").key("id").value(vid).key("logid").value(logId).key("tsi").value(videoFindTime).key("len").value(playLength).key("ts").value(System.currentTimeMillis()).endObject().toString();
            // Uses VideoAdManager.appContext, which is null until init runs.
            sendEvent(VideoAdManager.appContext, endEvent);
        } catch (JSONException e) {
        }
    }
    
    /**
     * Key/value pair for reportShow, which writes only String, Integer and long[] values.
     */
    private static class StatParam {
        public String key;
        public Object value;
        public StatParam(String key, Object value) {
            this.key = key;
            this.value = value;
        }
    }
}
