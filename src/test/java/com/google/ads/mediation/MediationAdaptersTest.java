package com.google.ads.mediation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.mobula.reportsdk.MobulaCore;
import com.duapps.ad.base.ToolboxLicenseManager;
import com.google.ads.mediation.adx.AdExchangeAdapter;
import com.google.ads.mediation.dap.DapCustomEvent;
import com.google.ads.mediation.dap.DapCustomInterstitialEventForwarder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediationAdaptersTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    /** Records the events that the Google Mobile Ads SDK would receive from an adapter. */
    private final MediationInterstitialListener hostListener = new MediationInterstitialListener() {
        public void onAdLoaded(MediationInterstitialAdapter a) { events.add("loaded"); }
        public void onAdFailedToLoad(MediationInterstitialAdapter a, int code) { events.add("failed " + code); }
        public void onAdOpened(MediationInterstitialAdapter a) { events.add("opened"); }
        public void onAdClosed(MediationInterstitialAdapter a) { events.add("closed"); }
        public void onAdLeftApplication(MediationInterstitialAdapter a) { events.add("left"); }
        public void onAdClicked(MediationInterstitialAdapter a) { events.add("clicked"); }
    };

    private final CustomEventInterstitialListener customListener = new CustomEventInterstitialListener() {
        public void onAdLoaded() { events.add("loaded"); }
        public void onAdFailedToLoad(int code) { events.add("failed " + code); }
        public void onAdOpened() { events.add("opened"); }
        public void onAdClosed() { events.add("closed"); }
        public void onAdLeftApplication() { events.add("left"); }
        public void onAdClicked() { events.add("clicked"); }
    };

    private static Bundle pid(String pid) {
        Bundle bundle = new Bundle();
        bundle.putString("parameter", pid);
        return bundle;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Dismisses the interstitial's dialog, as the user closing the ad. */
    private static void dismissShownAd() {
        ShadowDialog.getLatestDialog().dismiss();
        idle();
    }

    private static int reports(String stype) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MobulaCore.TAG)) {
            count += item.msg.startsWith("stype=" + stype + " ") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void sdkErrorCodesMapToAdMobCodes() {
        DapCustomInterstitialEventForwarder forwarder = new DapCustomInterstitialEventForwarder(customListener);
        for (int code : new int[] {1000, 1001, 1002, 2001, 3000}) {
            forwarder.onAdFail(code);
        }
        assertEquals(Arrays.asList("failed " + AdRequest.ERROR_CODE_NETWORK_ERROR,
                "failed " + AdRequest.ERROR_CODE_NO_FILL,
                "failed " + AdRequest.ERROR_CODE_INVALID_REQUEST,
                "failed " + AdRequest.ERROR_CODE_INVALID_REQUEST,
                "failed " + AdRequest.ERROR_CODE_INTERNAL_ERROR), events);
    }

    @Test
    public void customEventInterstitialsLoadShowAndClose() {
        ToolboxLicenseManager.getInstance(activity).saveAdisidsId(7003, Arrays.asList("unit-7003"));
        for (CustomEventInterstitial custom : new CustomEventInterstitial[] {new DapCustomEvent(), new AdExchangeAdapter()}) {
            events.clear();
            String serverParameter = custom instanceof DapCustomEvent ? "7003" : "unit-adx";
            custom.requestInterstitialAd(activity, customListener, serverParameter, null, null);
            idle();
            custom.showInterstitial();
            dismissShownAd();
            assertEquals(custom + ": " + events, "opened", events.get(1));
            assertEquals("closed", events.get(events.size() - 1));
            assertEquals("loaded", events.get(0));
            custom.onDestroy();
        }
    }
}
