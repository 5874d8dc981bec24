package com.duapps.ad.base.imageloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import com.duapps.ad.LooperWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderTest {

    private Bitmap loaded;

    @Test
    public void imageIsDownloadedShownCachedAndSavedToAFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] bytes = png.toByteArray();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img.png", exchange -> {
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/img.png";
            ImageView view = new ImageView(context);
            ImageDownloader.getInstance().download(url, view, new ImageLoadingListener() {
                public void onLoadingStarted(String imageUrl, View v) {
                }

                public void onLoadingFailed(String imageUrl, View v, int errorCode) {
                }

                public void onLoadingComplete(String imageUrl, View v, Bitmap bitmap) {
                    loaded = bitmap;
                }

                public void onLoadingCancelled(String imageUrl, View v) {
                }
            });
            long deadline = System.currentTimeMillis() + 10000;
            while (loaded == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(3, loaded.getWidth());
            assertSame(loaded, ((BitmapDrawable) view.getDrawable()).getBitmap());

            // a preload of the same url is answered from the memory cache
            final Bitmap[] preloaded = new Bitmap[1];
            ImageDownloader.getInstance().preloadImage(url, new BitmapLoadingListener() {
                public void onLoadingStarted(String imageUrl) {
                }

                public void onLoadingFailed(String imageUrl, int errorCode) {
                }

                public void onLoadingComplete(String imageUrl, Bitmap bitmap) {
                    preloaded[0] = bitmap;
                }
            });
            assertSame(loaded, preloaded[0]);

            String dir = new File(context.getCacheDir(), "img").getPath() + "/";
            assertTrue(ImageDownloader.download(context, url, dir));
            assertArrayEquals(bytes, Files.readAllBytes(
                    new File(dir, ImageDownloader.convertUrlToFilename(url)).toPath()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aViewsEarlierTaskTellsItsListenerItWasCancelled() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            ImageView view = new ImageView(RuntimeEnvironment.getApplication());
            final String[] cancelled = new String[1];
            ImageDownloader.getInstance().download(base + "/first.png", view, new ImageLoadingListener() {
                public void onLoadingStarted(String imageUrl, View v) {
                }

                public void onLoadingFailed(String imageUrl, View v, int errorCode) {
                }

                public void onLoadingComplete(String imageUrl, View v, Bitmap bitmap) {
                }

                public void onLoadingCancelled(String imageUrl, View v) {
                    cancelled[0] = imageUrl;
                }
            });
            Thread.sleep(200);
            ImageDownloader.getInstance().download(base + "/second.png", view, null);
            release.countDown();
            LooperWait.waitFor(() -> cancelled[0] != null);
            assertEquals(base + "/first.png", cancelled[0]);
        } finally {
            server.stop(0);
        }
    }
}
