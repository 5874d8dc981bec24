/*
 * Reads device state for reporting: battery plug type, charge and temperature from the sticky
 * battery broadcast, plus uptime, CPU idle share from one run of top, RAM, external storage size,
 * SIM state and network type. Each method is a stateless static call that queries the system
 * fresh. Most failures come back as small negative sentinel numbers, not exceptions, so callers
 * must check the sign before using a value.
 */
package com.alvarex.iplclient.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfoHelper {

    private static final String TAG = "DeviceInfoHelper";

    /**
     * Returned by getCPUIdle when no matching line was read from top; -2 means a line was found
     * but its numbers could not be extracted.
     */
    private static final int NO_CPU_USAGE_INFO = -1;

    private static final int USAGE_INFO_UNEXPECTED_FORMAT = -2;

    public enum PlugState {

        UNKNOWN                     ("UNKNOWN"),
        AC                          ("AC"),
        USB                         ("USB"),
        WIRELESS                    ("WIRELESS"),
        ON_BATTERY                  ("ON_BATTERY");

        private final String displayName;

        PlugState(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }

        /**
         * Maps a BatteryManager EXTRA_PLUGGED value; 0 means running on battery, and the -1 used
         * when the extra is missing falls through to UNKNOWN.
         */
        public static PlugState valueOf(int plugType) {
            PlugState plugState;
            switch (plugType) {
                case BatteryManager.BATTERY_PLUGGED_AC:
                    plugState = AC;
                    break;
                case BatteryManager.BATTERY_PLUGGED_USB:
                    plugState = USB;
                    break;
                case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                    plugState = WIRELESS;
                    break;
                case 0x00:
                    plugState = ON_BATTERY;
                    break;
                default:
                    plugState = UNKNOWN;
                    break;
            }
            return plugState;
        }
    }

    public static PlugState getPlugState(Context context) {
        // A null receiver returns the last sticky battery broadcast without registering anything,
        // so nothing needs unregistering.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent == null) {
            return PlugState.UNKNOWN;
        }
        int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        return PlugState.valueOf(chargePlug);
    }

    /**
     * Battery sentinels: -1 means no battery broadcast, -2 no level extra, -3 no scale extra, and
     * -4 no usable temperature.
     */
    private static final int NO_BATTERY_INFO = -1;

    private static final int NO_BATTERY_LEVEL_INFO = -2;

    private static final int NO_BATTERY_SCALE_INFO = -3;

    public static int getBatteryLevel(Context context) {
        float ret = NO_BATTERY_INFO;
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent != null) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Level is scaled to a percentage and truncated: level 37 with scale 50 gives 0.74 *
            // 100 = 74.
            ret = level == -1 ? NO_BATTERY_LEVEL_INFO
                    : (scale == -1 ? NO_BATTERY_SCALE_INFO : (int) ((((float) level / (float) scale) * 100f)));
        }
        return (int) ret;
    }

    private static final int NO_BATTERY_TEMPERATURE_INFO = -4;

    public static int getBatteryTemperature(Context context) {
        int ret = NO_BATTERY_INFO;
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent != null) {
            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
            // The extra is in tenths of a degree Celsius, and integer division truncates, so 365
            // becomes 36; zero or below returns -4.
            ret = temperature <= 0 ? NO_BATTERY_TEMPERATURE_INFO : temperature / 10;
        }
        return ret;
    }

    public static int getUpTime(Context context) {
        // uptimeMillis does not count deep sleep, and the division truncates to whole seconds.
        long millis = SystemClock.uptimeMillis();
        return (int) (millis / 1000L);
    }

    public static float getCPUIdle(Context context) {
        float ret = USAGE_INFO_UNEXPECTED_FORMAT;
        String cpuLine = executeTopForCPUUsage();
        if (cpuLine != null) {
            // Expects a line like "User 10 + Nice 0 + Sys 5 + Idle 170 + IOW 0 = 200", where idle
            // 170 over the total 200 after the final '=' gives 85.0 percent.
            Pattern pattern = Pattern.compile("\\+ Idle (\\d+) \\+");
            Matcher matcher = pattern.matcher(cpuLine);
            if (matcher.find()) {
                String matched = matcher.group(1);
                try {
                    float usage = Float.parseFloat(matched);
                    // total
                    pattern = Pattern.compile("= (\\d+)$");
                    matcher = pattern.matcher(cpuLine);
                    if (matcher.find()) {
                        matched = matcher.group(1);
                        try {
                            float total = Float.parseFloat(matched);
                            // If either pattern misses, ret stays at -2 rather than -1.
                            ret = usage / total * 100f;
                        } catch (NumberFormatException e) {
                            // nothing
                        }
                    }
                } catch (NumberFormatException e) {
                    // nothing
                }
            }
        } else {
            // Reached when top failed to run or printed no matching line.
            ret = NO_CPU_USAGE_INFO; // error
        }
        return ret;
    }

    public static long getMemorySpace(Context context) {
        // Total physical RAM comes from /proc/meminfo, not from the activity service, so it can be
        // -1 when the file cannot be read.
        return getTotalRAMInBytes();
    }

    public static long getFreeMemorySpace(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        // availMem is the memory the system reports as available right now, in bytes.
        return memoryInfo.availMem;
    }

    private static final int NO_RAM_INFO = -1;

    /**
     * Only the first line of /proc/meminfo is read, and its first run of digits is taken as
     * kilobytes: "MemTotal: 2048000 kB" gives 2048000 * 1024 = 2097152000 bytes.
     */
    private static long getTotalRAMInBytes() {
        long ret = NO_RAM_INFO;
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            String load = reader.readLine();
            Pattern pattern = Pattern.compile("(\\d+)");
            Matcher matcher = pattern.matcher(load);
            reader.close();
            if (matcher.find()) {
                ret = Long.parseLong(matcher.group(1)) * 1024;
            }
        } catch (IOException e) {
            if (Flag.DEBUG_LOG) {
                Log.e(TAG, "read file error", e);
            }
        }
        return ret;
    }

    private static final int NO_EXTERNAL_STORAGE = -1;

    public static long getFileSystemSpace(Context context) {
        long ret = NO_EXTERNAL_STORAGE;
        try {
            // Storage that is not mounted, or any exception while querying it, leaves the -1
            // sentinel.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File sdcardDir = Environment.getExternalStorageDirectory();
                StatFs sf = new StatFs(sdcardDir.getPath());
                // bSize is a long, so the int block count is widened and the product is computed
                // in long arithmetic without int overflow.
                long bSize = sf.getBlockSize();
                ret = sf.getBlockCount() * bSize;
            }
        } catch (Exception e) {

        }
        return ret;
    }

    public static long getFreeFileSystemSpace(Context context) {
        long ret = NO_EXTERNAL_STORAGE;
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File sdcardDir = Environment.getExternalStorageDirectory();
                StatFs sf = new StatFs(sdcardDir.getPath());
                long bSize = sf.getBlockSize();
                // Counts only blocks available to applications, which can be fewer than all free
                // blocks on the volume.
                ret = sf.getAvailableBlocks() * bSize;
            }
        } catch (Exception e) {

        }
        return ret;
    }

    public static enum SIMState {
        SIM_STATE_UNKNOWN,
        SIM_STATE_ABSENT,
        SIM_STATE_PIN_REQUIRED,
        SIM_STATE_PUK_REQUIRED,
        SIM_STATE_NETWORK_LOCKED,
        SIM_STATE_READY;

        public static SIMState valueOf(int telephonyManagerSIMState) {
            // Starts as UNKNOWN, so any TelephonyManager value without a case also maps to
            // UNKNOWN.
            SIMState iplSIMState = SIM_STATE_UNKNOWN;
            switch (telephonyManagerSIMState) {
                case TelephonyManager.SIM_STATE_UNKNOWN:
                    iplSIMState = SIMState.SIM_STATE_UNKNOWN;
                    break;
                case TelephonyManager.SIM_STATE_ABSENT:
                    iplSIMState = SIMState.SIM_STATE_ABSENT;
                    break;
                case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                    iplSIMState = SIMState.SIM_STATE_PIN_REQUIRED;
                    break;
                case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                    iplSIMState = SIMState.SIM_STATE_PUK_REQUIRED;
                    break;
                case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                    iplSIMState = SIMState.SIM_STATE_NETWORK_LOCKED;
                    break;
                case TelephonyManager.SIM_STATE_READY:
                    iplSIMState = SIMState.SIM_STATE_READY;
                    break;
            }
            return iplSIMState;
        }
    }

    public static SIMState getSIMState(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        return SIMState.valueOf(simState);
    }

    public static enum NetType {

        _2G("2g"), _3G("3g"), _4G("4g"), WIFI("wifi"), NONE("none"), UNKNOWN("unknown");

        private final String displayName;

        NetType(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }

        /**
         * Translates NetworkUtils' numeric network types; any value without a case becomes
         * UNKNOWN.
         */
        public static NetType valueOf(int networkType) {
            NetType ret;
            switch (networkType) {
                case NetworkUtils.NETWORK_TYPE_WIFI:
                    ret = WIFI;
                    break;
                case NetworkUtils.NETWORK_TYPE_2G:
                    ret = _2G;
                    break;
                case NetworkUtils.NETWORK_TYPE_3G:
                    ret = _3G;
                    break;
                case NetworkUtils.NETWORK_TYPE_4G:
                    ret = _4G;
                    break;
                case NetworkUtils.NETWORK_TYPE_NONE:
                    ret = NONE;
                    break;
                default:
                    ret = UNKNOWN;
                    break;
            }
            return ret;
        }
    }

    public static NetType getNetType(Context context) {
        int networkType = NetworkUtils.getNetworkType(context);
        return NetType.valueOf(networkType);
    }

    private static boolean isCPUUsageLine(String line) {
        // Picks top's summary line of raw counts: it starts with "User", has an '=' total, and has
        // no '%', which skips the percentage line.
        return line.startsWith("User") && line.contains("=") && !line.contains("%");
    }

    private static String executeTopForCPUUsage() {
        BufferedReader reader = null;
        Process process = null;
        String ret = null;
        try {
            // One iteration of top, so the command ends on its own; reading stops at the first
            // summary line.
            process = Runtime.getRuntime().exec("top -n 1");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (isCPUUsageLine(line)) {
                    ret = line;
                    break;
                }
            }
        } catch (IOException e) {
            if (Flag.DEBUG_LOG) {
                Log.e(TAG, "error in getting CPU line of top", e);
            }
        } finally {
            // Runs even after the early break, so the reader is closed and no top process is left
            // running.
            try {
                if (reader != null) {
                    reader.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (IOException e) {
                // nothing
            }
        }
        return ret;
    }
}
