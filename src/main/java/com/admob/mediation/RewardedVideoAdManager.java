package com.admob.mediation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.admob.mediation.clicks.PageClickHandler;
import com.duapps.ad.base.LogHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class RewardedVideoAdManager {

    private static final String TAG = "RewardedVideoAdManager";

    private static boolean isInstallRewardMode;

    private static InstallReceiver sInstallReceiver;

    private static RewardedVideoAdListener sOutListener;

    private static RewardedVideoAd sRewardedVideoAd;

    private static String sAdmobUnitId;

    private static boolean sEnableInstallReward = false;

    public static void init(Context context, String adUnitId, RewardedVideoAdListener listener){
        sAdmobUnitId = adUnitId;
        sRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        sOutListener = listener;
        sRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoListenerForwarder());
        isInstallRewardMode = Configurations.isVideoInstallRewardMode();
        if(isInstallRewardMode){
            registerInstallReceiver(context);
        }
    }

    public static void loadAd(AdRequest adRequest){
        if(sRewardedVideoAd != null){
            sRewardedVideoAd.loadAd(sAdmobUnitId,adRequest);
        }
    }

    public static void loadAd(){
        loadAd(new AdRequest.Builder().build());
    }

    public static boolean isLoaded(){
        if(sRewardedVideoAd != null && sRewardedVideoAd.isLoaded()){
            return true;
        }
        return false;
    }

    public static void show(){
        if(sRewardedVideoAd != null && sRewardedVideoAd.isLoaded()){
            sRewardedVideoAd.show();
        }
    }

    public static void show(final boolean isNeedInstallReward){
        sEnableInstallReward = isNeedInstallReward;
        show();
    }

    public static void resume(Context context){
        if(sRewardedVideoAd != null){
            sRewardedVideoAd.resume(context);
        }
    }

    public static void pause(Context context){
        if(sRewardedVideoAd != null){
            sRewardedVideoAd.pause(context);
        }
    }

    public static void destroy(Context context){
        if(sRewardedVideoAd != null){
            sRewardedVideoAd.destroy(context);
            unRegisterInstallReceiver(context);
        }
    }

    private static class RewardedVideoListenerForwarder implements RewardedVideoAdListener {
        @Override
        public void onRewardedVideoAdLoaded() {
            LogHelper.i(TAG, "onRewardedVideoAdLoaded");
            if(sOutListener!=null){
                sOutListener.onRewardedVideoAdLoaded();
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            LogHelper.i(TAG, "onRewardedVideoAdOpened");
            PageClickHandler.getInstance().onRewardedVideoOpened();
            if(sOutListener!=null){
                sOutListener.onRewardedVideoAdOpened();
            }
        }

        @Override
        public void onRewardedVideoStarted() {
            LogHelper.i(TAG, "onRewardedVideoStarted");
            if(sOutListener!=null){
                sOutListener.onRewardedVideoStarted();
            }
        }

        @Override
        public void onRewardedVideoAdClosed() {
            LogHelper.i(TAG, "onRewardedVideoAdClosed");
            if(sOutListener!=null){
                sOutListener.onRewardedVideoAdClosed();
            }
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            LogHelper.i(TAG, "onRewarded");
            if(sEnableInstallReward && isInstallRewardMode){
                //等待安装后再发奖励
                LogHelper.i(TAG, "wait install to rewarded");

            }else{
                if(sOutListener!=null){
                    sOutListener.onRewarded(rewardItem);
                }
            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            LogHelper.i(TAG, "onRewardedVideoAdLeftApplication");
            if(sOutListener!=null){
                sOutListener.onRewardedVideoAdLeftApplication();
            }
            if(sEnableInstallReward && isInstallRewardMode){
                //需要追踪安装成功
                ClickTracker.getInstance().trackingClick();
            }
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            LogHelper.i(TAG, "onRewardedVideoAdFailedToLoad errorCode:" + errorCode);
            if(sOutListener!=null){
                sOutListener.onRewardedVideoAdFailedToLoad(errorCode);
            }
        }

        @Override
        public void onRewardedVideoCompleted() {
            LogHelper.i(TAG, "onRewardedVideoCompleted");
            if(sOutListener!=null){
                sOutListener.onRewardedVideoCompleted();
            }
        }
    }

    private static void registerInstallReceiver(Context context){
        if(sInstallReceiver == null){
            sInstallReceiver = new InstallReceiver();
            //install
            IntentFilter installFilter = new IntentFilter();
            installFilter.addAction("android.intent.action.PACKAGE_ADDED");
            installFilter.addDataScheme("package");
            context.getApplicationContext().registerReceiver(sInstallReceiver, installFilter);
        }
    }

    private static void unRegisterInstallReceiver(Context context){
        if(sInstallReceiver != null){
           context.getApplicationContext().unregisterReceiver(sInstallReceiver);
           sInstallReceiver = null;
        }
    }

    static class InstallReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
                if(isInstallRewardMode){
                    String pkg = intent.getData().getSchemeSpecificPart();
                    Log.i(TAG, "onReceive install pkgName:" + pkg);
                    if(ClickTracker.getInstance().checkInstallTask(pkg)){
                        sOutListener.onRewarded(new RewardItemImpl());
                    }
                }
            }
        }
    }

    public static class RewardItemImpl implements RewardItem{

        @Override
        public String getType() {
            return "";
        }

        @Override
        public int getAmount() {
            return 1;
        }
    }
}
