/* Stand-in for the reporting SDK (not served by any registry): it hands each event on to android.util.Log under the tag "MobulaReport". */
package com.baidu.mobula.reportsdk;

public final class MobulaUtils {
    private static String lc;

    private MobulaUtils() {
    }

    public static void setLC(String value) {
        lc = value;
    }

    static String getLC() {
        return lc;
    }
}
