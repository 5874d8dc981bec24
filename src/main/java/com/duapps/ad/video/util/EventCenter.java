package com.duapps.ad.video.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.duapps.ad.video.config.VideoAdManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Events between the video player and the preloader: 65281 (obj the played VideoAdEntity),
 * 65283 (obj {@link EventData}, for reports) and 65288 ("CURRENT_WIFI_AVAILABLE" once Wi-Fi comes up).
 */
public class EventCenter {

    public static EventCenter instance = new EventCenter();

    private final Map<Integer, CopyOnWriteArrayList<Listener>> listeners = new ConcurrentHashMap<Integer, CopyOnWriteArrayList<Listener>>();
    private BroadcastReceiver wifiReceiver;

    public interface Listener {
        boolean onEvent(int event, String arg, Object obj);
    }

    public static class EventData {
        public Object adData;
        public boolean loadSucceed;
        public boolean playError;
        public float progress;
        public int position;
        public int duration;
    }

    public synchronized void register(int event, Listener listener) {
        CopyOnWriteArrayList<Listener> list = listeners.get(event);
        if (list == null) {
            list = new CopyOnWriteArrayList<Listener>();
            listeners.put(event, list);
        }
        list.addIfAbsent(listener);
        if (event == 65288 && wifiReceiver == null && VideoAdManager.appContext != null) {
            watchWifi(VideoAdManager.appContext.getApplicationContext());
        }
    }

    public void post(int event, String arg, Object obj) {
        List<Listener> list = listeners.get(event);
        if (list != null) {
            for (Listener listener : list) {
                listener.onEvent(event, arg, obj);
            }
        }
    }

    private void watchWifi(Context context) {
        wifiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                if (NetworkUtils.getConnectionType(ctx) == com.alvarex.iplclient.utils.NetworkUtils.NETWORK_TYPE_WIFI) {
                    post(65288, "CURRENT_WIFI_AVAILABLE", null);
                }
            }
        };
        context.registerReceiver(wifiReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
