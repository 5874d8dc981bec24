/*
 * Loads and shows a DAP interstitial through the Google Mobile Ads custom event interface, where
 * the product id arrives directly as a string. requestInterstitialAd validates the context and id,
 * builds the InterstitialAd, hands SDK events to a DapCustomInterstitialEventForwarder and starts
 * the load. showInterstitial and onDestroy then act on that same ad, and the TAG and TAGVIDEO
 * constants also serve as DapAdapter's log tags.
 */
package com.google.ads.mediation.dap;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.duapps.ad.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DapCustomEvent implements CustomEventInterstitial {

	private CustomEventInterstitialListener listener;
	public static final String TAG = "DapCustomEvent";
	public static final String TAGVIDEO = "DapVideoAd";

	private InterstitialAd interstitialAd;

	@Override
	public void requestInterstitialAd(Context context,
			CustomEventInterstitialListener customEventInterstitialListener,
			String pid, MediationAdRequest mediationAdRequest,
			Bundle customEventExtra) {
		Log.w(TAG, "requestInterstitialAd");
		this.listener = customEventInterstitialListener;
		if (!DapCustomEvent.isRequestValid(context, pid)) {
			listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
			return;
		}
		// isRequestValid has already confirmed an Activity context and a digits-only id such as
		// "4567", which becomes 4567 here.
		int iPid = Integer.valueOf(pid);
		interstitialAd = new InterstitialAd((Activity) context, iPid);
		interstitialAd.setInterstitialListener(new DapCustomInterstitialEventForwarder(customEventInterstitialListener));
		interstitialAd.load();
	}

	@Override
	public void onDestroy() {
		if (interstitialAd != null) {
			interstitialAd.destory();
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void showInterstitial() {
		// Requires a prior requestInterstitialAd that passed validation, since interstitialAd is
		// assigned only there.
		interstitialAd.show();
	}

	private static boolean isRequestValid(Context context, String pid) {
		if (context == null) {
			Log.w(TAG, "Failed to request ad, Context is null.");
			return false;
		}
		// This check is what lets requestInterstitialAd cast the context to Activity.
		if (!(context instanceof Activity)) {
			Log.w(TAG, "Failed to request ad, Context is not Activity.");
			return false;
		}
		if (TextUtils.isEmpty(pid)) {
			Log.w(TAG, "Failed to request ad, serverParameters is null.");
			return false;
		}
		// An empty pid is rejected before this point because the pattern would also match an empty
		// string.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(pid);
		if (!isNum.matches()) {
			Log.w(TAG, "Failed to request ad, , pid is not number");
			return false;
		}
		return true;
	}

}
