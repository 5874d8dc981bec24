package com.daldato.library.notify.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.daldato.library.dxbase.DXFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelpersTest {

    @Test
    public void systemFacadeProxyAndFolders() {
        Application app = RuntimeEnvironment.getApplication();
        RealSystemFacade facade = new RealSystemFacade(app);
        assertFalse(facade.isNetworkRoaming());
        assertTrue(facade.userOwnsPackage(app.getApplicationInfo().uid, app.getPackageName()));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        facade.postNotification(7, new Notification());
        assertEquals(1, shadowOf(nm).size());
        facade.cancelNotification(7);
        assertEquals(0, shadowOf(nm).size());

        assertNull(ProxyCompat.getPreferredHttpHost(app, "http://127.0.0.1/"));

        DXFileUtils.init(app);
        File dir = DXFileUtils.getInternalCacheDir("net");
        assertTrue(dir.isDirectory());
        assertTrue(dir.getPath().endsWith("cache/.dxfiles/net"));
    }
}
