package com.daldato.library.notify.download;

import android.app.Notification;
import android.content.Intent;

/**
 * Interface to various system-wide services.
 */
interface SystemFacade {
    long currentTimeMillis();

    public boolean isNetworkRoaming();

    public Long getMaxBytesOverMobile();

    public Long getRecommendedMaxBytesOverMobile();

    public void sendBroadcast(Intent intent);

    public boolean userOwnsPackage(int uid, String packageName);

    public void postNotification(long id, Notification notification);

    public void cancelNotification(long id);

    public void cancelAllNotifications();

    public void startThread(Thread thread);
}
