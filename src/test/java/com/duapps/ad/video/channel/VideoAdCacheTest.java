package com.duapps.ad.video.channel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoAdCacheTest {

    @Test
    public void adsAddedFromSeveralLoaderThreadsAreAllKept() throws Exception {
        final VideoAdCache cache = new VideoAdCache(new Handler(Looper.getMainLooper()));
        final VideoAd ad = new VideoAd() {
            public String getChannel() {
                return "download";
            }

            public void show(Activity activity, int type) {
            }

            public boolean isValid() {
                return true;
            }
        };
        List<Thread> loaders = new ArrayList<Thread>();
        for (int i = 0; i < 4; i++) {
            loaders.add(new Thread(() -> {
                for (int n = 0; n < 20000; n++) {
                    cache.add(ad);
                }
            }));
        }
        for (Thread loader : loaders) {
            loader.start();
        }
        for (Thread loader : loaders) {
            loader.join();
        }
        int polled = 0;
        while (cache.poll(Collections.singletonList("download")) != null) {
            polled++;
        }
        assertEquals(80000, polled);
        assertEquals(" ,totalCount: 0 ]", cache.toString().replaceAll(".*\t", ""));
    }
}
