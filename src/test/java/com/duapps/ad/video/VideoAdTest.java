package com.duapps.ad.video;

import static com.duapps.ad.LooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcel;
import android.util.SparseArray;
import android.view.View;

import com.duapps.ad.AdError;
import com.duapps.ad.R;
import com.duapps.ad.adserver.StandInAdServer;
import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.entity.AdData;
import com.duapps.ad.entity.NativeAdDLWrapper;
import com.duapps.ad.list.AdListArrivalListener;
import com.duapps.ad.list.DuNativeAdsManager;
import com.duapps.ad.video.channel.VideoChannelManager;
import com.duapps.ad.video.channel.VideoConfig;
import com.duapps.ad.video.config.DefaultConfigSource;
import com.duapps.ad.video.config.VideoAdManager;
import com.duapps.ad.video.entity.VideoAdEntity;
import com.duapps.ad.video.preload.DownloadedVideoAd;
import com.duapps.ad.video.util.EventCenter;
import com.duapps.ad.video.util.VideoCache;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {
    private static final int PID = 102;
    private final Application context = RuntimeEnvironment.getApplication();
    private final List<String> callbacks = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    private List<String> priorities = Collections.singletonList("download");
    private StandInAdServer server;
    private AdResult result;
    private AdError error;

    /** The app's config source: its ads come from the native-ad loader. */
    private final DefaultConfigSource configSource = new DefaultConfigSource() {
        public void recordEvent(Context c, String eventKey) {
            reports.add(eventKey);
        }

        public void recordEventData(Context c, String eventId, String eventData) {
            reports.add(eventId + " " + eventData);
        }

        public List<NameValuePair> getNameValuePairs(Context c) {
            return new ArrayList<NameValuePair>();
        }

        public void loadAds(Context c, int pid, int num, AdListArrivalListener listener, int type) {
            DuNativeAdsManager manager = new DuNativeAdsManager(c, pid, num);
            manager.setListener(listener);
            manager.load();
        }

        public List<String> getPriorityList(Context c, int sid, String defaultValue) {
            return priorities;
        }
    };

    private final DuVideoAdListener listener = new DuVideoAdListener() {
        public void onAdStart() {
            callbacks.add("start");
        }

        public void onAdEnd(AdResult r) {
            callbacks.add("end");
            result = r;
        }

        public void onAdError(AdError e) {
            error = e;
        }

        public void onAdPlayable() {
            callbacks.add("playable");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new StandInAdServer(0, StandInAdServer.defaultDataDir());
        System.setProperty(DuAdNetwork.SERVER_PROPERTY, server.getUrl());
        // the SDK's singletons outlive a test in Robolectric's class loader: each test starts afresh
        Field manager = VideoChannelManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        Field ads = DuVideoAdsManager.class.getDeclaredField("videoAds");
        ads.setAccessible(true);
        ((SparseArray<?>) ads.get(null)).clear();
        EventCenter.instance = new EventCenter();

        VideoAdManager.setEnvironment("test");
        VideoAdManager.init(context, "{\"video\":[{\"pid\":" + PID + "}]}", configSource);
        waitFor(() -> !VideoAdManager.getVideoConfig(context, PID).isEmpty());
    }

    @After
    public void tearDown() {
        System.clearProperty(DuAdNetwork.SERVER_PROPERTY);
        server.stop();
    }


    private void network(int type) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    private int requests(String part) {
        int n = 0;
        for (String request : server.getRequests()) {
            n += request.contains(part) ? 1 : 0;
        }
        return n;
    }

    private DuVideoAd load(int pid) {
        DuVideoAd ad = DuVideoAdsManager.getVideoAd(context, pid);
        ad.setListener(listener);
        ad.load();
        return ad;
    }

    private DuVideoAd loadPlayableAd() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        DuVideoAd ad = load(PID);
        waitFor(() -> callbacks.contains("playable"));
        return ad;
    }

    @Test
    public void configIsFetchedStoredAndReadBack() throws Exception {
        assertEquals(1, requests(StandInAdServer.CONFIG_PATH + "?sid=" + PID));
        VideoConfig config = VideoConfig.load(context, PID);
        assertTrue(config.isForced("download"));
        assertTrue(config.hasConnectRestriction("download"));
        // the fetch's stats report reaches the app's config source
        waitFor(() -> reports.toString().contains("\"key\":\"vce\",\"co\":200"));
    }

    @Test
    public void loadDownloadsTheVideoThenTellsItIsPlayable() throws Exception {
        DuVideoAd ad = loadPlayableAd();
        assertTrue(ad.isAdPlayable());
        String path = VideoCache.getInstance().getCachedPath(server.getUrl() + "/files/video1.mp4");
        assertEquals(60000, new File(path).length());
    }

    @Test
    public void playAdShowsTheVideoToItsEndThenReportsTheResult() throws Exception {
        DuVideoAd ad = loadPlayableAd();
        String path = VideoCache.getInstance().getCachedPath(server.getUrl() + "/files/video1.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(4000, 0));
        Activity host = Robolectric.setupActivity(Activity.class);
        ad.playAd(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoFullScreenActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<VideoFullScreenActivity> controller =
                Robolectric.buildActivity(VideoFullScreenActivity.class, intent).setup();
        VideoFullScreenActivity activity = controller.get();
        View close = activity.findViewById(R.id.video_close);
        assertEquals(View.GONE, close.getVisibility()); // the slot's config forces watching
        activity.findViewById(R.id.video_cta).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        controller.pause().stop().destroy();

        waitFor(() -> result != null);
        assertTrue(callbacks.toString().startsWith("[playable, start, end"));
        assertTrue(result.shown);
        assertTrue(result.clicked);
        // the end of the video is reported through the app's config source
        assertTrue(reports.toString().contains("download {\"key\":\"show\",\"sid\":" + PID + ",\"vs\":2"));
    }

    @Test
    public void aChannelListRebuiltAtLoadCallsTheListenerOnce() throws Exception {
        priorities = Collections.singletonList("none"); // no known channel: "download", rebuilt at each load
        loadPlayableAd();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[playable]", callbacks.toString());
    }

    @Test
    public void notModifiedKeepsTheStoredConfig() throws Exception {
        String stored = VideoAdManager.getVideoConfig(context, PID);
        long serverTime = VideoAdManager.getServerSyncTime(context);
        // the handler fetches again every six hours
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(6));
        waitFor(() -> ShadowLog.getLogsForTag("ConfigFetchHandler").toString().contains("getVC code :304"));
        assertEquals(stored, VideoAdManager.getVideoConfig(context, PID));
        assertEquals(serverTime, VideoAdManager.getServerSyncTime(context));
    }

    @Test
    public void withoutWifiTheVideoWaitsForWifi() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        load(PID);
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        waitFor(() -> shadowOf(context).hasReceiverForIntent(connectivity));
        assertEquals(0, requests("/files/video1.mp4"));
        assertFalse(callbacks.contains("playable"));

        network(ConnectivityManager.TYPE_WIFI);
        context.sendBroadcast(connectivity);
        waitFor(() -> callbacks.contains("playable"));
    }

    @Test
    public void aVideoFileUnder50000BytesIsNotPlayable() throws Exception {
        AdData data = new AdData();
        data.logId = "log";
        data.videoUrl = server.getUrl() + "/files/video1.mp4";
        VideoAdEntity entity = new VideoAdEntity(new NativeAdDLWrapper(context, data));
        File file = new File(context.getCacheDir(), "short.mp4");
        Files.write(file.toPath(), new byte[50000]);
        entity.setVideoPath(file.getPath());
        entity.setState(VideoAdEntity.AdState.READY);
        assertFalse(new DownloadedVideoAd(entity, VideoConfig.createDefault()).isValid());
    }

    @Test
    public void anEntityPassedInAParcelKeepsItsTitleAndCanBeDestroyed() {
        AdData data = new AdData();
        data.logId = "log";
        data.title = "A title";
        data.videoUrl = server.getUrl() + "/files/video1.mp4";
        Parcel parcel = Parcel.obtain();
        new VideoAdEntity(new NativeAdDLWrapper(context, data)).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        VideoAdEntity restored = VideoAdEntity.CREATOR.createFromParcel(parcel);
        assertEquals("A title", restored.adTitle);
        restored.destroy();
    }

    @Test
    public void failedLoadsAreRetriedThenEndInNoFill() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        load(999);
        for (int i = 1; i <= 7; i++) {
            final int n = i;
            // each retry waits 20 s
            waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return requests("pid=999") >= n;
            });
        }
        waitFor(() -> error != null);
        assertEquals(1001, error.getErrorCode());
        assertEquals(7, requests("pid=999"));
    }
}
