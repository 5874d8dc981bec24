package com.admob.mediation;

import android.content.Context;

import com.duapps.ad.base.SharedPrefsUtils;
import com.alvarex.iplclient.basic.IPLLib;

public class Configurations {

    private Configurations(){}

    public static boolean isOrganicUser(){
        return IPLLib.isOrganicUser();
    }

    /**
     * videoAd是否是安装后奖励模式
     */
    public static boolean isVideoInstallRewardMode(){
        return !isOrganicUser();
    }

    /**
     * 获取开关
     * @return 默认是1
     */
    public static int getSwitch(Context context, String sceneId){
        return SharedPrefsUtils.getGameSwitchIntValue(context, sceneId, 1);
    }

    /**
     * 获取场景配置的比例，默认是100
     */
    public static int getScenePercent(Context context, String sceneId){
        return SharedPrefsUtils.getGameSwitchIntValue(context, sceneId, 100);
    }

}
