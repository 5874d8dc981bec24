package com.duapps.ad.stats;

import com.duapps.ad.base.ParseResult;
import com.duapps.ad.entity.AdData;

/**
 * 上报用的一条广告：stype 为上报通道（默认 native），iType 为广告形式
 */
public class ToolDataWrapper {
    public String stype = "native";
    public int sid;
    public String iType;

    private final AdData data;
    private ParseResult preResult;
    private boolean directGP;

    public ToolDataWrapper(AdData data) {
        this.data = data;
        this.sid = data.sid;
    }

    public AdData getData() {
        return data;
    }

    public String getLogId() {
        return data.logId;
    }

    public long getToolDataId() {
        return data.id;
    }

    public int getPreClick() {
        return data.preClick;
    }

    /** 点击时预解析的结果，点击处理时设置 */
    public ParseResult getPreResult() {
        return preResult;
    }

    public void setPreResult(ParseResult preResult) {
        this.preResult = preResult;
    }

    public String getStype() {
        return stype;
    }

    public String getPkgName() {
        return data.pkgName;
    }

    public int getSid() {
        return sid;
    }

    /** 点击是否直接跳到 Google Play，点击处理时设置 */
    public boolean isDirectGP() {
        return directGP;
    }

    public void setDirectGP(boolean directGP) {
        this.directGP = directGP;
    }
}
