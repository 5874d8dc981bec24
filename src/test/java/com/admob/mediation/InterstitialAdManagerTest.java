package com.admob.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.PopupWindow;

import com.duapps.ad.adserver.StandInAdServer;
import com.duapps.ad.appaddtracker.AdTracker;
import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.base.SharedPrefsUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void showAndClose(InterstitialAdManager manager) {
        manager.show();
        ShadowDialog.getLatestDialog().dismiss();
        idle();
    }

    @Test
    public void twoInterstitialsThenOneGameOfferForInterstitialAdWithOffer21() throws Exception {
        StandInAdServer server = new StandInAdServer(0, StandInAdServer.defaultDataDir());
        System.setProperty(DuAdNetwork.SERVER_PROPERTY, server.getUrl());
        AdTracker.init(activity); // the app's start, as the offer wall needs
        SharedPrefsUtils.setGSwith(activity, "{\"inters_ad_with_offer\":\"2,1\"}");
        SharedPrefsUtils.setMainInterstitialSid(activity, 101);
        ReflectionHelpers.setStaticField(AdShowController.class, "showCount", 0);
        InterstitialAdManager manager = new InterstitialAdManager(activity, "unit-i", new AdListener() {
            @Override
            public void onAdLoaded() {
                events.add("loaded");
            }

            @Override
            public void onAdOpened() {
                events.add("opened");
            }

            @Override
            public void onAdClosed() {
                events.add("closed");
            }
        });
        try {
            manager.laodAd();
            idle();
            showAndClose(manager);
            manager.loadAd(new AdRequest.Builder().build());
            idle();
            showAndClose(manager);
            assertEquals("[loaded, opened, closed, loaded, opened, closed]", events.toString());

            manager.laodAd();
            idle();
            manager.show();
            long deadline = System.currentTimeMillis() + 10000;
            while (shadowOf(activity.getApplication()).getLatestPopupWindow() == null
                    && System.currentTimeMillis() < deadline) {
                Thread.sleep(10);
                idle();
            }
            PopupWindow offer = shadowOf(activity.getApplication()).getLatestPopupWindow();
            assertTrue(offer.isShowing());
            assertTrue(manager.isLoaded());
            assertTrue(ShadowLog.getLogsForTag("MobulaReport").toString().contains("\"key\":\"mishow\",\"sid\":101"));

            manager.show(); // the cycle starts again with the loaded interstitial
            assertEquals("opened", events.get(events.size() - 1));
        } finally {
            System.clearProperty(DuAdNetwork.SERVER_PROPERTY);
            server.stop();
        }
    }
}
