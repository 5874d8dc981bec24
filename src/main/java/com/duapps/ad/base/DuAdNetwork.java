package com.duapps.ad.base;

import android.content.Context;

import com.alvarex.iplclient.model.IPLPrefStorage;
import com.alvarex.iplclient.model.InstallReferrer;

/**
 * SDK 入口信息
 */
public class DuAdNetwork {

    /**
     * 系统属性：设置为某服务器（如 http://127.0.0.1:8080）时，SDK 的广告与配置请求发往该服务器，路径不变；
     * 未设置时用代码里的地址
     */
    public static final String SERVER_PROPERTY = "duapps.ad.server";

    /**
     * 请求地址：按 SERVER_PROPERTY 换掉 url 的协议、主机与端口
     */
    public static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.length() == 0) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }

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
