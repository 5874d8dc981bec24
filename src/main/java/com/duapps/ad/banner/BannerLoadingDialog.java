/*
 * Shows a small untitled dialog while a banner ad loads. It fills an inflated layout with the ad's
 * title, short description and downloaded icon, and animates dots after the loading text. The
 * layout is wrapped in a vertical, horizontally centred LinearLayout. The window is sized to 200
 * by 225 dp each time the dialog is shown.
 */
package com.duapps.ad.banner;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duapps.ad.DuNativeAd;
import com.duapps.ad.R;
import com.duapps.ad.banner.view.jumptext.JumpingBeans;
import com.duapps.ad.base.imageloader.ImageDownloader;
import com.duapps.ad.internal.utils.Utils;

public class BannerLoadingDialog extends Dialog {

    private View mView;
    private Context mContext;
    private DuNativeAd mAd;

    public BannerLoadingDialog(Context context,DuNativeAd ad) {
        super(context);
        mContext = context;
        mAd = ad;
        mView = LayoutInflater.from(mContext).inflate(R.layout.duapps_ad_banner_loading_layout, null);
        // Must come before setContentView, as the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the layout's own background visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(buildContentView());
    }
    
    private View buildContentView() {
        LinearLayout contentInfoView = new LinearLayout(mContext);
        contentInfoView.setOrientation(LinearLayout.VERTICAL);
        contentInfoView.setGravity(Gravity.CENTER_HORIZONTAL);
        // With no ad, the layout is shown with whatever its XML holds.
        if (mAd != null) {
            TextView title = (TextView) mView.findViewById(R.id.banner_loading_title);
            TextView desc = (TextView) mView.findViewById(R.id.banner_loading_desc);
            ImageView icon = (ImageView) mView.findViewById(R.id.banner_loading_icon);
            TextView loading = (TextView) mView.findViewById(R.id.banner_loading);
            title.setText(mAd.getTitle());
            desc.setText(mAd.getShortDesc());
            ImageDownloader.getInstance().download(mAd.getIconUrl(), icon);
            JumpingBeans.with(loading)
                .appendJumpingDots()
                .build();
        }
        contentInfoView.addView(mView);
        return contentInfoView;
    }
    
    @Override
    public void show() {
        super.show();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Applied after super.show on every show; both dp sizes are converted to pixels for the
        // current screen.
        lp.height = Utils.dip2px(mContext, 225);
        lp.width = Utils.dip2px(mContext, 200);
        window.setAttributes(lp);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Returning true consumes the search key, so its default handling does not run.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) return true;
        return super.onKeyDown(keyCode, event);  
    }  
}
