package com.duapps.ad.listad;

import static com.duapps.ad.LooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.R;
import com.duapps.ad.adserver.StandInAdServer;
import com.duapps.ad.appaddtracker.AdTracker;
import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.base.SharedPrefsUtils;
import com.duapps.ad.entity.AdData;
import com.duapps.ad.entity.NativeAdDLWrapper;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.stats.ToolDataWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimpleOfferWallTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInAdServer server;
    private List<NativeAd> loaded;
    private final List<Intent> installed = new ArrayList<Intent>();
    private boolean shown;
    private int clicks;

    private final SimpleOfferWall.Listener listener = new SimpleOfferWall.Listener() {
        public void onAdLoad() {
        }

        public void onAdShow() {
            shown = true;
        }

        public void onAdDismissed() {
        }

        public void onAdLoaded(List<NativeAd> ads) {
            loaded = ads;
        }

        public void onAdError(AdError error) {
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new StandInAdServer(0, StandInAdServer.defaultDataDir());
        System.setProperty(DuAdNetwork.SERVER_PROPERTY, server.getUrl());
        Field instance = AdTracker.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        AdTracker.init(app);
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                installed.add(intent);
            }
        }, new IntentFilter(AdTracker.ACTION_AD_INSTALLED));
    }

    @After
    public void tearDown() {
        System.clearProperty(DuAdNetwork.SERVER_PROPERTY);
        server.stop();
    }


    private void installed(String pkg) {
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wallListsTheUnrewardedAdsAndAClickOpensPlayAndEarnsItsPoints() throws Exception {
        AdData rewarded = new AdData();
        rewarded.pkgName = "com.example.ad.weather";
        rewarded.isIncentive = true;
        AdTracker.getInstance().watchAd(new ToolDataWrapper(rewarded));
        installed(rewarded.pkgName);
        assertEquals(1, installed.size());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleOfferWall wall = new SimpleOfferWall(activity, 101, 5, listener);
        wall.setPointBase(10);
        wall.load();
        waitFor(() -> loaded != null);
        assertEquals(3, loaded.size());
        wall.show(loaded);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown);

        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView list = popup.getContentView().findViewById(R.id.ads);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 600);
        assertEquals(2, list.getAdapter().getItemCount());
        View item = list.getChildAt(0);
        assertEquals("Quick Notes", ((TextView) item.findViewById(R.id.title)).getText().toString());
        assertEquals("Write things down in a tap", ((TextView) item.findViewById(R.id.desc)).getText().toString());
        // 10 * (0.01 * "Notes".length() + (4.6 - 4) * 0.3 + 0.5) = 7.3
        assertEquals("7", ((TextView) item.findViewById(R.id.point)).getText().toString());
        assertEquals("Block Puzzle", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());

        NativeAdDLWrapper ad = (NativeAdDLWrapper) loaded.get(0);
        Field callbackField = null;
        for (Field field : NativeAdDLWrapper.class.getDeclaredFields()) {
            if (field.getType() == DuAdDataCallBack.class) {
                assertNull(callbackField);
                callbackField = field;
            }
        }
        callbackField.setAccessible(true);
        callbackField.set(ad, new DuAdDataCallBack() {
            public void onAdLoaded(NativeAd nativeAd) {
            }

            public void onAdError(AdError adError) {
            }

            public void onAdClick() {
                clicks++;
            }
        });
        SharedPrefsUtils.setLogPriority(app, 1);
        item.performClick();
        assertEquals(1, clicks);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.example.ad.notes", play.getDataString());
        assertEquals("com.android.vending", play.getPackage());
        String reports = ShadowLog.getLogsForTag("MobulaReport").toString();
        assertTrue(reports, reports.contains("tctc") && reports.contains("tctp"));
        waitFor(() -> server.getRequests().contains("/click?id=1001"));
        assertTrue(server.getRequests().contains("/click?id=1001"));

        installed("com.example.ad.notes");
        Intent reward = installed.get(1);
        assertEquals(AdTracker.RESULT_CODE_SUCCESS, reward.getIntExtra("result_code", 0));
        assertEquals(7, reward.getIntExtra("point", 0));
        assertEquals("simple_offerwall", reward.getStringExtra("type"));

        wall.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!popup.isShowing());
    }

    @Test
    public void withoutNetworkTheWallShowsNothingAndReportsTheError() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleOfferWall wall = new SimpleOfferWall(activity, 101, 5, listener);
        wall.load();
        waitFor(() -> loaded != null);
        SharedPrefsUtils.setLogPriority(app, 3);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        wall.show(loaded);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getLatestPopupWindow());
        assertTrue(!shown);
        String reports = ShadowLog.getLogsForTag("MobulaReport").toString();
        assertTrue(reports, reports.contains("\"key\":\"ne\"") && reports.contains("\"sid\":101"));
    }
}
