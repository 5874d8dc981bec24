package com.duapps.ad.base;

import static com.duapps.ad.LooperWait.waitFor;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.View;

import com.baidu.mobula.reportsdk.MobulaCore;
import com.duapps.ad.entity.AdData;
import com.duapps.ad.entity.NativeAdDLWrapper;
import com.duapps.ad.stats.ToolboxCacheManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PreParseTest {

    private static final String PLAY_LINK = "https://play.google.com/store/apps/details?id=com.example.play";
    private static final String MARKET_LINK = "market://details?id=com.example.cached";

    private final Context context = RuntimeEnvironment.getApplication();
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private String base;

    @Before
    public void startServerAndForgetTheLastTestsSingletons() throws Exception {
        // the singletons keep the application (and its database) of the test that made them
        for (Class<?> type : Arrays.asList(PreClickParser.class, PreParseCacheParser.class,
                ParseExecutor.class, ToolboxCacheManager.class)) {
            Field instance = type.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/play", exchange -> redirect(exchange, "/hop"));
        server.createContext("/hop", exchange -> redirect(exchange, PLAY_LINK));
        server.createContext("/web", exchange -> redirect(exchange, base + "/page"));
        server.createContext("/page", exchange -> {
            byte[] page = "<html><body>offer</body></html>".getBytes(UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.createContext("/slow", exchange -> {
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            redirect(exchange, MARKET_LINK);
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        release.countDown();
        server.stop(0);
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().add("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private static AdData ad(long id, String pkg, String playUrl) {
        AdData ad = new AdData();
        ad.id = id;
        ad.pkgName = pkg;
        ad.playUrl = playUrl;
        ad.preClick = 1;
        return ad;
    }

    private static ParseResult cached(String url, String pkg, long timestamp) {
        ParseResult result = new ParseResult();
        result.url = url;
        result.pkg = pkg;
        result.type = ParseResult.TYPE_TCTP;
        result.timestamp = timestamp;
        return result;
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(context.getPackageManager()).installPackage(info);
    }


    private static List<JSONObject> reports() throws Exception {
        List<JSONObject> reports = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MobulaCore.TAG)) {
            reports.add(new JSONObject(item.msg.substring(item.msg.indexOf("content=") + "content=".length())));
        }
        return reports;
    }

    @Test
    public void preClickFollowsEachPlayUrlToItsEndSavesAndReportsItAndSortsTheList() throws Exception {
        AdData play = ad(1, "com.example.play", base + "/play");
        AdData web = ad(2, "com.example.web", base + "/web");
        AdData broken = ad(3, "com.example.broken", base + "/missing");
        PreClickParser parser = PreClickParser.getInstance(context);
        assertTrue(parser.pushPreclickList(Arrays.asList(play, web, broken)));
        waitFor(() -> ShadowLog.getLogsForTag(MobulaCore.TAG).size() == 3);

        ParseResult result = parser.getResult(play.playUrl);
        assertEquals(ParseResult.TYPE_TCTP, result.type);
        assertEquals(PLAY_LINK, result.parseUrl);
        assertEquals("com.example.play", result.pkg);
        assertEquals(1, result.id);
        assertEquals(ParseResult.TYPE_TCTB, parser.getResult(web.playUrl).type);
        assertEquals(base + "/page", parser.getResult(web.playUrl).parseUrl);
        assertEquals(ParseResult.TYPE_ERR, parser.getResult(broken.playUrl).type);

        Map<Long, Integer> typeById = new HashMap<>();
        for (JSONObject envelope : reports()) {
            JSONObject end = new JSONObject(
                    new String(Base64.decode(envelope.getString("end"), Base64.DEFAULT), UTF_8));
            assertEquals("pclick", end.getString("key"));
            typeById.put(end.getLong("id"), end.getInt("loop"));
        }
        Map<Long, Integer> expected = new HashMap<>();
        expected.put(1L, ParseResult.TYPE_TCTP);
        expected.put(2L, ParseResult.TYPE_TCTB);
        expected.put(3L, ParseResult.TYPE_ERR);
        assertEquals(expected, typeById);

        // only pre-clicked ads that end at a web page are dropped
        AdData webWithoutPreClick = ad(4, "com.example.web", web.playUrl);
        webWithoutPreClick.preClick = 0;
        List<AdData> list = new ArrayList<>(Arrays.asList(play, web, broken, webWithoutPreClick));
        assertEquals(Arrays.asList(play, broken, webWithoutPreClick), PreClickParser.sortListByResult(context, list));
    }

    private List<JSONObject> click(AdData ad) throws Exception {
        View view = new View(context);
        new NativeAdDLWrapper(context, ad).registerViewForInteraction(view);
        ShadowLog.clear();
        view.performClick();
        return reports();
    }

    @Test
    public void aClickOfAPreClickedAdReportsItsResultAndOpensTheGooglePlayAddressItFound() throws Exception {
        AdData play = ad(1, "com.example.play", base + "/play");
        PreClickParser.getInstance(context).pushPreclickList(Arrays.asList(play));
        waitFor(() -> ShadowLog.getLogsForTag(MobulaCore.TAG).size() == 1);

        List<JSONObject> clicks = click(play);
        assertEquals("tctc", clicks.get(0).getString("key"));
        assertEquals("tctp", clicks.get(0).getString("preclick"));
        assertEquals("tctp", clicks.get(1).getString("key"));
        assertTrue(clicks.get(1).getBoolean("directgp"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PLAY_LINK, intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());

        // with pre-click off the same play url opens in the browser, and the click carries no result
        play.preClick = 0;
        clicks = click(play);
        assertFalse(clicks.get(0).has("preclick"));
        assertEquals("tctb", clicks.get(1).getString("key"));
        intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(play.playUrl, intent.getDataString());
        assertNull(intent.getPackage());
    }

    @Test
    public void preParseCacheSavesTheResultAndBroadcastsIt() throws Exception {
        AdData ad = ad(5, "com.example.cached", base + "/slow");
        ad.preParseCacheType = 1;
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(PreParseCacheParser.ACTION_NOTIFY_PREPARSE_CACHE_RESULT));
        PreParseCacheParser parser = PreParseCacheParser.getInstance(context);
        parser.pushPreParseList(Arrays.asList(ad));
        // pushed by its play url, found by its package name
        assertTrue(parser.isAdDataParseRunning(ad));
        release.countDown();
        waitFor(() -> received.size() == 1 && ShadowLog.getLogsForTag(MobulaCore.TAG).size() == 1);

        Intent intent = received.get(0);
        assertEquals(5L, intent.getLongExtra(PreParseCacheParser.EXTRA_LONG_AD_ID, 0));
        assertEquals("com.example.cached", intent.getStringExtra(PreParseCacheParser.EXTRA_STRING_AD_PKGNAME));
        assertEquals(ParseResult.TYPE_TCTP, intent.getIntExtra(PreParseCacheParser.EXTRA_INT_PARSE_RESULT_TYPE, -1));
        assertFalse(parser.isAdDataParseRunning(ad));
        assertEquals(MARKET_LINK, parser.getResult(ad.playUrl).parseUrl);
        JSONObject report = reports().get(0);
        assertEquals("tts", report.getString("key"));
        assertEquals(5L, report.getLong("id"));

        // a package already known to lead to Google Play is not parsed again
        parser.pushPreParse(ad);
        assertFalse(parser.isAdDataParseRunning(ad));
    }

    @Test
    public void neitherParserTakesAnInstalledAppAndPreClickNeedsItsSwitch() {
        install("com.example.installed");
        AdData installed = ad(6, "com.example.installed", base + "/slow");
        installed.preParseCacheType = 1;
        AdData switchedOff = ad(7, "com.example.off", base + "/slow");
        switchedOff.preClick = 0;

        assertFalse(PreClickParser.getInstance(context).pushPreclick(installed));
        assertFalse(PreClickParser.getInstance(context).pushPreclick(switchedOff));
        PreParseCacheParser.getInstance(context).pushPreParse(installed);
        assertFalse(ParseExecutor.getInstance(context).isAdDataParseRunning(installed, installed.playUrl));
        assertFalse(ParseExecutor.getInstance(context).isAdDataParseRunning(switchedOff, switchedOff.playUrl));
    }

    @Test
    public void cleanDBCacheDropsTimedOutAndInstalledResultsAtMostOnceInFourHours() {
        install("com.example.installed");
        long timedOut = System.currentTimeMillis() - SharedPrefsUtils.PREPARSE_CACHE_TIMEOUT_DEFAULT_MS - 60000;
        ToolboxCacheManager cache = ToolboxCacheManager.getInstance(context);
        cache.savePreparseCacheResult(cached("u1", "com.example.old", timedOut));
        cache.savePreparseCacheResult(cached("u2", "com.example.installed", System.currentTimeMillis()));
        cache.savePreparseCacheResult(cached("u3", "com.example.fresh", System.currentTimeMillis()));
        PreParseCacheParser parser = PreParseCacheParser.getInstance(context);

        parser.cleanDBCache();
        assertNull(parser.getResult("u1"));
        assertNull(parser.getResult("u2"));
        assertNotNull(parser.getResult("u3"));

        cache.savePreparseCacheResult(cached("u4", "com.example.old", timedOut));
        parser.cleanDBCache();
        assertNotNull(parser.getResult("u4"));
    }
}
