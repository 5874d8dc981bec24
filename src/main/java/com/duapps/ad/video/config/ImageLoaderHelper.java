/*
 * Sets up the shared Universal Image Loader singleton with a 30 MiB memory cache and hands that
 * same singleton back to callers.
 */
package com.duapps.ad.video.config;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoaderHelper {
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).memoryCacheSize(30 * 1024 * 1024) // 30M
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Returns the singleton whether or not initImageLoader has run.
     */
    public static ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }
}
