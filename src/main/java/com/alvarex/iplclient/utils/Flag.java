/*
 * Process-wide switches for Facebook link fetching, debug logging and environment name.
 */
package com.alvarex.iplclient.utils;

public class Flag {

    public static boolean ENABLE_FACEBOOK = true;

    public static boolean DEBUG_LOG = true;

    public static String ENV = "prod";
}
