/*
 * Fetches per-slot video ad configuration from a server on a six-hour cycle and stores each slot's
 * JSON through VideoAdManager. scheduleFetch posts a WORK message timed from the last client sync.
 * Handling WORK runs a ConfigTask off the main thread and queues the next WORK six hours later.
 * ConfigTask builds the query from the extra params, the excluded pids and a fixed size list, then
 * saves the returned slot configs. It reports each outcome's code and duration to
 * VideoStatsReporter, and the client and server sync times held by VideoAdManager link the timing
 * to the results.
 */
package com.duapps.ad.video.channel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.base.ToolboxThreadPool;
import com.duapps.ad.video.config.VideoAdManager;
import com.duapps.ad.video.config.VideoStatsReporter;
import com.duapps.ad.video.net.HttpRequester;
import com.duapps.ad.video.util.NetworkUtils;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigFetchHandler extends Handler {
	private static final String TAG = ConfigFetchHandler.class
			.getSimpleName();
	/**
	 * Base endpoint, switched by setEnvironment; the query string is appended right after its
	 * trailing question mark.
	 */
	private static String configUrl = "http://api.adsdk.example/adunion/slot/fetchConfig?";
	/**
	 * One hour in milliseconds (3,600,000); six hours, the fetch interval, is 21,600,000.
	 */
	private static final long CHECK_PER_HOUR = 1000 * 60 * 60;
	/**
	 * Message code for a fetch run; handleMessage acts on no other code.
	 */
	private static final int WORK = 9;
	private Context context;

	/**
	 * The no-argument Handler constructor binds messages to the looper of the thread that creates
	 * this object.
	 */
	public ConfigFetchHandler(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Only "prod", "dev" and "test" change the endpoint; any other value, null included, keeps the
	 * current one, and only requests built afterwards see the change.
	 */
	public static void setEnvironment(String env) {
		if ("prod".equals(env)) {
			configUrl = "http://api.adsdk.example/adunion/slot/fetchConfig?";
		} else if ("dev".equals(env) || "test".equals(env)) {
			configUrl = "http://sandbox.adsdk.example:8124/adunion/slot/fetchConfig?";
		}
	}

	@Override
	public void handleMessage(Message msg) {
		int what = msg.what;
		if (WORK == what) {
			// Drops queued WORK so that scheduleFetch and the periodic repost cannot leave two
			// runs pending.
			removeMessages(WORK);
			ConfigTask task = new ConfigTask(context);
			// Keep the network request off the main thread
			if (Looper.getMainLooper().equals(Looper.myLooper())) {
				ToolboxThreadPool.getInstance().execute(task);
			} else {
				// Off the main looper the task runs on this handler's own thread, after the
				// current message.
				post(task);
			}
			// The next run is queued six hours out however this one ends.
			sendEmptyMessageDelayed(WORK, CHECK_PER_HOUR * 6);
		}
		super.handleMessage(msg);
	}

	/**
	 * Nothing happens while offline. Example: a sync two hours ago gives a 4-hour delay, and one
	 * seven hours ago gives 0, so the fetch runs at once.
	 */
	public void scheduleFetch() {
		if (NetworkUtils.isNetworkAvailable(context)) {
			long lastModified = VideoAdManager.getClientSyncTime(context);
			long deltaModified = System.currentTimeMillis() - lastModified;
			// A negative gap means the stored sync time is in the future, as after a clock change;
			// it is re-marked and no fetch is queued.
			if (deltaModified < 0) {
				VideoAdManager.markClientSynced(context);
			} else {
				// Fetch once six hours have passed since the last sync
				sendEmptyMessageDelayed(WORK,
						(deltaModified > CHECK_PER_HOUR * 6) ? 0
								: (CHECK_PER_HOUR * 6 - deltaModified));
			}
		}
	}

	private class ConfigTask implements Runnable {

		private Context context;

		public ConfigTask(Context context) {
			super();
			this.context = context;
		}

		@Override
		public void run() {
			// elapsedRealtime measures durations without jumps from wall-clock changes.
			long requestStartTs=SystemClock.elapsedRealtime();
			URL url = null;
			try {
				List<NameValuePair> params = VideoAdManager
						.getExtraParams(context);
				// Null params mean the request cannot be built yet; the else branch retries in ten
				// seconds.
				if (params != null) {
					HashSet<Integer> excludedPids = VideoAdManager
							.getExcludedPids(context);
					StringBuilder sb = new StringBuilder();
					// Example: {3, 7} builds "3,7," and the trailing comma is cut to give "3,7";
					// an empty set sends an empty sid. HashSet order is unspecified, so pid order
					// may vary.
					for (Integer pid : excludedPids) {
						sb.append(pid);
						sb.append(",");
					}
					String excludedPidString = sb.toString();
					if (excludedPidString.length() > 1) {
						excludedPidString = excludedPidString.substring(0,
								excludedPidString.length() - 1);
					}
					params.add(new BasicNameValuePair("sid", excludedPidString));
					params.add(new BasicNameValuePair("res",
							"1080*460,244*244,170*170,108*108"));
					String requestStr = URLEncodedUtils.format(params, "UTF-8");
					url = new URL(DuAdNetwork.serverUrl(configUrl) + requestStr);
					VideoAdManager.log(TAG, "get src config url: " + url);

					// The stored server sync time goes with the request, and each success saves
					// the response's last-modified value back.
					HttpRequester.request(url, new HttpRequester.Callback() {
						@Override
						public void onSuccess(int httpCode, HttpRequester.Response response) {
							VideoAdManager.setServerSyncTime(context, response.lastModified);
							JSONObject responseJson = response.json;
							// A null body is only logged; nothing is reported.
							if (responseJson == null) {
								VideoAdManager.log(TAG, "getVC code :"
										+ httpCode + " ,\n responseJson is null!");
							} else {
								VideoAdManager.log(TAG, "getVC code :"
										+ httpCode + " ,\n response: "
										+ responseJson.toString());
								// Only 200 parses the body, 304 returns with no report, and any
								// other code falls through to be reported as is.
								try {
									if (HttpURLConnection.HTTP_OK == httpCode
											&& responseJson != null) {
										parseConfig(responseJson);
									}else if (HttpURLConnection.HTTP_NOT_MODIFIED==httpCode) {
										// Not modified: nothing is reported
										return;
									}
									long durationMilli=SystemClock.elapsedRealtime()-  requestStartTs;
									VideoStatsReporter.reportVideoCached(context, httpCode,durationMilli);
								} catch (JSONException e) {
									// -101 reports a body parseConfig could not read.
									long durationMilli=SystemClock.elapsedRealtime()-  requestStartTs;
									VideoStatsReporter.reportVideoCached(context, -101,durationMilli);
								}
							}
						}

						@Override
						public void onFail(int code, String errStr) {
							// A failed request still marks the server as synced before reporting
							// the failure code.
							VideoAdManager.markServerSynced(context);
							long durationMilli=SystemClock.elapsedRealtime()-  requestStartTs;
							VideoStatsReporter.reportVideoCached(context, code,durationMilli);
						}
					}, VideoAdManager.getServerSyncTime(context));
				} else {
					sendEmptyMessageDelayed(WORK, 10 * 1000);
				}

			} catch (MalformedURLException e) {
				// -102 reports a URL that could not be built.
				long durationMilli=SystemClock.elapsedRealtime()-  requestStartTs;
				VideoStatsReporter.reportVideoCached(context, -102,durationMilli);
			}
		}

		/**
		 * Expects {"datas": {"list": [...]}}, and a missing key throws JSONException, which run
		 * reports as -101. Each object element is saved as its full JSON text under its "sid" (0
		 * if absent), and non-object elements are skipped.
		 */
		private void parseConfig(JSONObject responseJson) throws JSONException {
			JSONObject datas = responseJson.getJSONObject("datas");
			JSONArray configs = datas.getJSONArray("list");
			VideoAdManager.log(TAG, "vc -->: " + configs.toString());
			for (int i = 0; i < configs.length(); i++) {
				JSONObject slotConfig = configs.optJSONObject(i);
				if (slotConfig != null) {
					int sid = slotConfig.optInt("sid");
					String configJson = slotConfig.toString();
					VideoAdManager.saveVideoConfig(context, sid,
							configJson);
				}
			}
			// Marked only after every slot is saved, so a parse failure leaves the client sync
			// time as it was.
			VideoAdManager.markClientSynced(context);
		}
	}

}
