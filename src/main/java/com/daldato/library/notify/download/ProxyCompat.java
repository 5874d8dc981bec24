package com.daldato.library.notify.download;

import android.content.Context;

import com.daldato.library.dxbase.DXBNetworkState;

import java.lang.reflect.Method;

import org.apache.http.HttpHost;

public class ProxyCompat {
    private static Method methodGetPreferredHttpHost;

    static {
        try {
            methodGetPreferredHttpHost = ClassLoader.getSystemClassLoader().loadClass(
                    "android.net.Proxy").getDeclaredMethod("getPreferredHttpHost", Context.class,
                    String.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回  android.net.Proxy.getPreferredHttpHost(Context context, String url)，通过反射调用.
     * Returns null when no proxy is needed or the method is not available.
     *
     * @param context context
     * @param url     the url that is being accessed.
     * @return HttpHost the preferred proxy host that is to be used.
     */
    public static final HttpHost getPreferredHttpHost(Context context, String url) {
        // check whether a proxy is needed
        if (!DXBNetworkState.isNeedProxy()) {
            return null;
        }

        if (methodGetPreferredHttpHost != null) {
            try {
                return (HttpHost) methodGetPreferredHttpHost.invoke(null, context, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
