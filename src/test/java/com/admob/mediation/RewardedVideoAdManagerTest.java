package com.admob.mediation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.alvarex.iplclient.basic.InstallReferrerReceiver;
import com.alvarex.iplclient.model.IPLPrefStorage;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoAdManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

    private final RewardedVideoAdListener listener = new RewardedVideoAdListener() {
        public void onRewardedVideoAdLoaded() { events.add("loaded"); }
        public void onRewardedVideoAdOpened() { events.add("opened"); }
        public void onRewardedVideoStarted() { }
        public void onRewardedVideoAdClosed() { events.add("closed"); }
        public void onRewarded(RewardItem item) { events.add("rewarded " + item.getAmount()); }
        public void onRewardedVideoAdLeftApplication() { events.add("left"); }
        public void onRewardedVideoAdFailedToLoad(int errorCode) { events.add("failed " + errorCode); }
        public void onRewardedVideoCompleted() { }
    };

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user that a campaign brought: the install attribution client then says not organic. */
    private void becomeNonOrganicUser() {
        IPLPrefStorage storage = IPLPrefStorage.getInstance(app);
        storage.clearAll();
        storage.setDeeplinkContent("");
        app.sendBroadcast(new Intent(InstallReferrerReceiver.ACTION_INSTALL_REFERRER).setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=network&utm_medium=cpi&utm_campaign=summer"));
        idle();
    }

    /** Loads, shows with the install reward, and the user clicks through to the offer (as the SDK reports it). */
    private void watchAndClickThrough() {
        RewardedVideoAdManager.loadAd();
        idle();
        RewardedVideoAdManager.show(true);
        RewardedVideoAdListener sdkSide = ReflectionHelpers.getField(MobileAds.getRewardedVideoAdInstance(app), "listener");
        sdkSide.onRewardedVideoAdLeftApplication();
    }

    private void install(String pkg) {
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        idle();
    }

    @Test
    public void installRewardWaitsForAnInstallWithinTenMinutes() {
        becomeNonOrganicUser();
        RewardedVideoAdManager.init(app, "unit-rv", listener);
        RewardedVideoAdManager.loadAd();
        idle();
        RewardedVideoAdManager.show();
        assertEquals("[loaded, opened, rewarded 1, closed]", events.toString());

        events.clear();
        watchAndClickThrough();
        assertEquals("[loaded, opened, closed, left]", events.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        install("com.example.offer");
        assertEquals("[loaded, opened, closed, left, rewarded 1]", events.toString());

        events.clear();
        watchAndClickThrough();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        install("com.example.offer");
        assertEquals("[loaded, opened, closed, left]", events.toString());
        RewardedVideoAdManager.destroy(app);
    }
}
