/*
 * Static entry point of the video ad layer. init stores the app context and a ConfigSource,
 * prepares the video cache, image loader and preferences store, parses the pid config and
 * schedules a config fetch. After that, the other static methods read and write sync timestamps
 * and per-pid config through PrefsHelper, and they forward events, extra parameters, priority
 * lists and ad loads to the installed ConfigSource. All state is static and shared by every
 * caller, so init must run before anything touches preferences or appContext.
 */
package com.duapps.ad.video.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.duapps.ad.list.AdListArrivalListener;
import com.duapps.ad.video.channel.ConfigFetchHandler;
import com.duapps.ad.video.util.Logger;
import com.duapps.ad.video.util.VideoCache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理类，请调用VideoAdManager.init()初始化
 */
public class VideoAdManager {

    private static final String TAG = VideoAdManager.class.getSimpleName();

    /**
     * Set only by init and null until then; VideoStatsReporter.reportVideoEnd sends its event with
     * it.
     */
    public static Context appContext;

    private static boolean debugMode = false;


    /**
     * Maps each positive pid from the pid config to its non-empty upid string.
     */
    private static SparseArray<String> upidMap = new SparseArray<String>();

    /**
     * Holds every positive pid seen by parsePids. Entries are only ever added, so repeated init
     * calls accumulate pids.
     */
    private static HashSet<Integer> excludedPids = new HashSet<Integer>();
    
    /**
     * Fallback used until init replaces it: events and ad loads are dropped, extra params are
     * empty, and the priority list holds just the given default. PrefsHelper never sees this
     * source's preferences, because only init installs them.
     */
    static ConfigSource configSource = new DefaultConfigSource() {

        @Override
        public void recordEvent(Context context, String eventKey) {
        }

        @Override
        public void recordEventData(Context context, String eventId, String eventData) {
        }

        @Override
        public List<NameValuePair> getNameValuePairs(Context context) {
            return new ArrayList<NameValuePair>();
        }

        @Override
        public void loadAds(Context context, int pid, int num, AdListArrivalListener listener, int adRequestType) {
        }

        @Override
        public List<String> getPriorityList(Context context, int sid, String defaultValue) {
            List<String> priority = new ArrayList<String>(2);
            priority.add(defaultValue);
            return priority;
        }
    };

    private static String getStringPref(Context context, String key, String defaultVal) {
        return PrefsHelper.getString(key, defaultVal);
    }

    public static void log(String tag, String msg) {
        Logger.log(tag, msg);
    }

    private static void putStringPref(Context context, String key, String value) {
        PrefsHelper.putString(key, value);
    }

    private static void addExcludedPid(Context context, int pid) {
        excludedPids.add(pid);
    }

    private static long getLongPref(Context context, String key, long defaultVal) {
        return PrefsHelper.getLong(key, defaultVal);
    }

    private static void putLongPref(Context context, String key, long value) {
        PrefsHelper.putLong(key, value);
    }
    
    /**
     * Asks the ConfigSource for the spot's priority list with "download" as the default entry; the
     * fallback source returns exactly ["download"].
     */
    public static List<String> getPriorityList(Context context, int sid) {
        return configSource.getPriorityList(context, sid, "download");
    }

    /**
     * Order matters: PrefsHelper must receive the preferences before parsePids, which saves ugid
     * and vgid through it and would otherwise throw IllegalStateException. An empty pidsConfig
     * throws IllegalArgumentException out of init after the cache, image loader and preferences
     * are set up, and before the fetch is scheduled.
     */
    public static void init(Context context, String pidsConfig, ConfigSource configSource) {
        appContext = context;
        VideoAdManager.configSource = configSource;
        VideoCache.getInstance().init(context, ".ducache/.video");
        ImageLoaderHelper.initImageLoader(context);
        PrefsHelper.init(configSource.getPreferences(context));
        parsePids(context, pidsConfig);
        ConfigFetchHandler handler = new ConfigFetchHandler(context);
        handler.scheduleFetch();
    }

    /**
     * "prod" clears debug mode, and "dev" or "test" set it. Any other value still goes to the
     * fetch handler but leaves debugMode as it was.
     */
    public static void setEnvironment(String env) {
        ConfigFetchHandler.setEnvironment(env);
        if ("prod".equals(env)) {
            debugMode = false;
        } else if ("dev".equals(env) || "test".equals(env)) {
            debugMode = true;
        }
    }

    /**
     * Returns 0 when the client has never been marked synced.
     */
    public static long getClientSyncTime(Context context) {
        return getLongPref(context, "ls_video_client", 0);
    }

    public static void markClientSynced(Context context) {
        putLongPref(context, "ls_video_client", System.currentTimeMillis());
    }

    public static void saveVideoConfig(Context context, int pid, String config) {
        putStringPref(context, "video_config_" + pid, config);
    }

    /**
     * Stores a caller-supplied timestamp under the same key that markServerSynced fills with the
     * current time.
     */
    public static void setServerSyncTime(Context context, long ts) {
        putLongPref(context, "ls_video_server", ts);
    }

    public static void markServerSynced(Context context) {
        putLongPref(context, "ls_video_server", System.currentTimeMillis());
    }

    public static long getServerSyncTime(Context context) {
        return getLongPref(context, "ls_video_server", 0);
    }

    public static List<NameValuePair> getExtraParams(Context context) {
        return configSource.getNameValuePairs(context);
    }

    /**
     * Reads the "video" array. For each entry, a non-empty ugid or vgid is saved, with a later
     * entry overwriting an earlier one, and a pid above 0 goes into excludedPids and, if it has a
     * non-empty upid, into upidMap. A missing array does nothing. Malformed JSON or a non-object
     * element is logged and stops parsing, but entries already processed are kept.
     */
    private static void parsePids(Context context, String pidConfig) {
        try {
            JSONArray array = null;
            if (!TextUtils.isEmpty(pidConfig)) {
                array = new JSONObject(pidConfig).optJSONArray("video");
            } else {
                throw new IllegalArgumentException("pidsJson cannot be null");
            }
            if (array != null) {
                for (int i = 0, len = array.length(); i < len; i++) {
                    JSONObject cfg = array.getJSONObject(i);
                    String ugid = cfg.optString("ugid");
                    String vgid = cfg.optString("vgid");
                    if (!TextUtils.isEmpty(ugid)) {
                        saveUgid(context, ugid);
                    }
                    if (!TextUtils.isEmpty(vgid)) {
                        saveVgid(context, vgid);
                    }

                    int pid = cfg.optInt("pid", -1);
                    if (pid > 0) {
                        addExcludedPid(context, pid);
                        String upid = cfg.optString("upid");
                        if (!TextUtils.isEmpty(upid)) {
                            upidMap.put(pid, upid);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            log(TAG, "JSON parse Exception :" + e.getMessage());
        }
    }

    private static void saveUgid(Context context, String presetUGid) {
        putStringPref(context, "ugid", presetUGid);
    }

    private static void saveVgid(Context context, String presetVGid) {
        putStringPref(context, "vgid", presetVGid);
    }

    /**
     * Returns an empty string when no config was saved for this pid.
     */
    public static String getVideoConfig(Context context, int pid) {
        return getStringPref(context, "video_config_" + pid, "");
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Returns the live set, so callers see later additions and their own changes affect the
     * manager.
     */
    public static HashSet<Integer> getExcludedPids(Context context) {
        return excludedPids;
    }


    /**
     * 请求视频广告列表
     *
     * @param pid     广告位id
     * @param num     需要请求的广告数量
     */
    public static void loadAdsForPid(Context context, int pid, int num, AdListArrivalListener listener, int adRequestType) {
        configSource.loadAds(context, pid, num, listener, adRequestType);
    }
}
