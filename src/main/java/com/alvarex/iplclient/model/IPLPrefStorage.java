/*
 * Stores install-attribution state in a private SharedPreferences file through one process-wide
 * instance. The install referrer is written only once, and the deep link only once it is non-null.
 * After both exist, getInstallInfo records install time, first-active time, signature, lc,
 * deep-link time and Android ID a single time, and reads them back with the current referrer, deep
 * link and retry count. The class also keeps at most two recent content report times and the last
 * status report time. Writes use apply, which updates memory at once and disk later; clearAll uses
 * commit.
 */
package com.alvarex.iplclient.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alvarex.iplclient.basic.IPLLib;
import com.alvarex.iplclient.utils.Flag;
import com.alvarex.iplclient.utils.PackageUtils;

import java.util.HashSet;
import java.util.Set;

public class IPLPrefStorage {

    private static final String TAG = "IPLPrefStorage";
    private Context context;
    /**
     * volatile so that the double-checked getInstance never hands out a half-built instance.
     */
    private static volatile IPLPrefStorage sInstance;
    private SharedPreferences sharedPreferences;

    private static final String IPL_PREF_STORAGE = "IPLPrefStorage";

    private static final String FIRST_ACTIVE_TIME_MILLIS = "firstActiveTimeMillis";

    private static final String SIGN = "sign";
    private static final String INSTALL_TIME_MILLIS = "installTimeMillis";
    private static final String REFERRER = "referrer";
    private static final String DEEP_LINK = "deepLink";
    private static final String DEEP_LINK_FETCHED_TIME = "deepLinkFetchedTime";

    public static final String CONTENT_REPORT_TIME = "contentReportTime";
    private static final String ANDROID_ID = "androidId";
    private static final String LAST_STATUS_REPORT_TIME = "last_st_rep_time";

    private static final String LC = "lc";

    private IPLPrefStorage(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(IPL_PREF_STORAGE, Context.MODE_PRIVATE);
    }

    /**
     * The context from the first call is kept for the process lifetime, and contexts passed on
     * later calls are ignored.
     */
    public static IPLPrefStorage getInstance(Context context) {
        if (sInstance == null) {
            synchronized (IPLPrefStorage.class) {
                if (sInstance == null) {
                    sInstance = new IPLPrefStorage(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Removes every key, including the write-once referrer, deep link and install snapshot, so
     * they can all be set again. commit writes synchronously and returns whether it succeeded.
     */
    public boolean clearAll() {
        return sharedPreferences.edit().clear().commit();
    }

    /**
     * Returns null until setInstallReferrer has stored a value once.
     */
    public InstallReferrer getInstallReferrer() {
        if (isInstallReferrerExists()) {
            long receivedTime = sharedPreferences.getLong(RECEIVED_TIME, 0);
            long installToNow = sharedPreferences.getLong(INSTALL_TO_NOW, 0);
            String referrerContent = sharedPreferences.getString(REFERRER_CONTENT, null);
            return new InstallReferrer(receivedTime, installToNow, referrerContent);
        } else {
            return null;
        }
    }

    public synchronized boolean isInstallReferrerExists() {
        return sharedPreferences.getBoolean(INSTALL_REFERRER_EXISTS, false);
    }

    private static final String INSTALL_REFERRER_EXISTS = "INSTALL_REFERRER_EXISTS";

    private static final String RECEIVED_TIME = "RECEIVED_TIME";
    private static final String INSTALL_TO_NOW = "INSTALL_TO_NOW";
    private static final String REFERRER_CONTENT = "REFERRER_CONTENT";

    public synchronized void setInstallReferrer(InstallReferrer referrer) {
        // Write-once: the first referrer is kept even if a later one differs. The exists flag goes
        // into the same editor batch, so all four values apply together.
        if (isInstallReferrerExists()) {
            if (Flag.DEBUG_LOG) Log.i(TAG, "data exists!");
        } else {
            if (Flag.DEBUG_LOG) {
                Log.i(TAG, "data confirmed!" + "value is "
                        + (referrer.getReferrer() == null ? "null" : referrer.getReferrer()));
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(INSTALL_REFERRER_EXISTS, true);
            editor.putLong(RECEIVED_TIME, referrer.getReceivedTimeMillis());
            editor.putLong(INSTALL_TO_NOW, referrer.getFromInstallToNowTimeMillis());
            editor.putString(REFERRER_CONTENT, referrer.getReferrer());
            editor.apply();
        }
    }

    /**
     * Builds a referrer without storing it. installToNow is the received time minus
     * firstInstallTime, for example 5_000 − 1_000 = 4_000. If the package lookup fails, the
     * install time stays -1 and the value becomes received + 1.
     */
    public InstallReferrer generateInstallReferrer(String referrerContent) {
        long received = System.currentTimeMillis();
        long installTimeMillis = -1;
        PackageManager packageManager = context.getPackageManager();
        try {
            installTimeMillis = packageManager.getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return new InstallReferrer(received, received - installTimeMillis, referrerContent);
    }

    public String getDeeplinkContent() {
        return sharedPreferences.getString(DEEPLINK_CONTENT, null);
    }

    private static final String DEEPLINK_CONTENT = "deeplinkContent";
    private static final String DEEPLINK_CONFIRMED_TIME = "deeplinkConfirmedTime";
    private static final String DEEPLINK_RETRY_COUNT = "deeplinkRetryCount";

    public synchronized void setDeeplinkContent(String deeplinkContent) {
        // A null argument removes the content key while still writing the time, so the link stays
        // unconfirmed and a later call can set it.
        if (!isDeepLinkConfirmed()) {
            if (Flag.DEBUG_LOG) {
                Log.i(TAG, "deeplink confirmed!" + "value is "
                        + (deeplinkContent == null ? "null" : deeplinkContent));
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(DEEPLINK_CONTENT, deeplinkContent);
            editor.putLong(DEEPLINK_CONFIRMED_TIME, System.currentTimeMillis());
            editor.apply();
        }
    }

    /**
     * apply updates the in-memory map at once, so back-to-back calls see each other's increments.
     */
    public synchronized void increaseDeeplinkRetried() {
        int count = sharedPreferences.getInt(DEEPLINK_RETRY_COUNT, 0);
        sharedPreferences.edit().putInt(DEEPLINK_RETRY_COUNT, count + 1).apply();
    }

    public int getDeeplinkRetried() {
        if (Flag.DEBUG_LOG) {
            Log.i(TAG, sharedPreferences.getInt(DEEPLINK_RETRY_COUNT, 0) + " retried");
        }
        return sharedPreferences.getInt(DEEPLINK_RETRY_COUNT, 0);
    }

    /**
     * Any non-null content counts as confirmed, including an empty string.
     */
    public boolean isDeepLinkConfirmed() {
        return getDeeplinkContent() != null;
    }

    /**
     * There are three outcomes. A stored snapshot is read back. If there is no snapshot but both
     * the deep link and the referrer exist, the snapshot is written and the method calls itself
     * once, which then takes the first branch because apply makes the flag readable at once.
     * Otherwise the result is null. A missing retry count reads as 3 here, but as 0 in
     * getDeeplinkRetried.
     */
    public InstallInfo getInstallInfo(IPLLib.InitParameter params) {
        InstallInfo installInfo = null;
        if (isInstallInfoExist()) {
            installInfo = new InstallInfo();
            installInfo.setInstallTimeMillis(sharedPreferences.getLong(INSTALL_TIME_MILLIS, 0));
            installInfo.setFirstActiveTimeMillis(sharedPreferences.getLong(FIRST_ACTIVE_TIME_MILLIS, 0));
            installInfo.setSign(sharedPreferences.getString(SIGN, null));
            installInfo.setLc(sharedPreferences.getString(LC, null));
            installInfo.setReferrer(sharedPreferences.getString(REFERRER_CONTENT, null));
            installInfo.setDeepLink(sharedPreferences.getString(DEEPLINK_CONTENT, ""));
            installInfo.setDeepLinkRetry(sharedPreferences.getInt(DEEPLINK_RETRY_COUNT, 3));
            installInfo.setDeepLinkFetchedTime(sharedPreferences.getLong(DEEP_LINK_FETCHED_TIME, 0));
            installInfo.setAndroidId(sharedPreferences.getString(ANDROID_ID, null));
        } else if (isDeepLinkConfirmed() && isInstallReferrerExists()){
            generateInstallInfo(params);
            installInfo = getInstallInfo(params);
        }
        return installInfo;
    }

    private synchronized void generateInstallInfo(IPLLib.InitParameter params) {
        // Re-checks the flag inside the lock so that two first calls write the snapshot once. The
        // install time, first-active time, sign, lc, deep-link time and Android ID are fixed from
        // this point.
        if (!isInstallInfoExist()) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(INSTALL_TIME_MILLIS, PackageUtils.firstInstallTime(context));
            editor.putLong(FIRST_ACTIVE_TIME_MILLIS, params.firstActiveTime);
            editor.putString(SIGN, params.signature);
            editor.putString(LC, params.lc);
            editor.putString(REFERRER, sharedPreferences.getString(REFERRER_CONTENT, null));
            editor.putString(DEEP_LINK, getDeeplinkContent());
            editor.putInt(DEEPLINK_RETRY_COUNT, getDeeplinkRetried());
            editor.putLong(DEEP_LINK_FETCHED_TIME, sharedPreferences.getLong(DEEPLINK_CONFIRMED_TIME, 0));
            editor.putString(ANDROID_ID, PackageUtils.getAndroidId(context));
            editor.putBoolean(INSTALL_INFO_EXIST, true);
            editor.apply();
        }
    }

    private boolean isInstallInfoExist() {
        return sharedPreferences.getBoolean(INSTALL_INFO_EXIST, false);
    }

    private static final String INSTALL_INFO_EXIST = "installInfoExist";

    /**
     * Returns however many times are stored, in HashSet iteration order rather than sorted, or an
     * empty array when none are stored. A non-numeric entry would make Long.valueOf throw.
     */
    public long[] getLastTwoContextReportTimeMillis() {
        Set<String> value = sharedPreferences.getStringSet(CONTENT_REPORT_TIME, null);
        long[] result;
        if (value == null) {
            result = new long[0];
        } else {
            result = new long[value.size()];
            int i = 0;
            for (String s : value) {
                result[i] = Long.valueOf(s);
                i++;
            }
        }
        return result;
    }

    /**
     * Keeps the newest two. Stored {100, 200} plus 300 drops the minimum 100 and gives {200, 300};
     * stored {100} plus 200 gives {100, 200}. Saving a time already stored leaves fewer than two
     * entries.
     */
    public synchronized void saveContextReportTimeMillis(long timeMillis) {
        long[] last = getLastTwoContextReportTimeMillis();
        Set<String> values = new HashSet<>();
        if (last.length == 0) {
            values.add(String.valueOf(timeMillis));
        } else {
            long min = Long.MAX_VALUE;
            for (long reportTime : last) {
                values.add(Long.toString(reportTime));
                if (min > reportTime) {
                    min = reportTime;
                }
            }

            // keep only the newest entries: drop the oldest one
            if (last.length > 1) {
                values.remove(Long.toString(min));
            }
            values.add(Long.toString(timeMillis));
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet(CONTENT_REPORT_TIME, values);
        editor.apply();
    }

    /**
     * Stamps the current wall-clock time; until the first stamp, getLastStatusReportTime returns
     * 0.
     */
    public void setLastStatusReportTime() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(LAST_STATUS_REPORT_TIME, System.currentTimeMillis());
        editor.apply();
    }

    public long getLastStatusReportTime() {
        return sharedPreferences.getLong(LAST_STATUS_REPORT_TIME, 0);
    }
}
