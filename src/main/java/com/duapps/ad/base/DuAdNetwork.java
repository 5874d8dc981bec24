package com.duapps.ad.base;

import android.content.Context;

import com.alvarex.iplclient.model.IPLPrefStorage;
import com.alvarex.iplclient.model.InstallReferrer;

/**
 * SDK 入口信息
 */
public class DuAdNetwork {

    /**
     * 安装归因客户端保存的安装 referrer；SDK 未加载广告位配置（没有 Context）或没有 referrer 时为 null
     */
    public static String getReferrer() {
        Context context = ToolboxLicenseManager.getAppContext();
        if (context == null) {
            return null;
        }
        InstallReferrer referrer = IPLPrefStorage.getInstance(context).getInstallReferrer();
        return referrer == null ? null : referrer.getReferrer();
    }
}
