/*
 * Holds compile-time constants that describe the library build: version name and code, a combined
 * version string, build environment details, and a traffic-stats tagging flag.
 */
package com.daldato.baselibrary;

public class LibraryConfig {
    /*
    * Build Id
    */
    public static final String VERSION_NAME = "1.3.5";
    public static final int VERSION_CODE = 434;
    /**
     * Joined at compile time from a fixed prefix and VERSION_NAME, so changing VERSION_NAME also
     * changes this string.
     */
    public static final String VERSION = "VERSION-duapps-" + VERSION_NAME;

    /*
    * Build Time
    */
    public static final String BuildEnv = "dev";
    public static final String BuildDate = "2018-05-14_17-19-45";
    public static final String BuildTag = "m/release";
    public static final String BuildHost = "build-host.example";
    public static final String BuildUser = "builder";
    public static final String BuildType = "release";

    /*
    * Build SDK Version API
    */
    public static final boolean BuildTrafficStatsTagEnable = true;
}
