/*
 * Preloads video ads for the "download" channel. It requests a batch of native ads, keeps up to
 * ten as entities, and makes each one playable from an existing cached file or after a download.
 * Only one download runs at a time. LOAD_AD and LOAD_VIDEO messages on a private handler thread
 * drive this work, together with events from EventCenter. Each ready ad goes out as a
 * DownloadedVideoAd through the channel's messages, and playback events update entity state, start
 * further downloads, load a new batch once the current one is used up, and report results and
 * statistics.
 */
package com.duapps.ad.video.preload;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.duapps.ad.AdError;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.list.AdListArrivalListener;
import com.duapps.ad.video.AdResult;
import com.duapps.ad.video.channel.AdQueue;
import com.duapps.ad.video.channel.VideoAd;
import com.duapps.ad.video.channel.VideoChannel;
import com.duapps.ad.video.channel.VideoChannelManager;
import com.duapps.ad.video.channel.VideoConfig;
import com.duapps.ad.video.config.VideoAdManager;
import com.duapps.ad.video.config.VideoStatsReporter;
import com.duapps.ad.video.entity.VideoAdEntity;
import com.duapps.ad.video.entity.VideoAdEntity.AdState;
import com.duapps.ad.video.util.EventCenter;
import com.duapps.ad.video.util.Logger;
import com.duapps.ad.video.util.NetworkUtils;
import com.duapps.ad.video.util.VideoCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VideoPreloader extends VideoChannel<VideoAd> implements
		Handler.Callback, EventCenter.Listener {

	private static final String TAG = VideoPreloader.class.getSimpleName();
	private static final int LOAD_AD = 10;
	private static final int REPORT_ERROR = VideoChannelManager.MESSAGE_VIDEO_AD_ERROR;
	private static final int LOAD_VIDEO = 0x98;
	/**
	 * Runs on the "dlVideo" thread started in the constructor, where every LOAD_AD and LOAD_VIDEO
	 * is handled.
	 */
	private final Handler handler;
	/**
	 * Failed loads since the last successful batch; onLoadFailed retries while it is 5 or less.
	 */
	private int retryCount = 0;
	/**
	 * Entities with no cached file, waiting in order for download.
	 */
	private final List<VideoAdEntity> pendingAds = Collections
			.synchronizedList(new LinkedList<VideoAdEntity>());
	/**
	 * Every loaded entity by cache key, across batches, until its RAD event removes it.
	 */
	private final Map<String, VideoAdEntity> cacheMap = new ConcurrentHashMap<String, VideoAdEntity>();
	/**
	 * The current batch only, cleared on each successful load.
	 */
	private final List<VideoAdEntity> readyAds = Collections
			.synchronizedList(new LinkedList<VideoAdEntity>());
	/**
	 * Entity being downloaded; while set, no other download starts.
	 */
	private VideoAdEntity currentAd;
	private boolean waitingWifi;
	/**
	 * RVS events counted for the current batch.
	 */
	private int playedCount = 0;
	/**
	 * True while a batch request is in flight, so loadAds and LOAD_AD start no other.
	 */
	private boolean requestingAds;

	public VideoPreloader(Context context, long timeoutMs) {
		super(context, timeoutMs, "download");
		HandlerThread thread = new HandlerThread("dlVideo");
		thread.start();
		handler = new Handler(thread.getLooper(), this);
	}

	private AdListArrivalListener loadListener = new AdListArrivalListener() {

		@Override
		public void onAdLoaded(List<NativeAd> list) {
			requestingAds = false;
			if (list != null && list.size() > 0) {
				List<VideoAdEntity> cacheDatas = toCacheAds(list);
				// Keeps at most the first ten: 14 loaded ads keep 10, and 3 keep 3.
				int needSyncedSize = 10;
				int size = cacheDatas.size();
				if (needSyncedSize > size) {
					needSyncedSize = size;
				}
				if (size <= 0) {
					onLoadFailed(null);
				} else {
					// A new batch replaces readyAds and resets the played and retry counters, but
					// entries from earlier batches stay in cacheMap.
					synchronized (cacheMap) {
						readyAds.clear();
						playedCount = 0;
						retryCount = 0;
						for (int i = 0; i < needSyncedSize; i++) {
							VideoAdEntity cacheData = cacheDatas.get(i);
							cacheMap.put(cacheData.getCacheKey(), cacheData);
							AdQueue.getInstance().enqueue(
									cacheData.getCacheKey(), cacheData);
							readyAds.add(cacheData);
						}
						VideoAdManager.log(TAG,
								"store data into cache list -- list.size = "
										+ readyAds.size());
					}
					// Cached-file checks and downloads run on the handler thread.
					handler.sendEmptyMessage(LOAD_VIDEO);
				}
			} else {
				onLoadFailed(null);
			}
		}

		@Override
		public void onAdError(AdError error) {
			requestingAds = false;
			Log.w("AD_LOAD_ERROR", String.valueOf(error.getErrorCode())
					+ " ---> ad load error:" + error.getErrorMessage());
			onLoadFailed(error);
		}
		
	};

	private void onLoadFailed(AdError error) {
		VideoAdManager.log(TAG, "noAdsLoaded will retry");
		// Retries run 20 seconds apart while the count goes 0 through 5, six in all. The seventh
		// failure in a row sends REPORT_ERROR instead, with code 1001 when no AdError is given,
		// and schedules nothing more.
		if (retryCount <= 5) {
			scheduleLoad(20000);
			retryCount++;
		} else {
			if (error != null) {
				sendMessage(REPORT_ERROR, error);
			} else {
				sendMessage(REPORT_ERROR, new AdError(1001,
						"No video ad available, please check your config."));
			}
		}
	}

	@Override
	public void initialize(Context context) {
		// nothing
	}

	@Override
	public void loadAds(Context context, VideoConfig config) {
		// A null config keeps the previous one.
		if (config != null) {
			this.config = config;
		}
		// Acts only while ready is false and no request is in flight: it loads at once, registers
		// for the two events handled in onEvent, and sets ready so later calls do nothing.
		if (!ready) {
			if (!requestingAds) {
				scheduleLoadNow();
				EventCenter.instance
						.register(65281, this);
				EventCenter.instance
						.register(65283, this);
				ready = true;
			}
		}
	}

	private void requestAds(Context context) {
		int priority = VideoChannelManager.getInstance().getPriority(
				"download");
		// Without a positive priority nothing is requested, and the check repeats after 5 seconds.
		if (priority > 0) {
			requestingAds = true;
			VideoAdManager.loadAdsForPid(context, priority, 1, loadListener,
					20);
		} else {
			scheduleLoad(5000);
		}
	}

	@Override
	public void requestAds(Context context, int configId) {
		// nothing
	}

	private List<VideoAdEntity> toCacheAds(List<NativeAd> list) {
		List<VideoAdEntity> cacheDatas = new ArrayList<VideoAdEntity>();
		for (NativeAd nativeAd : list) {
			VideoAdEntity entity = new VideoAdEntity(nativeAd);
			cacheDatas.add(entity);
		}
		return cacheDatas;
	}

	@Override
	public void reset() {
		// nothing
	}

	@Override
	public void release(Context context) {
		// nothing
	}

	@Override
	public boolean onEvent(int event, String eventArgs, Object obj) {
		boolean result=false;
		switch (event) {
		// Events for an ad in play: obj is its entity and eventArgs names the step.
		case 65281: {
			VideoAdEntity ad = (VideoAdEntity) obj;
			if ("RAC".equals(eventArgs)) {
				sendMessage(VideoChannelManager.MESSAGE_VIDEO_AD_START, null);
			}
			// RVS starts the next pending download, marks the ad PLAYED and counts it. Once plays
			// reach the batch size (10 of 10 gives 10 - 10 = 0) a new batch loads.
			if ("RVS".equals(eventArgs)) {
				downloadNext();
				VideoAdEntity cacheData = cacheMap.get(ad.getCacheKey());
				if (cacheData != null) {
					cacheData.setState(AdState.PLAYED);
				}
				playedCount++;
				if (readyAds.size() - playedCount < 1) {
					scheduleLoadNow();
				}
			}
			// RVE sets SHOWN, which RAD later reads as shown.
			if ("RVE".equals(eventArgs)) {
				VideoAdEntity cacheData = cacheMap.get(ad.getCacheKey());
				if (cacheData != null) {
					cacheData.setState(AdState.SHOWN);
				}
			}
			if ("RVC".equals(eventArgs)) {
				VideoAdEntity cacheData = cacheMap.get(ad.getCacheKey());
				if (cacheData != null) {
					cacheData.setClicked(true);
				}
			}
			// RAD removes the ad from cacheMap and AdQueue. The result is shown only if RVE set
			// SHOWN and clicked only if RVC ran, and an unknown key gives false for both.
			if ("RAD".equals(eventArgs)) {
				boolean shown = false;
				boolean clicked = false;
				String cacheKey = ad.getCacheKey();
				VideoAdEntity cacheData = cacheMap.get(cacheKey);
				if (cacheData != null) {
					cacheMap.remove(cacheKey);
					AdQueue.getInstance().dequeue(cacheKey);
					shown = (cacheData.getState() == AdState.SHOWN);
					clicked = cacheData.isClicked();
				}
				sendMessage(VideoChannelManager.MESSAGE_VIDEO_AD_END, new AdResult(shown, clicked));
			}
		}
			break;
		// Analytics events: each step is reported with a fixed code through reportEvent.
		case 65283: {
			if (obj != null) {
				EventCenter.EventData analyticsEventData = (EventCenter.EventData) obj;
				if (analyticsEventData.adData != null) {
					VideoAdEntity ad = (VideoAdEntity) analyticsEventData.adData;
					if ("RAC".equals(eventArgs)) {
						reportEvent(0, ad, analyticsEventData.loadSucceed,
								analyticsEventData.playError);
					}
					if ("RVS"
							.equals(eventArgs)) {
						reportEvent(1, ad, analyticsEventData.loadSucceed,
								analyticsEventData.playError);
					}
					if ("PKP"
							.equals(eventArgs)) {
						VideoAdManager.log(TAG, "kep point data:"
								+ analyticsEventData.progress + ","
								+ analyticsEventData.position + ","
								+ analyticsEventData.duration);

						// Progress in quarters: 1 and 2 get their own codes, the rest share one
						int quarterCount = Math
								.round(analyticsEventData.progress / 0.25F);
						// Example: progress 0.3 gives round(1.2) = 1 and code 0x64, and 0.5 gives
						// 2 and 0x65. Both 0.75 (3) and 0.1 (0) give 0x66.
						int eventCode = 0x66;
						if (quarterCount == 1) {
							eventCode = 0x64;
						} else if (quarterCount == 2) {
							eventCode = 0x65;
						}
						reportEvent(eventCode, ad, analyticsEventData.loadSucceed,
								analyticsEventData.playError);
					}
					if ("RVE"
							.equals(eventArgs)) {
						reportEvent(2, ad, analyticsEventData.loadSucceed,
								analyticsEventData.playError);
					}
					if ("RVCC".equals(eventArgs)) {
						reportEvent(3, ad, analyticsEventData.loadSucceed,
								analyticsEventData.playError);
					}
				}
			}

		}
			break;
		// Registered only by downloadNext when a download must wait for Wi-Fi; that download
		// resumes once this event arrives while waiting.
		case 65288: {
			if ("CURRENT_WIFI_AVAILABLE".equals(eventArgs)
					&& waitingWifi) {
				waitingWifi = false;
				downloadNext();
			}
		}
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Sends the current download priority with the ad's key prefix and id, and the two flags as 1
	 * or 0.
	 */
	private void reportEvent(int eventCode, VideoAdEntity ad,
			boolean loadSucceed, boolean playError) {
		int pri = VideoChannelManager.getInstance().getPriority("download");
		VideoStatsReporter.reportDownload(appContext, pri, eventCode,
				ad.adKeyPrefix,
				ad.adId, loadSucceed?1:0,playError?1:0);
	}

	/**
	 * Returning false lets the Handler's own handleMessage run too, which does nothing for a plain
	 * Handler.
	 */
	@Override
	public boolean handleMessage(Message message) {
		switch (message.what) {
		case LOAD_AD: {
			// Collapses queued LOAD_AD messages into this run; while offline it retries every 30
			// seconds.
			handler.removeMessages(LOAD_AD);
			if (!requestingAds) {
				if (!NetworkUtils.isNetworkAvailable(appContext)) {
					handler.sendEmptyMessageDelayed(LOAD_AD, 30000);
				} else {
					requestAds(appContext);
				}
			}
		}
			break;
		case LOAD_VIDEO: {
			handler.removeMessages(LOAD_VIDEO);
			prepareReadyAds();
		}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * A cached copy makes an ad READY at once, and otherwise it joins pendingAds. Only
	 * NOT_DOWNLOAD entities are examined, so a rerun does not re-announce READY ads or re-queue
	 * pending or downloading ones.
	 */
	public void prepareReadyAds() {
		if (readyAds != null && readyAds.size() > 0) {
			int readyAdSize = 0;
			synchronized (pendingAds) {
				for (VideoAdEntity cacheData : readyAds) {
					if (cacheData.getState() == AdState.NOT_DOWNLOAD) {
						String url = resolvePath(cacheData.videoUrl);
						if (!TextUtils.isEmpty(url)) {
							cacheData.setVideoPath(url);
							cacheData.setState(AdState.READY);
							notifyReady(cacheData);
							readyAdSize++;
						} else {
							pendingAds.add(cacheData);
						}
					}
				}
			}
			VideoAdManager.log(TAG, "readyAdSize:" + readyAdSize
					+ ",needDownloadAdSize:0");
			downloadNext();
		}
	}

	private void scheduleLoadNow() {
		scheduleLoad(0);
	}

	private void scheduleLoad(long delay) {
		handler.sendEmptyMessageDelayed(LOAD_AD, delay);
	}

	/**
	 * Announces a playable DownloadedVideoAd built with the current config.
	 */
	private void notifyReady(VideoAdEntity cacheData) {
		VideoAdManager.log(TAG,
				"onAdReady: video res -> " + cacheData.getVideoPath());
		sendMessage(VideoChannelManager.MESSAGE_VIDEO_AD_PLAYABLE, new DownloadedVideoAd(cacheData, config));
	}

	private String resolvePath(String url) {
		return VideoCache.getInstance().getCachedPath(url);
	}

	private void downloadNext() {
		// Nothing starts while currentAd is set, so downloads run one at a time.
		if (pendingAds.size() > 0 && currentAd == null) {
			if (canDownloadNow()) {
				// Takes the oldest pending entity.
				VideoAdEntity cacheData = pendingAds.remove(0);
				startDownload(cacheData);
			} else {
				// Wait for Wi-Fi before downloading
				EventCenter.instance.register(
						65288, this);
				waitingWifi = true;
			}
		}
	}

	/**
	 * Refuses a second concurrent download and a null entity.
	 */
	private void startDownload(final VideoAdEntity cacheData) {
		if (currentAd == null && cacheData != null) {
			currentAd = cacheData;
			cacheData.setState(AdState.DOWNLOADING);
			final long videoDownloadStartTs = SystemClock.elapsedRealtime();
			VideoCache.getInstance().download(cacheData.videoUrl, new VideoCache.DownloadListener() {

				@Override
				public void onStateChanged(String originalUrl, int state) {

				}

				@Override
				public void onComplete(String originalUrl, String resPath, int errCode) {
					// The next pending download is not started here; it waits for the next
					// downloadNext call from an RVS event, the Wi-Fi event or a new batch.
					currentAd = null;
					cacheData.setVideoPath(resPath);
					cacheData.setState(AdState.READY);
					notifyReady(cacheData);
					long durationMilli=SystemClock.elapsedRealtime()-  videoDownloadStartTs;
					VideoStatsReporter.reportVideoEnd(durationMilli, cacheData.adKeyPrefix, cacheData.adId, errCode);
				}

				@Override
				public void onError(Object error) {
					VideoAdManager.log(TAG, "download error : " + error);
					if (Logger.isEnabled() && error instanceof Throwable) {
						Logger.error(TAG, "download error: ", (Throwable) error);
					}
					// A failed entity goes to the back of the queue in state ERROR, and a later
					// downloadNext retries it.
					pendingAds.add(cacheData);
					currentAd = null;
					cacheData.setState(AdState.ERROR);
				}

			});
		}
	}

	private boolean canDownloadNow() {

		// Allowed when the config sets no connection restriction for this channel, or when the
		// current connection is Wi-Fi.
		return !config.hasConnectRestriction("download")|| (NetworkUtils
				.getConnectionType(appContext) == com.alvarex.iplclient.utils.NetworkUtils.NETWORK_TYPE_WIFI);
	}

}
