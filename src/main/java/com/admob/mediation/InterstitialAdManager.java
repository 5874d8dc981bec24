package com.admob.mediation;

import android.app.Activity;

import com.admob.mediation.clicks.PageClickHandler;
import com.duapps.ad.games.MainSceneInterstitial;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.ref.WeakReference;

public class InterstitialAdManager extends AdListener{

    private WeakReference<Activity> mActivityRef;

    private AdListener mAdListener;

    private InterstitialAd mInterstitialAd;

    public InterstitialAdManager(Activity activity, String adUnitId, AdListener listener){
        mActivityRef = new WeakReference<>(activity);
        mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId(adUnitId);
        mAdListener = listener;
        mInterstitialAd.setAdListener(this);
    }

    public void loadAd(AdRequest adRequest){
        mInterstitialAd.loadAd(adRequest);
    }

    public void laodAd(){
        loadAd(new AdRequest.Builder().build());
    }

    public void show(){
        Activity activity = mActivityRef.get();
        AdShowController.ShowType showType =  AdShowController.getShowType(activity);
        if(showType == AdShowController.ShowType.SHOW_AD){
            if(mInterstitialAd.isLoaded()){
                mInterstitialAd.show();
            }
        }else if(showType == AdShowController.ShowType.SHOW_GAME_OFFER){
            MainSceneInterstitial.getInstance().show(activity);
        }
    }

    public boolean isLoaded(){
        return mInterstitialAd.isLoaded();
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();

        if(mAdListener!=null){
            mAdListener.onAdClosed();
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        if(mAdListener!=null){
            mAdListener.onAdFailedToLoad(errorCode);
        }
    }

    @Override
    public void onAdLeftApplication() {
        if(mAdListener!=null){
            mAdListener.onAdLeftApplication();
        }
    }

    @Override
    public void onAdOpened() {
        PageClickHandler.getInstance().onInterstitialOpened();
        if(mAdListener!=null){
            mAdListener.onAdOpened();
        }
    }

    @Override
    public void onAdLoaded() {
        if(mAdListener!=null){
            mAdListener.onAdLoaded();
        }
    }
}
