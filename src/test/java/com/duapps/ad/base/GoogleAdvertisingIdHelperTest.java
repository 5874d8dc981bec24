package com.duapps.ad.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoogleAdvertisingIdHelperTest {

    @Test
    public void adIdComesFromThePlayServicesBinderOffTheMainThread() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        try {
            GoogleAdvertisingIdHelper.getAdId(app);
            fail("main thread");
        } catch (IllegalStateException expected) {
        }

        // the Play services advertising id service: transaction 1 answers the id, 2 the limit flag
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                reply.writeNoException();
                if (code == 1) {
                    reply.writeString("ad-id-1");
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), service);
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);

        final String[] adId = new String[1];
        Thread worker = new Thread(() -> adId[0] = GoogleAdvertisingIdHelper.getAdId(app));
        worker.start();
        worker.join(10000);
        assertEquals("ad-id-1", adId[0]);
    }
}
