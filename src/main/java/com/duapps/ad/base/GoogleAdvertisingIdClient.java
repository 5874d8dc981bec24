package com.duapps.ad.base;

import com.alvarex.iplclient.utils.GoogleAdIdHelper;

/**
 * Play services advertising id client: getAdvertisingIdInfo(Context) and its AdInfo are those of
 * GoogleAdIdHelper, which asks the Play services binder.
 */
public final class GoogleAdvertisingIdClient extends GoogleAdIdHelper {
}
