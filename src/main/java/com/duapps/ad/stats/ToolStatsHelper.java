/*
 * Builds analytics events for ad and tool impressions, clicks, installs, preparse results, closes
 * and load failures, and hands each one to ToolStatsCore.reportEvent. Nearly every method follows
 * the same steps. It reads the log priority from SharedPrefsUtils and does nothing when the value
 * is below that method's threshold: 1 for most events, 2 for close and exit events, 3 for network,
 * image and id events, and 4 for exceptions. It then builds one flat JSON object with
 * JSONStringer, whose "key" field names the event, and passes an stype, the JSON string and a 0 or
 * 1 flag to reportEvent. Some payloads are passed through Utils.encode and wrapped in an outer
 * object. reportOnlineClick alone does its own network work, on ToolboxThreadPool.
 */
package com.duapps.ad.stats;

import android.content.Context;
import android.text.TextUtils;

import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.ParseResult;
import com.duapps.ad.base.SharedPrefsUtils;
import com.duapps.ad.base.ToolCacheManager;
import com.duapps.ad.base.ToolboxRequestHelper;
import com.duapps.ad.base.ToolboxThreadPool;
import com.duapps.ad.entity.AdData;
import com.duapps.ad.internal.utils.Utils;

import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Has only static members and keeps no state between calls. Every method returns void, so a caller
 * never learns whether an event was actually handed to ToolStatsCore.
 */
public class ToolStatsHelper {

	/**
	 * Stype values passed as reportEvent's first argument by the SDK-channel helpers. They replace
	 * the tool's own stype that tool-based reports use. REPORT_STYPE_FBIS is private because only
	 * the interstitial wrappers at the end of this class use it.
	 */
	private static final String	REPORT_STYPE_FBIS						= "fbis";
	public static final String	REPORT_STYPE_AM							= "admob";
	public static final String	REPORT_STYPE_AMIS						= "admobis";
	public static final String	REPORT_STYPE_FB							= "facebook";
	public static final String	REPORT_EVENT_SHOW_VIDEO_CARD			= "show_video_card";
	public static final String	REPORT_EVENT_CLICK_VIDEO_CARD			= "click_video_card";
	public static final String	REPORT_EVENT_INTERSTITIAL_CHANCE		= "interstitial_chance";
	public static final String	REPORT_EVENT_IAP						= "google_iap";
	public static final String	REPORT_EVENT_GAME_ENTER					= "enter_game";
	public static final String	REPORT_EVENT_GAME_START					= "game_start";
	public static final String	REPORT_EVENT_GAME_END					= "game_end";
	public static final String	REPORT_EVENT_ENTER_SETTING				= "enter_setting";
	public static final String	REPORT_EVENT_OFFERWALL					= "offer_wall_click";
	public static final String	REPORT_RUN_TIME							= "runtime";
	public static final String	REPORT_EVENT_GAME_OFFER_SHOW			= "game_offer_show";
	public static final String	REPORT_EVENT_GAME_OFFER_CLICK			= "game_offer_click";

	/**
	 * JSON field names shared by the payloads built below. Every payload has KEY_KEY, whose value
	 * names the event, and most have KEY_TIMESTAMP, filled from System.currentTimeMillis unless
	 * the caller supplies a time.
	 */
	public static final String	KEY_ID									= "id";
	public static final String	KEY_PKG									= "adpkg";
	public static final String	KEY_TIMESTAMP							= "ts";
	public static final String	KEY_REFERRER							= "referrer";
	public static final String	KEY_PLACEMENTID							= "pid";
	public static final String	KEY_MORE_GAMES_NO_SID					= "mgnosid";
	public static final String	KEY_MORE_GAMES_SHOW						= "mgshow";
	public static final String	KEY_MORE_GAMES_LOAD_MORE				= "mgloadmore";
	public static final String	KEY_MAIN_INTERSTITIAL_NO_SID			= "minosid";
	public static final String	KEY_MAIN_INTERSTITIAL_SHOW				= "mishow";
	public static final String	KEY_MAIN_INTERSTITIAL_CLOSE				= "miclose";
	public static final String	KEY_MAIN_INTERSTITIAL_CLICK				= "miclick";
	public static final String	KEY_EXIT_SCENE_CANCEL					= "game_exit_cancel";
	public static final String	KEY_EXIT_SCENE_MORE_GAMES				= "game_exit_more_games";
	public static final String	KEY_EXIT_SCENE_YES						= "game_exit_yes";
	public static final String	KEY_EXIT_SCENE_CLOSE					= "game_exit_close";
	/**
	 * Private because only the two big-image status reports write the caller's code under this
	 * field.
	 */
	private static final String	KEY_CODE								= "co";
	public static final int		VALUE_BIE_OK							= 200;
	public static final int		VALUE_BIE_FAIL							= -1;

	public static final String	KEY_TIME_INTERVAL						= "interval";
	public static final String	KEY_VALUE_THIST							= "thist";
	public static final String	KEY_VALUE_THISTA						= "thista";
	public static final String	KEY_VALUE_THI							= "thi";

	public static final String	KEY_KEY									= "key";
	public static final String	KEY_STYPE								= "stype";
	/**
	 * Holds the same string as KEY_FID. In reportFaceBookId this one is the event name and KEY_FID
	 * is the field holding the encoded id, so that payload has "fid" both as a value and as a key.
	 */
	public static final String	KEY_VALUE_FACEBOOKID					= "fid";
	public static final String	KEY_VALUE_SHOW							= "show";
	public static final String	KEY_VALUE_JM							= "jm";
	public static final String	KEY_ST									= "st";
	public static final String	KEY_SC									= "sc";
	public static final String	KEY_AC									= "ac";
	public static final String	KEY_IDS									= "ids";
	public static final String	KEY_LOGID								= "logid";
	public static final String	KEY_SID									= "sid";
	public static final String	KEY_END									= "end";
	public static final String	KEY_VALUE_CLOSE							= "close";
	public static final String	KEY_FID									= "fid";
	public static final String	KEY_EXM									= "exm";
	public static final String	KEY_VALUE_EX							= "ex";
	public static final String	KEY_VALUE_NETWORK_ERR					= "ne";
	public static final String	KEY_SCREEN_STATUS						= "status";
	public static final String	KEY_VALUE_IMAGE_SUCCESS					= "bimgs";
	public static final String	KEY_VALUE_IMAGE_FAIL					= "bimgf";
	public static final String	KEY_VALUE_BIG_IMG						= "bie";
	public static final String	KEY_VALUE_IMAGE_LOAD_FAILED				= "imgfail";

	/**
	 * Event names for preparse and preclick reports. tcpp and tcpps mark the preparse trigger and
	 * its success, pclick marks preclick completion, and tts marks a finished preparse cache.
	 */
	public static final String	KEY_VALUE_TCPP							= "tcpp";
	public static final String	KEY_VALUE_TCPP_SUC						= "tcpps";
	public static final String	KEY_VALUE_PCLICK						= "pclick";
	public static final String	KEY_VALUE_PREPARSE_CACHE				= "tts";
	public static final String	KEY_ITYPE								= "itype";
	public static final String	KEY_POSITION							= "pos";
	public static final String	KEY_PTYPE								= "ptype";
	public static final String	KEY_LOOP								= "loop";
	public static final String	KEY_TSI									= "tsi";
	public static final String	KEY_PREPARSE_CACHE_TYPE					= "tts_t";
	public static final String	KEY_PRECLICK_TYPE						= "preclick";
	public static final String	KEY_DIRECT_GP							= "directgp";

	public static final String	KEY_VALUE_OWCU							= "owcu";
	public static final String	KEY_VALUE_TCCU							= "tccu";

	/**
	 * Event names for click outcomes. Each public click wrapper picks one and passes it to the
	 * private reportClick. tctp and tctb are also reused by convertClickType as the labels of a
	 * preparse result.
	 */
	public static final String	KEY_VALUE_TCTA							= "tcta";
	public static final String	KEY_VALUE_TCT							= "tct";
	public static final String	KEY_VALUE_TCTB							= "tctb";
	public static final String	KEY_VALUE_TCTP							= "tctp";
	public static final String	KEY_VALUE_TCNN							= "tcnn";
	public static final String	KEY_VALUE_TCTC							= "tctc";

	/**
	 * Generic click, reported as tctc. This is the only click type that also adds the tool's iType
	 * and the ad position to the payload.
	 */
	public static void reportClick(Context context, ToolDataWrapper tool) {
		reportClick(context, KEY_VALUE_TCTC, tool);
	}

	/**
	 * Click that resolved to an app, reported as tcta with the common click fields only.
	 */
	public static void reportClick2App(Context context, ToolDataWrapper tool) {
		reportClick(context, KEY_VALUE_TCTA, tool);
	}

	/**
	 * Click reported as tct, with the common click fields only.
	 */
	public static void reportClick2Toast(Context context, ToolDataWrapper tool) {
		reportClick(context, KEY_VALUE_TCT, tool);
	}

	/**
	 * Stores a valid click time in ToolCacheManager before reporting as tctb. The cache update
	 * happens even when the log priority is too low for the report to be sent.
	 */
	public static void reportClick2Browser(Context context, ToolDataWrapper tool) {
		ToolCacheManager.getInstance(context).updateOrInsertValidClickTime(tool);
		reportClick(context, KEY_VALUE_TCTB, tool);
	}

	/**
	 * Same cache update as the browser variant, then reports as tctp. That type is the only one
	 * for which reportClick adds the directgp flag.
	 */
	public static void reportClick2Play(Context context, ToolDataWrapper tool) {
		ToolCacheManager.getInstance(context).updateOrInsertValidClickTime(tool);
		reportClick(context, KEY_VALUE_TCTP, tool);
	}

	/**
	 * Install is sent through the click path as thi. That type is the only one for which
	 * reportClick attaches the DuAdNetwork referrer.
	 */
	public static void reportInstall(Context context, ToolDataWrapper tool) {
		reportClick(context, KEY_VALUE_THI, tool);
	}

	/**
	 * Reports a click the user cancelled, as tccu, with the common click fields only.
	 */
	public static void reportClickUserCanceled(Context context, ToolDataWrapper tool) {
		reportClick(context, KEY_VALUE_TCCU, tool);
	}

	/**
	 * Reports that preparse was triggered for this tool, as tcpp. Unlike reportClick, the finished
	 * object is encoded and wrapped in a jm envelope. It never adds referrer, itype, position or
	 * directgp fields.
	 */
	public static void reportTriggerPreParse(Context context, ToolDataWrapper tool) {
		// Priority 1 or higher sends the event. Zero or a negative value returns without touching
		// ToolStatsCore.
		int logPriority = SharedPrefsUtils.getLogPriority(context);
		// 1 以上 就给上报了
		if (1 <= logPriority) {
			ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
			try {
				JSONStringer data = new JSONStringer().object().key(KEY_KEY).value(KEY_VALUE_TCPP)
						.key(KEY_TIMESTAMP).value(System.currentTimeMillis());
				// logid and id tie the event to the fetch and the item. They are written exactly
				// as the wrapper's getters return them.
				data.key(KEY_LOGID).value(tool.getLogId());
				data.key(KEY_ID).value(tool.getToolDataId());
				// 不为零说明有预解析行为(无论是预解析结果为点app还是browser)
				if (tool.getPreClick() > 0) {
					/* 预解析结果最后中的intent */
					ParseResult pr = tool.getPreResult();
					if (pr != null) {
						// KEY_PRECLICK_TYPE 点击的处理类型 (0 代表没有点击行为) (1
						// 代表点击到play) (2 代表点击到浏览器）（3 代表出错））
						data.key(KEY_PRECLICK_TYPE).value(convertClickType(pr.type));
						data.key(KEY_PKG).value(tool.getPkgName());
					}
				}
				// online 数据要带上package name
				if (tool.getStype().equals("online")) {
					data.key(KEY_PKG).value(tool.getPkgName());
				}
				data.key(KEY_SID).value(tool.getSid());
				data.endObject();
				
				// Utils.encode's string output becomes the value of "end" under the key "jm". Only
				// those two fields appear at the top level of what reportEvent receives.
				JSONStringer endData = new JSONStringer().object().key(KEY_KEY).value(KEY_VALUE_JM).key(KEY_END)
						.value(Utils.encode(data.toString()));
				endData.endObject();
				// The third argument is 0 here, as for clicks, installs and preparse events. Show,
				// close and behavior events pass 1. What the flag selects is decided inside
				// ToolStatsCore.
				statsCore.reportEvent(tool.stype, endData.toString(), 0);
			} catch (JSONException e) {
				if (LogHelper.isLogEnabled()) {
					LogHelper.d("ToolStatsHelper", "create report content failed.", e);
				}
			}
		}
	}

	/**
	 * Shared body of all click-type reports. The type argument both names the event and controls
	 * the optional fields: referrer only for thi, itype and pos only for tctc, and directgp only
	 * for tctp. The JSON is sent unwrapped, under the tool's stype.
	 */
	private static void reportClick(Context context, String type, ToolDataWrapper tool) {
		int logPriority = SharedPrefsUtils.getLogPriority(context);
		// 1 以上 就给上报了
		if (1 <= logPriority) {
			ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
			try {
				JSONStringer data = new JSONStringer().object().key(KEY_KEY).value(type)
						.key(KEY_TIMESTAMP).value(System.currentTimeMillis());
				data.key(KEY_LOGID).value(tool.getLogId());
				data.key(KEY_ID).value(tool.getToolDataId());
				// 不为零说明有预解析行为(无论是预解析结果为点app还是browser)
				if (tool.getPreClick() > 0) {
					/* 预解析结果最后中的intent */
					ParseResult pr = tool.getPreResult();
					if (pr != null) {
						// KEY_PRECLICK_TYPE 点击的处理类型 (0 代表没有点击行为) (1
						// 代表点击到play) (2 代表点击到浏览器）（3 代表出错））
						data.key(KEY_PRECLICK_TYPE).value(convertClickType(pr.type));
						data.key(KEY_PKG).value(tool.getPkgName());
					}
				}
				// online 数据要带上package name
				if (tool.getStype().equals("online")) {
					data.key(KEY_PKG).value(tool.getPkgName());
				}

				// Read on every call. A null referrer leaves the field out even for an install.
				String referrer = DuAdNetwork.getReferrer();
				if (KEY_VALUE_THI.equals(type) && referrer != null) {
					data.key(KEY_REFERRER).value(referrer);
				}
				data.key(KEY_SID).value(tool.getSid());
				// A null or empty iType is skipped, so a tctc event without an ad type carries no
				// itype key.
				if (KEY_VALUE_TCTC.equals(type) && !TextUtils.isEmpty(tool.iType)) {
					data.key(KEY_ITYPE).value(tool.iType);
				}
				AdData adData = tool.getData();
				if (adData != null) {
					// A position of -1 means no position and is never written. For example, a tctc
					// click with pos 3 adds "pos":3, while a tcta click with pos 3 adds nothing.
					int position = adData.pos;
					if (KEY_VALUE_TCTC.equals(type) && position != -1) {
						data.key(KEY_POSITION).value(position);
					}
				}

				// type always comes from one of the constants above, so calling equals on it
				// cannot meet null.
				if (type.equals(KEY_VALUE_TCTP)) {
					data.key(KEY_DIRECT_GP).value(tool.isDirectGP());
				}

				data.endObject();
				statsCore.reportEvent(tool.stype, data.toString(), 0);
			} catch (JSONException e) {
				if (LogHelper.isLogEnabled()) {
					LogHelper.d("ToolStatsHelper", "create report content failed.", e);
				}
			}
		}
	}

	/**
	 * Reports a successful preparse as tcpps. tpre is an optional extra value passed through
	 * unchanged.
	 */
	public static void reportTriggerPreParseSucc(Context context, ToolDataWrapper tool, String tpre) {
		reportTcppEnd(context, KEY_VALUE_TCPP_SUC, tool, tpre);
	}

	/**
	 * Always writes id, sid and adpkg, unlike the click path, which adds adpkg only for online
	 * tools or preparse results. The "tpre" field name is a literal, not one of the KEY constants,
	 * and it is added only when tpre is non-empty.
	 */
	private static void reportTcppEnd(Context context, String type, ToolDataWrapper tool,
			String tpre) {
		int logPriority = SharedPrefsUtils.getLogPriority(context);
		// 1 以上 就给上报了
		if (1 <= logPriority) {
			ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
			try {
				JSONStringer data = new JSONStringer().object().key(KEY_KEY).value(type)
						.key(KEY_TIMESTAMP).value(System.currentTimeMillis()).key(KEY_ID)
						.value(tool.getToolDataId()).key(KEY_SID).value(tool.getSid())
						.key(KEY_PKG).value(tool.getPkgName());
				if (!TextUtils.isEmpty(tpre)) {
					data.key("tpre").value(tpre);
				}
				data.endObject();
				statsCore.reportEvent(tool.stype, data.toString(), 0);
			} catch (JSONException e) {
				if (LogHelper.isLogEnabled()) {
					LogHelper.d("ToolStatsHelper", "create report content failed.", e);
				}
			}
		}
	}

	/**
	 * Maps a preparse result type to its label: 0 to none, 1 to tctp, 2 to tctb and 3 to err. Any
	 * other value returns the initial empty string, which callers still write as the preclick
	 * value.
	 */
	private static String convertClickType(int type) {
		String typevalue = "";
		if (type == ParseResult.TYPE_NONE) {
			typevalue = "none";
		} else if (ParseResult.TYPE_TCTP == type) {
			typevalue = KEY_VALUE_TCTP;// 点击google play
		} else if (ParseResult.TYPE_TCTB == type) {
			typevalue = KEY_VALUE_TCTB;// 点击到浏览器
		} else if (ParseResult.TYPE_ERR == type) {
			typevalue = "err";
		}
		return typevalue;
	}

	/**
	 * 上传一个工具的异常信息，用于测试或者统计异常的原因
	 * 
	 * @param context
	 *            上下文引用
	 * @param tool
	 *            异常的query
	 * @param message
	 *            异常的message
	 */
	public static void reportException(Context context, ToolDataWrapper tool, String message) {
		// Uses the highest threshold in this class, 4. The message goes under exm as given, and
		// the event always uses the "behavior" stype with flag 1, whatever the tool's own stype.
		int logPriority = SharedPrefsUtils.getLogPriority(context);
		// 4以上才上报
		if (4 <= logPriority) {
			ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
			try {
				JSONStringer data = new JSONStringer().object().key(KEY_KEY).value(KEY_VALUE_EX)
						.key(KEY_ID).value(tool.getToolDataId()).key(KEY_TIMESTAMP)
						.value(System.currentTimeMillis()).key(KEY_EXM).value(message).endObject();
				statsCore.reportEvent("behavior", data.toString(), 1);
			} catch (JSONException e) {
				if (LogHelper.isLogEnabled()) {
					LogHelper.d("ToolStatsHelper", "create report content failed.", e);
				}
			}
		}
	}

	/**
	 * Install statistics keyed only by package name, with no tool id or logid. Sent as thista
	 * under the "native" stype without the encoded envelope.
	 */
	public static void reportInstallStatisticsAll(Context context, String pkgName, int action) {
		int logPriority = SharedPrefsUtils.getLogPriority(context);
		if (1 <= logPriority) {
			ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
			try {
				JSONStringer data = new JSONStringer().object().key(KEY_KEY)
						.value(KEY_VALUE_THISTA).key(KEY_PKG).value(pkgName).key(KEY_AC)
						.value(action).key(KEY_TIMESTAMP).value(System.currentTimeMillis());
				data.endObject();
				statsCore.reportEvent("native", data.toString(), 0);
			} catch (JSONException e) {
				if (LogHelper.isLogEnabled()) {
					LogHelper.d("ToolStatsHelper", "create report content failed.", e);
				}
			}
		}
	}

	/**
	 * Install statistics for a single tool, as thist. When ac is positive the payload gains logid,
	 * plus sc when sc is positive and st when errorInfo is non-empty. For example, ac 2 with sc -1
	 * and a null errorInfo adds logid only, while ac 0 sends just key, id, adpkg, ac and ts.
	 */
	public static void reportInstallStatistics(Context context, ToolDataWrapper tool, long ac,
			int sc, String errorInfo) {
		int logPriority = SharedPrefsUtils.getLogPriority(context);
		if (1 <= logPriority) {
			ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
			try {
				JSONStringer data = new JSONStringer().object().key(KEY_KEY)
						.value(KEY_VALUE_THIST).key(KEY_ID).value(tool.getToolDataId()).key(KEY_PKG)
						.value(tool.getPkgName()).key(KEY_AC).value(ac).key(KEY_TIMESTAMP)
						.value(System.currentTimeMillis());
				if (ac > 0) {
					data.key(KEY_LOGID).value(tool.getLogId());
					if (sc > 0) {
						data.key(KEY_SC).value(sc);
					}
					if (!TextUtils.isEmpty(errorInfo)) {
						data.key(KEY_ST).value(errorInfo);
					}
				}
				data.endObject();

				// Like reportTriggerPreParse, the inner object is encoded into a jm envelope
				// before being sent as "native".
				JSONStringer endData = new JSONStringer().object().key(KEY_KEY).value(KEY_VALUE_JM).key(KEY_END)
						.value(Utils.encode(data.toString()));
				endData.endObject();
				statsCore.reportEvent("native", endData.toString(), 0);
			} catch (JSONException e) {
				if (LogHelper.isLogEnabled()) {
					LogHelper.d("ToolStatsHelper", "create report content failed.", e);
				}
			}
		}
	}

	/**
	 * Passes a null errorInfo, so the st field is never written by this overload.
	 */
	public static void reportInstallStatistics(Context context, ToolDataWrapper tool, long ac,
			int sc) {
		reportInstallStatistics(context, tool, ac, sc, null);
	}

	/**
	 * sc -1 fails the sc > 0 test, so this overload never writes sc and only ac decides whether
	 * logid appears.
	 */
	public static void reportInstallStatistics(Context context, ToolDataWrapper tool, long ac) {
		reportInstallStatistics(context, tool, ac, -1);
	}

	/**
	 * Reported when creativity is shown.
	 * 
	 * @param context
	 *            Context.
	 * @param tool
	 *            The shown ad.
	 * @param adType
	 *            Optional itype.
	 */
	public static void reportShow(Context context, ToolDataWrapper tool, String adType) {
		int logPriority = SharedPrefsUtils.getLogPriority(context);
		if (1 <= logPriority) {
			ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
			try {
				// sid here is read from the tool's sid field directly rather than through getSid.
				// The id goes into a one-element ids array, unlike click events, which write a
				// scalar id.
				JSONStringer data = new JSONStringer().object().key(KEY_KEY).value(KEY_VALUE_SHOW)
						.key(KEY_SID).value(tool.sid).key(KEY_LOGID).value(tool.getLogId())
						.key(KEY_TIMESTAMP).value(System.currentTimeMillis());
				data.key(KEY_IDS).array().value(tool.getToolDataId()).endArray();
				// online 数据要带上package name
				if (tool.getStype().equals("online")) {
					data.key(KEY_PKG).value(tool.getPkgName());
				}
				if (!TextUtils.isEmpty(adType)) {
					data.key(KEY_ITYPE).value(adType);
				}
				data.endObject();
				// Show events pass 1 as the third argument, where click events pass 0.
				statsCore.reportEvent(tool.stype, data.toString(), 1);

			} catch (JSONException e) {
				if (LogHelper.isLogEnabled()) {
					LogHelper.d("ToolStatsHelper", "create report content failed.", e);
				}
			}
		}
	}

	/**
	 * Reported when creativity is shown of OfferWall.
	 * 
	 * @param context
	 *            Context.
	 * @param tool
	 *            The shown ad.
	 * @param position
	 *            Position in the offer wall.
	 */
	public static void reportShow(Context context, ToolDataWrapper tool, int position) {
		int logPriority = SharedPrefsUtils.getLogPriority(context);
		if (1 <= logPriority) {
			ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
			try {
				JSONStringer data = new JSONStringer().object().key(KEY_KEY).value(KEY_VALUE_SHOW)
						.key(KEY_SID).value(tool.sid).key(KEY_LOGID).value(tool.getLogId())
						.key(KEY_TIMESTAMP).value(System.currentTimeMillis());
				// Offer-wall shows always set itype to "offerwall" and wrap the position in a
				// one-element array. Unlike the other reportShow, they never add adpkg, even for
				// online tools.
				data.key(KEY_ITYPE).value("offerwall");
				data.key(KEY_POSITION).array().value(position).endArray();

				data.key(KEY_IDS).array().value(tool.getToolDataId()).endArray();

				data.endObject();
				statsCore.reportEvent(tool.stype, data.toString(), 1);
			} catch (JSONException e) {
				if (LogHelper.isLogEnabled()) {
					LogHelper.d("ToolStatsHelper", "create report content failed.", e);
				}
			}
		}
	}

	/**
	 * Offer-wall show that has no tool wrapper. The caller supplies pos and sid, and the stype is
	 * fixed to "facebook". Its catch clause takes any Exception, not just JSONException.
	 */
	public static void reportFbShow(Context context, int pos, int sid) {
		int logPriority = SharedPrefsUtils.getLogPriority(context);
		if (1 <= logPriority) {
			ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
			try {
				JSONStringer data = new JSONStringer().object().key(KEY_KEY).value(KEY_VALUE_SHOW)
						.key(KEY_TIMESTAMP).value(System.currentTimeMillis()).key(KEY_POSITION)
						.value(pos).key(KEY_SID).value(sid).key(KEY_ITYPE)
						.value("offerwall").endObject();

				statsCore.reportEvent("facebook", data.toString(), 1);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Delegates to the generic SDK-channel show with REPORT_STYPE_AM as the stype.
	 */
	public static void reportAMShow(Context context, int sid, String adType) {
		reportSDKChannelShow(context, REPORT_STYPE_AM, sid, adType);
	}

	/**
	 * Delegates to the generic SDK-channel click with REPORT_STYPE_AM as the stype.
	 */
	public static void reportAMClick(Context context, int sid, String adType) {
		reportSDKChannelClick(context, REPORT_STYPE_AM, sid, adType);
	}

	/**
	 * Click event for a third-party channel, named by stype. It holds only key, sid, ts and an
	 * optional itype, and is sent with flag 0.
	 */
	private static void reportSDKChannelClick(Context context, String stype, int sid, String adType) {
		int logPriority = SharedPrefsUtils.getLogPriority(context);
		if (1 <= logPriority) {
			ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
			JSONStringer data;
			try {
				data = new JSONStringer().object().key(KEY_KEY).value(KEY_VALUE_TCTC).key(KEY_SID)
						.value(sid).key(KEY_TIMESTAMP).value(System.currentTimeMillis());
				if (!TextUtils.isEmpty(adType)) {
					data.key(KEY_ITYPE).value(adType);
				}
				data.endObject();
				statsCore.reportEvent(stype, data.toString(), 0);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Show counterpart of reportSDKChannelClick. It has the same fields but the event is show and
	 * the flag is 1.
	 */
	private static void reportSDKChannelShow(Context context, String stype, int sid, String adType) {
		int logPriority = SharedPrefsUtils.getLogPriority(context);
		if (1 <= logPriority) {
			ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
			JSONStringer data;
			try {
				data = new JSONStringer().object().key(KEY_KEY).value(KEY_VALUE_SHOW).key(KEY_SID)
						.value(sid).key(KEY_TIMESTAMP).value(System.currentTimeMillis());
				if (!TextUtils.isEmpty(adType)) {
					data.key(KEY_ITYPE).value(adType);
				}
				data.endObject();
				statsCore.reportEvent(stype, data.toString(), 1);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Close event for a channel. It has no itype and is sent with flag 0 under stype. reportClose
	 * instead sends with flag 1 under "behavior".
	 */
	private static void reportSDKChannelClose(Context context, String stype, int sid) {
		int logPriority = SharedPrefsUtils.getLogPriority(context);
		if (1 <= logPriority) {
			ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
			JSONStringer data;
			try {
				data = new JSONStringer().object().key(KEY_KEY).value(KEY_VALUE_CLOSE).key(KEY_SID)
						.value(sid).key(KEY_TIMESTAMP).value(System.currentTimeMillis()).endObject();
				statsCore.reportEvent(stype, data.toString(), 0);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Channel click that carries a position. The stype is fixed to "facebook" and itype is added
	 * only when adType is non-empty.
	 */
	public static void reportFbClick(Context context, int pos, int sid, String adType) {
		int logPriority = SharedPrefsUtils.getLogPriority(context);
		// 1以上 就给上报了
		if (1 <= logPriority) {
			ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
			JSONStringer data;
			try {
				data = new JSONStringer().object().key(KEY_KEY).value(KEY_VALUE_TCTC)
						.key(KEY_TIMESTAMP).value(System.currentTimeMillis()).key(KEY_POSITION)
						.value(pos).key(KEY_SID).value(sid);
				if (!TextUtils.isEmpty(adType)) {
					data.key(KEY_ITYPE).value(adType);
				}
				data.endObject();
				statsCore.reportEvent("facebook", data.toString(), 0);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The caller's time is written as ts instead of the current time, and code goes under "co".
	 * Nothing identifies the ad except sid.
	 */
	public static void reportFbBigImageLoadStatus(int code, Context context, int sid, long time) {
		int logPriority = SharedPrefsUtils.getLogPriority(context);
		if (1 <= logPriority) {
			ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
			JSONStringer data;
			try {
				data = new JSONStringer().object().key(KEY_KEY).value(KEY_VALUE_BIG_IMG)
						.key(KEY_CODE).value(code).key(KEY_TIMESTAMP).value(time).key(KEY_SID)
						.value(sid).endObject();
				statsCore.reportEvent("facebook", data.toString(), 0);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reports the load status of the big image.
	 * 
	 * @param code
	 *            Load status code.
	 * @param context
	 *            Context.
	 * @param duTool
	 *            The ad whose image was loaded.
	 * @param loadTime
	 *            Reported as the timestamp.
	 */
	public static void reportDlBigImageLoadStatus(int code, Context context,
			ToolDataWrapper duTool, long loadTime) {
		// Writes loadTime, not the current time, as ts. The ad is identified by sid, logid and a
		// one-element ids array. The event is sent under the wrapper's own stype with flag 1.
		int logPriority = SharedPrefsUtils.getLogPriority(context);
		if (1 <= logPriority) {
			ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
			JSONStringer data;
			try {
				data = new JSONStringer().object().key(KEY_KEY).value(KEY_VALUE_BIG_IMG)
						.key(KEY_SID).value(duTool.sid).key(KEY_LOGID).value(duTool.getLogId())
						.key(KEY_CODE).value(code).key(KEY_TIMESTAMP).value(loadTime);
				data.key(KEY_IDS).array().value(duTool.getToolDataId()).endArray();
				data.endObject();
				statsCore.reportEvent(duTool.stype, data.toString(), 1);
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Same payload as the SDK-channel show, with the stype fixed to "facebook".
	 */
	public static void reportFbShow(Context context, int sid, String adType) {
		int logPriority = SharedPrefsUtils.getLogPriority(context);
		if (1 <= logPriority) {
			ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
			JSONStringer data;
			try {
				data = new JSONStringer().object().key(KEY_KEY).value(KEY_VALUE_SHOW)
						.key(KEY_SID).value(sid).key(KEY_TIMESTAMP).value(System.currentTimeMillis());
				if (!TextUtils.isEmpty(adType)) {
					data.key(KEY_ITYPE).value(adType);
				}
				data.endObject();
				statsCore.reportEvent("facebook", data.toString(), 1);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Same as reportFbClick above but without a position field.
	 */
	public static void reportFbClick(Context context, int sid, String adType) {
		int logPriority = SharedPrefsUtils.getLogPriority(context);
		// 1以上 就给上报了
		if (1 <= logPriority) {
			ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
			JSONStringer data;
			try {
				data = new JSONStringer().object().key(KEY_KEY).value(KEY_VALUE_TCTC).key(KEY_SID)
						.value(sid).key(KEY_TIMESTAMP).value(System.currentTimeMillis());
				if (!TextUtils.isEmpty(adType)) {
					data.key(KEY_ITYPE).value(adType);
				}
				data.endObject();
				statsCore.reportEvent("facebook", data.toString(), 0);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reported when preparse is finished.
	 * 
	 * @param context
	 *            Context.
	 * @param ad
	 *            The preparsed ad.
	 */
	public static void reportPreClickEnd(Context context, AdData ad, final int ptype,
			final int loop, final long tsi) {
		// Reads id, logid and sid straight from AdData rather than from a wrapper, and writes no
		// timestamp. The object is then encoded into a jm envelope and sent as "native" with flag
		// 1.
		int logPriority = SharedPrefsUtils.getLogPriority(context);
		if (1 <= logPriority) {
			try {
				ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
				JSONStringer data = new JSONStringer().object().key(KEY_KEY)
						.value(KEY_VALUE_PCLICK).key(KEY_ID).value(ad.id).key(KEY_LOGID)
						.value(ad.logId).key(KEY_SID).value(ad.sid).key(KEY_PTYPE).value(ptype)
						.key(KEY_LOOP).value(loop).key(KEY_TSI).value(tsi).endObject();
				
				JSONStringer endData = new JSONStringer().object().key(KEY_KEY).value(KEY_VALUE_JM).key(KEY_END)
						.value(Utils.encode(data.toString()));
				endData.endObject();
				statsCore.reportEvent("native", endData.toString(), 1);
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Reported when preparseCache is finished.
	 * 
	 * @param context
	 *            Context.
	 * @param ad
	 *            The preparsed ad.
	 */
	public static void reportPreparseCacheEnd(Context context, AdData ad, final int ptype,
			final int loop, final long tsi) {
		// Same fields as reportPreClickEnd plus ts and the ad's preParseCacheType under tts_t.
		// Unlike that method, the object is sent unencoded.
		int logPriority = SharedPrefsUtils.getLogPriority(context);
		if (1 <= logPriority) {
			try {
				ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
				JSONStringer data = new JSONStringer().object().key(KEY_KEY)
						.value(KEY_VALUE_PREPARSE_CACHE).key(KEY_ID).value(ad.id).key(KEY_LOGID)
						.value(ad.logId).key(KEY_SID).value(ad.sid).key(KEY_PTYPE).value(ptype)
						.key(KEY_LOOP).value(loop).key(KEY_TSI).value(tsi)
						.key(KEY_TIMESTAMP).value(System.currentTimeMillis())
						.key(KEY_PREPARSE_CACHE_TYPE).value(ad.preParseCacheType).endObject();
				statsCore.reportEvent("native", data.toString(), 1);
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Report when creativity is closed.
	 * 
	 * @param context
	 *            Context.
	 * @param sid
	 *            Placement sid.
	 */
	public static void reportClose(Context context, int sid) {
		// A null context returns before SharedPrefsUtils is read. This and the other behavior
		// reports below it, except reportImageLoadFailed, guard against null this way.
		if (null != context) {
			int logPriority = SharedPrefsUtils.getLogPriority(context);
			// 2以上可以上报
			if (2 <= logPriority) {
				ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
				try {
					JSONStringer data = new JSONStringer().object().key(KEY_KEY)
							.value(KEY_VALUE_CLOSE).key(KEY_SID).value(sid).key(KEY_TIMESTAMP)
							.value(System.currentTimeMillis());
					data.endObject();
					statsCore.reportEvent("behavior", data.toString(), 1);
				} catch (JSONException e) {
					if (LogHelper.isLogEnabled()) {
						LogHelper.d("ToolStatsHelper", "create report content failed.", e);
					}
				}
			}
		}
	}

	/**
	 * The event name comes entirely from the caller. For example, passing KEY_EXIT_SCENE_YES
	 * produces "key":"game_exit_yes" with the sid and current time.
	 */
	public static void reportExitAdEvent(Context context, String key, int sid) {
		if (null != context) {
			int logPriority = SharedPrefsUtils.getLogPriority(context);
			// 2以上可以上报
			if (2 <= logPriority) {
				ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
				try {
					JSONStringer data = new JSONStringer().object().key(KEY_KEY).value(key)
							.key(KEY_SID).value(sid).key(KEY_TIMESTAMP)
							.value(System.currentTimeMillis());
					data.endObject();
					statsCore.reportEvent("behavior", data.toString(), 1);
				} catch (JSONException e) {
					if (LogHelper.isLogEnabled()) {
						LogHelper.d("ToolStatsHelper", "create report content failed.", e);
					}
				}
			}
		}
	}

	/**
	 * Report when a banner is closed.
	 * 
	 * @param context
	 *            Context.
	 * @param sid
	 *            Placement sid.
	 */
	public static void reportBannerClose(Context context, int sid) {
		// Builds the same close payload, stype and flag as reportClose.
		if (null != context) {
			int logPriority = SharedPrefsUtils.getLogPriority(context);
			// 2以上可以上报
			if (2 <= logPriority) {
				ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
				try {
					JSONStringer data = new JSONStringer().object().key(KEY_KEY)
							.value(KEY_VALUE_CLOSE).key(KEY_SID).value(sid).key(KEY_TIMESTAMP)
							.value(System.currentTimeMillis());
					data.endObject();
					statsCore.reportEvent("behavior", data.toString(), 1);
				} catch (JSONException e) {
					if (LogHelper.isLogEnabled()) {
						LogHelper.d("ToolStatsHelper", "create report content failed.", e);
					}
				}
			}
		}
	}

	/**
	 * Report when network error appears.
	 * 
	 * @param context
	 *            Context.
	 * @param sid
	 *            Placement sid.
	 */
	public static void reportNetworkErr(Context context, int sid) {
		if (null != context) {
			int logPriority = SharedPrefsUtils.getLogPriority(context);
			// 3以上才上报
			if (3 <= logPriority) {
				ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
				try {
					JSONStringer data = new JSONStringer().object().key(KEY_KEY)
							.value(KEY_VALUE_NETWORK_ERR).key(KEY_SID).value(sid)
							.key(KEY_TIMESTAMP).value(System.currentTimeMillis());
					data.endObject();
					statsCore.reportEvent("behavior", data.toString(), 1);
				} catch (JSONException e) {
					if (LogHelper.isLogEnabled()) {
						LogHelper.d("ToolStatsHelper", "create report content failed.", e);
					}
				}
			}
		}
	}

	/**
	 * Report when ImageLoader loads the big image of creativity successfully.
	 * 
	 * @param context
	 *            Context.
	 * @param sid
	 *            Placement sid.
	 */
	public static void reportAdBigImageSuccess(Context context, int sid, int interval) {
		// interval is written exactly as given, next to the current time. Any unit is the caller's
		// choice.
		if (null != context) {
			int logPriority = SharedPrefsUtils.getLogPriority(context);
			// 3以上才上报
			if (3 <= logPriority) {
				ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
				try {
					JSONStringer data = new JSONStringer().object().key(KEY_KEY)
							.value(KEY_VALUE_IMAGE_SUCCESS).key(KEY_SID).value(sid)
							.key(KEY_TIME_INTERVAL).value(interval).key(KEY_TIMESTAMP)
							.value(System.currentTimeMillis());
					data.endObject();
					statsCore.reportEvent("behavior", data.toString(), 1);
				} catch (JSONException e) {
					if (LogHelper.isLogEnabled()) {
						LogHelper.d("ToolStatsHelper", "create report content failed.", e);
					}
				}
			}
		}
	}

	/**
	 * Report when ImageLoader fails to load the big image of creativity.
	 * 
	 * @param context
	 *            Context.
	 * @param sid
	 *            Placement sid.
	 */
	public static void reportAdBigImageFail(Context context, int sid, int interval) {
		// Failure counterpart of reportAdBigImageSuccess. The fields are the same and only the
		// event name, bimgf, differs.
		if (null != context) {
			int logPriority = SharedPrefsUtils.getLogPriority(context);
			// 3以上才上报
			if (3 <= logPriority) {
				ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
				try {
					JSONStringer data = new JSONStringer().object().key(KEY_KEY)
							.value(KEY_VALUE_IMAGE_FAIL).key(KEY_SID).value(sid)
							.key(KEY_TIME_INTERVAL).value(interval).key(KEY_TIMESTAMP)
							.value(System.currentTimeMillis());
					data.endObject();
					statsCore.reportEvent("behavior", data.toString(), 1);
				} catch (JSONException e) {
					if (LogHelper.isLogEnabled()) {
						LogHelper.d("ToolStatsHelper", "create report content failed.", e);
					}
				}
			}
		}
	}

	/**
	 * Report facebook id.
	 * 
	 * @param context
	 *            Context.
	 * @param sid
	 *            Placement sid.
	 */
	public static void reportFaceBookId(Context context, int sid, String id, String adType) {
		// A null id returns early, so no fid event is ever sent without an id. The id is passed
		// through Utils.encode before being written, and itype is added only when adType is
		// non-empty.
		if (null != context && null != id) {
			int logPriority = SharedPrefsUtils.getLogPriority(context);
			// 3以上才上报
			if (3 <= logPriority) {
				ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
				try {
					JSONStringer data = new JSONStringer().object().key(KEY_KEY)
							.value(KEY_VALUE_FACEBOOKID).key(KEY_SID).value(sid).key(KEY_FID)
							.value(Utils.encode(id)).key(KEY_TIMESTAMP)
							.value(System.currentTimeMillis());
					if (!TextUtils.isEmpty(adType)) {
						data.key(KEY_ITYPE).value(adType);
					}
					data.endObject();
					statsCore.reportEvent("behavior", data.toString(), 1);
				} catch (JSONException e) {
					if (LogHelper.isLogEnabled()) {
						LogHelper.d("ToolStatsHelper", "create report content failed.", e);
					}
				}
			}
		}
	}

	public static void reportImageLoadFailed(Context context, int sid) {
		int logPriority = SharedPrefsUtils.getLogPriority(context);
		// Priority 3 is required, the same as for the other image events.
		if (3 <= logPriority) {
			ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
			try {
				JSONStringer data = new JSONStringer().object().key(KEY_KEY)
						.value(KEY_VALUE_IMAGE_LOAD_FAILED).key(KEY_SID).value(sid)
						.key(KEY_TIMESTAMP).value(System.currentTimeMillis());
				data.endObject();
				statsCore.reportEvent("behavior", data.toString(), 1);
			} catch (JSONException e) {
				if (LogHelper.isLogEnabled()) {
					LogHelper.d("ToolStatsHelper", "image loaded report failed.", e);
				}
			}
		}

	}

	/**
	 * 统计（上报）点击行为：对每个点击地址发起请求
	 * 
	 * @param ad
	 *            广告数据
	 */
	public static void reportOnlineClick(final AdData ad) {
		// Issues one GET per entry in ad.cUrls, each as its own task on ToolboxThreadPool. This
		// path is not gated by log priority. Tasks run independently, so one failing URL does not
		// stop the others, and the outcome is only logged against ad.urlSource.
		String[] urls = ad.cUrls;
		for (int i = 0; i < urls.length; i++) {
			final String urlString = urls[i];
			ToolboxThreadPool.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					try {
						// Malformed URLs and request failures both land in the catch below and are
						// only logged.
						URL url = new URL(urlString);
						boolean disConnect = true;
						HttpResponse response = ToolboxRequestHelper.executeGetRequest(url,
								null, disConnect);
						// Any status other than 200 is logged as a failure. Nothing retries the
						// request.
						int status = response.getStatusLine().getStatusCode();
						if (status != HttpStatus.SC_OK) {
							LogHelper.d("ToolStatsHelper", "click to " + ad.urlSource
									+ " failed!");
						} else if (status == HttpStatus.SC_OK) {
							LogHelper.d("ToolStatsHelper", "click to " + ad.urlSource
									+ " success!");
						}
					} catch (Exception e) {
						LogHelper.d("ToolStatsHelper", "click to " + ad.urlSource
								+ " exception!");
					}
				}
			});
		}
	}

	/**
	 * Admob Interstitial ad show reported.
	 * 
	 * @param context
	 * @param sid
	 */
	public static void reportAdmobInterstitialShow(Context context, int sid) {
		// A null adType means the interstitial show never carries itype.
		reportSDKChannelShow(context, REPORT_STYPE_AMIS, sid, null);
	}

	/**
	 * Admob Interstitial ad click reported.
	 * 
	 * @param context
	 * @param sid
	 */
	public static void reportAdmobInterstitialClick(Context context, int sid) {
		// Interstitial click under REPORT_STYPE_AMIS, with no itype.
		reportSDKChannelClick(context, REPORT_STYPE_AMIS, sid, null);
	}

	/**
	 * Admob Interstitial ad close reported.
	 * 
	 * @param context
	 * @param sid
	 */
	public static void reportAdmobInterstitialClose(Context context, int sid) {
		// Routed through reportSDKChannelClose, so it goes under REPORT_STYPE_AMIS with flag 0
		// rather than through reportClose.
		reportSDKChannelClose(context, REPORT_STYPE_AMIS, sid);
	}
	
	/**
	 * Facebook Interstitial ad show reported.
	 * 
	 * @param context
	 * @param sid
	 */
	public static void reportFBInterstitialShow(Context context, int sid) {
		// Interstitial show under REPORT_STYPE_FBIS, with no itype.
		reportSDKChannelShow(context, REPORT_STYPE_FBIS, sid, null);
	}

	/**
	 * Facebook Interstitial ad click reported.
	 * 
	 * @param context
	 * @param sid
	 */
	public static void reportFBInterstitialClick(Context context, int sid) {
		// Interstitial click under REPORT_STYPE_FBIS, with no itype.
		reportSDKChannelClick(context, REPORT_STYPE_FBIS, sid, null);
	}

	/**
	 * Facebook Interstitial ad close reported.
	 * 
	 * @param context
	 * @param sid
	 */
	public static void reportFBInterstitialClose(Context context, int sid) {
		// Interstitial close under REPORT_STYPE_FBIS, sent with flag 0.
		reportSDKChannelClose(context, REPORT_STYPE_FBIS, sid);
	}
}
