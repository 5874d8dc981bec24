/*
 * Loads an ad-network interstitial for a mediation custom event and relays its lifecycle callbacks
 * to the mediation listener. requestInterstitialAd first checks the context and ad unit id. If
 * either check fails, it reports an invalid-request failure at once. Otherwise it builds the ad,
 * attaches a forwarding AdListener and starts loading. The anonymous listener reads the shared
 * listener field, so events reach whichever listener the latest request stored. showInterstitial
 * only has an effect after a load has completed.
 */
package com.google.ads.mediation.adx;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

/**
 * Custom event that loads an interstitial for the given ad unit id and forwards
 * its callbacks to the mediation listener.
 */
public class AdExchangeAdapter implements CustomEventInterstitial {

    /**
     * Created anew on each valid request and stays null until one happens, which showInterstitial
     * checks before using it.
     */
    private InterstitialAd interstitialAd;
    /**
     * Assigned on every request, valid or not, before validation runs.
     */
    private CustomEventInterstitialListener listener;

    @Override
    public void requestInterstitialAd(final Context context, final CustomEventInterstitialListener listener, String unitId, MediationAdRequest mediationAdRequest, Bundle bundle) {
        // Stored before validation so that the immediate invalid-request failure below has a
        // listener to report through.
        this.listener = listener;
        if (!isRequestValid(context, unitId)) {
            this.listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
        } else {
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(unitId);
            // Each override calls super, logs the event, then forwards the same event to the
            // stored mediation listener; failure error codes pass through unchanged.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Log.i("AdExchangeAdapter", "onAdClosed");
                    AdExchangeAdapter.this.listener.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Log.i("AdExchangeAdapter", "onAdFailedToLoad errorCode:"+errorCode);
                    AdExchangeAdapter.this.listener.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    Log.i("AdExchangeAdapter", "onAdLeftApplication");
                    AdExchangeAdapter.this.listener.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    Log.i("AdExchangeAdapter", "onAdOpened");
                    AdExchangeAdapter.this.listener.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.i("AdExchangeAdapter", "onAdLoaded");
                    AdExchangeAdapter.this.listener.onAdLoaded();
                }
            });
            Log.i("AdExchangeAdapter", "start load");
            // Loads with an empty request; nothing from the mediation request or the bundle is
            // passed on.
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * These lifecycle hooks do nothing; the interstitial is neither paused nor released here.
     */
    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void showInterstitial() {

        // Calls made before loading completes, or after a failed or rejected request, are silently
        // ignored.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Runs three checks in order: null context, a context that is not an Activity, then a null or
     * empty unit id. The first failing check logs a warning and the result is false; for example,
     * an application context with a valid id fails the second check.
     */
    private static boolean isRequestValid(Context context, String serverParameter) {
        boolean validRequest = false;
        if (null == context) {
            Log.w("AdExchangeAdapter",
                    "Failed to request ad, Context is null.");
        } else if (!(context instanceof Activity)) {
            Log.w("AdExchangeAdapter",
                    "Failed to request ad, Context is not Activity.");
        } else if (TextUtils.isEmpty(serverParameter)) {
            Log.w("AdExchangeAdapter",
                    "Failed to request ad, serverParameters is null.");
        } else {
            validRequest = true;
        }
        return validRequest;
    }
	
}
