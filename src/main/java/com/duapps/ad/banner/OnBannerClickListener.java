/*
 * Callbacks for a banner being clicked or its close control tapped.
 */
package com.duapps.ad.banner;

public interface OnBannerClickListener {
    public void onBannerClick();
    public void onCloseClick();
}
