package com.duapps.ad.imageloader.core;

/**
 * The image loader of the video SDK; it holds the configuration given at start.
 */
public class ImageLoader {
    private static volatile ImageLoader instance;
    private ImageLoaderConfiguration configuration;

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /** The first configuration stays; later calls are ignored. */
    public synchronized void init(ImageLoaderConfiguration configuration) {
        if (this.configuration == null) {
            this.configuration = configuration;
        }
    }
}
