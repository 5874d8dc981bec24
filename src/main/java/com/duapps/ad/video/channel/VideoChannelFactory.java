/*
 * Maps channel names to channel objects and filters configured lists down to known names. Only
 * download gets an instance, a VideoPreloader; any other name, including vungle and unity, is
 * logged and yields null.
 */
package com.duapps.ad.video.channel;

import android.content.Context;

import com.duapps.ad.video.config.VideoAdManager;
import com.duapps.ad.video.preload.VideoPreloader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoChannelFactory {
    public static final String[] SUPPORTED_CHANNELS = {"vungle", "unity", "download"};

    public static VideoChannel<VideoAd> create(String channel, Context context, long timeoutMs) {
        if ("download".equals(channel)) {
            return new VideoPreloader(context, timeoutMs);
        } else {
            VideoAdManager.log("VideoChannelFactory", "Unsupport error video channel:" + channel);
            return null;
        }


    }

    public static List<String> filterSupported(List<String> source, Context context, int priority) {
        // Keeps source order and duplicates and does not consult context or priority; for example,
        // [unity, x, download] gives [unity, download].
        List<String> result = new ArrayList<String>(SUPPORTED_CHANNELS.length);
        List<String> supportedChannels = Arrays.asList(SUPPORTED_CHANNELS);
        for (int i = 0; i < source.size(); ++i) {
            String element = source.get(i);
            if (supportedChannels.contains(element)) {
                result.add(element);
            }
        }
        return result;
    }
}
