package com.alvarex.iplclient.basic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the platform's install referrer broadcast, declared in the library's manifest.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    public static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";
    private static final String EXTRA_REFERRER = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_INSTALL_REFERRER.equals(intent.getAction())) {
            IPLLib.onInstallReferrerReceived(context, intent.getStringExtra(EXTRA_REFERRER));
        }
    }
}
