/*
 * Plain mutable holder for an install referrer: the referrer string and two millisecond values,
 * all set by the constructor and each replaceable through its setter.
 */
package com.alvarex.iplclient.model;

public class InstallReferrer {

    private long receivedTimeMillis;

    /**
     * Millisecond duration kept exactly as given; nothing here checks that it is non-negative.
     */
    private long fromInstallToNowTimeMillis;

    /**
     * May be null; the string is stored without any check or copy of its own.
     */
    private String referrer;

    public InstallReferrer(long receivedTimeMillis, long fromInstallToNowTimeMillis, String referrer) {
        this.receivedTimeMillis = receivedTimeMillis;
        this.fromInstallToNowTimeMillis = fromInstallToNowTimeMillis;
        this.referrer = referrer;
    }

    public long getReceivedTimeMillis() {
        return receivedTimeMillis;
    }

    public void setReceivedTimeMillis(long receivedTimeMillis) {
        this.receivedTimeMillis = receivedTimeMillis;
    }

    public long getFromInstallToNowTimeMillis() {
        return fromInstallToNowTimeMillis;
    }

    public void setFromInstallToNowTimeMillis(long fromInstallToNowTimeMillis) {
        this.fromInstallToNowTimeMillis = fromInstallToNowTimeMillis;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }
}
