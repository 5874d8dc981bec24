package com.duapps.ad.appaddtracker;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.duapps.ad.entity.NativeAdDLWrapper;
import com.duapps.ad.entity.strategy.NativeAd;

/**
 * 聚合广告配置
 */
public class OfferWallIncentiveConfig {

    private static boolean mIsIncentive = false;
    private static boolean mIsActionVisible = true;
    private static String mActionText;
    private static Drawable mPointUnitDrawable;
    private static int mPointRate;

    /**
     * If the ad is in-centive, then show the point.
     *
     * @param adPointView point text view
     * @param adPointUnit point unit logo
     * @param nativeAd    ad instance
     */
    public static void showPointIfIncentive(TextView adPointView,
                                            ImageView adPointUnit,
                                            NativeAd nativeAd) {
        if (mIsIncentive && nativeAd instanceof NativeAdDLWrapper) {
            adPointView.setVisibility(View.VISIBLE);
            NativeAdDLWrapper adDLWrapper = (NativeAdDLWrapper) nativeAd;
            adDLWrapper.getAdData().isIncentive = true;
            final int point = AdTracker.computePoint(adDLWrapper, mPointRate);
            adDLWrapper.getAdData().incentivePoints = point;
            adPointView.setText(point + "");
            if (mPointUnitDrawable != null) {
                adPointUnit.setVisibility(View.VISIBLE);
                adPointUnit.setImageDrawable(mPointUnitDrawable);
            } else {
                adPointUnit.setVisibility(View.GONE);
            }
        } else {
            adPointView.setVisibility(View.GONE);
            adPointUnit.setVisibility(View.GONE);
        }
    }

    /**
     * Set/Get the icon of point unit.
     *
     * @param pointUnitDrawable unit icon
     */
    public static void setPointUnitDrawable(Drawable pointUnitDrawable) {
        mPointUnitDrawable = pointUnitDrawable;
    }

    public static Drawable getPointUnitDrawable() {
        return mPointUnitDrawable;
    }

    /**
     * Set/Get the point rate, the point will show on the ad view.
     *
     * @param pointRate rate multiplyed by 0.xx
     */
    public static void setPointRate(int pointRate) {
        mPointRate = pointRate;
    }

    public static int getPointRate() {
        return mPointRate;
    }

    /**
     * Set if the ads are in-centive ads.
     * 设置广告是否为激励广告
     */
    public static void setIsIncentive(boolean isInCentive) {
        OfferWallIncentiveConfig.mIsIncentive = isInCentive;
    }

    public static boolean isInCentive() {
        return mIsIncentive;
    }

    /**
     * Set/Get the action button visibility.
     * 设置有激励的广告按钮可见性
     *
     * @param isActionVisible the button visibility
     */
    public static void setActionVisaible(boolean isActionVisible) {
        mIsActionVisible = isActionVisible;
    }

    public static boolean isActionVisiable() {
        return mIsActionVisible;
    }

    /**
     * Set/Get the text of action button.
     * 设置有激励广告的action按钮文案
     *
     * @param actionText the text of action
     */
    public static void setActionText(String actionText) {
        mActionText = actionText;
    }

    public static String getActionText() {
        return mActionText;
    }

    /**
     * Set the text of action button, based on the incentive settings.
     * 根据激励设置，设置action文案
     *
     * @param actionButton  button view
     * @param callToAction  the original text of action
     */
    public static void setAdCallToAction(TextView actionButton, String callToAction) {
        if (!isInCentive()) {
            actionButton.setText(callToAction);
        } else {
            if (!isActionVisiable()) {
                actionButton.setVisibility(View.GONE);
            } else {
                String text = getActionText();
                if (TextUtils.isEmpty(text)) {
                    text = callToAction;
                }
                if (TextUtils.isEmpty(text)) {
                    actionButton.setVisibility(View.GONE);
                } else {
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setText(text);
                }
            }
        }
    }
}
