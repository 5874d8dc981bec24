/*
 * Mutable holder for one install's attribution data, filled field by field by
 * IPLPrefStorage.getInstallInfo and serialized by DefaultSender.reportInstallInfo.
 * firstActiveTimeMillis is loaded but not included in that report. googleAdvertisingId is reported
 * but not set by IPLPrefStorage, so it stays null unless a caller sets it. The installer is not
 * stored here and is looked up on each call.
 */
package com.alvarex.iplclient.model;

import android.content.Context;

import com.daldato.library.notify.utils.PackageUtils;

public class InstallInfo {

    /**
     * Epoch milliseconds taken from the package's first install time when the snapshot is written.
     */
    private long installTimeMillis;
    private String sign;
    private String lc;
    private String referrer;
    private String deepLink;
    private long deepLinkFetchedTime;
    /**
     * Number of deep-link retries recorded in storage; it reads as 3 when none is stored.
     */
    private int deepLinkRetry;
    private String androidId;
    private long firstActiveTimeMillis;
    private String googleAdvertisingId;

    public long getInstallTimeMillis() {
        return installTimeMillis;
    }

    public void setInstallTimeMillis(long installTimeMillis) {
        this.installTimeMillis = installTimeMillis;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getLc() {
        return lc;
    }

    public void setLc(String lc) {
        this.lc = lc;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public int getDeepLinkRetry() {
        return deepLinkRetry;
    }

    public void setDeepLinkRetry(int deepLinkRetry) {
        this.deepLinkRetry = deepLinkRetry;
    }

    public long getDeepLinkFetchedTime() {
        return deepLinkFetchedTime;
    }

    public void setDeepLinkFetchedTime(long deepLinkFetchedTime) {
        this.deepLinkFetchedTime = deepLinkFetchedTime;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getGoogleAdvertisingId() {
        return googleAdvertisingId;
    }

    public void setGoogleAdvertisingId(String googleAdvertisingId) {
        this.googleAdvertisingId = googleAdvertisingId;
    }

    public long getFirstActiveTimeMillis() {
        return firstActiveTimeMillis;
    }

    public void setFirstActiveTimeMillis(long firstActiveTimeMillis) {
        this.firstActiveTimeMillis = firstActiveTimeMillis;
    }

    enum UserType {
        Facebook,
        NetUnion,
        Exchange,
        Organic
    }

    /**
     * Looks up the installer at call time, and a null becomes an empty string so the report always
     * carries the key.
     */
    public String getPkgInstaller(Context context) {
        String pkgInstaller = PackageUtils.getPackageInstaller(context, context.getPackageName());
        if (pkgInstaller == null) {
            pkgInstaller = "";
        }
        return pkgInstaller;
    }

}
