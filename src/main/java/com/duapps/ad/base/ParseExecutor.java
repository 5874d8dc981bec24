package com.duapps.ad.base;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.duapps.ad.entity.AdData;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 在后台线程跟随playurl的HTTP跳转，直到Google Play链接(TYPE_TCTP)、普通网页(TYPE_TCTB)或出错(TYPE_ERR)，
 * 再交给ParseResultHandler保存、通知和上报。
 */
public class ParseExecutor {
	private static final String LOG_TAG = ParseExecutor.class.getSimpleName();
	/** 解析方式：跟随HTTP跳转 */
	private static final int PARSE_WAY_HTTP = 1;
	private static final int MAX_REDIRECTS = 10;
	private static final int TIMEOUT_MS = 10000;

	private static ParseExecutor sInstance;

	/** 正在解析的任务，按playurl和包名都能找到 */
	private final List<ParseTask> mRunningTasks = new ArrayList<ParseTask>();

	public interface ParseResultHandler {
		void onSaveParseResult(AdData adData, ParseResult parseResult);

		void onNotifyParseResult(AdData adData, ParseResult parseResult);

		void onReportParseEnd(AdData adData, int parseWay, int resultType, long costTime);
	}

	public static ParseExecutor getInstance(Context context) {
		synchronized (ParseExecutor.class) {
			if (sInstance == null) {
				sInstance = new ParseExecutor();
			}
			return sInstance;
		}
	}

	/**
	 * 放入解析任务；同一个handler对同一个url的任务正在进行时不再重复放入
	 */
	public void push(AdData adData, String url, ParseResultHandler handler) {
		if (adData == null || TextUtils.isEmpty(url) || handler == null) {
			return;
		}
		ParseTask task = new ParseTask(adData, url, handler);
		synchronized (mRunningTasks) {
			for (ParseTask running : mRunningTasks) {
				if (running.mHandler == handler && url.equals(running.mResult.url)) {
					return;
				}
			}
			mRunningTasks.add(task);
		}
		ToolboxThreadPool.executeRunnable(task);
	}

	/**
	 * @param key 广告的playurl或者包名
	 */
	public boolean isAdDataParseRunning(AdData adData, String key) {
		synchronized (mRunningTasks) {
			for (ParseTask running : mRunningTasks) {
				if (key != null && (key.equals(running.mResult.url) || key.equals(running.mResult.pkg))) {
					return true;
				}
			}
			return false;
		}
	}

	private class ParseTask implements Runnable {
		private final AdData mAdData;
		private final ParseResult mResult = new ParseResult();
		private final ParseResultHandler mHandler;

		ParseTask(AdData adData, String url, ParseResultHandler handler) {
			mAdData = adData;
			mHandler = handler;
			mResult.id = (int) adData.id;
			mResult.pkg = adData.pkgName;
			mResult.url = url;
		}

		@Override
		public void run() {
			long start = System.currentTimeMillis();
			parse(mResult);
			mResult.timestamp = System.currentTimeMillis();
			mHandler.onSaveParseResult(mAdData, mResult);
			synchronized (mRunningTasks) {
				mRunningTasks.remove(this);
			}
			mHandler.onNotifyParseResult(mAdData, mResult);
			mHandler.onReportParseEnd(mAdData, PARSE_WAY_HTTP, mResult.type, mResult.timestamp - start);
		}
	}

	private static void parse(ParseResult result) {
		String url = result.url;
		result.type = ParseResult.TYPE_ERR;
		try {
			for (int redirects = 0; redirects <= MAX_REDIRECTS; redirects++) {
				if (url.startsWith("market://") || "play.google.com".equals(Uri.parse(url).getHost())) {
					result.type = ParseResult.TYPE_TCTP;
					break;
				}
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setInstanceFollowRedirects(false);
				connection.setConnectTimeout(TIMEOUT_MS);
				connection.setReadTimeout(TIMEOUT_MS);
				int status = connection.getResponseCode();
				String location = connection.getHeaderField("Location");
				connection.disconnect();
				if (status / 100 == 3 && location != null) {
					url = Uri.parse(location).isAbsolute() ? location : new URL(new URL(url), location).toString();
				} else {
					if (status / 100 == 2) {
						result.type = ParseResult.TYPE_TCTB;
					}
					break;
				}
			}
		} catch (Exception e) {
			LogHelper.d(LOG_TAG, "parse failed: " + url, e);
		}
		result.parseUrl = url;
	}
}
