package com.admob.mediation;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.lang.ref.WeakReference;

public class FacebookBannerAd {
    private AdView adView;

    private PopupWindow mPopWindow;

    private AdListener mAdListener;

    private WeakReference<Activity> activityWeakReference;

    private int gravity = 0;

    public FacebookBannerAd(Activity activity, AdSize adSize, String placementId){
        adView = new AdView(activity, placementId, adSize);
        activityWeakReference = new WeakReference<>(activity);
        adView.setAdListener(new FacebookAdListenerForwarder());
    }

    public void setAdListener(AdListener adListener){
        mAdListener = adListener;
    }

    public void loadAd(){
        adView.loadAd();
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

    private class FacebookAdListenerForwarder implements AdListener {

        @Override
        public void onError(Ad ad, AdError adError) {
            mAdListener.onError(ad, adError);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            mAdListener.onAdLoaded(ad);
        }

        @Override
        public void onAdClicked(Ad ad) {
            mAdListener.onAdClicked(ad);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            mAdListener.onLoggingImpression(ad);
        }
    }
}
