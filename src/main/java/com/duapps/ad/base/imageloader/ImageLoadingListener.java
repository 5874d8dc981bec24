package com.duapps.ad.base.imageloader;

import android.graphics.Bitmap;
import android.view.View;

/**
 *    Listener for image loading process
 */

public interface ImageLoadingListener {

    /**
     * Is called when image loading task was started
     *
     * @param imageUrl
     * @param view
     */
    public void onLoadingStarted(String imageUrl, View view);

    /**
     * Is called when an error was occured during image loading
     *
     * @param imageUrl
     * @param view
     * @param errorCode
     */
    public void onLoadingFailed(String imageUrl, View view, int errorCode);

    /**
     * Is called when image is loaded successfully (and displayed in View if
     * View is specified)
     *
     * @param imageUrl
     * @param view
     * @param loadedImage
     */
    public void onLoadingComplete(String imageUrl, View view, Bitmap loadedImage);

    /**
     * Is called when image loading task was cancelled
     *
     * @param imageUrl
     * @param view
     */
    public void onLoadingCancelled(String imageUrl, View view);
}
