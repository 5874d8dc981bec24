package com.admob.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.PopupWindow;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

    private final List<String> events = new ArrayList<>();

    @Test
    public void admobBannerLoadsShowsAtTheBottomAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdmobBannerAd banner = new AdmobBannerAd(activity, AdSize.BANNER, "unit-1");
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                events.add("loaded");
            }
        });
        banner.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[loaded]", events.toString());

        banner.showAd();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertEquals(true, popup.isShowing());
        banner.closeAd();
        assertEquals(false, popup.isShowing());
        banner.destroy();
    }

    @Test
    public void admobBannerForwardsALoadFailure() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdmobBannerAd banner = new AdmobBannerAd(activity, AdSize.BANNER, "");
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                events.add("failed " + errorCode);
            }
        });
        banner.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[failed " + AdRequest.ERROR_CODE_INVALID_REQUEST + "]", events.toString());
    }

    @Test
    public void facebookBannerForwardsItsEventsAndShows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FacebookBannerAd banner = new FacebookBannerAd(activity, com.facebook.ads.AdSize.BANNER_HEIGHT_50, "placement");
        banner.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                events.add("error");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                events.add("loaded");
            }

            @Override
            public void onAdClicked(Ad ad) {
                events.add("clicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                events.add("impression");
            }
        });
        banner.loadAd();
        banner.showAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[loaded, impression]", events.toString());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(true, popup.isShowing());
        banner.closeAd();
        assertEquals(false, popup.isShowing());
        banner.destroy();
    }
}
