/*
 * Adapts the DAP SDK's interstitial events to a custom event listener by translating each SDK
 * event into the matching listener call. It holds no state apart from that listener, which is
 * fixed at construction.
 */
package com.google.ads.mediation.dap;

import android.util.Log;

import com.duapps.ad.InterstitialListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

public class DapCustomInterstitialEventForwarder
		implements
			InterstitialListener {

	private CustomEventInterstitialListener listener;

	public DapCustomInterstitialEventForwarder(
			CustomEventInterstitialListener customEventInterstitialListener) {
		this.listener = customEventInterstitialListener;
	}

	@Override
	public void onAdFail(int error) {
		Log.i(DapCustomEvent.TAG, "onAdFail errorCode:" + error);
		// map DAP error codes to AdMob error codes
		switch (error) {
			// SDK code 1000 becomes a network error, 1001 no fill, both 1002 and 2001 an invalid
			// request, and any other code an internal error.
			case 1000 :
				listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
				break;
			case 1001 :
				listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
				break;
			case 1002 :
				listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
				break;
			case 2001 :
				listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
				break;
			default :
				listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
				break;
		}
	}

	@Override
	public void onAdReceive() {
		Log.i(DapCustomEvent.TAG, "onAdReceive");
		listener.onAdLoaded();
	}

	@Override
	public void onAdDismissed() {
		listener.onAdClosed();
	}

	@Override
	public void onAdPresent() {
		listener.onAdOpened();
	}

	@Override
	public void onAdClicked() {
		// A click is reported first as clicked and then as leaving the application.
		listener.onAdClicked();
		listener.onAdLeftApplication();
	}
}
