package com.google.ads.mediation;

import static com.duapps.ad.LooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.util.SparseArray;

import com.baidu.mobula.reportsdk.MobulaCore;
import com.duapps.ad.AdError;
import com.duapps.ad.R;
import com.duapps.ad.adserver.StandInAdServer;
import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.base.ToolboxLicenseManager;
import com.duapps.ad.list.AdListArrivalListener;
import com.duapps.ad.list.DuNativeAdsManager;
import com.duapps.ad.video.DuVideoAdsManager;
import com.duapps.ad.video.VideoFullScreenActivity;
import com.duapps.ad.video.channel.VideoChannelManager;
import com.duapps.ad.video.config.DefaultConfigSource;
import com.duapps.ad.video.config.VideoAdManager;
import com.duapps.ad.video.util.EventCenter;
import com.duapps.ad.video.util.VideoCache;
import com.google.ads.mediation.adx.AdExchangeAdapter;
import com.google.ads.mediation.dap.DapAdapter;
import com.google.ads.mediation.dap.DapCustomEvent;
import com.google.ads.mediation.dap.DapCustomInterstitialEventForwarder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

import org.apache.http.NameValuePair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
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

    private final MediationRewardedVideoAdListener rewardedListener = new MediationRewardedVideoAdListener() {
        public void onInitializationSucceeded(MediationRewardedVideoAdAdapter a) { events.add("initialized"); }
        public void onInitializationFailed(MediationRewardedVideoAdAdapter a, int code) { events.add("init failed"); }
        public void onAdLoaded(MediationRewardedVideoAdAdapter a) { events.add("loaded"); }
        public void onAdFailedToLoad(MediationRewardedVideoAdAdapter a, int code) { events.add("failed " + code); }
        public void onAdOpened(MediationRewardedVideoAdAdapter a) { events.add("opened"); }
        public void onVideoStarted(MediationRewardedVideoAdAdapter a) { events.add("started"); }
        public void onAdClosed(MediationRewardedVideoAdAdapter a) { events.add("closed"); }
        public void onRewarded(MediationRewardedVideoAdAdapter a, RewardItem item) { events.add("rewarded " + item.getAmount()); }
    };

    /** The app's video config source: its ads come from the native-ad loader. */
    private static final DefaultConfigSource CONFIG_SOURCE = new DefaultConfigSource() {
        public void recordEvent(Context c, String eventKey) { }
        public void recordEventData(Context c, String eventId, String eventData) { }
        public List<NameValuePair> getNameValuePairs(Context c) { return new ArrayList<NameValuePair>(); }
        public List<String> getPriorityList(Context c, int sid, String defaultValue) { return Arrays.asList("download"); }
        public void loadAds(Context c, int pid, int num, AdListArrivalListener listener, int type) {
            DuNativeAdsManager manager = new DuNativeAdsManager(c, pid, num);
            manager.setListener(listener);
            manager.load();
        }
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
    public void adapterInterstitialLoadsShowsAndClosesForAPlacementWithIds() {
        ToolboxLicenseManager.getInstance(activity).saveAdisidsId(7001, Arrays.asList("", "unit-7001"));
        DapAdapter adapter = new DapAdapter();
        adapter.requestInterstitialAd(activity, hostListener, pid("7001"), null, null);
        idle();
        idle();
        assertEquals("[loaded]", events.toString());

        adapter.showInterstitial();
        idle();
        dismissShownAd();
        assertEquals("[loaded, opened, closed]", events.toString());
        assertEquals(2, reports("admobis"));
        adapter.onDestroy();
    }

    @Test
    public void adapterInterstitialFailsForAPlacementWithoutIdsOrABadId() {
        DapAdapter adapter = new DapAdapter();
        adapter.requestInterstitialAd(activity, hostListener, pid("7002"), null, null);
        adapter.requestInterstitialAd(activity, hostListener, pid("12a"), null, null);
        adapter.requestInterstitialAd(activity.getApplication(), hostListener, pid("7001"), null, null);
        idle();
        assertEquals("[failed " + AdRequest.ERROR_CODE_NO_FILL + ", failed "
                + AdRequest.ERROR_CODE_INVALID_REQUEST + ", failed "
                + AdRequest.ERROR_CODE_INVALID_REQUEST + "]", events.toString());
    }

    @Test
    public void adapterRewardedVideoInitializesLoadsAndPlays() throws Exception {
        StandInAdServer server = new StandInAdServer(0, StandInAdServer.defaultDataDir());
        System.setProperty(DuAdNetwork.SERVER_PROPERTY, server.getUrl());
        // the video SDK's singletons outlive a test in Robolectric's class loader
        ReflectionHelpers.setStaticField(VideoChannelManager.class, "instance", null);
        ((SparseArray<?>) ReflectionHelpers.getStaticField(DuVideoAdsManager.class, "videoAds")).clear();
        EventCenter.instance = new EventCenter();
        try {
            VideoAdManager.init(activity, "{\"video\":[{\"pid\":102}]}", CONFIG_SOURCE);
            waitFor(() -> !VideoAdManager.getVideoConfig(activity, 102).isEmpty());
            shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

            DapAdapter adapter = new DapAdapter();
            adapter.initialize(activity, null, "user", rewardedListener, pid("102"), null);
            adapter.loadAd(null, null, null);
            waitFor(() -> events.contains("loaded"));
            adapter.onPause();
            adapter.onResume();
            adapter.showVideo();
            assertEquals(VideoFullScreenActivity.class.getName(),
                    shadowOf(activity).peekNextStartedActivity().getComponent().getClassName());
            assertEquals("[initialized, loaded, opened, started]", events.toString());

            // the user watches the video to its end, then closes it
            String path = VideoCache.getInstance().getCachedPath(server.getUrl() + "/files/video1.mp4");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(4000, 0));
            ActivityController<VideoFullScreenActivity> player = Robolectric.buildActivity(
                    VideoFullScreenActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            player.get().findViewById(R.id.video_close).performClick();
            player.pause().stop().destroy();
            waitFor(() -> events.contains("closed"));
            assertTrue(events.toString(), events.toString().contains("rewarded 1, closed"));
            adapter.onDestroy();
        } finally {
            System.clearProperty(DuAdNetwork.SERVER_PROPERTY);
            server.stop();
        }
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

        // rewarded video: an invalid request fails its initialization; its mapping takes 2001 as no fill
        events.clear();
        DapAdapter adapter = new DapAdapter();
        adapter.initialize(activity, null, "user", rewardedListener, pid(""), null);
        adapter.new DapVideoAdListener().onAdError(new AdError(2001, "no ad"));
        assertEquals("[init failed, failed " + AdRequest.ERROR_CODE_NO_FILL + "]", events.toString());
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
            assertFalse(custom + ": " + events, events.contains("left"));
            custom.onDestroy();
        }

        // a click on the ad takes the user out of the app
        events.clear();
        new DapCustomInterstitialEventForwarder(customListener).onAdClicked();
        assertEquals("[clicked, left]", events.toString());
    }
}
