package com.duapps.ad.imageloader.core;

import android.content.Context;

/**
 * Settings of {@link ImageLoader}: the application context and the memory cache size in bytes.
 */
public final class ImageLoaderConfiguration {
    final Context context;
    final int memoryCacheSize;

    private ImageLoaderConfiguration(Builder builder) {
        context = builder.context;
        memoryCacheSize = builder.memoryCacheSize;
    }

    public static class Builder {
        private final Context context;
        private int memoryCacheSize;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        /** Sets the memory cache size in bytes. */
        public Builder a(int memoryCacheSize) {
            this.memoryCacheSize = memoryCacheSize;
            return this;
        }

        public ImageLoaderConfiguration build() {
            return new ImageLoaderConfiguration(this);
        }
    }
}
