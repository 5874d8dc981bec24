package com.duapps.ad.video.util;

import android.content.Context;

/**
 * Connection checks of the video SDK, on the codes of {@link com.alvarex.iplclient.utils.NetworkUtils}.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return getConnectionType(context) != com.alvarex.iplclient.utils.NetworkUtils.NETWORK_TYPE_NONE;
    }

    /**
     * @return 1 Wi-Fi, 2/3/5 for 2G/3G/4G, -1 no connection, 0 unknown
     */
    public static int getConnectionType(Context context) {
        return com.alvarex.iplclient.utils.NetworkUtils.getNetworkType(context);
    }
}
