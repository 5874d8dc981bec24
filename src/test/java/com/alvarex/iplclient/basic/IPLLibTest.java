package com.alvarex.iplclient.basic;

import static com.duapps.ad.LooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.alvarex.iplclient.delegate.DefaultSender;
import com.alvarex.iplclient.delegate.ISender;
import com.alvarex.iplclient.model.IPLPrefStorage;
import com.alvarex.iplclient.utils.DeviceInfoHelper;
import com.baidu.mobula.reportsdk.MobulaCore;
import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IPLLibTest {

    private static final String RSA_PK = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCF9P5D27sAsiT90o6fo8NmdEbXCICBa4oduh9T"
            + "TZ05hqGdOlofJObJu7gG0Sqi+4SndzufzSlcFGqhysMgLq3IfXLU/7XTdNg4+aZdnyVroIMTikvLE6ZraJYBgg"
            + "rYOgLxkOb/HPcfGib8I6kz1yZziPTbrpcZlprne+FIvOP28QIDAQAB";
    private static final String ORGANIC = "utm_source=google-play&utm_medium=organic";
    private static final String FACEBOOK_APP_ID = "1234567890";

    private Application app;
    private IPLPrefStorage storage;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        storage = IPLPrefStorage.getInstance(app);
        storage.clearAll();
        // no Google Play services on this device
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /** Starts IPLLib as the README shows: the deep link comes from Facebook through the default source. */
    private void start() throws Exception {
        // the host's part, done in an app by facebook-core's init provider with the app's Facebook app id
        FacebookSdk.setApplicationId(FACEBOOK_APP_ID);
        FacebookSdk.sdkInitialize(app);

        IPLLib.InitParameter param = new IPLLib.InitParameter();
        param.lc = "lc-1";
        param.firstActiveTime = 1000L;
        param.facebookAppId = FACEBOOK_APP_ID;
        IPLLib.init(app, param);
        // Facebook's servers can't be reached here: the fetch ends with no app link data
        waitFor(() -> storage.isDeepLinkConfirmed());
    }

    private IPLLib.InitParameter param(final AppLinkData deepLink) {
        IPLLib.InitParameter param = new IPLLib.InitParameter();
        param.lc = "lc-1";
        param.firstActiveTime = 1000L;
        param.deferredAppLinkDataSource = new IPLLib.DeferredAppLinkDataSource() {
            @Override
            public void fetchDeferredAppLinkData(Context context, String applicationId,
                                                 AppLinkData.CompletionHandler handler) {
                handler.onDeferredAppLinkDataFetched(deepLink);
            }
        };
        return param;
    }

    private void sendReferrer(String referrer) {
        app.sendBroadcast(new Intent(InstallReferrerReceiver.ACTION_INSTALL_REFERRER)
                .setPackage(app.getPackageName()).putExtra("referrer", referrer));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> reported() {
        List<String> contents = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MobulaCore.TAG)) {
            assertTrue(item.msg, item.msg.startsWith("stype=ipl_ua env=prod lc=lc-1 flag=0 content="));
            contents.add(item.msg.substring(item.msg.indexOf("content=") + 8));
        }
        return contents;
    }

    /** The values reported under a key, read from the plain JSON that DefaultSender logs before encrypting it. */
    private List<String> sent(String key) throws Exception {
        List<String> values = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IPLLibDefaultSender")) {
            int js = item.msg.indexOf(" js: ");
            JSONObject json = js < 0 ? new JSONObject() : new JSONObject(item.msg.substring(js + 5));
            if (json.has(key)) {
                values.add(json.getString(key));
            }
        }
        return values;
    }

    @Test
    public void startAsTheReadmeShowsConfirmsAnEmptyDeepLinkAndReportsEncryptedEvents() throws Exception {
        start();
        joinInstallInfoReport(); // no referrer yet: no install info
        assertEquals("", storage.getDeeplinkContent());
        assertEquals(4, reported().size()); // start, signature, installer, alive

        sendReferrer(ORGANIC);
        assertTrue(IPLLib.isOrganicUser());
        assertEquals(Collections.singletonList("isorg"), sent("ipl_org"));
        List<String> contents = reported();
        assertEquals(6, contents.size()); // + referrer, organic status
        StringBuilder sha1 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(RSA_PK.getBytes())) {
            sha1.append(String.format("%02x", b));
        }
        for (String content : contents) {
            JSONObject envelope = new JSONObject(content);
            assertEquals(3, envelope.length());
            assertEquals(sha1.toString(), envelope.getString("a"));
            assertTrue(envelope.getString("b").matches("([0-9a-f]{2})+"));
            assertTrue(envelope.getString("c").matches("([0-9a-f]{2})+"));
            assertFalse(content, content.contains("ipl_"));
        }
    }

    @Test
    public void failedDeepLinkFetchIsCountedAndRetriedAtTheNextStart() {
        IPLLib.InitParameter param = param(null);
        param.deferredAppLinkDataSource = new IPLLib.DeferredAppLinkDataSource() {
            @Override
            public void fetchDeferredAppLinkData(Context context, String applicationId,
                                                 AppLinkData.CompletionHandler handler) {
                throw new IllegalStateException("no application id");
            }
        };
        IPLLib.init(app, param);
        assertFalse(storage.isDeepLinkConfirmed());
        assertEquals(1, storage.getDeeplinkRetried());

        IPLLib.init(app, param(null));
        assertTrue(storage.isDeepLinkConfirmed());
    }

    @Test
    public void installReferrerIsStoredAndReportedOnce() throws Exception {
        IPLLib.init(app, param(null));
        sendReferrer(ORGANIC);
        sendReferrer("utm_source=other&utm_medium=cpc");

        assertEquals(ORGANIC, storage.getInstallReferrer().getReferrer());
        assertEquals(Collections.singletonList(ORGANIC), sent("ipl_install_referrer"));
    }

    @Test
    public void organicWithOrganicMediumAndNoDeepLink() {
        final List<Boolean> confirmed = new ArrayList<>();
        IPLLib.init(app, param(null));
        IPLLib.confirmIsOrganicUser(new IPLLib.ValueCallback<Boolean>() {
            @Override
            public void onValueFetched(Boolean value) {
                confirmed.add(value);
            }
        });
        assertTrue(confirmed.isEmpty());

        sendReferrer(ORGANIC);
        assertEquals(1, confirmed.size());
        assertTrue(confirmed.get(0));
        assertTrue(IPLLib.isOrganicUser());
    }

    @Test
    public void notOrganicWithADeepLink() throws Exception {
        Bundle applink = new Bundle();
        applink.putString("target_url", "myapp://promo/1");
        IPLLib.init(app, param(AppLinkData.createFromAlApplinkData(new Intent().putExtra("al_applink_data", applink))));
        assertEquals("myapp://promo/1", storage.getDeeplinkContent());
        assertTrue(IPLLib.isOrganicUser()); // organic until known

        sendReferrer(ORGANIC);
        assertFalse(IPLLib.isOrganicUser());
        assertEquals(Collections.singletonList("notorg"), sent("ipl_org"));
    }

    @Test
    public void notOrganicWithACampaign() throws Exception {
        start();
        sendReferrer("utm_source=network&utm_medium=cpi&utm_campaign=summer");
        assertFalse(IPLLib.isOrganicUser());
    }

    @Test
    public void periodStatusReportsAliveAndInstallInfoOnceADay() throws Exception {
        storage.setInstallReferrer(storage.generateInstallReferrer(ORGANIC));
        storage.setDeeplinkContent("");
        IPLLib.InitParameter param = param(null);
        param.signature = "sig";
        IPLLib.init(app, param);
        joinInstallInfoReport();
        JSONObject installInfo = new JSONObject(sent("ipl_install_info").get(0));
        assertEquals(ORGANIC, installInfo.getString("referrer"));
        assertEquals("lc-1", installInfo.getString("lc"));
        assertEquals("sig", installInfo.getString("sign"));
        assertEquals("", installInfo.getString("gaid"));

        IPLLib.tryReportPeriodStatus();
        new DefaultSender(app, param).reportActive(ISender.ActiveLevel.LEVEL_1);
        assertEquals(Arrays.asList("start", "start"), sent("ipl_start")); // at init and with active
        assertEquals(Collections.singletonList("alive"), sent("ipl_alive"));
    }

    @Test
    public void installInfoIsNullUntilReferrerAndDeepLinkAreKnown() {
        IPLLib.InitParameter param = param(null);
        assertNull(storage.getInstallInfo(param));
        storage.setInstallReferrer(storage.generateInstallReferrer(ORGANIC));
        assertNull(storage.getInstallInfo(param));
        storage.setDeeplinkContent("");
        assertNotNull(storage.getInstallInfo(param));
    }

    @Test
    public void deviceInfoReturnsRealValues() {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 60)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        assertEquals(50, DeviceInfoHelper.getBatteryLevel(app));
        assertEquals(DeviceInfoHelper.PlugState.USB, DeviceInfoHelper.getPlugState(app));
        assertTrue(DeviceInfoHelper.getMemorySpace(app) > 0);
        assertTrue(DeviceInfoHelper.getUpTime(app) >= 0);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals(DeviceInfoHelper.NetType._4G, DeviceInfoHelper.getNetType(app));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(DeviceInfoHelper.NetType.NONE, DeviceInfoHelper.getNetType(app));
    }

    @After
    public void joinInstallInfoReport() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("IPLLib".equals(thread.getName())) {
                thread.join(10000);
            }
        }
    }

    /** IPLLib's organic callbacks outlive a test in this JVM: let them run now, not in the next test. */
    @After
    public void makeOrganicStatusKnown() {
        if (!storage.isInstallReferrerExists()) {
            storage.setDeeplinkContent(""); // kept when confirmed
            sendReferrer(ORGANIC);
        }
    }
}
