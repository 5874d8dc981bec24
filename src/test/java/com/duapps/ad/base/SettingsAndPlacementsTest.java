package com.duapps.ad.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import com.duapps.ad.stats.ReportEntryToolbox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndPlacementsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void forgetTheLastTestsPlacements() throws Exception {
        // the singleton keeps the application of the test that made it
        Field manager = ToolboxLicenseManager.class.getDeclaredField("manager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    @Test
    public void placementJsonFillsEveryLookupAndTheLicenseComesFromMetaData() {
        ToolboxLicenseManager placements = ToolboxLicenseManager.getInstance(context);
        placements.loadJsonIntoMap("{\"native\":[{\"pid\":1,\"fbids\":[\"fb1\",\"\"],\"amid\":\"am1\","
                + "\"amisids\":[\"ami1\"],\"fbisids\":[]}],"
                + "\"list\":[{\"pid\":2,\"fbids\":\"l2\"}],"
                + "\"lockscreen\":[{\"pid\":3,\"fbids\":[\"ls3\"]}],"
                + "\"video\":[{\"pid\":4}],"
                + "\"offerwall\":[{\"pid\":5,\"fbids\":\"ow5\"}]}");

        assertEquals(Arrays.asList("fb1"), placements.getFbidsBySid(1));
        assertEquals("am1", placements.getAmidBySid(1));
        assertEquals(Arrays.asList("ami1"), placements.getAdmobInterstitialIdsBySid(1));
        assertNull(placements.getFBInterstitialIdsBySid(1));
        assertEquals("l2", placements.getListPid(2));
        assertTrue(placements.checkSidValidInNative(3));
        assertTrue(placements.checkSidValidInList(4));
        assertTrue(placements.isSidVideo(4));
        assertEquals("ow5", placements.getOfferwallFbidsBySid(5));
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3, 4, 5)), placements.getSids());

        // a native pid stored in the settings overrides the placement's own
        SharedPrefsUtils.setNativePid(context, Arrays.asList("override"), 1);
        assertEquals(Arrays.asList("override"), placements.getFbidsBySid(1));

        Bundle metaData = new Bundle();
        metaData.putString("app_license", "license-1");
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
        assertEquals("license-1", ToolboxLicenseManager.getLicense(context));
        assertEquals("license-1", new ReportEntryToolbox.Builder(context).sid(1).sType("native").build().license);
    }

    @Test
    public void loadLimitAllowsSixtyLoadsInFiveMinutesThenStartsANewWindow() {
        for (int i = 0; i < 59; i++) {
            SharedPrefsUtils.resetLoadNormal(context);
        }
        assertTrue(SharedPrefsUtils.isLoadNormal(context));
        SharedPrefsUtils.resetLoadNormal(context);
        assertFalse(SharedPrefsUtils.isLoadNormal(context));
        assertTrue(SharedPrefsUtils.isFillNormal(context));

        // the window began six minutes ago
        context.getSharedPreferences("_toolbox_prefs", Context.MODE_PRIVATE).edit()
                .putLong("load_frequently_times_pull_time", System.currentTimeMillis() - 6 * 60 * 1000L)
                .commit();
        assertTrue(SharedPrefsUtils.isLoadNormal(context));
        SharedPrefsUtils.resetLoadNormal(context);
        assertTrue(SharedPrefsUtils.isLoadNormal(context));
    }

    @Test
    public void gameSwitchJsonGivesItsValuesAndDefaultsOtherwise() {
        SharedPrefsUtils.setGSwith(context,
                "{\"interstitial_ad_interval\":7,\"inters_ad_with_offer\":\"4,-2\",\"splash_load_time\":\"x\"}");
        assertEquals(7, SharedPrefsUtils.getInterstitialAdShowInterval(context));
        assertEquals(3, SharedPrefsUtils.getExitAdShowInterval(context));
        assertEquals(3, SharedPrefsUtils.getSplashAdLoadWaitTimeSecond(context));
        assertArrayEquals(new int[] {4, 0}, SharedPrefsUtils.getInterstitialAdWithOffer(context));
        assertArrayEquals(new int[] {0, 0}, SharedPrefsUtils.getInterstitialAdSpace(context));

        SharedPrefsUtils.setGSwith(context, "not json");
        assertEquals(3, SharedPrefsUtils.getInterstitialAdShowInterval(context));
        assertArrayEquals(new int[] {0, 0}, SharedPrefsUtils.getInterstitialAdWithOffer(context));
    }

    @Test
    public void inMobiIdIsWhatWasStoredOrNothing() {
        ToolboxLicenseManager placements = ToolboxLicenseManager.getInstance(context);
        assertEquals("", placements.getInMobiId());
        SharedPrefsUtils.setInID(context, "");
        assertEquals("", SharedPrefsUtils.getInID(context));
        SharedPrefsUtils.setInID(context, "inmobi-1");
        assertEquals("inmobi-1", placements.getInMobiId());
    }
}
