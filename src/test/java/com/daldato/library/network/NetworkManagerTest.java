package com.daldato.library.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

    private HttpServer server;
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    private NetworkManager manager;
    private ConnectivityManager connectivity;
    private NetworkInfo defaultNetwork;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
                int hit = hits.get(path).get();
                if (path.equals("/r1")) {
                    redirect(exchange, "/r2");
                } else if (path.equals("/r2")) {
                    redirect(exchange, url("/ok"));
                } else if (path.equals("/loop")) {
                    redirect(exchange, "/loop");
                } else if (path.equals("/fail") || (path.equals("/flaky") && hit == 1)) {
                    respond(exchange, 500, "down");
                } else if (path.equals("/echo")) {
                    respond(exchange, 200, exchange.getRequestMethod() + " " + read(exchange.getRequestBody()));
                } else if (path.equals("/gzip")) {
                    String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
                    if (accept == null || !accept.contains("gzip")) {
                        respond(exchange, 200, "not zipped");
                        return;
                    }
                    ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                    try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                        out.write("unzipped".getBytes("UTF-8"));
                    }
                    exchange.getResponseHeaders().set("Content-Encoding", "gzip");
                    respond(exchange, 200, zipped.toByteArray());
                } else if (path.equals("/big")) {
                    respond(exchange, 200, "a body over the mobile limit");
                } else if (path.equals("/range")) {
                    respond(exchange, 206, exchange.getRequestHeaders().getFirst("Range"));
                } else {
                    exchange.getResponseHeaders().set("Content-Type", "text/plain");
                    exchange.getResponseHeaders().set("Last-Modified", "Tue, 15 May 2018 10:00:00 GMT");
                    respond(exchange, 200, "hello");
                }
            }
        });
        server.start();
        manager = NetworkManager.getNetworkManager(RuntimeEnvironment.getApplication());
        connectivity = (ConnectivityManager) ((NetworkManagerImpl) manager).mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        defaultNetwork = connectivity.getActiveNetworkInfo();
    }

    @After
    public void tearDown() {
        server.stop(0);
        shadowOf(connectivity).setActiveNetworkInfo(defaultNetwork);
        manager.setPolicy(new DefaultNotifyNetworkPolicy());
    }

    @Test
    public void getDeliversBodyAndResponseFields() throws Exception {
        Recorder rec = new Recorder();
        manager.performGet(url("/ok"), rec);
        rec.await();
        assertEquals(Arrays.asList("submit", "preConnect", "connected", "success 0"), rec.events);
        assertEquals("hello", rec.body);
        assertEquals(200, rec.request.responseCode);
        assertEquals(5, rec.request.contentLength);
        assertEquals("text/plain", rec.request.contentType);
        assertEquals(1526378400000L, rec.request.lastModified);
    }

    @Test
    public void redirectChainIsFollowed() throws Exception {
        Recorder rec = new Recorder();
        manager.performGet(url("/r1"), rec);
        rec.await();
        assertEquals(Arrays.asList("submit", "preConnect", "redirect 1", "preConnect", "redirect 2", "preConnect",
                "connected", "success 0"), rec.events);
        assertEquals("hello", rec.body);
    }

    @Test
    public void serverErrorIsRetried() throws Exception {
        Recorder rec = new Recorder();
        manager.performGet(url("/flaky"), rec);
        rec.await();
        assertTrue(rec.events.contains("retry 1"));
        assertEquals("success 0", rec.last());
        assertEquals(2, hits.get("/flaky").get());
    }

    @Test
    public void postSendsFormBody() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("a", "1");
        params.put("b", "two");
        Recorder rec = new Recorder();
        manager.performPost(url("/echo"), params, rec);
        rec.await();
        assertEquals("POST a=1&b=two", rec.body);
        assertEquals("POST", rec.request.requestMethod);
    }

    @Test
    public void rangeRequestAsksForTheBytes() throws Exception {
        Recorder rec = new Recorder();
        manager.performGet(url("/range"), rec, 2, 3);
        rec.await();
        assertEquals(206, rec.request.responseCode);
        assertEquals("bytes=2-4", rec.body);
    }

    @Test
    public void secondGetIsAnsweredFromTheCache() throws Exception {
        String url = url("/ok");
        Recorder first = new Recorder();
        manager.performGet(url, first);
        first.await();
        Recorder second = new Recorder();
        manager.performGet(url, second);
        second.await();
        assertEquals(Arrays.asList("submit", "success 1"), second.events);
        assertEquals("hello", second.body);
        assertEquals("text/plain", second.request.contentType);
        assertTrue(second.request.cacheFile.isFile());
        assertEquals(1, hits.get("/ok").get());

        Recorder uncached = new Recorder();
        manager.performGet(url, uncached, 0, -1, NetworkManager.FLAG_NO_CACHE);
        uncached.await();
        assertEquals("success 0", uncached.last());
        assertEquals(2, hits.get("/ok").get());
    }

    @Test
    public void tooManyRedirectsFail() throws Exception {
        Recorder rec = new Recorder();
        manager.performGet(url("/loop"), rec, 0, -1, NetworkManager.FLAG_NORMAL, 2, 3);
        rec.await();
        assertEquals("fail " + NetworkManager.REASON_TOO_MANY_REDIRECT, rec.last());
        assertEquals(3, hits.get("/loop").get());
    }

    @Test
    public void tooManyRetriesFail() throws Exception {
        Recorder rec = new Recorder();
        manager.performGet(url("/fail"), rec, 0, -1, NetworkManager.FLAG_NORMAL, 5, 1);
        rec.await();
        assertEquals(Arrays.asList("submit", "preConnect", "retry 1", "preConnect",
                "fail " + NetworkManager.REASON_TOO_MANY_RETRY), rec.events);
        assertEquals(2, hits.get("/fail").get());
    }

    @Test
    public void preConnectReturningFalseCancels() throws Exception {
        Recorder rec = new Recorder();
        rec.connect = false;
        manager.performGet(url("/ok"), rec);
        rec.await();
        assertEquals(Arrays.asList("submit", "preConnect"), rec.events);
        assertTrue(rec.request.isCancelled());
        assertEquals(null, hits.get("/ok"));
    }

    @Test
    public void expiredCacheEntryIsFetchedAgainAndServedOnlyWhenOffline() throws Exception {
        manager.setPolicy(new DefaultNotifyNetworkPolicy() {
            @Override
            public synchronized boolean isExpired(String url, long timestamp) {
                return true;
            }
        });
        String url = url("/ok");
        for (int i = 0; i < 2; i++) {
            Recorder rec = new Recorder();
            manager.performGet(url, rec);
            rec.await();
            assertEquals("success 0", rec.last());
        }
        assertEquals(2, hits.get("/ok").get());

        Context context = ((NetworkManagerImpl) manager).mContext;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            Recorder stale = new Recorder();
            manager.performGet(url, stale);
            stale.await();
            assertEquals(Arrays.asList("submit", "success 2"), stale.events);
            assertEquals("hello", stale.body);

            Recorder offline = new Recorder();
            manager.performGet(url("/other"), offline);
            offline.await();
            assertEquals("fail " + NetworkManager.REASON_WITHOUT_ACTIVE_NETWORK, offline.last());
        } finally {
            shadowOf(cm).setActiveNetworkInfo(active);
        }
    }

    @Test
    public void progressIsReportedOnlyWithItsFlag() throws Exception {
        Recorder rec = get(url("/ok"), NetworkManager.FLAG_SHOW_PROGRESS);
        assertEquals(Arrays.asList("submit", "preConnect", "connected", "progress", "success 0"), rec.events);
    }

    @Test
    public void mobileNetworkLimitsTheTransfer() throws Exception {
        TestPolicy policy = new TestPolicy();
        policy.maxMobile = 5;
        manager.setPolicy(policy);
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        assertEquals("hello", get(url("/ok"), NetworkManager.FLAG_NORMAL).body);
        Recorder big = get(url("/big"), NetworkManager.FLAG_NORMAL);
        assertEquals("fail " + NetworkManager.REASON_NETWORK_PROBLEM, big.last());
        assertEquals(null, big.body);
        policy.allowMobile = false;
        assertEquals(Arrays.asList("submit", "fail " + NetworkManager.REASON_NETWORK_PROBLEM),
                get(url("/ok"), NetworkManager.FLAG_NORMAL).events);

        setNetwork(ConnectivityManager.TYPE_WIFI);
        assertEquals("a body over the mobile limit", get(url("/big"), NetworkManager.FLAG_NORMAL).body);
    }

    @Test
    public void gzipBodyIsReadUnzipped() throws Exception {
        String url = url("/gzip");
        Recorder network = get(url, NetworkManager.FLAG_NORMAL);
        assertEquals("unzipped", network.body);
        assertEquals("gzip", network.request.contentEncoding);
        Recorder cached = get(url, NetworkManager.FLAG_NORMAL);
        assertEquals(Arrays.asList("submit", "success 1"), cached.events);
        assertEquals("unzipped", cached.body);

        TestPolicy policy = new TestPolicy();
        policy.compression = false;
        manager.setPolicy(policy);
        assertEquals("not zipped", get(url("/gzip"), NetworkManager.FLAG_NORMAL).body);
        assertEquals("unzipped", get(url("/gzip"), NetworkManager.FLAG_FORCE_COMPRESS).body);
    }

    @Test
    public void lowBatteryOrFullDiskRefusesTheTransfer() throws Exception {
        Context context = ((NetworkManagerImpl) manager).mContext;
        context.sendStickyBroadcast(battery(10));
        try {
            assertEquals(Arrays.asList("submit", "fail " + NetworkManager.REASON_GENERIC),
                    get(url("/ok"), NetworkManager.FLAG_NORMAL).events);
        } finally {
            context.sendStickyBroadcast(battery(100));
        }
        assertEquals(null, hits.get("/ok"));

        TestPolicy policy = new TestPolicy();
        policy.preserve = Long.MAX_VALUE;
        manager.setPolicy(policy);
        assertEquals("fail " + NetworkManager.REASON_INSUFFICIENT_STORAGE,
                get(url("/ok"), NetworkManager.FLAG_NORMAL).last());
        assertEquals("hello", get(url("/ok"), NetworkManager.FLAG_NO_CACHE).body);
    }

    private static Intent battery(int percent) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, percent)
                .putExtra(BatteryManager.EXTRA_SCALE, 100);
    }

    private void setNetwork(int type) {
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private Recorder get(String url, int flags) throws Exception {
        Recorder rec = new Recorder();
        manager.performGet(url, rec, 0, -1, flags);
        rec.await();
        return rec;
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path + "?t=" + System.nanoTime();
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        respond(exchange, 302, "");
    }

    private static void respond(HttpExchange exchange, int code, String body) throws IOException {
        respond(exchange, code, body.getBytes("UTF-8"));
    }

    private static void respond(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /** The default policy with the limits that a test sets. */
    static class TestPolicy extends DefaultNotifyNetworkPolicy {
        boolean allowMobile = true;
        int maxMobile = MAX_CONTENT_LENGTH_FOR_MOBILE;
        boolean compression = true;
        long preserve = -1;

        @Override
        public boolean allowPriorityTransfer() {
            return allowMobile;
        }

        @Override
        public int getMaxContentLengthForMobileNetwork() {
            return maxMobile;
        }

        @Override
        public boolean enableCompression() {
            return compression;
        }

        @Override
        public long getMinimalFreeSpaceToPreserve() {
            return preserve;
        }
    }

    /** Records the callbacks in order; the body is read in onSuccess, as a caller does. */
    static class Recorder implements INetworkCallback {
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        boolean connect = true;
        volatile Future<?> task;
        volatile NetworkRequest request;
        volatile String body;

        void await() throws Exception {
            task.get(20, TimeUnit.SECONDS);
        }

        String last() {
            return events.get(events.size() - 1);
        }

        @Override
        public boolean onPreConnect(NetworkRequest request) {
            this.request = request;
            events.add("preConnect");
            return connect;
        }

        @Override
        public boolean onConnected(NetworkRequest request) {
            events.add("connected");
            return true;
        }

        @Override
        public void onSuccess(int from, NetworkRequest request) {
            this.request = request;
            try {
                body = read(request.dataStream);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            events.add("success " + from);
        }

        @Override
        public void onProgress(String url, long transferBytes, long totalBytes) {
            if (!events.contains("progress")) {
                events.add("progress");
            }
        }

        @Override
        public void onFail(int errorCode, NetworkRequest request) {
            events.add("fail " + errorCode);
        }

        @Override
        public boolean onRetry(int retryTimes) {
            events.add("retry " + retryTimes);
            return true;
        }

        @Override
        public boolean onRedirect(String oldUrl, String newUrl, int redirectTimes) {
            events.add("redirect " + redirectTimes);
            return true;
        }

        @Override
        public void onSubmit(Future<?> task) {
            this.task = task;
            events.add("submit");
        }
    }
}
