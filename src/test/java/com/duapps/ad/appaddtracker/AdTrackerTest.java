package com.duapps.ad.appaddtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.duapps.ad.entity.AdData;
import com.duapps.ad.entity.NativeAdDLWrapper;
import com.duapps.ad.stats.ToolDataWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdTrackerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> installed = new ArrayList<Intent>();
    private AdTracker tracker;

    @Before
    public void setUp() throws Exception {
        Field instance = AdTracker.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        tracker = AdTracker.init(app);
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                installed.add(intent);
            }
        }, new IntentFilter(AdTracker.ACTION_AD_INSTALLED));
    }

    private static AdData ad(String pkg, String name, float rating) {
        AdData data = new AdData();
        data.pkgName = pkg;
        data.name = name;
        data.rating = rating;
        data.isIncentive = true;
        data.incentivePoints = 30;
        return data;
    }

    private void processAppAdded(String pkg) {
        tracker.processAppAdded(pkg);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installWithinTheHourIsRewardedOnceAndLaterClicksExpire() {
        ToolDataWrapper wrapper = new ToolDataWrapper(ad("com.example.a", "A", 4));
        wrapper.iType = "native";
        tracker.watchAd(wrapper);
        processAppAdded("com.example.a");
        assertEquals(1, installed.size());
        assertEquals(AdTracker.RESULT_CODE_SUCCESS, installed.get(0).getIntExtra("result_code", 0));
        assertEquals(30, installed.get(0).getIntExtra("point", 0));
        assertEquals("banner", installed.get(0).getStringExtra("type"));
        assertTrue(tracker.isRewarded("com.example.a"));

        processAppAdded("com.example.a");
        assertEquals(AdTracker.RESULT_CODE_FAIL_WITH_REWARDED, installed.get(1).getIntExtra("result_code", 0));
        assertEquals(0, installed.get(1).getIntExtra("point", -1));

        AdTrackerDb db = new AdTrackerDb(app);
        long hourAndMinuteAgo = System.currentTimeMillis() - 61 * 60 * 1000;
        db.put(new AdTrackerItem("native", 30, "com.example.b", AdTrackerItem.State.CLICKED, hourAndMinuteAgo));
        processAppAdded("com.example.b");
        assertEquals(2, installed.size());
        assertNull(db.get("com.example.b"));
        assertFalse(tracker.isRewarded("com.example.b"));
    }

    @Test
    public void computePointWeighsRatingAndNameLength() {
        // 10 * (0.01 * 5 + (4.6 - 4) * 0.3 + 0.5) = 7.3
        assertEquals(7, AdTracker.computePoint(new NativeAdDLWrapper(app, ad("p", "Notes", 4.6f)), 10));
        // the name counts up to 20 characters, a rating under 4 adds nothing: 10 * (0.2 + 0.5)
        assertEquals(7, AdTracker.computePoint(
                new NativeAdDLWrapper(app, ad("p", "A very long application name", 3)), 10));
        assertEquals(1, AdTracker.computePoint(new NativeAdDLWrapper(app, ad("p", "A", 3)), 1));
    }

    @Test
    public void incentiveConfigShowsPointsAndTheActionText() {
        TextView point = new TextView(app);
        ImageView unit = new ImageView(app);
        TextView action = new TextView(app);
        NativeAdDLWrapper wrapper = new NativeAdDLWrapper(app, ad("p", "Notes", 4.6f));
        OfferWallIncentiveConfig.setIsIncentive(false);
        OfferWallIncentiveConfig.showPointIfIncentive(point, unit, wrapper);
        OfferWallIncentiveConfig.setAdCallToAction(action, "Install");
        assertEquals(View.GONE, point.getVisibility());
        assertEquals("Install", action.getText().toString());

        OfferWallIncentiveConfig.setIsIncentive(true);
        OfferWallIncentiveConfig.setPointRate(10);
        OfferWallIncentiveConfig.setActionText("Get 7 coins");
        OfferWallIncentiveConfig.showPointIfIncentive(point, unit, wrapper);
        OfferWallIncentiveConfig.setAdCallToAction(action, "Install");
        assertEquals(View.VISIBLE, point.getVisibility());
        assertEquals("7", point.getText().toString());
        assertEquals(7, wrapper.getAdData().incentivePoints);
        assertEquals(View.GONE, unit.getVisibility());
        assertEquals("Get 7 coins", action.getText().toString());
        OfferWallIncentiveConfig.setIsIncentive(false);
        OfferWallIncentiveConfig.setActionText(null);
    }
}
