/*
 * Turns ad-loading, offer-wall and diagnostic events into flat JSON objects and hands them to
 * ToolStatsCore. Public methods pick an action code and often delegate to shared builders such as
 * reportTabEndPull and reportResult, which write that code under "key" with sid, codes, elapsed
 * time and a System.currentTimeMillis timestamp. Every public method is gated:
 * SharedPrefsUtils.getLogPriority is compared with a threshold from 1 to 4, and below it nothing
 * is built. Most reports go to reportEvent under "behavior"; reportException uses pushExceception.
 * A JSONException is caught and the report dropped, with no signal to the caller.
 */
package com.duapps.ad.stats;

import android.content.Context;

import com.duapps.ad.base.SharedPrefsUtils;
import com.duapps.ad.entity.AdData;
import com.duapps.ad.internal.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class StatsReportHelper {
    static final String LOG_TAG = "StatsReportHelper";

    /**
     * Field name for the action code; every object built here writes it first, and the action
     * strings below are what tell one event from another.
     */
    static final String KEY_KEY = "key";
    public static final String KEY_SID = "sid";
    static final String KEY_TIMESTAMP = "ts";
    /**
     * Not written as a field name here; reportDLEnd compares its type argument against this value
     * to choose the dlhe action over dle.
     */
    public static final String KEY_DL_HIGH = "high";
    /**
     * 时间间隔
     */
    static final String KEY_TIME_INTERVAL = "tsi";
    /**
     * Action codes written under KEY_KEY; changing one changes what every report using it carries.
     */
    private static final String ST_ACTION_TCPP_PULL_END = "tcppe";

    static final String ST_ACTION_DLH_GET_RESULT = "dlhgr";

    public static final String ST_ACTION_DL_PULL_END = "dle";
    public static final String ST_ACTION_IM_PULL_END = "ime";
    public static final String ST_ACTION_DLH_PULL_END = "dlhe";
    public static final String ST_ACTION_AM_PULL_END = "ame";
    public static final String ST_ACTION_FBIS_PULL_END = "fbise";
    public static final String ST_ACTION_ADMOBINTERSTITIAL_PULL_END = "amise";

    public static final String VALUE_AWAKE = "awake";
    static final String KEY_TIME_DIFF = "time_diff";

    private static final String ST_ACTION_FB_GET_RESULT = "fbgr";
    private static final String ST_ACTION_FB_PULL_END = "fbe";
    private static final String ST_ACTION_DL_GET_RESULT = "dlgr";
    private static final String ST_ACTION_FBIS_GET_RESULT = "fbisgr";
    private static final String ST_ACTION_AM_GET_RESULT = "amgr";

    private static final String ST_ACTION_ADMOBINTERSTITIAL_GET_RESULT = "amisgr";
    private static final String ST_ACTION_IM_GET_RESULT = "imgr";
    private static final String ST_ACTION_OL_GET_RESULT = "olgr";
    private static final String ST_ACTION_SRC_END = "srce";
    private static final String ST_ACTION_REQUEST_EXCEPTION = "re";

    private static final String ST_ACTION_DLH_NONE = "dlhn";

    private static final String ST_ACTION_DL_NONE = "dln";
    private static final String ST_ACTION_IM_NONE = "imn";
    private static final String ST_ACTION_OL_NONE = "oln";

    private static final String ST_ACTION_OL_PULL_END = "ole";
    static final String KEY_PKG_NAME = "pkg_name";
    /**
     * Used only by reprotTcppFilterResult, which stores the integer filter result under it.
     */
    private static final String KEY_RESULT = "result";
    private static final String TCPP_FILTER_RESULT_KEY = "tfe";
    /**
     * Emulator filter report fields: the action code plus the reason string and type integer
     * passed to reportEmulatorFilterReason.
     */
    private static final String KEY_EMULATOR_FILTER = "efe";
    private static final String KEY_EMULATOR_FILTER_REASON = "reason";
    private static final String KEY_EMULATOR_FILTER_TYPE = "type";

    public static final int VALUE_CODE_JSON_EXCEPTION = -101;
    public static final int VALUE_CODE_URL_EXCEPTION = -102;

    // offerwrall通用事件
    public static final String VALUE_OFFERWALL_RECOMMENDED_FAILED = "owrf";
    public static final String VALUE_OFFERWALL_RECOMMENDED_SUCCESS = "owrs";
    public static final String VALUE_OFFERWALL_FAILED = "owf";
    public static final String VALUE_OFFERWALL_SUCCESS = "ows";
    public static final String VALUE_OFFERWALL_GAME_FAILED = "owgf";
    public static final String VALUE_OFFERWALL_GAME_SUCCESS = "owgs";
    public static final String VALUE_OFFERWALL_APP_FAILED = "owaf";
    public static final String VALUE_OFFERWALL_APP_SUCCESS = "owas";
    public static final String VALUE_OFFERWALL_SHOW = "owshow";

    /**
     * Sent by reportStartOfferWallV2, which also writes the loop count under KEY_CODE.
     */
    public static final String VALUE_OFFERWALL_V2_SHOW = "ow2show";

    /**
     * Shared field name with several meanings: the result or response code in pull-end and
     * response reports, the loop count in the V2 offer-wall report, and the APK-info match flag in
     * the download-monitor report.
     */
    private static final String KEY_CODE = "co";

    /**
     * Holds the app-name match flag from reportDownloadMonitorCallback as a long, 1 when the names
     * match and -1 otherwise, next to KEY_DOWNLOAD_APP_NAME for the name itself.
     */
    private static final String KEY_DOWNLOAD_SWITCH = "sco";
    private static final String KEY_DOWNLOAD_MONITOR = "tdm";
    private static final String KEY_DOWNLOAD_APP_NAME = "dl_pkg";

    static final String KEY_ADTAG = "ad_tag";

    static final String KEY_ADID = "id";

    static final String KEY_LOGID = "logId";

    static final String KEY_LOOP = "lo";

    /**
     * Gates at priority 2 here because reportFacebookResult performs no check of its own.
     */
    public static void reportGetFacebookResult(Context context, String st,
            int sid) {
        if (SharedPrefsUtils
                .getLogPriority(context) >= 2) {
            reportFacebookResult(context, ST_ACTION_FB_GET_RESULT, st, sid);
        }
    }

    /**
     * Writes the same fields in the same order as reportTabEndPull (action, sid, code, interval,
     * timestamp) but with the fbe action, and only at priority 3 or above.
     */
    public static void reportFacebookPullEnd(Context context, int sid,
            int resultCode, long timeCost) {
        if (SharedPrefsUtils
                .getLogPriority(context) >= 3) {
            try {
                JSONStringer jsonObj = new JSONStringer().object()
                        .key(KEY_KEY).value(
                                ST_ACTION_FB_PULL_END)
                        .key(KEY_SID).value(sid).key(KEY_CODE)
                        .value(resultCode).key(KEY_TIME_INTERVAL).value(timeCost)
                        .key(KEY_TIMESTAMP)
                        .value(System.currentTimeMillis())
                        .endObject();
                // The trailing 1 matches the other ad-loading reports; the offer-wall reports pass
                // 0 instead.
                ToolStatsCore.getInstance(context).reportEvent(

                        "behavior", jsonObj.toString(),
                        1);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Builds action, sid, status and timestamp with no priority check, so any caller must gate it
     * first, as reportGetFacebookResult does at 2.
     */
    private static void reportFacebookResult(Context context, String action,
            String st, int sid) {
        try {
            JSONStringer jsonObj = new JSONStringer().object()
                    .key(KEY_KEY).value(action)
                    .key(KEY_SID).value(sid)
                    .key(KEY_STATUS).value(st)
                    .key(KEY_TIMESTAMP)
                    .value(System.currentTimeMillis()).endObject();
            ToolStatsCore.getInstance(context).reportEvent(

                    "behavior", jsonObj.toString(),
                    1);
        } catch (JSONException e) {
        }
    }

    /**
     * Chooses the action from type: "high" yields dlhe, while any other string yields dle,
     * including null, since the constant is the receiver of equals.
     */
    public static void reportDLEnd(Context context, String type, int sid, int code, long timediff) {
        reportTabEndPull(context, sid, code, timediff, KEY_DL_HIGH.equals(type) ? ST_ACTION_DLH_PULL_END : ST_ACTION_DL_PULL_END);
    }

    /**
     * This form always uses dle, with no type to look at.
     */
    public static void reportDLEnd(Context context, int sid, int code, long timediff) {
        reportTabEndPull(context, sid, code, timediff, ST_ACTION_DL_PULL_END);
    }

    public static void reportIMEnd(Context context, int sid, int code, long timediff) {
        reportTabEndPull(context, sid, code, timediff, ST_ACTION_IM_PULL_END);
    }

    public static void reportOLEnd(Context context, int sid, int code, long timediff) {
        reportTabEndPull(context, sid, code, timediff, ST_ACTION_OL_PULL_END);
    }

    public static void reportAMEnd(Context context, int sid, int code, long timediff) {
        reportTabEndPull(context, sid, code, timediff, ST_ACTION_AM_PULL_END);
    }

    /**
     * Common body for most pull-end reports: at priority 3 or above it writes action, sid, code,
     * interval and timestamp and sends the result with a trailing 1. Callers differ only in the
     * action string they pass.
     */
    private static void reportTabEndPull(Context context, int sid, int code, long timediff, String action) {
        if (SharedPrefsUtils.getLogPriority(context) >= 3) {
            try {
                // Example: reportDLEnd(ctx, 5, 200, 350) produces
                // {"key":"dle","sid":5,"co":200,"tsi":350,"ts":current millis}.
                JSONStringer jsonObj = new JSONStringer().object()
                        .key(KEY_KEY).value(action)
                        .key(KEY_SID).value(sid)
                        .key(KEY_CODE).value(code)
                        .key(KEY_TIME_INTERVAL).value(timediff)
                        .key(KEY_TIMESTAMP)
                        .value(System.currentTimeMillis())
                        .endObject();
                ToolStatsCore.getInstance(context).reportEvent(

                        "behavior", jsonObj.toString(),
                        1);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Carries the status string written by reportResult and reportFacebookResult.
     */
    private static final String KEY_STATUS = "st";

    private static final String ST_ACTION_IMPRESS_RESPONSE_CODE = "irc";

    private static final String ST_ACTION_CLICK_RESPONSE_CODE = "crc";

    /**
     * Impression and click codes share reportResponseCode and differ only in the irc or crc
     * action.
     */
    public static void reportImpressCode(Context context, AdData adData, int code) {
        reportResponseCode(context, adData, code, ST_ACTION_IMPRESS_RESPONSE_CODE);
    }

    public static void reportClickCode(Context context, AdData adData, int code) {
        reportResponseCode(context, adData, code, ST_ACTION_CLICK_RESPONSE_CODE);
    }

    /**
     * At priority 3 or above, reports the given code with the ad's id and sid; adData must be
     * non-null, because only JSONException is caught and a NullPointerException would reach the
     * caller.
     */
    private static void reportResponseCode(Context context, AdData adData, int code, String action) {
        if (SharedPrefsUtils.getLogPriority(context) >= 3) {
            try {
                JSONStringer jsonObj = new JSONStringer().object()
                        .key(KEY_KEY).value(action)
                        .key(KEY_ADID).value(adData.id)
                        .key(KEY_SID).value(adData.sid)
                        .key(KEY_CODE)
                        .value(code)
                        .key(KEY_TIMESTAMP)
                        .value(System.currentTimeMillis()).endObject();
                ToolStatsCore.getInstance(context).reportEvent(

                        "behavior", jsonObj.toString(),
                        1);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * The get-result wrappers pass the caller's status string unchanged to reportResult, each with
     * its own action.
     */
    public static void reportGetDLResult(Context context, String st, int sid) {
        reportResult(context, ST_ACTION_DL_GET_RESULT, st, sid);
    }

    public static void reportGetAMResult(Context context, String st, int sid) {
        reportResult(context, ST_ACTION_AM_GET_RESULT, st, sid);
    }

    public static void reportGetIMResult(Context context, String st, int sid) {
        reportResult(context, ST_ACTION_IM_GET_RESULT, st, sid);
    }

    public static void reportGetOLResult(Context context, String st, int sid) {
        reportResult(context, ST_ACTION_OL_GET_RESULT, st, sid);
    }

    /**
     * Shared by the get-result and no-ad reports: at priority 2 or above it writes action, status,
     * sid and timestamp. The status is a String, so callers with a numeric status convert it
     * first, as the no-ad reports do with "0".
     */
    private static void reportResult(Context context, String action, String st, int sid) {
        if (SharedPrefsUtils
                .getLogPriority(context) >= 2) {
            try {
                JSONStringer jsonObj = new JSONStringer().object()
                        .key(KEY_KEY).value(action)
                        .key(KEY_STATUS).value(st).key(KEY_SID).value(sid)
                        .key(KEY_TIMESTAMP)
                        .value(System.currentTimeMillis())
                        .endObject();
                ToolStatsCore.getInstance(context).reportEvent(

                        "behavior", jsonObj.toString(),
                        1);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Reports the dln action with a fixed status of "0" through reportResult.
     */
    public static void reportNoDLAd(Context context, int sid) {
        if (SharedPrefsUtils.getLogPriority(context) >= 2) {
            reportResult(context, ST_ACTION_DL_NONE, Integer.toString(0), sid);
        }
    }

    /**
     * Same report as reportNoDLAd but with the imn action; the priority check happens inside
     * reportResult.
     */
    public static void reportNoIMAd(Context context, int sid) {
        reportResult(context, ST_ACTION_IM_NONE, Integer.toString(0), sid);
    }

    /**
     * Same pattern with the oln action.
     */
    public static void reportNoOLAd(Context context, int sid) {
        reportResult(context, ST_ACTION_OL_NONE, Integer.toString(0), sid);
    }

    /**
     * Reports the srce action with result code, interval and timestamp at priority 3 or above;
     * unlike the other pull-end reports it carries no sid.
     */
    public static void reportSrcEnd(Context context, int resultCode, long timeCost) {
        if (SharedPrefsUtils
                .getLogPriority(context) >= 3) {
            try {
                JSONStringer jsonObj = new JSONStringer().object()
                        .key(KEY_KEY)
                        .value(ST_ACTION_SRC_END)
                        .key(KEY_CODE)
                        .value(resultCode)
                        .key(KEY_TIME_INTERVAL)
                        .value(timeCost)
                        .key(KEY_TIMESTAMP).value(System.currentTimeMillis())
                        .endObject();
                ToolStatsCore.getInstance(context).reportEvent(

                        "behavior", jsonObj.toString(),
                        1);
            } catch (JSONException e) {

            }
        }
    }

    /**
     * At priority 1 or above, reports the owcu action with sid, timestamp, interval and an itype
     * of "offerwall", passing 0 like the other offer-wall reports. It catches Exception rather
     * than JSONException, so a failure thrown inside reportEvent is swallowed here too.
     */
    public static void reportUserCancelOfferWall(Context context, int sid, long timeCost) {
        if (SharedPrefsUtils
                .getLogPriority(context) >= 1) {
            ToolStatsCore statsCore = ToolStatsCore
                    .getInstance(context);
            try {
                // The object is left open here and closed with endObject inside the reportEvent
                // argument.
                JSONStringer jsonStringer = new JSONStringer().object().key(
                        KEY_KEY).value(
                        "owcu")
                        .key(KEY_SID).value(sid).key(KEY_TIMESTAMP)
                        .value(System.currentTimeMillis())
                        .key(KEY_TIME_INTERVAL)
                        .value(timeCost)
                        .key("itype")
                        .value("offerwall");

                statsCore.reportEvent(
                        "behavior",

                        jsonStringer.endObject().toString(), 0);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Reports only the owshow action, sid and timestamp; no interval or code is written.
     */
    public static void reportStartOfferWall(Context context, int sid) {
        if (SharedPrefsUtils.getLogPriority(context) >= 1) {
            ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
            try {
                JSONStringer jsonStringer = new JSONStringer().object().key(
                        KEY_KEY).value(VALUE_OFFERWALL_SHOW)
                        .key(KEY_SID).value(sid).key(KEY_TIMESTAMP)
                        .value(System.currentTimeMillis());
                statsCore.reportEvent("behavior", jsonStringer.endObject().toString(), 0);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Unlike the five-argument reportStartOfferWall, this writes loop under KEY_CODE whatever its
     * value, including 0 or a negative number.
     */
    public static void reportStartOfferWallV2(Context context, int sid, int loop) {
        if (SharedPrefsUtils.getLogPriority(context) >= 1) {
            ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
            try {
                JSONStringer jsonStringer = new JSONStringer().object().key(
                        KEY_KEY).value(VALUE_OFFERWALL_V2_SHOW)
                        .key(KEY_SID).value(sid)
                        .key(KEY_CODE).value(loop)
                        .key(KEY_TIMESTAMP)
                        .value(System.currentTimeMillis());
                statsCore.reportEvent("behavior", jsonStringer.endObject().toString(), 0);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Reports the ows action with sid and timestamp at priority 1 or above.
     */
    public static void reportStartOfferWallHasData(Context context, int sid) {
        if (SharedPrefsUtils.getLogPriority(context) >= 1) {
            ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
            try {
                JSONStringer jsonStringer = new JSONStringer().object().key(
                        KEY_KEY).value(VALUE_OFFERWALL_SUCCESS)
                        .key(KEY_SID).value(sid).key(KEY_TIMESTAMP)
                        .value(System.currentTimeMillis());
                statsCore.reportEvent("behavior", jsonStringer.endObject().toString(), 0);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Same shape as reportStartOfferWallHasData, with the owf action instead.
     */
    public static void reportStartOfferWallNoData(Context context, int sid) {
        if (SharedPrefsUtils.getLogPriority(context) >= 1) {
            ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
            try {
                JSONStringer jsonStringer = new JSONStringer().object().key(
                        KEY_KEY).value(
                        VALUE_OFFERWALL_FAILED)
                        .key(KEY_SID).value(sid).key(KEY_TIMESTAMP)
                        .value(System.currentTimeMillis());
                statsCore.reportEvent("behavior", jsonStringer.endObject().toString(), 0);
            } catch (JSONException e) {
            }

        }
    }

    /**
     * The R, G and A variants differ only in the action they pass: the NoData ones forward their
     * code, while the HasData ones go through the four-argument overload and so carry no code
     * field.
     */
    public static void reportStartOfferWallNoDataR(Context context, int sid, long timeCost, int code) {
        reportStartOfferWall(context, sid, VALUE_OFFERWALL_RECOMMENDED_FAILED, timeCost, code);
    }

    public static void reportStartOfferWallHasDataR(Context context, int sid, long timeCost) {
        reportStartOfferWall(context, sid, VALUE_OFFERWALL_RECOMMENDED_SUCCESS, timeCost);
    }

    public static void reportStartOfferWallNoDataG(Context context, int sid, long timeCost, int code) {
        reportStartOfferWall(context, sid, VALUE_OFFERWALL_GAME_FAILED, timeCost, code);
    }

    public static void reportStartOfferWallHasDataG(Context context, int sid, long timeCost) {
        reportStartOfferWall(context, sid, VALUE_OFFERWALL_GAME_SUCCESS, timeCost);
    }

    public static void reportStartOfferWallNoDataA(Context context, int sid, long timeCost, int code) {
        reportStartOfferWall(context, sid, VALUE_OFFERWALL_APP_FAILED, timeCost, code);
    }

    public static void reportStartOfferWallHasDataA(Context context, int sid, long timeCost) {
        reportStartOfferWall(context, sid, VALUE_OFFERWALL_APP_SUCCESS, timeCost);
    }

    /**
     * Passes -1 as the code, which the five-argument overload then omits because it writes only
     * positive codes.
     */
    public static void reportStartOfferWall(Context context, int sid, String key, long timeCost) {
        reportStartOfferWall(context, sid, key, timeCost, -1);
    }

    /**
     * 汇报广告墙请求详情
     */
    public static void reportStartOfferWall(Context context, int sid, String key, long timeCost, int code) {
        if (SharedPrefsUtils.getLogPriority(context) >= 1) {
            ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
            try {
                JSONStringer jsonST = new JSONStringer()
                        .object()
                        .key(KEY_KEY)
                        .value(key)
                        .key(KEY_SID).value(sid)
                        .key(KEY_TIME_INTERVAL).value(timeCost)
                        .key(KEY_TIMESTAMP)
                        .value(System.currentTimeMillis());
                // Only a positive code is added. Example: reportStartOfferWallNoDataR(ctx, 5, 800,
                // 3) writes co 3 next to owrf, sid 5 and tsi 800, while a code of 0 or the -1
                // default leaves co out entirely.
                if (code > 0) {
                    jsonST.key(KEY_CODE).value(code);
                }
                statsCore.reportEvent("behavior", jsonST.endObject().toString(), 0);
            } catch (JSONException e) {
            }

        }
    }

    /**
     * Reports the dlhgr action through reportResult, with the status string passed as is.
     */
    public static void reportGetDLHResult(Context context, String st, int sid) {
        if (SharedPrefsUtils
                .getLogPriority(context) >= 2) {
            reportResult(context, ST_ACTION_DLH_GET_RESULT, st, sid);
        }
    }

    public static void reportNoDLHAd(Context context, int sid) {
        if (SharedPrefsUtils
                .getLogPriority(context) >= 2) {
            reportResult(context, ST_ACTION_DLH_NONE, Integer.toString(0), sid);
        }
    }

    /**
     * Pull-end report for the dlhe action; reportDLEnd with type "high" produces the same action.
     */
    public static void reportDLHEnd(Context context, int sid, int resultCode, long timeCost) {
        reportTabEndPull(context, sid, resultCode, timeCost, ST_ACTION_DLH_PULL_END);
    }

    /**
     * At priority 3 or above, reports the tdm action with package name, downloaded app name and
     * two match flags, each written as a long of 1 or -1.
     */
    public static void reportDownloadMonitorCallback(Context context, String pkgName, boolean isApkInfoMatch,
                                                     String dlAppName, boolean appNameMatch) {
        if (SharedPrefsUtils.getLogPriority(context) >= 3) {
            try {
                JSONStringer jsonObj = new JSONStringer().object()
                        .key(KEY_KEY).value(KEY_DOWNLOAD_MONITOR)
                        .key(KEY_TIMESTAMP)
                        .value(System.currentTimeMillis())
                        .key(KEY_PKG_NAME)
                        .value(pkgName)
                        .key(KEY_CODE)
                        .value(isApkInfoMatch ? -1L : 1L)
                        .key(KEY_DOWNLOAD_APP_NAME)
                        .value(dlAppName)
                        .key(KEY_DOWNLOAD_SWITCH)
                        .value(!appNameMatch ? -1L : 1L).endObject();
                ToolStatsCore.getInstance(context).reportEvent("behavior", jsonObj.toString(),
                        1);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Reports the tfe action with the integer filter result and package name at priority 3 or
     * above; no sid is included.
     */
    public static void reprotTcppFilterResult(Context context, int filterResult, String filterPkgName) {
        if (SharedPrefsUtils.getLogPriority(context) >= 3) {
            try {
                JSONStringer jsonObj = new JSONStringer().object()
                        .key(KEY_KEY).value(TCPP_FILTER_RESULT_KEY)
                        .key(KEY_TIMESTAMP)
                        .value(System.currentTimeMillis())
                        .key(KEY_RESULT)
                        .value(filterResult)
                        .key(KEY_PKG_NAME)
                        .value(filterPkgName).endObject();
                ToolStatsCore.getInstance(context).reportEvent(
                        "behavior", jsonObj.toString(),
                        1);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * 上报模拟器过滤原因的统计数据
     *
     * @param type   过滤类型
     * @param reason 具体过滤原因
     */
    public static void reportEmulatorFilterReason(Context ctx, int type, String reason) {
        // Requires priority 4, the highest threshold used in this class, as do reportException and
        // reportRedirect2GPUrlInfo.
        if (SharedPrefsUtils.getLogPriority(ctx) >= 4) {
            try {
                JSONStringer jsonObj = new JSONStringer().object()
                        .key(KEY_KEY).value(KEY_EMULATOR_FILTER)
                        .key(KEY_TIMESTAMP)
                        .value(System.currentTimeMillis())
                        .key(KEY_EMULATOR_FILTER_REASON)
                        .value(reason)
                        .key(KEY_EMULATOR_FILTER_TYPE)
                        .value(type)
                        .endObject();
                ToolStatsCore.getInstance(ctx).reportEvent(
                        "behavior", jsonObj.toString(),
                        1);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Pull-end report for the tcppe action, whose code is private to this class.
     */
    public static void reportTcppEndPull(Context context, int sid, int code,
                                         long timeDiff) {
        reportTabEndPull(context, sid, code, timeDiff, ST_ACTION_TCPP_PULL_END);
    }

    /**
     * At priority 4 or above, builds one re object with sid, code, interval, stack text and
     * category under "channel", with no timestamp, and passes it in a one-element array to
     * pushExceception together with st and method.
     */
    public static void reportException(String category, int code, Context context, int sid, long timediff, String method, String st, String stack) {
        if (SharedPrefsUtils.getLogPriority(context) >=
                4) {
            try {
                JSONStringer jsonOne = new JSONStringer().object()
                        .key(KEY_KEY)
                        .value(ST_ACTION_REQUEST_EXCEPTION)
                        .key(KEY_SID)
                        .value(sid)
                        .key(KEY_CODE)
                        .value(code)
                        .key(KEY_TIME_INTERVAL)
                        .value(timediff)
                        .key("stack")
                        .value(stack)
                        .key("channel")
                        .value(category).endObject();
                JSONStringer jsonList = new JSONStringer();
                jsonList.array();
                // The string is parsed back into a JSONObject so the array holds a nested object;
                // passing the string itself would store it as a quoted JSON string.
                jsonList.value(new JSONObject(jsonOne.toString()));
                jsonList.endArray();
                ToolStatsCore.getInstance(context).pushExceception(st, method, jsonList.toString());
            } catch (JSONException e) {
                // Unlike the other reports, a JSON failure here is printed before the report is
                // dropped.
                e.printStackTrace();
            }
        }
    }

    /**
     * At priority 4 or above, reports gp_url_info with the wrapper's encoded package name, log id,
     * ad id, sid and directgp flag, plus both URLs as given; wrapper must be non-null, since only
     * JSONException is caught.
     */
    public static void reportRedirect2GPUrlInfo(Context context, ToolDataWrapper wrapper, String resultUrl, String redirectUrl) {
        if (SharedPrefsUtils.getLogPriority(context) >= 4) {
            try {
                ToolStatsCore.getInstance(context).reportEvent(
                        "behavior", new JSONStringer().object()
                                .key(KEY_KEY).value("gp_url_info")
                                .key(KEY_TIMESTAMP).value(System.currentTimeMillis())
                                .key(KEY_PKG_NAME).value(Utils.encode(wrapper.getPkgName()))
                                .key(KEY_LOGID).value(wrapper.getLogId())
                                .key(KEY_ADID).value(wrapper.getToolDataId())
                                .key(KEY_SID).value(wrapper.getSid())
                                .key("result_url").value(resultUrl).key("redirect_url").value(redirectUrl)
                                .key("directgp").value(wrapper.isDirectGP())
                                .endObject().toString(),
                        1);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * The interstitial methods follow the same split as the other ad types: the End methods go
     * through reportTabEndPull at priority 3, the Get...Result methods through reportResult at
     * priority 2.
     */
    public static void reportAdmobInterstitialEnd(Context context, int sid, int code, long timeDiff) {
        reportTabEndPull(context, sid, code, timeDiff, ST_ACTION_ADMOBINTERSTITIAL_PULL_END);
    }

    public static void reportGetFBInterstitialResult(Context context, String st,
                                                     int sid) {
        reportResult(context, ST_ACTION_FBIS_GET_RESULT, st, sid);
    }

    public static void reportFBInterstitialEnd(Context context, int sid, int code, long timeDiff) {
        reportTabEndPull(context, sid, code, timeDiff, ST_ACTION_FBIS_PULL_END);
    }

    public static void reportGetAdmobInterstitialResult(Context context, String st,
                                                        int sid) {
        reportResult(context, ST_ACTION_ADMOBINTERSTITIAL_GET_RESULT, st, sid);
    }
}
