package com.admob.mediation;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;

public class AdmobBannerAd {
    private AdView adView;

    private PopupWindow mPopWindow;

    private AdListener mAdListener;

    private WeakReference<Activity> activityWeakReference;

    private int gravity = 0;

    public AdmobBannerAd(Activity activity, AdSize adSize, String adUnitId){
        adView = new AdView(activity);
        activityWeakReference = new WeakReference<>(activity);
        adView.setAdListener(new AdListenerForwarder());
        adView.setAdSize(adSize);
        adView.setAdUnitId(adUnitId);
    }

    public void setAdListener(AdListener adListener){
        mAdListener = adListener;
    }

    public void loadAd(){
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void setGravity(int value){
        gravity = value;
    }

    public void showAd(){
        final Activity activity = activityWeakReference.get();
        if(activity == null){
            return;
        }
        if(mPopWindow != null){
            return;
        }
        mPopWindow = new PopupWindow(activity);
        if(gravity==0){
            gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
        }

        mPopWindow.setContentView(adView);

        mPopWindow.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        mPopWindow.setBackgroundDrawable(new BitmapDrawable());


        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                try {
                    mPopWindow.showAtLocation(activity.getWindow().getDecorView(), gravity, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void closeAd(){
        if(mPopWindow != null && mPopWindow.isShowing()){
            mPopWindow.dismiss();
            mPopWindow = null;
        }
    }

    public void destroy(){
        adView.destroy();
        adView = null;
        mPopWindow = null;
    }

    private class AdListenerForwarder extends AdListener{
        @Override
        public void onAdClosed() {
            mAdListener.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            mAdListener.onAdFailedToLoad(errorCode);
        }

        @Override
        public void onAdLeftApplication() {
            mAdListener.onAdLeftApplication();
        }

        @Override
        public void onAdOpened() {
            mAdListener.onAdOpened();
        }

        @Override
        public void onAdLoaded() {
            mAdListener.onAdLoaded();
        }
    }
}
