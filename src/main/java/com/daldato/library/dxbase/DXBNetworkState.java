package com.daldato.library.dxbase;

import android.text.TextUtils;

public class DXBNetworkState {

    /**
     * Whether the active network goes through a proxy (the system sets http.proxyHost for it).
     */
    public static boolean isNeedProxy() {
        return !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
    }
}
