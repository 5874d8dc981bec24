package com.duapps.ad.base;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.duapps.ad.entity.AdData;
import com.duapps.ad.internal.utils.Utils;
import com.duapps.ad.stats.ToolStatsHelper;
import com.duapps.ad.stats.ToolboxCacheManager;

import java.util.List;

/**
 * 
 * 预解析缓存时异步解析AD的代码。
 * 
 */
public class PreParseCacheParser {
	private static final String LOG_TAG = PreParseCacheParser.class.getSimpleName();

	public static final String ACTION_NOTIFY_PREPARSE_CACHE_RESULT = "action_notify_preparse_cache_result";//action

	public static final String EXTRA_LONG_AD_ID = "ad_id";//广告id

	public static final String EXTRA_STRING_AD_PKGNAME = "ad_pkgname";//广告包名

	public static final String EXTRA_INT_PARSE_RESULT_TYPE = "parse_result_type";//解析结果类型

	private static PreParseCacheParser sInstance;

	private Context mContext;
	private ParseExecutor mParseExecutor;
	private long lastClearDBTime;//上次清理数据库时间
	private final static long CLEAR_DB_TIME_INTERVAL = 4 * 60 * 60 * 1000l;//4小时执行一次清数据库操作

	private ParseExecutor.ParseResultHandler mParseResultHandler = new MyParseResultHandler();
	private Object mPushTaskLocker = new Object();

	public static PreParseCacheParser getInstance(Context context) {
		synchronized (PreParseCacheParser.class) {
			if (sInstance == null) {
				sInstance = new PreParseCacheParser(context.getApplicationContext());
			}
			return sInstance;
		}
	}

	private PreParseCacheParser(Context context) {
		mContext = context;
		mParseExecutor = ParseExecutor.getInstance(mContext);
	}

	/**
	 * 给定一个AD列表，逐个进行解析
	 * 
	 * @param adDataList
	 */
	public void pushPreParseList(List<AdData> adDataList) {
		for (AdData adData : adDataList) {
			pushPreParse(adData);
		}
	}

	/**
	 * 给定单个AD，进行解析
	 * 
	 * @param adData
	 */
	public void pushPreParse(AdData adData) {
		synchronized(mPushTaskLocker){//不同的业务等待直到判重和放任务的逻辑确保执行完才会执行下一个
			if (adData == null) {
				return;
			}
			boolean appInstalledFlag=Utils.isAppInstalled(mContext, adData.pkgName);
			boolean parseIngFlag=ToolboxCacheManager.getInstance(mContext).getPreparseCacheResultType(adData.pkgName)==ParseResult.TYPE_TCTP?true:false;
			if(adData!=null && !TextUtils.isEmpty(adData.pkgName) && !appInstalledFlag && AdData.isPreParseCacheEnabled(adData)
					&& parseIngFlag ==false){
				mParseExecutor.push(adData, adData.playUrl, mParseResultHandler);
			}
		}
		
	}

	/**
	 * 距上次清理超过4小时才清除db缓存，避免对db高频率的操作
	 */
	public void cleanDBCache(){
		synchronized(mPushTaskLocker){
			long curTime=System.currentTimeMillis();
			if(lastClearDBTime + CLEAR_DB_TIME_INTERVAL<curTime){
				ToolboxCacheManager.getInstance(mContext).removePreparseCacheTimeOutDatas();
				ToolboxCacheManager.getInstance(mContext).removePreparseCachePackageInstalledDatas(mContext);
				lastClearDBTime = System.currentTimeMillis();
			}
		}
	}
	
	/**
	 * 判断当前广告解析是否正在进行
	 * 
	 * @param adData
	 */
	public boolean isAdDataParseRunning(AdData adData) {
		if (adData==null || TextUtils.isEmpty(adData.pkgName)) {
			return false;
		}
		return mParseExecutor.isAdDataParseRunning(adData, adData.pkgName);
	}
	
	/**
	 * 根据playurl去DB获取预解析缓存结果
	 */
	public ParseResult getResult(String playUrl) {

		return ToolboxCacheManager.getInstance(mContext).getPreparseCacheResult(playUrl);
	}
	private class MyParseResultHandler implements ParseExecutor.ParseResultHandler {

		@Override
		public void onSaveParseResult(AdData adData, ParseResult parseResult) {
			ToolboxCacheManager.getInstance(mContext).savePreparseCacheResult(parseResult);
		}

		@Override
		public void onNotifyParseResult(AdData adData, ParseResult parseResult) {
			if (adData == null || parseResult == null) {
				return;
			}
			Intent intent = new Intent(ACTION_NOTIFY_PREPARSE_CACHE_RESULT);
			intent.putExtra(EXTRA_LONG_AD_ID, adData.id);
			intent.putExtra(EXTRA_STRING_AD_PKGNAME, adData.pkgName);
			intent.putExtra(EXTRA_INT_PARSE_RESULT_TYPE, parseResult.type);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		}

		@Override
		public void onReportParseEnd(AdData adData, int parseWay, int resultType, long costTime) {
			ToolStatsHelper.reportPreparseCacheEnd(mContext, adData, parseWay, resultType, costTime);
		}

	}

}
