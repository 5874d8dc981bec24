/*
 * Base report record holding license, sid and stype, all set by the constructor and shared by the
 * ReportEntryToolbox and ReportShow subclasses.
 */
package com.duapps.ad.stats;

/**
 * 上报item条目数据
 */
public class ReportBase {
    /**
     * sdk类型标识
     */
    public String stype;

    public ReportBase(String license, int sid, String stype) {
        this.license = license;
        this.sid = sid;
        this.stype = stype;
    }

    /**
     * sdk授权码
     */
    public String license;

    /**
     * 平台渠道号
     */
    public int sid;

}
