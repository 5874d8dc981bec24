/*
 * Looks up the device advertising ID, first by reflectively calling the Play services
 * AdvertisingIdClient and, when that gives null or an empty string, through
 * GoogleAdvertisingIdClient. getAdId is the only public entry point and picks between the two
 * private lookups. A null result means neither path produced an ID.
 */
package com.duapps.ad.base;

import android.content.Context;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.duapps.ad.internal.utils.Utils;

import java.lang.reflect.Method;

/**
 * GMS Advertising Id Helper
 */
public final class GoogleAdvertisingIdHelper {
    static final String LOG_TAG = "GMS";

    /**
     * 获取GMS的advertising ID
     *
     * @return GMS的AdID；
     * <br>null:无法获取；
     */
    public static String getAdId(Context context) {
        // Calling from the main thread throws an IllegalStateException here instead of returning
        // null, so callers must run this on a background thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot get advertising info on main thread.");
        }

        String adId = getAdvertisingIdByReflect(context);

        // An empty ID from the reflective path is treated like null and triggers the second
        // lookup.
        if (TextUtils.isEmpty(adId)) {
            adId = getAdvertisingIdByIntent(context);
        }

        LogHelper.d(LOG_TAG, "getAdvertisingId = " + adId);
        return adId;
    }

    /**
     * 获取gms的advertising id
     */
    private static String getAdvertisingIdByReflect(Context context) {
        String adId = null;
        Method getAdvertisingIdInfoMethod = Utils.getMethod(
                "com.google.android.gms.ads.identifier.AdvertisingIdClient",
                "getAdvertisingIdInfo", new Class[]{
                        Context.class
                    }
            );
        // A null method means the class or method could not be resolved, so this path gives up and
        // getAdId falls back to the second lookup.
        if (null == getAdvertisingIdInfoMethod) {
            LogHelper.d(LOG_TAG, "getAdvertisingIdInfo =  null");
            return adId;
        }

        Object advertisingInfo = Utils.invokeMethod(
                null, getAdvertisingIdInfoMethod, new Object[]{
                        context
                    }
            );

        if (null == advertisingInfo) {
            LogHelper.d(LOG_TAG, "advertisingInfo =  null");
            return adId;
        }

        Method getIdMethod = Utils.getMethod(advertisingInfo.getClass(), "getId", new Class[] {});
        Method isLimitAdTrackingEnabledMethod = Utils.getMethod(advertisingInfo.getClass(),
                "isLimitAdTrackingEnabled", new Class[] {}
                );
        // Both methods must resolve for this path to return an ID, even though only getId is
        // invoked; if either is missing, null is returned and getAdId tries the second lookup.
        if (null == getIdMethod || null == isLimitAdTrackingEnabledMethod) {
            LogHelper.d(LOG_TAG, "getId =  null or isLimitAdTrackingEnabled = null");
            return adId;
        } else {
            adId = (String)Utils.invokeMethod(advertisingInfo, getIdMethod, new Object[] {});
        }

        return adId;
    }

    /**
     * 获取gms的advertising id
     */
    private static String getAdvertisingIdByIntent(Context context) {
        String adId = null;
        // Every exception from this lookup is caught and dropped, so a failure shows up only as a
        // null return.
        try {
            GoogleAdvertisingIdClient.AdInfo advertisingIdInfo = GoogleAdvertisingIdClient
                .getAdvertisingIdInfo(context);

            if (null != advertisingIdInfo) {
                adId = advertisingIdInfo.getId();
            }

        } catch (RemoteException e) {
        } catch (InterruptedException e) {
        } catch (Exception e) {
        }

        return adId;
    }

}
