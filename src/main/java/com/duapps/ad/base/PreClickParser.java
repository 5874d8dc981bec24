package com.duapps.ad.base;

import android.content.Context;

import com.duapps.ad.entity.AdData;
import com.duapps.ad.internal.utils.Utils;
import com.duapps.ad.stats.ToolStatsHelper;
import com.duapps.ad.stats.ToolboxCacheManager;

import java.util.Iterator;
import java.util.List;

/**
 * 用来解析广告跳转的，也就是预解析的代码。
 */
public class PreClickParser {
	static final String LOG_TAG = PreClickParser.class.getSimpleName();
	private static PreClickParser sInstance;

	private Context mContext;
	private ParseExecutor mParseExecutor;

	private ParseExecutor.ParseResultHandler mParseResultHandler = new MyParseResultHandler();

	public static PreClickParser getInstance(Context context) {
		synchronized (PreClickParser.class) {
			if (sInstance == null) {
				sInstance = new PreClickParser(context.getApplicationContext());
			}
			return sInstance;
		}
	}

	private PreClickParser(Context context) {
		mContext = context;
		mParseExecutor = ParseExecutor.getInstance(mContext);
	}

	/**
	 * 根据需求，尝试放入切入以下条件的才进行preclick：
	 * 1、未安装推广应用
	 * 2、preclick配置打开
	 * 
	 * @param adDataList
	 * @return 始终返回true
	 */
	public boolean pushPreclickList(List<AdData> adDataList) {
		for (AdData adData : adDataList) {
			if(Utils.isAppInstalled(mContext, adData.pkgName)){
				continue;
			}else if(AdData.isPreClickEnabled(mContext,adData)){
				mParseExecutor.push(adData, adData.playUrl, mParseResultHandler);
			}
		}
		return true;
	}

	/**
	 * 对单个广告进行preclick
	 * 
	 * @param adData
	 * @return 放入解析任务返回true，否则返回false
	 */
	public boolean pushPreclick(AdData adData) {
		if(adData == null || Utils.isAppInstalled(mContext, adData.pkgName)){
			return false;
		}
		if(AdData.isPreClickEnabled(mContext,adData)){
			mParseExecutor.push(adData, adData.playUrl, mParseResultHandler);
		}else{
			return false;
		}
		return true;
	}

	private class MyParseResultHandler implements ParseExecutor.ParseResultHandler {

		@Override
		public void onSaveParseResult(AdData adData, ParseResult parseResult) {
			ToolboxCacheManager.getInstance(mContext).saveParseResult(parseResult);
		}

		@Override
		public void onNotifyParseResult(AdData adData, ParseResult parseResult) {

		}

		@Override
		public void onReportParseEnd(AdData adData, int parseWay, int resultType, long costTime) {
			ToolStatsHelper.reportPreClickEnd(mContext, adData, parseWay, resultType, costTime);
		}

	}

	/**
	 * 移除已开启preclick且解析结果为直接跳市场的广告
	 * 
	 * @param <T>
	 * @param context
	 * @param adDataList
	 */
	public static <T extends AdData> List<T> sortListByResult(Context context, List<T> adDataList) {
		ToolboxCacheManager tcm = ToolboxCacheManager.getInstance(context);
		Iterator<T> it = adDataList.iterator();
		while(it.hasNext()){
			T ad = it.next();
			if(AdData.isPreClickEnabled(context, ad)){
				int parseType = tcm.getParseResultType(ad.playUrl);
				if(parseType == ParseResult.TYPE_TCTB){
					it.remove();
				}
			}
		}
		return adDataList;
	}
	
	/**
	 * 根据playurl去DB获取解析结果
	 */
	public ParseResult getResult(String playUrl) {
		return ToolboxCacheManager.getInstance(mContext).getParseResult(playUrl);
	}

}
