package com.duapps.ad.base.imageloader;

import android.graphics.Bitmap;

/**
 * Listener for image preloading, without a view
 */
public interface BitmapLoadingListener {

    public void onLoadingStarted(String imageUrl);

    public void onLoadingFailed(String imageUrl, int errorCode);

    public void onLoadingComplete(String imageUrl, Bitmap loadedImage);
}
