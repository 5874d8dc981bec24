/*
 * Stores SDK settings, counters and timestamps as typed entries in one private SharedPreferences
 * file, behind paired static getters and setters. Most of these route through small private
 * helpers for int, long, boolean and String values. Most keys are fixed constants, but some are a
 * prefix joined with an index, name, position or package, so one prefix can hold many entries. A
 * rate limiter pairs a per-type pull count with a window-start time to cap pulls inside a
 * five-minute window. A JSON string stored under one key feeds several typed lookups with
 * defaults, and one value derived from it is cached in a static field that setGSwith must clear.
 */
package com.duapps.ad.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.duapps.ad.internal.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Holds only static members; the private constructor below keeps it from being instantiated, so
 * every caller passes its own Context on each call.
 */
public class SharedPrefsUtils {

    /**
     * Every key in this class lives in this single file, opened with MODE_PRIVATE on each access;
     * renaming it would make every stored value unreachable.
     */
    private static final String PREFS_FILE = "_toolbox_prefs";

    private static final String KEY_SERVER = "server";
    /**
     * Used as a prefix: the stored key is this string followed by the caller's name, so each name
     * keeps its own timestamp.
     */
    private static final String KEY_LAST_MODIFIED = "last_modified_";
    private static final String KEY_PRIORITY_POLICY = "priority_policy";
    /**
     * The spelling is part of the stored key; changing it would make values already written under
     * the old key unreachable.
     */
    private static final String KEY_PRIORITY = "priotity_";
    /**
     * Prefix completed with "client" or "server" to give two separate last-pull timestamps.
     */
    private static final String KEY_PRIORITY_LS_PULL = "ls_priotity_";
    private static final String KEY_TCPP_LS_PULL = "ls_tcpp";

    private static final String KEY_INMOBI_ID = "imid";
    private static final String KEY_TCPP_TCTP_TIME = "tcppTctp";

    private static final String KEY_FID = "fid_time";
    private static final String KEY_LISTFID = "LISTfid_time";

    private static final String KEY_FB_NO_FILL_COUNT = "fb_no_fill_c";
    private static final String KEY_FB_NO_FILL_TIME = "fb_no_fill_t";
    private static final String KEY_FB_SUCCESS_TIME = "fb_success_t";
    private static final String KEY_PRIORITY_BROWSERS = "key_priority_browsers";

    private static final String KEY_LOAD_FREQUENTLY = "load_frequently_times";
    private static final String KEY_ADS_LOAD_FREQUENTLY = "ads_load_frequently_times";
    private static final String KEY_FILL_FREQUENTLY = "fill_frequently_times";

    private static final String KEY_BANNER_DELAY_TIME = "banner_delay_time";
    private static final String KEY_LOG_PRIORITY = "log_priotity";

    /**
     * Prefix joined with a package name, giving one int flag per package.
     */
    private static final String KEY_TCPP_PKG = "key_sr_";

    /**
     * Guards the read-then-write of the no-fill count so two calls through this class cannot both
     * read the same value and lose an increment.
     */
    private static final Object LOCK_FB_NO_FILL_COUNT = new Object();

    /** 24小时 */
    public static final long DEFAULT_TCPP_CACHE_TIME = 24 * 3600 * 1000L;
    private static final String KEY_TCPP_CACHE_TIME = "tcpp_ct"; //tcpp预解析缓存时间戳

    private static final String KEY_TCPP_PULL_INTERVAL_TIME = "key_tcpp_pull_interval_time";

    /** 4 小时 */
    public static final long DEFALUT_NU_INTERVAL = 4 * 3600 * 1000;
    private static final String KEY_NU_INTERVAL = "k_nu_interval";//新用户定义
    private static final String KEY_NEW_USER = "isNU";//媒体处给的,是否新用户
    private static final String KEY_ALLOW_CHARLES = "k_allow_charles";//服务器开关,是否允许charles运行
    private static final String KEY_ALLOW_TCPDUMP = "k_allow_tcpdump";//服务器开关,是否允许TCPDUMP运行
    private static final String KEY_ALLOW_SIMULATOR = "k_allow_simulator";//服务器开关,是否允许模拟器运行
    private static final String KEY_PK = "k_pk";
    private static final String KEY_TRIGGER_PRECLICK = "trigger_pre_click";//是否允许触发式预解析
    private static final String KEY_PRI_TIME = "key_pri_time";
    private static final String KEY_CHECK_FILTER_TCPP_TIME = "c_filter_t";
    private static final String KEY_PULL_TRIGGER_AD_SID = "key_ptas";
    private static final String KEY_ALLOW_NO_INIT_TCPP = "k_anit";//是否允许不初始化的情况下,也可以点击预解析
    private static final String KEY_MBJ_START_PKG = "mbj_sp_time";

    /**插屏广告新用户定义*/
    private static final String KEY_INTERSTITIAL_AD_NEW_USER_COUNT = "inters_ad_new_user_count";
    private static final String KEY_INTERSTITIAL_AD_NEW_USER_INTERVAL = "inters_ad_new_user_interval";
    private static final String KEY_INTERSTITIAL_AD_SECOND_INTERVAL = "second_inter_ad_interval";

    /**插屏广告每日展示次数*/
    private static final String KEY_INTERSTITIAL_AD_SHOW_COUNT = "inters_ad_show_count";
    /**插屏广告展示时间*/
    private static final String KEY_INTERSTITIAL_AD_SHOW_DATE = "inters_ad_show_date";
    /**玩游戏时间达不到要求时,不展示插屏广告*/
    private static final String KEY_PLAY_FOR_NO_ADS = "play_for_no_ads";
    /** 每隔多少分钟展示一次插屏广告*/
    private static final String KEY_INTERSTITIAL_AD_SHOW_INTERVAL = "interstitial_ad_interval";
    /** 每隔多少间隔，展示一次含有offer的插屏广告*/
    private static final String KEY_INTERSTITIAL_AD_WITH_OFFER = "inters_ad_with_offer";
    /**
     * 插屏广告产品发布序列，含义如下：
     * <p>1. 提示用户权限，2. 原插屏广告，3. 沉浸式广告，4 更多游戏沉浸式
     */
    private static final String KEY_INTERSTITIAL_AD_SPACE = "inter_ad_space";

    /** 开屏广告展示次数*/
    private static final String KEY_SPLASH_AD_SHOW_COUNT = "splash_ad_show_count";
    /** 开屏广告加载时间*/
    private static final String KEY_SPLASH_LOAD_TIME = "splash_load_time"; //s
    /** 开屏广告跳过时间*/
    private static final String KEY_SPLASH_SKIP_TIME = "splash_skip_time"; // s
    /** 开屏广告类型*/
    private static final String KEY_SPLASH_SHOW_TYPE = "splash_show_type";

    /**出口广告总展示个数*/
    private static final String KEY_EXIT_AD_SHOW_COUNT = "exit_ad_show_count";
    /**出口广告展示日期*/
    private static final String KEY_EXIT_AD_SHOW_DATE = "exit_ad_show_date";
    /** 出口广告展示最小间隔*/
    private static final String KEY_EXIT_AD_SHOW_INTERVAL = "exit_ad_interval";

    /**游戏开关参数json字符串格式如下{key:value}*/
    private static final String KEY_GAME_SWITCH = "g_switch";

    /**主插屏sid*/
    private static final String KEY_GAME_MAIN_INTERSTITIAL_SID = "main_interstitial_sid";

    /**更多游戏sid*/
    private static final String KEY_GAME_MORE_GAMES_SID = "more_games_sid";

    /** 开屏广告最近展示的 offer title*/
    private static final String KEY_LAST_SPLASH_SHOW_OFFER_TITLE = "splash_last_offer_title";
    
    /**原生广告sid有多个，根据sid区分**/
    private static final String KEY_NATIVE_PID = "n_pid";

    /** 第一次初始化IPL SDK时间 **/
    private static final String KEY_IPL_SDK_INIT_TIME ="ipl_sdk_init_time";

    /**
     * Number of pulls allowed inside one EFFECT_PERIOD_TIME window before isPullEnable starts
     * returning false.
     */
    private static final int MAX_PULL_COUNT = 60;

    /**
     * Encrypted bytes that getInID decrypts to form its default value; they are never written back
     * to preferences.
     */
    private final static byte[] INID = {-53, -49, 125, 31, 17, 26, 81, 36, -53, 17, 39, 43, -64, 79, 48, -9, 32, -60, -21, -92, -48, 58, -59, -73, -36, -121, -71, -92, -87, 87, -121, 19, -92, -96, 67, 53, 51, 99, 53, 59, 57, 33, 121, -22, 31, -80, 118, -69};

    private static final String KEY_ITWD = "itwd";
    private static final String KEY_CLIENT = "client";

    private static final String KEY_DL_CACHE_SIZE = "dl_cache_size";

    /**tcpp预解析结果缓存超时时间*/
    private static final String KEY_PREPARSE_CACHE_TIME_OUT = "tts_cache_time";
    
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, returned by getPreparseCacheTimeout when nothing is
     * stored.
     */
    public static final long PREPARSE_CACHE_TIMEOUT_DEFAULT_MS = 24 * 60 * 60 * 1000L;

    /**
     * 5 × 60 × 1000 = 300,000 ms, the length of one rate-limit window.
     */
    private static final long EFFECT_PERIOD_TIME = 5 * 60 * 1000L;

    private static final String TAG = SharedPrefsUtils.class.getSimpleName();

    private SharedPrefsUtils() {
    }

    /**
     * Suffix added to a rate-limit type to form the key for that window's start time; the count
     * itself sits under the bare type key, so the two never collide.
     */
    private static final String PULL_TIME = "_pull_time";

    /**
     * Keys the timestamp as "last_modified_" + name, so getLastModified returns 0 for a name that
     * was never set.
     */
    public static void setLastModified(Context context, String name, long time) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
        editor.putLong(KEY_LAST_MODIFIED + name, time);
        Utils.apply(editor);
        setLong(context, KEY_LAST_MODIFIED + name, time);
    }
    public static long getLastModified(Context context, String name) {
        return getLong(context, KEY_LAST_MODIFIED + name, 0);
    }

    /**
     * The count is read and rewritten inside the lock, and the current time is stamped as the last
     * no-fill time in the same edit.
     */
    public static void increaseFacebookNoFillCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        synchronized (LOCK_FB_NO_FILL_COUNT) {
            int count = prefs.getInt(KEY_FB_NO_FILL_COUNT, 0);
            editor.putInt(KEY_FB_NO_FILL_COUNT, count + 1);
            editor.putLong(KEY_FB_NO_FILL_TIME, System.currentTimeMillis());
            Utils.apply(editor);
        }
    }

    /**
     * Zeroing the time as well as the count makes getFacebookLastNoFillTime return 0 afterwards,
     * the same as if nothing had ever been recorded.
     */
    public static void resetFacebookNoFillCount(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
        synchronized (LOCK_FB_NO_FILL_COUNT) {
            editor.putInt(KEY_FB_NO_FILL_COUNT, 0);
            editor.putLong(KEY_FB_NO_FILL_TIME, 0);
            Utils.apply(editor);
        }
    }

    public static long getFacebookLastNoFillTime(Context context) {
        // 0 means no no-fill has been recorded since install or since the last reset.
        return getLong(context, KEY_FB_NO_FILL_TIME, 0l);
    }

    public static void updateFacebookPullSuccessTime(Context context) {
        setLong(context, KEY_FB_SUCCESS_TIME, System.currentTimeMillis());
    }

    /**
     * Stores the seconds value as given, with no unit conversion; the getter returns 0 when unset.
     */
    public static void setReportFIDTime(Context context, int seconds) {
        setInt(context, KEY_FID, seconds);
    }

    public static int getReportFIDTime(Context context) {
        return getInt(context, KEY_FID, 0);
    }

    /**
     * Resetting here means stamping the current time under "ls_priotity_client", not clearing it.
     */
    public static void resetPriorityClientPullTime(Context context) {
        setLong(context, KEY_PRIORITY_LS_PULL + "client", System.currentTimeMillis());
    }
    public static long getPriorityClientPullTime(Context context) {

        return getLong(context, KEY_PRIORITY_LS_PULL + "client", 0);
    }

    /**
     * Unlike the client variant, the caller supplies the time to store.
     */
    public static void resetPriorityServerPullTime(Context context, long time) {
        setLong(context, KEY_PRIORITY_LS_PULL + "server", time);
    }
    /**
     * Each index has its own key; index 2 reads "priotity_server2", and an unset index yields 0.
     */
    public static long getDataLsServerTime(Context context, int index) {
        return getPullTime(context, KEY_PRIORITY + "server" + index);
    }

    public static void setDataLsServerTime(Context context, int index, long time) {
        setPullTime(context, KEY_PRIORITY + "server" + index, time);
    }

    public static long getPriorityLsServerTime(Context context) {

        return getLong(context, KEY_PRIORITY_LS_PULL + "server", 0);
    }


    /**
     * The name is already the complete key; no suffix is added, unlike the type-based overload
     * further down.
     */
    private static void setPullTime(Context context, String name, long time) {
        setLong(context, name, time);
    }

    private static long getPullTime(Context context, String name) {
        return getLong(context, name, 0);
    }

    /**
     * Returns true in three cases: no window start is stored (0), the window started more than
     * 300,000 ms ago, or fewer than 60 pulls have been counted. Example: with the window started
     * 120,000 ms ago and a count of 60, the result is false. At 301,000 ms it is true again even
     * though the count is still 60, because only resetPullTimes lowers the count.
     */
    public static boolean isPullEnable(String type, Context context) {
        // The argument order selects the (String, Context) overload, which reads type +
        // "_pull_time"; the (Context, String) overload would read the bare key and get the count's
        // slot instead.
        long lastPullTime = getPullTime(type, context);

        boolean isEnable = true;
        if (lastPullTime != 0) {
            long cost = System.currentTimeMillis() - lastPullTime;
            // A strict greater-than, while resetPullTimes opens a new window at greater-or-equal;
            // at exactly 300,000 ms this check still consults the count.
            if (cost > EFFECT_PERIOD_TIME) {
                isEnable = true;
            } else {   //在 5 分钟内最多只能拉60次
                int pullCount = getPullTimes(type, context);

                if (pullCount < MAX_PULL_COUNT) {
                    isEnable = true;
                } else {
                    isEnable = false;
                }
            }

        }

        return isEnable;
    }

    /**
     * Load, fill and ads-load each use their own type key, so their counters and windows are
     * independent.
     */
    public static boolean isLoadNormal(Context context) {
        return isPullEnable(KEY_LOAD_FREQUENTLY, context);
    }

    public static boolean isFillNormal(Context context) {
        return isPullEnable(KEY_FILL_FREQUENTLY, context);
    }

    public static void resetFillNormal(Context context) {
        resetPullTimes(KEY_FILL_FREQUENTLY, context);
    }

    public static void resetLoadNormal(Context context) {
        resetPullTimes(KEY_LOAD_FREQUENTLY, context);
    }

    /**
     * Records one pull; call it after each pull so isPullEnable sees an up-to-date count. Example:
     * with no window stored, pullTime is 0 and cost equals now, far above 300,000, so a new window
     * starts with count 1. With a window 60,000 ms old and count 7, the count becomes 8 and the
     * start stays put.
     */
    public static void resetPullTimes(String type, Context context) {


        long pullTime = getPullTime(type, context);
        long now = System.currentTimeMillis();
        long cost = now - pullTime;

        int newPullCount;
        // The window start moves only here, so windows are fixed intervals measured from their
        // first pull, not a sliding span.
        if (cost >= EFFECT_PERIOD_TIME) {  //超过 5分钟,重新开始计数
            resetPullTime(type, context);
            newPullCount = 1;
        } else {
            newPullCount = getPullTimes(type, context) + 1;
        }

        // The count is written under the bare type key, separate from the window-start key written
        // by resetPullTime.
        setInt(context, type, newPullCount);


    }

    private static int getPullTimes(String type, Context context) {


        return getInt(context, type, 0);
    }

    private static void resetPullTime(String type, Context context) {
        setLong(context, type + PULL_TIME, System.currentTimeMillis());
    }

    private static long getPullTime(String type, Context context) {

        return getLong(context, type + PULL_TIME, 0);
    }

    /**
     * The stored level is read back by getLogPriority, which defaults to 3 when nothing is set.
     */
    public static void setLogPriority(Context context, int level) {
        setInt(context, KEY_LOG_PRIORITY, level);
    }

    /**
     * 获取TCPP预解析地址缓存的时间戳
     *
     * @param context Context
     * @return 超时时间，如果没有设置就返回默认{@link SharedPrefsUtils#DEFAULT_TCPP_CACHE_TIME}
     */
    public static long getTcppCacheTime(Context context) {
        // Falls back to 86,400,000 ms when the key was never written.
        return getLong(context, KEY_TCPP_CACHE_TIME, DEFAULT_TCPP_CACHE_TIME);
    }

    /**
     * 设置TCPP预解析地址缓存的时间戳
     *
     * @param context Context
     * @param time
     */
    public static void setTcppCacheTime(Context context, long time) {
        setLong(context, KEY_TCPP_CACHE_TIME, time);
    }

    /**
     * 设置触发式预解析拉取间隔时间(单位：分钟)  .
     */
    public static void setTriggerPreParsePullIntervalTime(Context context, int time) {
        // Stored in minutes; the matching getter converts the value to milliseconds.
        setInt(context, KEY_TCPP_PULL_INTERVAL_TIME, time);
    }

    /**
     * 返回 触发式预解析拉取间隔时间(毫秒)
     *
     * @param context
     * @return
     */
    public static long getTriggerPreParsePullIntervalTime(Context context) {
        int time = getInt(context, KEY_TCPP_PULL_INTERVAL_TIME, 0);
        // Multiplying by a long literal keeps the product in long arithmetic; 15 minutes gives
        // 900,000 ms, and an unset value gives 0.
        return time * 60000L;
    }	

	/**
     * 返回 触发式预解析上次拉取时间
     *
     * @param context
     * @return
     */
    public static long getTriggerPreParsePullTime(Context context) {
        // 0 when no trigger pull has been stamped yet.
        return getLong(context, KEY_TCPP_LS_PULL, 0L);
    }
	
	/**
     * 设置 触发式预解析上次拉取时间
     *
     * @param context
     */
    public static void resetTriggerPreParsePullTime(Context context) {
        setLong(context, KEY_TCPP_LS_PULL, System.currentTimeMillis());
    }
	
    public static int getLogPriority(Context context) {
        // 3 is the level used until setLogPriority stores one.
        return getInt(context, KEY_LOG_PRIORITY, 3);
    }
    /**
     * 设置tcpp预解析超时时间
     *
     * @param context
     * @param cacheTime tcpp预解析结果缓存超时时间
     */
    public static void setPreparseCacheTimeout(Context context, long cacheTime) {
        // Stores the value unchecked; any negative value is clamped only when it is read.
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
        editor.putLong(KEY_PREPARSE_CACHE_TIME_OUT, cacheTime);
        Utils.apply(editor);
    }
    
    /**
     * 得到tcpp预解析超时时间
     *
     * @param context
     * @return 如果不小于0，返回缓存的时间， 否则返回0
     */
    public static long getPreparseCacheTimeout(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        long ret = prefs.getLong(KEY_PREPARSE_CACHE_TIME_OUT, PREPARSE_CACHE_TIMEOUT_DEFAULT_MS);
        // An unset key yields 86,400,000 ms; a stored -5 comes back as 0.
        return ret >= 0 ? ret : 0;
    }
    /**
     * 设置Notification log播放延时
     * @param context
     * @param time
     */
    public static void setLogBannerDelayTime(Context context, int time) {
        setInt(context, KEY_BANNER_DELAY_TIME, time);
    }

    public static int getLogBannerDelayTime(Context context) {
        // Applies a 10,000 ms floor on read: a stored 4,000 returns 10,000, and a stored 15,000 is
        // returned unchanged.
        int time = getInt(context, KEY_BANNER_DELAY_TIME, 10 * 1000);
        return time >= 10 * 1000 ? time : 10 * 1000;
    }
    public static void setPriorityPolicy(Context context, int index, String policy) {
        // Null or empty policies are ignored, so the previous policy for that index stays in
        // place.
        if (!TextUtils.isEmpty(policy)) {
            setString(context, KEY_PRIORITY_POLICY + "_" + index, policy);
        }
    }
    public static String getPriorityPolicy(Context context, int index) {
        // Key is "priority_policy_" + index; an index never set returns an empty string.
        return getString(context, KEY_PRIORITY_POLICY + "_" + index, "");
    }
    public static void setInID(Context context, String imID) {
        // Null or empty ids are dropped, leaving any stored id, or the decrypted default, in
        // effect.
        if (!TextUtils.isEmpty(imID)) {
            setString(context, KEY_INMOBI_ID, imID);
        }
    }

    /**
     * A stored id takes precedence; the decrypted bytes are used only as the fallback passed to
     * getString. Any exception from decryption or reading is logged, and null is returned.
     */
    public static String getInID(Context context) {
        String data = null;
        try {
            String key = "YOUR_AES_KEY_16B";
            String decode = new String(BaseInfoHelper.decrypt(key, key, INID));
            LogHelper.d(TAG, "getInID(): " + decode);
            data = getString(context, KEY_INMOBI_ID, decode);
        } catch (Exception e) {
            LogHelper.e(TAG, "getInID Exception :" + e.toString());
        }

        return data;
    }

    public static void setTcppTctpTime(Context context, int time) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Calls apply on the editor directly instead of through Utils.apply; the getter returns 0
        // when unset.
        editor.putInt(KEY_TCPP_TCTP_TIME, time).apply();
    }

    public static int getTcppTctpTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return prefs.getInt(KEY_TCPP_TCTP_TIME, 0);
    }

    public static boolean isAdsLoadNormal(Context context) {
        return isPullEnable(KEY_ADS_LOAD_FREQUENTLY, context);
    }

    public static void resetAdsLoadNormal(Context context) {
        resetPullTimes(KEY_ADS_LOAD_FREQUENTLY, context);
    }

    /**
     * Separate key from setReportFIDTime, so the two seconds values are tracked independently.
     */
    public static void setReportListFIDTime(Context context, int seconds) {
        setInt(context, KEY_LISTFID, seconds);
    }

    public static int getReportListFIDTime(Context context) {
        return getInt(context, KEY_LISTFID, 0);
    }

    public static void setPriorityBrowsers(Context context, String pkgs) {
        // Stored without checks; the getter returns an empty string when nothing is stored.
        setString(context, KEY_PRIORITY_BROWSERS, pkgs);
    }

    public static String getPriorityBrowsers(Context context) {
        return getString(context, KEY_PRIORITY_BROWSERS, "");
    }


    public static int getDownloadCacheSize(Context context) {
        // Defaults to 5 when nothing has been set.
        return getInt(context, KEY_DL_CACHE_SIZE, 5);
    }

    public static void setDownloadCacheSize(Context context, int sizeBytes) {
        setInt(context, KEY_DL_CACHE_SIZE, sizeBytes);
    }

    /**
     * 是否只在wifi下预下载(显示提示框)
     *
     * @param context
     *
     * @return
     */
    public static boolean getItwd(Context context) {
        // Defaults to true until a value is stored.
        return getBoolean(context, KEY_ITWD, true);
    }

    public static void setItwd(Context context, boolean isWifi) {
        setBoolean(context, KEY_ITWD, isWifi);
    }

    public static long getTcppCheckTime(Context context) {
        // 0 when no check time has been stored.
        return getLong(context, KEY_CHECK_FILTER_TCPP_TIME, 0l);
    }

    public static void setTcppCheckTime(Context context, long time) {
        setLong(context, KEY_CHECK_FILTER_TCPP_TIME, time);
    }

    public static long getNUInterval(Context context) {
        // Default is 4 × 3600 × 1000 = 14,400,000 ms; the constant is computed in int arithmetic,
        // which still fits.
        return getLong(context, KEY_NU_INTERVAL, DEFALUT_NU_INTERVAL);
    }

    public static void setNUInterval(Context context, long interval) {
        setLong(context, KEY_NU_INTERVAL, interval);
    }

    public static void setNU(Context context, boolean isNewUser) {
        setBoolean(context, KEY_NEW_USER, isNewUser);
    }

    public static boolean isNU(Context context) {
        // False until setNU stores a value.
        return getBoolean(context, KEY_NEW_USER, false);
    }

    public static boolean isAllowCharles(Context context) {

        // Defaults to true, so this check passes until a false is stored.
        return getBoolean(context, KEY_ALLOW_CHARLES, true);
    }

    public static void setAllowCharles(Context context, boolean isAllow) {
        setBoolean(context, KEY_ALLOW_CHARLES, isAllow);
    }

    public static boolean isAllowTcpdump(Context context) {

        // Defaults to true until a value is stored.
        return getBoolean(context, KEY_ALLOW_TCPDUMP, true);
    }

    public static void setAllowTcpdump(Context context, boolean isAllow) {
        setBoolean(context, KEY_ALLOW_TCPDUMP, isAllow);
    }

    public static boolean isAllowSimulator(Context context) {
        // Defaults to true until a value is stored.
        return getBoolean(context, KEY_ALLOW_SIMULATOR, true);
    }

    public static void setAllowSimulator(Context context, boolean isAllow) {
        setBoolean(context, KEY_ALLOW_SIMULATOR, isAllow);
    }

    /**
     * Every typed helper reopens the preferences file and builds a fresh editor per call;
     * persisting is delegated to Utils.apply.
     */
    private static void setInt(Context context, String key, int data) {

        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
        editor.putInt(key, data);
        Utils.apply(editor);
    }

    private static int getInt(Context context, String key, int defaultValue) {

        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        // SharedPreferences throws ClassCastException if the key holds a value of another type, so
        // each key must always be written with the same type.
        return prefs.getInt(key, defaultValue);

    }

    private static void setLong(Context context, String key, long data) {

        // One editor per value; callers that need several values written together, like the
        // no-fill pair, build their own editor.
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
        editor.putLong(key, data);
        Utils.apply(editor);
    }

    private static long getLong(Context context, String key, long defaultValue) {

        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return prefs.getLong(key, defaultValue);

    }

    private static void setBoolean(Context context, String key, boolean data) {

        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, data);
        Utils.apply(editor);
    }

    private static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultValue);

    }

    /**
     * Write-once: the first non-empty value is kept, and later calls with a different value are
     * ignored.
     */
    public static void setPK(Context context, String pk) {
        if (!containsKey(context, KEY_PK) && !TextUtils.isEmpty(pk)) {
            setString(context, KEY_PK, pk);
        }
    }

    public static String getPK(Context context) {
        // Returns an empty string until setPK stores a value.
        return getString(context, KEY_PK, "");
    }

    /**
     * True whenever the key holds a value of any type; the two write-once setters rely on this.
     */
    public static boolean containsKey(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return prefs.contains(key);
    }

    private static void setString(Context context, String key, String data) {

        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
        editor.putString(key, data);
        Utils.apply(editor);
    }

    private static String getString(Context context, String key, String defaultValue) {

        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);

    }

    public static int getPullTriggerAdSid(Context context) {
        // 0 when no sid has been stored yet.
        return getInt(context, KEY_PULL_TRIGGER_AD_SID, 0);
    }

    public static void setPullTriggerAdSid(Context context, int sid) {
        // Write-once: the first sid stored, even 0, blocks every later value.
        if (!containsKey(context, KEY_PULL_TRIGGER_AD_SID)) {
            setInt(context, KEY_PULL_TRIGGER_AD_SID, sid);
        }
    }

    public static void setAllowNoInitTcpp(Context context, boolean isAllow) {
        setBoolean(context, KEY_ALLOW_NO_INIT_TCPP, isAllow);
    }

    public static boolean isAllowNoInitTcpp(Context context) {
        return getBoolean(context, KEY_ALLOW_NO_INIT_TCPP, false);
    }

    public static boolean isReferrerSentForPkg(Context context, String pkg) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        // Key is "key_sr_" + pkg; a missing key or a stored 0 both mean not sent.
        return prefs.getInt(KEY_TCPP_PKG + pkg, 0) > 0;
    }

    public static void setReferrerSentForPkg(Context context, String pkg) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
        // Stores 1 for this package, so isReferrerSentForPkg returns true afterwards.
        editor.putInt(KEY_TCPP_PKG + pkg, 1);
        Utils.apply(editor);
    }

    public static void resetReferrerSentForPkg(Context context, String pkg) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
        // Writes 0 rather than removing the key, so containsKey still reports it.
        editor.putInt(KEY_TCPP_PKG + pkg, 0);
        Utils.apply(editor);
    }

    public static void setTriggerPP(Context context, boolean open) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Applied directly on the editor; the getter defaults to true when nothing is stored.
        editor.putBoolean(KEY_TRIGGER_PRECLICK, open).apply();
    }

    public static boolean isTriggerPP(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_TRIGGER_PRECLICK, true);
    }

    public static void setMbjStartPkgTime(Context context, int time) {
        setInt(context, KEY_MBJ_START_PKG, time);
    }

    public static int getMbjStartPkgTime(Context context) {
        // Defaults to -1, so an unset value can be told apart from a stored 0.
        return getInt(context, KEY_MBJ_START_PKG, -1);
    }

    /**
     * 获取IPL SDK第一次初始化的时间，没有记录时以当前时间记录并返回
     */
    public static long getIPLSDKInitTime(Context context) {
        // A value of 0 means no time has been recorded yet.
        long initTime = getLong(context, KEY_IPL_SDK_INIT_TIME ,0);
        // The first call stores the current time, and later calls return that same stored value.
        if (0 == initTime){
            initTime = System.currentTimeMillis();
            setLong(context, KEY_IPL_SDK_INIT_TIME, initTime);
        }
        return initTime;
    }

    public static void setMainInterstitialSid(Context context, int sid) {
        setInt(context, KEY_GAME_MAIN_INTERSTITIAL_SID, sid);
    }

    public static int getMainInterstitialSid(Context context) {
        return getInt(context, KEY_GAME_MAIN_INTERSTITIAL_SID, 0);
    }

    public static void setMoreGamesSid(Context context, int sid) {
        setInt(context, KEY_GAME_MORE_GAMES_SID, sid);
    }

    public static int getMoreGamesSid(Context context) {
        return getInt(context, KEY_GAME_MORE_GAMES_SID, 0);
    }

    /**
     * 插屏广告展示次数
     */
    public static void setInterstitalAdShowCount(Context context, int showCount) {
        setInt(context, KEY_INTERSTITIAL_AD_SHOW_COUNT, showCount);
    }

    /**
     * 获取插屏广告展示次数
     */
    public static int getInterstitialAdShowCount(Context context) {
        return getInt(context, KEY_INTERSTITIAL_AD_SHOW_COUNT, 0);
    }

    /**
     * 开屏广告展示次数
     */
    public static int getSplashAdShowCount(Context context) {
        return getInt(context, KEY_SPLASH_AD_SHOW_COUNT, 0);
    }

    public static void setSplashAdShowCount(Context context, int showCount) {
        setInt(context, KEY_SPLASH_AD_SHOW_COUNT, showCount);
    }

    /**
     * -1 means not yet loaded; 0 or higher is a cached value. These two caches are filled from
     * different sources.
     */
    private static int interAdNewUserCount = -1;
    private static int interAdNewUserInterval = -1;

    /**
     * Returns the in-memory cached count, loading it from preferences on first use.
     * */
    public static int getInterAdNewUserCount(Context context) {
        // Once loaded, the cached count is returned without touching preferences.
        if (interAdNewUserCount >= 0) {
            return interAdNewUserCount;
        }
        // Loaded from its own preferences key, not from the game-switch JSON, so setGSwith does
        // not clear this cache.
        interAdNewUserCount = getInt(context, KEY_INTERSTITIAL_AD_NEW_USER_COUNT, 0);
        return interAdNewUserCount;
    }

    public static void setInterAdNewUserCount(Context context, int count) {
        interAdNewUserCount = count;
        // A negative count is not persisted, yet it resets the cache; the next get then reloads
        // the previously stored value. Example: setting -1 and then getting returns whatever was
        // last saved.
        if (interAdNewUserCount >= 0) {
            setInt(context, KEY_INTERSTITIAL_AD_NEW_USER_COUNT, interAdNewUserCount);
        }
    }

    public static int getInterAdNewUserInterval(Context context) {
        if (interAdNewUserInterval < 0) {
            // Read from the game-switch JSON with a default of 5 and cached; setGSwith sets the
            // cache back to -1 so new JSON is picked up.
            interAdNewUserInterval = getGameSwitchIntValue(context, KEY_INTERSTITIAL_AD_NEW_USER_INTERVAL, 5);
        }
        LogHelper.i(TAG, "getInterAdNewUserInterval interval=" + interAdNewUserInterval);
        return interAdNewUserInterval;
    }

    public static int getInterAdSecondInterval(Context context) {
        // Not cached: the JSON is parsed on every call, and the default is 10.
        return getGameSwitchIntValue(context, KEY_INTERSTITIAL_AD_SECOND_INTERVAL, 10);
    }

    public static void setInterstitalAdShowDate(Context context, String showDate) {
        setString(context, KEY_INTERSTITIAL_AD_SHOW_DATE, showDate);
    }

    public static String getInterstitialAdShowDate(Context context) {
        return getString(context, KEY_INTERSTITIAL_AD_SHOW_DATE, "");
    }

    public static void setPlayForNoAds(Context context, boolean playForNoAds) {
        setBoolean(context, KEY_PLAY_FOR_NO_ADS, playForNoAds);
    }

    public static boolean isPLayForNoAds(Context context) {
        return getBoolean(context, KEY_PLAY_FOR_NO_ADS, false);
    }

    public static int getInterstitialAdShowInterval(Context context) {
        // Parsed from the game-switch JSON on each call, defaulting to 3.
        int interval = getGameSwitchIntValue(context, KEY_INTERSTITIAL_AD_SHOW_INTERVAL, 3);
        LogHelper.i(TAG, "getInterstitialAdShowInterval interval=" + interval);
        return interval;
    }

    public static void setExitAdShowCount(Context context, int showCount) {
        setInt(context, KEY_EXIT_AD_SHOW_COUNT, showCount);
    }

    public static int getExitAdShowCount(Context context) {
        return getInt(context, KEY_EXIT_AD_SHOW_COUNT, 0);
    }

    public static void setExitAdShowDate(Context context, String showDate) {
        setString(context, KEY_EXIT_AD_SHOW_DATE, showDate);
    }

    public static String getExitAdShowDate(Context context) {
        return getString(context, KEY_EXIT_AD_SHOW_DATE, "");
    }

    public static int getExitAdShowInterval(Context context) {
        // Parsed from the game-switch JSON on each call, defaulting to 3.
        int interval = getGameSwitchIntValue(context, KEY_EXIT_AD_SHOW_INTERVAL, 3);
        LogHelper.i(TAG, "getExitAdShowInterval interval=" + interval);
        return interval;
    }

    public static int[] getInterstitialAdWithOffer(Context context) {
        // Both this value and the interstitial space value use the same two-number parser.
        return getIntergerArraryConfig(context, KEY_INTERSTITIAL_AD_WITH_OFFER);
    }

    public static int[] getInterstitialAdSpace(Context context) {
        return getIntergerArraryConfig(context, KEY_INTERSTITIAL_AD_SPACE);
    }

    /**
     * 获取配置中心数据，如果有异常返回默认值
     * @param context context
     * @param key key
     * @return new int[] {showOfferAdInterval, productSpace};
     */
    private static int[] getIntergerArraryConfig(Context context, String key) {
        // Starts as {0, 0}, which is returned whenever the value is empty, has fewer than two
        // parts, or fails to parse.
        int[] ret = new int[2];
        String value = getGameSwitchStringValue(context, key, "");
        LogHelper.i(TAG, "get config key" + key);
        try {
            if (!TextUtils.isEmpty(value)) {
                String[] values = value.split(",");
                if (values != null && values.length > 1) {
                    // Both numbers are parsed before either is stored, so a failure on the second
                    // part leaves the result at {0, 0}. Example: "a,2" and "3, 2" (with a leading
                    // space) both throw NumberFormatException, which is caught.
                    int showOfferAdInterval = Integer.valueOf(values[0]);
                    int productSpace = Integer.valueOf(values[1]);
                    // Negatives clamp to 0: "-1,4" gives {0, 4}, and "3,2" gives {3, 2}.
                    showOfferAdInterval = showOfferAdInterval <= 0 ? 0 : showOfferAdInterval;
                    productSpace = productSpace <= 0 ? 0 : productSpace;
                    ret[0] = showOfferAdInterval;
                    ret[1] = productSpace;
                }
            }
        } catch (Exception e) {
            LogHelper.e(TAG, e.getMessage());
        }
        return ret;
    }

    public static int getSplashAdLoadWaitTimeSecond(Context context) {
        return getGameSwitchIntValue(context, KEY_SPLASH_LOAD_TIME, 3);
    }

    public static int getSplashAdSkipTimeSecond(Context context) {
        return getGameSwitchIntValue(context, KEY_SPLASH_SKIP_TIME, 5);
    }

    public static int getSplashAdType(Context context) {
        return getGameSwitchIntValue(context, KEY_SPLASH_SHOW_TYPE, 1);
    }

    /**
     * Parses the whole stored JSON on each call. optInt also accepts numeric strings such as "7";
     * a missing key or a non-numeric value returns the default, and malformed JSON prints a stack
     * trace and returns the default.
     */
    public static int getGameSwitchIntValue(Context context, String key, int defaultValue) {
        String gSwitchString = getGSwith(context);
        LogHelper.i(TAG, "getGSwith:" + gSwitchString + "key:" + key);
        if (!TextUtils.isEmpty(gSwitchString)) {
            try {
                JSONObject json = new JSONObject(gSwitchString);
                defaultValue = json.optInt(key, defaultValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    /**
     * optString turns non-string values into text, so a stored number 3 comes back as "3"; a
     * missing key or malformed JSON returns the default.
     */
    public static String getGameSwitchStringValue(Context context, String key, String defaultValue) {
        String gSwitchString = getGSwith(context);
        LogHelper.i(TAG, "getGSwith:" + gSwitchString + "key:" + key);
        if (!TextUtils.isEmpty(gSwitchString)) {
            try {
                JSONObject json = new JSONObject(gSwitchString);
                defaultValue = json.optString(key, defaultValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    public static void setGSwith(Context context, String gSwith) {
        // The cached interval must be cleared before the new JSON is stored, or
        // getInterAdNewUserInterval would keep returning the value parsed from the old string.
        interAdNewUserInterval = -1;
        setString(context, KEY_GAME_SWITCH, gSwith);
    }

    public static String getGSwith(Context context) {
        // "{}" when unset, so lookups parse an empty object and fall through to their defaults.
        return getString(context, KEY_GAME_SWITCH, "{}");
    }

    public static void setSplashLastShowOfferTitle(Context context, String title) {
        setString(context, KEY_LAST_SPLASH_SHOW_OFFER_TITLE, title);
    }

    public static String getSplashLastShowOfferTitle(Context context) {
        return getString(context, KEY_LAST_SPLASH_SHOW_OFFER_TITLE, "");
    }

    public static List<String> getNativePid(Context context, int position) {
        // Key is "n_pid" + position; each position stores its own JSON array of sids.
        String idsJson = context.getSharedPreferences(PREFS_FILE,Context.MODE_PRIVATE)
                .getString(KEY_NATIVE_PID + position, "");
        List<String> sids = new ArrayList<String>();
        if (!TextUtils.isEmpty(idsJson)) {
            try {
                // Malformed JSON throws from this constructor and is swallowed, so the caller gets
                // an empty list; the result is never null.
                JSONArray array = new JSONArray(idsJson);
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    String sid = array.optString(i);
                    // Empty entries are skipped, so the returned list can be shorter than the
                    // stored array.
                    if (!TextUtils.isEmpty(sid)) {
                        sids.add(sid);
                    }
                }
            } catch (JSONException e) {}
        }
        return sids;
    }
    /**设置指定广告位sid
     * @param context
     * @param sids
     * @param position
     */
    public static void setNativePid(Context context, List<String> sids, int position) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
        try {
            // Builds a JSON array string that getNativePid can parse back. An empty list stores
            // "[]", which reads back as an empty list.
            JSONStringer jStr = new JSONStringer().array();
            for (String sid : sids) {
                jStr.value(sid);
            }
            jStr.endArray();
            editor.putString(KEY_NATIVE_PID + position, jStr.toString());
            // The write happens only after the array is complete; if a JSONException is thrown,
            // nothing is written and the previous value for this position stays.
            Utils.apply(editor);
        } catch (JSONException e) {
        }
    }
}
