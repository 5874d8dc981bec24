package com.duapps.ad.video.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.duapps.ad.list.AdListArrivalListener;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * config implementation for video sdk.
 * 
 * @see VideoAdManager#init(Context, String, ConfigSource)
 */
public interface ConfigSource {

    SharedPreferences getPreferences(Context context);
    
    List<NameValuePair> getNameValuePairs(Context context);

    void recordEvent(Context context, String eventKey);

    /**
     * Records an event along with custom event data.
     * 
     * @see VideoStatsReporter#reportShow
     */
    void recordEventData(Context context, String eventId, String eventData);


    /**
     * Request ads to video sdk.
     *
     * @see AdListArrivalListener
     */
    void loadAds(Context context, int pid, int num, AdListArrivalListener listener, int adRequestType);
    
    List<String> getPriorityList(Context context, int sid, String defaultValue);

}
