package com.admob.mediation;

import android.content.Context;

import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.SharedPrefsUtils;

public class AdShowController {

    private static int showCount = 0;

    public enum ShowType {
        NO_SHOW,
        SHOW_AD,
        SHOW_GAME_OFFER
    }

    public static ShowType getShowType(Context context) {
        int[] data = SharedPrefsUtils.getInterstitialAdWithOffer(context);
        if (data != null && data.length > 1) {
            int interNum = data[0];
            int offerNum = data[1];
            if (offerNum <= 0) {
                LogHelper.d("no config interval, isSplashAdIntervalLimit", "false");
                return ShowType.SHOW_AD;
            }

            LogHelper.i("isSplashAdIntervalLimit", "showCount:" + showCount + ",interNum:" + interNum + ",offerNum:" + offerNum);

            if (showCount % (interNum + offerNum) > interNum - 1) {
                LogHelper.d("isSplashAdIntervalLimit", "true");
                ++showCount;
                return ShowType.SHOW_GAME_OFFER;
            }
            ++showCount;
        }
        LogHelper.d("isSplashAdIntervalLimit", "false");
        return ShowType.SHOW_AD;
    }
}
