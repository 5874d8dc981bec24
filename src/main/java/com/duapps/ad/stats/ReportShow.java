/*
 * Show report that collects log ids on top of the base license, sid and stype; copy() builds a new
 * report with its own list, so later adds or removes on either report leave the other unchanged.
 */
package com.duapps.ad.stats;

import java.util.ArrayList;
import java.util.List;

/**
 * 上报show数据
 */
public class ReportShow extends ReportBase {
    public List<String> logIds = new ArrayList<String>();

    public ReportShow(String license, int sid, String stype) {
        super(license, sid, stype);
    }

    public ReportShow(String license, int sid, String stype, String logId) {
        super(license, sid, stype);
        logIds.add(logId);
    }

    public void addLogId(String logId) {
        logIds.add(logId);
    }

    public void removeLogId(String logId) {
        logIds.remove(logId);
    }

    public ReportShow copy() {
        ReportShow newReportShow = new ReportShow(license, sid, stype);
        newReportShow.logIds.addAll(logIds);
        return newReportShow;
    }
}
