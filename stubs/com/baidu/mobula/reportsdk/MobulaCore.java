/* Stand-in for the reporting SDK (not served by any registry): it hands each event on to android.util.Log under the tag "MobulaReport". */
package com.baidu.mobula.reportsdk;

import android.content.Context;
import android.util.Log;

public final class MobulaCore {
    public static final String TAG = "MobulaReport";

    private static MobulaCore instance;
    private static String environment;

    private MobulaCore() {
    }

    public static synchronized MobulaCore getInstance(Context context) {
        if (instance == null) {
            instance = new MobulaCore();
        }
        return instance;
    }

    public static void setEnvironment(String env) {
        environment = env;
    }

    public void reportEvent(String stype, String content, int flag) {
        Log.i(TAG, "stype=" + stype + " env=" + environment + " lc=" + MobulaUtils.getLC()
                + " flag=" + flag + " content=" + content);
    }
}
