package com.duapps.ad.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;

import com.alvarex.iplclient.utils.GoogleAdIdHelper;

import java.lang.reflect.Method;
import java.nio.charset.Charset;

public class Utils {

    /**
     * 上报内容编码（Base64，可逆）
     */
    public static String encode(String content) {
        if (content == null) {
            return null;
        }
        return Base64.encodeToString(content.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }

    public static boolean isAppInstalled(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static Method getMethod(String clientClassName, String methodName, Class[] methodParam) {
        return GoogleAdIdHelper.getMethod(clientClassName, methodName, methodParam);
    }

    public static Method getMethod(Class clientClass, String methodName, Class[] methodParam) {
        return GoogleAdIdHelper.getMethod(clientClass, methodName, methodParam);
    }

    public static Object invokeMethod(Object clientObj, Method method, Object[] methodParam) {
        return GoogleAdIdHelper.invokeMethod(clientObj, method, methodParam);
    }

    public static int dip2px(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean checkNetWork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
