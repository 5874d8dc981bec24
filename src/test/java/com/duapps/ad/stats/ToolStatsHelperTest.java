package com.duapps.ad.stats;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.alvarex.iplclient.model.IPLPrefStorage;
import com.baidu.mobula.reportsdk.MobulaCore;
import com.duapps.ad.base.SharedPrefsUtils;
import com.duapps.ad.base.ToolboxLicenseManager;
import com.duapps.ad.entity.AdData;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ToolStatsHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static ToolDataWrapper tool() {
        AdData ad = new AdData();
        ad.id = 42;
        ad.sid = 7;
        ad.logId = "log-1";
        ad.pkgName = "com.example.game";
        return new ToolDataWrapper(ad);
    }

    /** The content of the index-th event that the reporting stand-in logged, checking its stype and flag. */
    private static JSONObject reported(int index, String stype, int flag) throws Exception {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(MobulaCore.TAG);
        String msg = logs.get(index).msg;
        assertTrue(msg, msg.startsWith("stype=" + stype + " "));
        assertTrue(msg, msg.contains(" flag=" + flag + " "));
        return new JSONObject(msg.substring(msg.indexOf("content=") + "content=".length()));
    }

    @Test
    public void clickAndEncodedInstallReportsReachTheReportingSdk() throws Exception {
        ToolDataWrapper tool = tool();
        tool.setDirectGP(true);
        ToolStatsHelper.reportClick2Play(context, tool);
        ToolStatsHelper.reportInstallStatistics(context, tool, 2, 5, "timeout");

        assertEquals(2, ShadowLog.getLogsForTag(MobulaCore.TAG).size());
        JSONObject click = reported(0, "native", 0);
        assertEquals("tctp", click.getString("key"));
        assertEquals(42, click.getLong("id"));
        assertEquals("log-1", click.getString("logid"));
        assertEquals(7, click.getInt("sid"));
        assertTrue(click.getBoolean("directgp"));

        JSONObject envelope = reported(1, "native", 0);
        assertEquals("jm", envelope.getString("key"));
        JSONObject install = new JSONObject(
                new String(Base64.decode(envelope.getString("end"), Base64.DEFAULT), UTF_8));
        assertEquals("thist", install.getString("key"));
        assertEquals("com.example.game", install.getString("adpkg"));
        assertEquals(5, install.getInt("sc"));
        assertEquals("timeout", install.getString("st"));
    }

    @Test
    public void installReportCarriesTheInstallReferrerThatTheAttributionClientStored() throws Exception {
        IPLPrefStorage storage = IPLPrefStorage.getInstance(context);
        storage.clearAll();
        ToolboxLicenseManager.getInstance(context);
        ToolStatsHelper.reportInstall(context, tool());
        assertFalse(reported(0, "native", 0).has("referrer"));

        storage.setInstallReferrer(storage.generateInstallReferrer("utm_source=ad"));
        ToolStatsHelper.reportInstall(context, tool());
        JSONObject install = reported(1, "native", 0);
        assertEquals("thi", install.getString("key"));
        assertEquals("utm_source=ad", install.getString("referrer"));
        storage.clearAll();
    }

    @Test
    public void logPriorityGatesEachEventByItsLevel() throws Exception {
        SharedPrefsUtils.setLogPriority(context, 1);
        ToolStatsHelper.reportClose(context, 7);
        StatsReportHelper.reportException("facebook", 500, context, 7, 30, "loadAd", "behavior", "trace");
        StatsReportHelper.reportStartOfferWall(context, 7);
        assertEquals(1, ShadowLog.getLogsForTag(MobulaCore.TAG).size());
        assertEquals("owshow", reported(0, "behavior", 0).getString("key"));

        SharedPrefsUtils.setLogPriority(context, 4);
        StatsReportHelper.reportException("facebook", 500, context, 7, 30, "loadAd", "behavior", "trace");
        JSONObject exception = reported(1, "behavior", 1);
        assertEquals("re", exception.getString("key"));
        assertEquals("loadAd", exception.getString("method"));
        assertEquals("facebook", exception.getString("channel"));

        SharedPrefsUtils.setLogPriority(context, 0);
        ToolStatsHelper.reportShow(context, tool(), "native");
        assertEquals(2, ShadowLog.getLogsForTag(MobulaCore.TAG).size());
    }

    @Test
    public void onlineClickSendsOneGetToEachClickUrl() throws Exception {
        final Set<String> paths = ConcurrentHashMap.newKeySet();
        final CountDownLatch requests = new CountDownLatch(2);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            requests.countDown();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            AdData ad = new AdData();
            ad.cUrls = new String[] {base + "/c1?x=1", base + "/c2"};
            ToolStatsHelper.reportOnlineClick(ad);
            assertTrue(requests.await(10, TimeUnit.SECONDS));
            assertEquals(new HashSet<>(Arrays.asList("GET /c1?x=1", "GET /c2")), paths);
        } finally {
            server.stop(0);
        }
    }
}
