/*
 * Obtains the Google advertising ID off the main thread. getAdId first tries the Play services
 * client class by reflection. If that yields null or empty, it binds the Play services identifier
 * service directly and speaks its binder protocol by hand through AdvertisingConnection and
 * AdvertisingInterface. The helpers turn failures along either path into null, and getAdId turns a
 * final null into an empty string.
 */
package com.alvarex.iplclient.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class GoogleAdIdHelper {

    static final String LOG_TAG = "GMS";

    public static String getAdId(Context context) {
        // Both paths can block on service calls, so the main thread is refused outright.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot get advertising info on main thread.");
        }
        String adId = getAdvertisingIdByReflect(context);
        if (TextUtils.isEmpty(adId)) {
            adId = getAdvertisingIdByIntent(context);
        }
        // This makes null impossible as a return value of getAdId.
        if (adId == null) {
            adId = "";
        }
        if (Flag.DEBUG_LOG) {
            Log.d(LOG_TAG, "getAdvertisingId = " + adId);
        }
        return adId;
    }

    private static String getAdvertisingIdByReflect(Context context) {
        String gpsAdId = null;
        Method getAdInfoMethod = getMethod("com.google.android.gms.ads.identifier.AdvertisingIdClient",
                "getAdvertisingIdInfo", new Class[] { Context.class });
        if (getAdInfoMethod == null) {
            if (Flag.DEBUG_LOG) {
                Log.d(LOG_TAG, "getAdvertisingIdInfo =  null");
            }
        } else {
            // A null target invokes the method statically; any failure inside the call, including
            // an exception from Play services, comes back as null.
            Object adInfo = invokeMethod(null, getAdInfoMethod, new Object[] { context });
            if (adInfo == null) {
                if (Flag.DEBUG_LOG) {
                    Log.d(LOG_TAG, "advertisingInfo =  null");
                }
            } else {
                Method getIdMethod = getMethod(adInfo.getClass(), "getId", new Class[0]);
                Method isLimitAdTrackingEnabledMethod = getMethod(adInfo.getClass(),
                        "isLimitAdTrackingEnabled", new Class[0]);
                // Both methods must exist for the ID to be read, though only getId is invoked.
                if (getIdMethod != null && isLimitAdTrackingEnabledMethod != null) {
                    gpsAdId = (String) invokeMethod(adInfo, getIdMethod, new Object[0]);
                } else {
                    if (Flag.DEBUG_LOG) {
                        Log.d(LOG_TAG, "getId =  null or isLimitAdTrackingEnabled = null");
                    }
                }
            }
        }
        return gpsAdId;
    }

    private static String getAdvertisingIdByIntent(Context context) {
        String gpsAdId = null;
        try {
            AdInfo advertisingInfo = getAdvertisingIdInfo(context);
            // getAdvertisingIdInfo may return null, and the NullPointerException that follows is
            // caught here like any other failure, so the result is null.
            gpsAdId = advertisingInfo.getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gpsAdId;
    }

    /**
     * Returns null when the class is not on the classpath, which is how the reflection path
     * detects that the Play services client library is absent.
     */
    public static Method getMethod(String clientClassName, String methodName, Class[] methodParam) {
        Method method = null;
        try {
            Class clientClass = Class.forName(clientClassName);
            method = getMethod(clientClass, methodName, methodParam);
        } catch (ClassNotFoundException e) {
        }
        return method;
    }

    private static final String SERVICE_ACTION_NAME = "com.google.android.gms.ads.identifier.service.START";

    private static final String SERVICE_PACKAGE_NAME = "com.google.android.gms";

    public static final class AdInfo {

        private final String advertisingId;

        private final boolean limitAdTrackingEnabled;

        AdInfo(String advertisingId, boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return advertisingId;
        }

        /**
         * Returns whether limit ad tracking is enabled.
         */
        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    private static class AdvertisingConnection implements ServiceConnection {

        /**
         * Guards against a second take(), which would block indefinitely because the queue is
         * filled only by onServiceConnected.
         */
        boolean retrieved = false;
        private final BlockingQueue<IBinder> queue = new LinkedBlockingQueue<IBinder>();

        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // Android delivers this callback on the main thread; passing the binder through
                // the queue wakes the worker thread waiting in getBinder.
                this.queue.put(service);
            } catch (InterruptedException e) {
                // nothing
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            // nothing
        }

        public IBinder getBinder() throws InterruptedException {
            if (this.retrieved) {
                throw new IllegalStateException("Binder already consumed");
            }
            this.retrieved = true;
            // Blocks until onServiceConnected supplies the binder, with no timeout.
            return this.queue.take();
        }
    }

    private static final class AdvertisingInterface implements IInterface {

        private IBinder binder;

        public AdvertisingInterface(IBinder pBinder) {
            binder = pBinder;
        }

        public IBinder asBinder() {
            return binder;
        }

        /**
         * Hand-built binder call: interface token, then transaction 1, then readException rethrows
         * any error raised by the service before the string is read. The parcels are recycled in
         * finally so they go back to the pool even on failure.
         */
        public String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String id;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(1, data, reply, 0);
                reply.readException();
                id = reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return id;
        }

        public boolean isLimitAdTrackingEnabled(boolean enabled) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean limitAdTracking;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // The flag is sent as an int, and a nonzero int in the reply means limiting is
                // enabled.
                data.writeInt(enabled ? 1 : 0);
                binder.transact(2, data, reply, 0);
                reply.readException();
                limitAdTracking = 0 != reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return limitAdTracking;
        }
    }

    public static AdInfo getAdvertisingIdInfo(Context context) throws RemoteException, InterruptedException {

        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }

        AdvertisingConnection connection = new AdvertisingConnection();

        // Setting the package makes the intent target only the Play services package.
        Intent intent = new Intent(SERVICE_ACTION_NAME);
        intent.setPackage(SERVICE_PACKAGE_NAME);

        // bindService returns before the connection is made; the binder arrives later through the
        // connection callback.
        if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            try {
                AdvertisingInterface adInterface = new AdvertisingInterface(connection.getBinder());
                // Any exception here, including an interrupt or a remote error, returns null
                // instead of propagating, and finally still unbinds.
                return new AdInfo(adInterface.getId(), adInterface.isLimitAdTrackingEnabled(true));
            } catch (Exception exception) {
                return null;
            } finally {
                context.unbindService(connection);
            }
        }

        // A failed bind still holds the connection until it is unbound.
        context.unbindService(connection);
        return null;
    }

    public static Method getMethod(Class clientClass, String methodName, Class[] methodParam) {
        Method method = null;
        try {
            // Class.getMethod finds only public methods, including inherited ones; a missing
            // method yields null.
            method = clientClass.getMethod(methodName, methodParam);
        } catch (NoSuchMethodException e) {
        }
        return method;
    }

    public static Object invokeMethod(Object clientObj, Method method, Object[] methodParam) {
        Object result = null;
        try {
            // Every exception from reflection or from the invoked method is swallowed, so null
            // means either a null result or a failure.
            result = method.invoke(clientObj, methodParam);
        } catch (Exception e) {
        }
        return result;
    }
}
