package com.duapps.ad.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.duapps.ad.AdError;
import com.duapps.ad.adserver.StandInAdServer;
import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.entity.NativeAdDLWrapper;
import com.duapps.ad.entity.strategy.NativeAd;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DuNativeAdsManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StandInAdServer server;
    private List<NativeAd> loaded;
    private AdError error;

    private final AdListArrivalListener listener = new AdListArrivalListener() {
        public void onAdLoaded(List<NativeAd> ads) {
            loaded = ads;
        }

        public void onAdError(AdError e) {
            error = e;
        }
    };

    @Before
    public void startServer() throws Exception {
        server = new StandInAdServer(0, StandInAdServer.defaultDataDir());
        System.setProperty(DuAdNetwork.SERVER_PROPERTY, server.getUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty(DuAdNetwork.SERVER_PROPERTY);
        server.stop();
    }

    private void load(DuNativeAdsManager manager) throws InterruptedException {
        loaded = null;
        error = null;
        manager.load();
        long deadline = System.currentTimeMillis() + 10000;
        while (loaded == null && error == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void loadGivesThePlacementsAdsAndKeepsThemForTheNextLoad() throws Exception {
        DuNativeAdsManager manager = new DuNativeAdsManager(context, 101, 2);
        manager.setListener(listener);
        load(manager);
        assertEquals(2, loaded.size());
        NativeAdDLWrapper first = (NativeAdDLWrapper) loaded.get(0);
        assertEquals("1001", first.getId());
        assertEquals("Quick Notes", first.getAdTitle());
        assertEquals(server.getUrl() + "/files/icon1.png", first.getAdIconUrl());
        assertEquals(101, first.getAdData().sid);
        assertEquals(server.getUrl() + "/click?id=1001", first.getAdData().cUrls[0]);

        NativeAd kept = loaded.get(1);
        load(manager);
        assertSame(kept, loaded.get(1));
        assertEquals(1, server.getRequests().size());

        manager.clearCache();
        load(manager);
        assertEquals(2, server.getRequests().size());
    }

    @Test
    public void noAdsNoNetworkAndServerErrorsEndInOnAdError() throws Exception {
        DuNativeAdsManager manager = new DuNativeAdsManager(context, 999, 5);
        manager.setListener(listener);
        load(manager);
        assertNull(loaded);
        assertEquals(AdError.NO_FILL.getErrorCode(), error.getErrorCode());

        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        System.setProperty(DuAdNetwork.SERVER_PROPERTY, "http://127.0.0.1:" + failing.getAddress().getPort());
        manager = new DuNativeAdsManager(context, 101, 5);
        manager.setListener(listener);
        load(manager);
        failing.stop(0);
        assertNull(loaded);
        assertEquals(2001, error.getErrorCode());

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        load(manager);
        assertEquals(1000, error.getErrorCode());
    }
}
