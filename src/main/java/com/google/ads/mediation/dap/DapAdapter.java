/*
 * Connects the DAP ad SDK to Google Mobile Ads mediation for two formats: interstitials and
 * rewarded video. For interstitials, requestInterstitialAd validates the server parameters, builds
 * an InterstitialAd for the numeric product id and loads it. The inner DapInterstitialListener
 * relays SDK events to the mediation listener, and showInterstitial displays the ad afterwards.
 * For rewarded video, initialize must run first: it stores the listener and context, obtains the
 * shared videoAd and sets the initialized flag. loadAd and showVideo then act on that videoAd, and
 * DapVideoAdListener relays its playback events.
 */
package com.google.ads.mediation.dap;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.admob.mediation.RewardedVideoAdManager;
import com.duapps.ad.AdError;
import com.duapps.ad.InterstitialAd;
import com.duapps.ad.InterstitialListener;
import com.duapps.ad.video.AdResult;
import com.duapps.ad.video.DuVideoAd;
import com.duapps.ad.video.DuVideoAdListener;
import com.duapps.ad.video.DuVideoAdsManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DapAdapter implements
		MediationInterstitialAdapter, MediationRewardedVideoAdAdapter {

	/**
	 * Key in the server parameters Bundle whose value is the product id; both request paths read
	 * it, and isRequestValid requires it to be non-empty and all digits.
	 */
	private static final String DAP_PRODUCT_ID = "parameter";

	private MediationInterstitialListener interstitialListener;

	private Context context;

	private DuVideoAd videoAd;

	private MediationRewardedVideoAdListener rewardedListener;

	private DapVideoAdListener videoAdListener;

	private InterstitialAd interstitialAd;

	/**
	 * Set only after initialize obtains a video ad; loadAd clears it when no video ad exists and
	 * showVideo clears it when there is no Activity, so isInitialized then reports false.
	 */
	private boolean initialized = false;

	@Override
	public void requestInterstitialAd(Context context,
			MediationInterstitialListener listener, Bundle serverParameters,
			MediationAdRequest mediationAdRequest, Bundle mediationExtras) {
		// The listener is stored before validation so the failure callback below can reach it.
		this.interstitialListener = listener;
		if (!DapAdapter.isRequestValid(context, serverParameters) || !(context instanceof Activity)) {
			interstitialListener
					.onAdFailedToLoad(DapAdapter.this, AdRequest.ERROR_CODE_INVALID_REQUEST);
			return;
		}
		int pid = Integer.valueOf(serverParameters.getString(DAP_PRODUCT_ID));
		// The interstitial is built from the context as an Activity and the parsed id, for example
		// "12345" becoming 12345, and its events reach the mediation listener through
		// DapInterstitialListener.
		interstitialAd = new InterstitialAd((Activity) context, pid);
		interstitialAd.setInterstitialListener(new DapInterstitialListener());
		interstitialAd.load();
	}

	/**
	 * Relays interstitial events from the SDK to interstitialListener, always passing the outer
	 * adapter as the source.
	 */
	private class DapInterstitialListener implements InterstitialListener {

		@Override
		public void onAdFail(int error) {
			Log.i(DapCustomEvent.TAG, "onAdFail errorCode:" + error);
			// map DAP error codes to AdMob error codes
			switch (error) {
			// An SDK code of 1000 is reported as a network error, 1001 as no fill, 1002 and 2001
			// as an invalid request, and any other code, such as 3000, as an internal error.
			case 1000:
				interstitialListener.onAdFailedToLoad(DapAdapter.this, AdRequest.ERROR_CODE_NETWORK_ERROR);
				break;
			case 1001:
				interstitialListener.onAdFailedToLoad(DapAdapter.this, AdRequest.ERROR_CODE_NO_FILL);
				break;
			case 1002:
				interstitialListener.onAdFailedToLoad(DapAdapter.this, AdRequest.ERROR_CODE_INVALID_REQUEST);
				break;
			case 2001:
				interstitialListener.onAdFailedToLoad(DapAdapter.this, AdRequest.ERROR_CODE_INVALID_REQUEST);
				break;
			default:
				interstitialListener.onAdFailedToLoad(DapAdapter.this, AdRequest.ERROR_CODE_INTERNAL_ERROR);
				break;
			}
		}

		@Override
		public void onAdReceive() {
			interstitialListener.onAdLoaded(DapAdapter.this);
		}

		@Override
		public void onAdDismissed() {
			interstitialListener.onAdClosed(DapAdapter.this);
		}

		@Override
		public void onAdPresent() {
			interstitialListener.onAdOpened(DapAdapter.this);
		}

		/**
		 * A click takes the user out of the app, so it is reported both as clicked and as leaving
		 * the application, in that order.
		 */
		@Override
		public void onAdClicked() {
			interstitialListener.onAdClicked(DapAdapter.this);
			interstitialListener.onAdLeftApplication(DapAdapter.this);
		}
	}

	/**
	 * Requires a prior requestInterstitialAd that passed validation, since interstitialAd is
	 * assigned only there.
	 */
	@Override
	public void showInterstitial() {
		interstitialAd.show();
	}

	@Override
	public void initialize(Context context,
			MediationAdRequest mediationAdRequest, String userId,
			MediationRewardedVideoAdListener listener, Bundle serverParameters,
			Bundle mediationExtras) {
		// Both listeners are set before validation so the failure branch can report and later SDK
		// events have a target.
		rewardedListener = listener;
		videoAdListener = new DapVideoAdListener();

		// On a valid request the context is kept for showVideo, onPause and onResume, the video ad
		// is fetched for the parsed id and wired to videoAdListener, and only then is success
		// reported. On an invalid request the flag is left unchanged and the failure is reported
		// as an initialization failure with the invalid-request code.
		if (isRequestValid(context, serverParameters)) {
			this.context = context;
			videoAd = DuVideoAdsManager.getVideoAd(context,
					Integer.valueOf(serverParameters.getString(DAP_PRODUCT_ID)));
			videoAd.setListener(videoAdListener);
			initialized = true;
			rewardedListener.onInitializationSucceeded(DapAdapter.this);
		} else {
			rewardedListener
					.onInitializationFailed(this, AdRequest.ERROR_CODE_INVALID_REQUEST);
		}
	}

	/**
	 * Relays rewarded-video events to rewardedListener; each callback checks for null because the
	 * listener is assigned only in initialize.
	 */
	public class DapVideoAdListener implements DuVideoAdListener {

		@Override
		public void onAdEnd(AdResult result) {
			Log.i(DapCustomEvent.TAGVIDEO, "onAdEnd " + result.toString());
			if (rewardedListener != null) {
				// A video watched in full earns the reward before the ad is reported closed.
				if (result.shown) {
					rewardedListener.onRewarded(DapAdapter.this, new RewardedVideoAdManager.RewardItemImpl());
				}
				rewardedListener.onAdClosed(DapAdapter.this);
			}
		}

		@Override
		public void onAdStart() {
			Log.i(DapCustomEvent.TAGVIDEO, "onAdStart ");
			if (rewardedListener != null) {
				rewardedListener.onAdOpened(DapAdapter.this);
			}

		}

		@Override
		public void onAdError(AdError error) {
			Log.i(DapCustomEvent.TAGVIDEO, "onAdError " + error.getErrorMessage());
			if (rewardedListener != null) {
				// map DAP error codes to AdMob error codes
				switch (error.getErrorCode()) {
				// In this mapping 2001 is grouped with 1001 and reported as no fill; 1000 is a
				// network error, 1002 an invalid request and any other code an internal error.
				case 1000:
					rewardedListener.onAdFailedToLoad(DapAdapter.this, AdRequest.ERROR_CODE_NETWORK_ERROR);
					break;
				case 1001:
				case 2001:
					rewardedListener.onAdFailedToLoad(DapAdapter.this, AdRequest.ERROR_CODE_NO_FILL);
					break;
				case 1002:
					rewardedListener.onAdFailedToLoad(DapAdapter.this, AdRequest.ERROR_CODE_INVALID_REQUEST);
					break;
				default:
					rewardedListener.onAdFailedToLoad(DapAdapter.this, AdRequest.ERROR_CODE_INTERNAL_ERROR);
					break;
				}
			}
		}

		@Override
		public void onAdPlayable() {
			// A playable ad is reported as loaded; loadAd waits for this callback after starting a
			// load.
			Log.i(DapCustomEvent.TAGVIDEO, "onAdPlayable ");
			if (rewardedListener != null) {
				rewardedListener.onAdLoaded(DapAdapter.this);
			}
		}

	}

	@Override
	public void loadAd(MediationAdRequest mediationAdRequest, Bundle serverParameters, Bundle mediationExtras) {
		// A null videoAd means initialize never obtained one, so the load fails with an internal
		// error and the flag is cleared.
		if (videoAd == null) {
			Log.w(DapCustomEvent.TAGVIDEO, "Failed to request rewarded video ad, "
					+ "adapter has not been initialized.");
			initialized = false;
			if (rewardedListener != null) {
				rewardedListener
						.onAdFailedToLoad(this, AdRequest.ERROR_CODE_INTERNAL_ERROR);
			}
		} else {
			// If a video is already playable the load completes at once; otherwise load() starts
			// and the result arrives later through onAdPlayable or onAdError.
			if (videoAd.isAdPlayable()) {
				rewardedListener.onAdLoaded(this);
			} else {
				videoAd.load();
			}
		}
	}

	@Override
	public void showVideo() {
		// Playing needs the context stored by initialize to be an Activity; otherwise
		// initialization is reported failed with the internal-error code and the flag is cleared.
		if (context instanceof Activity) {
			// With nothing playable, opened followed by closed is still reported so the mediation
			// layer sees a completed show.
			if (videoAd == null || !videoAd.isAdPlayable()) {
				Log.w(DapCustomEvent.TAGVIDEO, "No ads to show.");
				if (rewardedListener != null) {
					rewardedListener.onAdOpened(DapAdapter.this);
					rewardedListener.onAdClosed(DapAdapter.this);
				}
			} else {
				// After playAd starts, opened and video-started are reported directly instead of
				// waiting for SDK events.
				videoAd.playAd((Activity) context);
				rewardedListener.onAdOpened(this);
				rewardedListener.onVideoStarted(this);
			}
		} else {
			Log.w(DapCustomEvent.TAGVIDEO, "No Activity");
			if (rewardedListener != null) {
				initialized = false;
				rewardedListener
						.onInitializationFailed(this, AdRequest.ERROR_CODE_INTERNAL_ERROR);
			}
		}
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Checks, in order, that the context and bundle are present and that the product id is
	 * non-empty and made only of digits. Each failure logs a warning and returns false. For
	 * example "123" passes, while "12a" and "" fail.
	 */
	private static boolean isRequestValid(Context context, Bundle serverParameters) {
		if (context == null) {
			Log.w(DapCustomEvent.TAG, "Failed to request ad, Context is null.");
			return false;
		}

		if (serverParameters == null) {
			Log.w(DapCustomEvent.TAG, "Failed to request ad, serverParameters is null.");
			return false;
		}

		if (TextUtils.isEmpty(serverParameters.getString(DAP_PRODUCT_ID))) {
			Log.w(DapCustomEvent.TAG, "Failed to request ad, placementId is null or empty.");
			return false;
		}
		String pid = serverParameters.getString(DAP_PRODUCT_ID);
		// This pattern also matches an empty string, so the emptiness check above must come first.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(pid);
		if (!isNum.matches()) {
			Log.w(DapCustomEvent.TAG, "Failed to request ad, , pid is not number");
			return false;
		}
		return true;
	}

	@Override
	public void onDestroy() {
		// Only the interstitial is released here; the video ad is not touched.
		if (interstitialAd != null) {
			interstitialAd.destory();
		}
	}

	@Override
	public void onPause() {
		// Lifecycle events go to the SDK with the context stored by initialize.
		DuVideoAdsManager.onPause(context);
	}

	@Override
	public void onResume() {
		DuVideoAdsManager.onResume(context);
	}
}
