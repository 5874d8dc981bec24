/*
 * Loads bitmaps for URLs through three tiers: an in-memory LRU hard cache of at most ten bitmaps,
 * a soft-reference overflow cache the GC may clear, and a file under the download directory named
 * from the URL's letters and digits and its hash code. Only when all three miss does it start a
 * network fetch on AsyncTask's shared thread pool. The ImageView path binds each fetch to its view through a
 * placeholder DownloadedDrawable, so a newer request for another URL cancels the older one and
 * stale results never replace the image. The preload path reports only through a
 * BitmapLoadingListener. Every request restarts a ten-second timer, after which both memory caches
 * are emptied, while the static download methods copy raw response bytes to a file with no
 * decoding or caching.
 */
package com.duapps.ad.base.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.duapps.ad.base.LogHelper;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * 下载图片，带内存缓存（硬引用 + 软引用）和本地文件缓存
 */




public class ImageDownloader {

    private static final String TAG = "ImageDownloader";
    private static final boolean DEBUG = false;

    /**
     * Mutable static root directory. initCachePath reassigns it and DOWNLOAD_IMAGE_PATH, which the
     * static download(Context, String) reads, so calls before and after initialization write to
     * different folders.
     */
    public static String APP_PATH = Environment.getExternalStorageDirectory().getPath()
            + "/duapps/";
    public static String DOWNLOAD_IMAGE_PATH = APP_PATH + "img_download/";

    // Hard cache, with a fixed maximum capacity and a life duration
    private final static int HARD_CACHE_CAPACITY = 10;

    private static final String INTERNAL_IMAGE_URL_PREFIX = "res://";

    /**
     * Built lazily by getInstance; the thread of that first call owns the purge handler and the
     * view-update check.
     */
    private static ImageDownloader mInstance = null;

    /**
     * 用一个常用图片的队列来存放图片，超出容量时最久未使用的项目移入软引用缓存
     */
    private final static HashMap<String, Bitmap> sHardBitmapCache = new LinkedHashMap<String, Bitmap>(
            HARD_CACHE_CAPACITY / 2, 0.75f, true) {

        // LinkedHashMap calls this after every put, and the access-order flag (third constructor
        // argument) makes eldest the least recently read or written entry. With capacity 10, the
        // eleventh put moves the eldest into the soft cache and returns true so it is dropped,
        // keeping the size at 10.
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            if (size() > HARD_CACHE_CAPACITY) {
                // Entries push-out of hard reference cache are transferred to
                // soft reference cache
                sSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
                return true;
            } else {

                return false;
            }
        }
    };
    /**
     * 当第一个高速缓存满了的时候，最近没被使用的bitmap被移到软引用缓存
     * GC会释放掉这个缓存
     */
    private final static ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache =
            new ConcurrentHashMap<String, SoftReference<Bitmap>>(HARD_CACHE_CAPACITY / 2);
    /**
     * Created while the singleton is constructed, so it posts to the Looper of the thread that
     * first called getInstance; Handler() needs a Looper on that thread.
     */
    private final Handler purgeHandler = new Handler();

    /**
     * Posted by resetPurgeTimer; it empties both static caches, so it affects every caller, not
     * only the latest request.
     */
    private final Runnable purger = new Runnable() {

        @Override
        public void run() {
            clearCache();
        }
    };
    /**
     * 避免空引用
     */
    private ImageLoadingListener emptyListener = new ImageLoadingListener() {
        // The no-op callbacks stand in for a null ImageLoadingListener, so every path can call the
        // listener without null checks.
        @Override
        public void onLoadingStarted(String imageUrl, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUrl, View view, int errorCode) {

        }

        @Override
        public void onLoadingComplete(String imageUrl, View view, Bitmap loadedImage) {

        }

        @Override
        public void onLoadingCancelled(String imageUrl, View view) {

        }
    };
    /**
     * 避免空引用
     */
    private BitmapLoadingListener emptyBitmapLoadingListener = new BitmapLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUrl) {
        }

        @Override
        public void onLoadingFailed(String imageUrl, int errorCode) {

        }

        @Override
        public void onLoadingComplete(String imageUrl, Bitmap loadedImage) {

        }
    };
    /**
     * Thread that built the singleton; BitmapDownloaderTask.onPostExecute only touches the view
     * when it runs on this same thread.
     */
    private Thread mThread;
    /**
     * Directory used by the instance download paths for both reading and saving; initCachePath
     * replaces it.
     */
    private String mDownloadPath = DOWNLOAD_IMAGE_PATH;
    /**
     * Values reported as errorCode to listeners. 4 means the view is already loading this same
     * URL, and 6 covers any network or decode failure of a started task; a cancelled task reports
     * onLoadingCancelled instead.
     */
    public static final int ERROR_CODE_API_LEVEL = 1;
    public static final int ERROR_CODE_URL_NULL = 2;
    public static final int ERROR_CODE_IMAGEVIEW = 3;
    public static final int ERROR_CODE_CANCEL_POTENTIAL = 4;
    public static final int ERROR_CODE_CREATE_TASK_FAIL = 5;
    public static final int ERROR_CODE_UNKNOWN = 6;

    /**
     * Private, so getInstance is the only way to get an instance; it records the creating thread
     * for the post-execute check.
     */
    private ImageDownloader() {
        mThread = Thread.currentThread();
    }

    /**
     * Returns the single shared instance, creating it under the class lock on first use.
     */
    public static ImageDownloader getInstance() {
        if (mInstance == null) {
            synchronized (ImageDownloader.class) {
                if (mInstance == null) {
                    mInstance = new ImageDownloader();
                }
            }
        }
        return mInstance;
    }

    /**
     * 初始化cache路径，改为应用内部存储目录下的“dap_games/img_download/”
     */
    public void initCachePath(Context context) {
        // Moves storage to the app's private files directory. Files already saved under the
        // previous path are neither moved nor read again, so call this before any download.
        APP_PATH = context.getFilesDir()
                + "/dap_games/";

        DOWNLOAD_IMAGE_PATH = APP_PATH + "img_download/";
        mDownloadPath = DOWNLOAD_IMAGE_PATH;
    }

    /**
     * 通过图片url下载图片到指定路径下，供预览图片使用，同时，通过ImageView显示图片
     * 层次：sd卡根目录+duapps+img_download
     *
     * @param url
     * @param imageView
     */
    public void download(String url, ImageView imageView) {

        // Same as the three-argument form with a listener that ignores every callback.
        download(url, imageView, emptyListener);
    }

    /**
     * 通过图片url下载图片并显示到ImageView，结果通过listener回调
     */



    public void download(String url, ImageView imageView, ImageLoadingListener listener) {
        LogHelper.d(TAG, "get image for " + imageView + ", with url : "
                + url);

        // Stays true unless a decodable cached file is found on disk.
        boolean needReDownload = true;

        if (listener == null) {
            listener = emptyListener;
        }
        // The start callback fires before any validation, so even a rejected call reports started
        // and then failed.
        listener.onLoadingStarted(url, imageView);

        if (TextUtils.isEmpty(url)) {
            LogHelper.d(TAG, "The url is illegal.");
            listener.onLoadingFailed(url, imageView, ERROR_CODE_URL_NULL);
            return;
        }

        if (null == imageView) {
            LogHelper.d(TAG, "The ImageView is illegal.");

            listener.onLoadingFailed(url, imageView, ERROR_CODE_IMAGEVIEW);
            return;
        }

        // executeOnExecutor and THREAD_POOL_EXECUTOR, used by the network path, exist only from
        // API 11, so older devices are refused outright.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            LogHelper.d(TAG,
                    "The sdk version is less than 11, and we don't support downloading pictures at this level.");
            listener.onLoadingFailed(url, imageView, ERROR_CODE_API_LEVEL);
            return;
        }

        // 重新计算一下purge的时间
        resetPurgeTimer();

        // A memory hit skips disk and network entirely and is shown synchronously on the caller's
        // thread.
        Bitmap bitmap = getBitmapFromCache(url);

        if (null == bitmap) {
            String path = convertUrlToFilename(url);
            // A file that exists but does not decode is deleted, so the network fetch below can
            // write a fresh copy.
            if (ImageUtils.isLocalPicExit(mDownloadPath, path)) {
                bitmap = ImageUtils.readTempJPEGFile(mDownloadPath + path);
                if (bitmap == null) {
                    ImageUtils.deleteLocalPic(mDownloadPath, path);
                } else {
                    needReDownload = false;
                }
            }
            if (needReDownload) {
                // The result arrives later on the task's post-execute callback, not before this
                // method returns.
                forceDownload(url, imageView, listener);
            } else {
                // Promoting the disk hit into the hard cache makes the next request for this URL a
                // memory hit.
                addBitmapToCache(url, bitmap);
                imageView.setImageBitmap(bitmap);
                // A transparent background replaces whatever background the view showed while
                // loading.
                imageView.setBackgroundResource(android.R.color.transparent);
                imageView.setVisibility(View.VISIBLE);
                listener.onLoadingComplete(url, imageView, bitmap);
            }
        } else {
            imageView.setImageBitmap(bitmap);
            imageView.setBackgroundResource(android.R.color.transparent);
            imageView.setVisibility(View.VISIBLE);
            listener.onLoadingComplete(url, imageView, bitmap);
        }

    }

    /**
     * Starts a network fetch bound to imageView, unless the view is already fetching this exact
     * URL, in which case it fails with code 4.
     */
    private void forceDownload(String url, ImageView imageView, ImageLoadingListener listener) {
        if (cancelPotentialDownload(url, imageView)) {
            BitmapDownloaderTask task = null;
            // Any Throwable from constructing the task is logged and reported as code 5 instead of
            // propagating.
            try {
                task = new BitmapDownloaderTask(imageView, listener);
            } catch (Throwable e) {
                LogHelper.w(TAG, "Some bad things happened when create AsyncTask", e);
            }
            if (null == task) {
                listener.onLoadingFailed(url, imageView, ERROR_CODE_CREATE_TASK_FAIL);
                return;
            }
            // The placeholder has no bitmap and holds only a weak link to the task;
            // getBitmapDownloaderTask later follows this link to find the view's current task.
            DownloadedDrawable downloadedDrawable = new DownloadedDrawable(null, task);
            if (imageView != null) {
                imageView.setImageDrawable(downloadedDrawable);
            }
            ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            // This changes the rejection policy of the process-wide AsyncTask pool. When its queue
            // is full, the oldest queued task is dropped silently; a dropped task never runs and
            // never calls back.
            executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
            // The URL becomes params[0] in doInBackground.
            task.executeOnExecutor(executor, url);
        } else {
            listener.onLoadingFailed(url, imageView, ERROR_CODE_CANCEL_POTENTIAL);
        }
    }

    /**
     * Returns true when a new fetch may start. For example, if the view's task is loading "u1" and
     * "u2" is requested, the old task is cancelled with interruption and true is returned; a
     * second request for "u1" returns false and leaves the running task alone.
     */
    private static boolean cancelPotentialDownload(String url, ImageView imageView) {
        BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

        if (bitmapDownloaderTask != null) {
            String bitmapUrl = bitmapDownloaderTask.url;
            if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
                bitmapDownloaderTask.cancel(true);
            } else {
                // The same URL is already being downloaded.
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null when the view's drawable is not a placeholder or the weak link to its task has
     * been cleared.
     */
    private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof DownloadedDrawable) {
                DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
                return downloadedDrawable.getBitmapDownloaderTask();
            }
        }
        return null;
    }

    /**
     * 预加载图片
     *
     * @param url
     */
    public void preloadImage(String url) {
        // Same as the two-argument form with a no-op listener.
        preloadImage(url, emptyBitmapLoadingListener);
    }

    /**
     * 预加载
     *
     * @param url
     * @param listener
     */
    public void preloadImage(String url, BitmapLoadingListener listener) {
        // Mirrors download without a view. It has no duplicate check, so overlapping preloads of
        // one URL each start their own fetch.
        boolean needReDownload = true;

        if (listener == null) {
            listener = emptyBitmapLoadingListener;
        }
        listener.onLoadingStarted(url);

        if (TextUtils.isEmpty(url)) {
            LogHelper.d(TAG, "The url is illegal.");
            listener.onLoadingFailed(url, ERROR_CODE_URL_NULL);
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            LogHelper.d(TAG,
                    "The sdk version is less than 11, and we don't support downloading pictures at this level.");
            listener.onLoadingFailed(url, ERROR_CODE_API_LEVEL);
            return;
        }

        // 重新计算一下purge的时间
        resetPurgeTimer();

        Bitmap bitmap = getBitmapFromCache(url);

        if (null == bitmap) {
            String path = convertUrlToFilename(url);
            if (ImageUtils.isLocalPicExit(mDownloadPath, path)) {
                bitmap = ImageUtils.readTempJPEGFile(mDownloadPath + path);
                if (bitmap == null) {
                    ImageUtils.deleteLocalPic(mDownloadPath, path);
                } else {
                    needReDownload = false;
                }
            }
            if (needReDownload) {
                // The outcome is reported later from BitmapDownloaderTaskEx.onPostExecute.
                downloadFromNetwork(url, listener);
            } else {
                addBitmapToCache(url, bitmap);
                listener.onLoadingComplete(url, bitmap);
            }
        } else {
            // Soft-cache hits are returned here without being promoted back into the hard cache.
            listener.onLoadingComplete(url, bitmap);
        }
    }


    /**
     * Same task setup as forceDownload, but with no view binding and no cancellation of earlier
     * fetches.
     */
    private void downloadFromNetwork(String url, BitmapLoadingListener listener) {
        BitmapDownloaderTaskEx task = null;
        try {
            task = new BitmapDownloaderTaskEx(listener);
        } catch (Throwable e) {
            LogHelper.w(TAG, "Some bad things happened when create AsyncTask", e);
        }
        if (null == task) {
            listener.onLoadingFailed(url, ERROR_CODE_CREATE_TASK_FAIL);
            return;
        }
        ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
        task.executeOnExecutor(executor, url);
    }

    /**
     * A view-less fetch whose only outputs are the memory cache and the listener.
     */
    private class BitmapDownloaderTaskEx extends AsyncTask<String, Void, Bitmap> {
        private String url;
        private BitmapLoadingListener listener;

        public BitmapDownloaderTaskEx(BitmapLoadingListener listener) {
            this.listener = listener;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Stored in a field because onPostExecute receives only the bitmap and still needs the
            // URL.
            url = params[0];
            return downloadBitmap(url, null);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // addBitmapToCache ignores null, so a failed fetch leaves the cache unchanged.
            addBitmapToCache(url, bitmap);

            if (bitmap != null) {
                listener.onLoadingComplete(url, bitmap);
            } else {
                listener.onLoadingFailed(url, ERROR_CODE_UNKNOWN);
            }
        }
    }


    /**
     * 通过URL下载并解码图片，同时把图片保存到本地
     *
     * @param url
     * @param listener
     * @return
     */
    private Bitmap downloadBitmap(String url, ImageLoadingListener listener) {
        // Empty or null input gives null at once, without opening a connection.
        if (url == null || "".equals(url)) {
            return null;
        }
        InputStream inputStream = null;
        URLConnection connection = null;
        try {
            final URL uri = new URL(url);
            connection = uri.openConnection();
            // Ten-second limits on connecting and on each read, so a stalled server ends as an
            // IOException and a null result.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.connect();
            inputStream = connection.getInputStream();
            // The filename is computed before the redirect check below, which can still return
            // null without saving anything.
            String path = convertUrlToFilename(url);

            // 被重定向到默认头像时视为没有图片
            if(connection.getURL() != null && connection.getURL().toString()
                    .endsWith("dashi_default_head_middle.gif"))
                return null;

            // URLConnection reports 0 when the server sends no Last-Modified header; the value is
            // passed on to the saved file.
            long lastModifiedTime = connection.getLastModified();
            if (inputStream != null) {
                // The FlushedInputStream wrapper makes skip calls from the decoder cover the full
                // requested count unless the stream ends.
                final Bitmap bitmap = BitmapFactory.decodeStream(new FlushedInputStream(inputStream));

                if (bitmap != null) {
                    // 缓存一下文件到本地
                    if (path != null) {
                        LogHelper.d(TAG, "try to save bitmap, url : "
                                + url + ", mDownloadPath : " + mDownloadPath
                                + ", path : " + path
                                + ", lastModifiedTime  : " + lastModifiedTime
                        );

                        // Saving runs on the background thread, so the disk write never blocks the
                        // caller.
                        ImageUtils.saveMyBitmap(mDownloadPath, path, bitmap, lastModifiedTime);
                    }
                    return bitmap;
                }
            }
        } catch (MalformedURLException e) {
            // Only malformed URLs are logged; IO and security failures are silently swallowed. All
            // three fall through to the null return.
            LogHelper.w(TAG, "Bad URL: " + url, e);
        } catch (IOException e) {
        } catch (SecurityException e) {
        } finally {
            // The stream is closed and the connection released here, in every outcome.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                } catch (NumberFormatException ex) {
                    LogHelper.w(TAG, "Unexpected exeption!", ex);
                }
            }
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
        // Reached on any exception, undecodable data, or a redirect to the default image.
        return null;
    }

    /**
     * 缓存一下截获的bitmap到硬引用缓存中
     *
     * @param url
     * @param bitmap
     */
    private void addBitmapToCache(String url, Bitmap bitmap) {
        // Locks the LinkedHashMap, which is not thread-safe; in access order even a get rearranges
        // its entries.
        if (bitmap != null) {
            synchronized (sHardBitmapCache) {
                sHardBitmapCache.put(url, bitmap);
            }
        }
    }

    /**
     * 通过URL，从缓存中查找资源，硬件缓存中没有就去软引用缓存中查找
     *
     * @param url
     * @return
     */
    public static Bitmap getBitmapFromCache(String url) {
        // 首先尝试从硬件缓存中搜索
        synchronized (sHardBitmapCache) {
            // In access order this get already moves the entry to the most recent end; the remove
            // and put after it repeat that.
            final Bitmap bitmap = sHardBitmapCache.get(url);
            if (bitmap != null) {
                // 元素上升到队列最顶部了
                sHardBitmapCache.remove(url);
                sHardBitmapCache.put(url, bitmap);
                return bitmap;
            }
        }

        // 若硬件缓存中找不到，再到软引用缓存中去找
        SoftReference<Bitmap> bitmapReference = sSoftBitmapCache.get(url);
        // On a hard-cache miss, the concurrent soft map is read without the lock.
        if (bitmapReference != null) {
            final Bitmap bitmap = bitmapReference.get();
            if (bitmap != null) {
                return bitmap;
            } else {
                // A reference the GC has cleared is dropped, so dead entries don't pile up.
                sSoftBitmapCache.remove(url);
            }
        }
        return null;
    }

    /**
     * Only references are dropped; bitmaps are not recycled and files on disk stay.
     */
    public void clearCache() {
        sHardBitmapCache.clear();
        sSoftBitmapCache.clear();
    }

    /**
     * Removing the pending purge before posting keeps at most one scheduled. Requests at 0 s and 7
     * s give a single purge at 17 s.
     */
    private void resetPurgeTimer() {
        purgeHandler.removeCallbacks(purger);
        purgeHandler.postDelayed(purger, DELAY_BEFORE_PURGE);
    }

    /**
     * Ten seconds of no download or preload calls before the memory caches are emptied.
     */
    private static final int DELAY_BEFORE_PURGE = 10 * 1000; // in milliseconds


    /**
     * 通过url获取到磁盘中对应的文件名。
     *
     * @param url
     * @return
     */
    public static String convertUrlToFilename(String url) {
        StringBuffer filenameBuffer = new StringBuffer(url);

        // Every character outside ASCII letters and digits is dropped; the url's hash code is
        // added, so "a/b" and "ab" map to different files.
        Pattern replace = Pattern.compile("[^a-zA-Z0-9]");
        Matcher matcher = replace.matcher(filenameBuffer);
        return matcher.replaceAll("").trim() + Integer.toHexString(url.hashCode());
    }

    /**
     * @param url
     * @return
     */
    public static boolean download(Context context, String url) {
        // Uses the static DOWNLOAD_IMAGE_PATH, not the instance's mDownloadPath.
        String filename = convertUrlToFilename(url);
        return download(context, url, DOWNLOAD_IMAGE_PATH, filename);

    }

    /**
     * w/o rename
     *
     * @param context
     * @param url
     * @param path
     * @return
     */
    public static boolean download(Context context, String url,
                                   String path) {
        return download(context, url, path, convertUrlToFilename(url));
    }

    /**
     * Copies the raw response bytes into path/filename with no decoding and no memory caching. It
     * returns true once saving finishes and false on any IOException.
     */
    public static boolean download(Context context, String url,
                                   String path, String filename) {
        InputStream inputStream = null;
        HttpURLConnection connection = null;

        // Creates the whole folder tree when it is missing.
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File saveFile = new File(path, filename);

        try {
            connection = getImgHttpConnection(context, url);
            connection.connect();
            inputStream = connection.getInputStream();
            ImageUtils.saveStreamToFile(inputStream, saveFile);
            return true;
        } catch (IOException e) {
            // The possibly partial file is removed, so a failed copy leaves no truncated file
            // behind.
            saveFile.delete();
            return false;
        } finally {
            // The stream and connection are released on success and on failure alike.
            ImageUtils.close(inputStream);
            if (null != connection) {
                connection.disconnect();
            }
        }

    }

    /**
     * Builds an unconnected GET with eight-second connect and read limits; the caller connects and
     * disconnects it.
     */
    private static HttpURLConnection getImgHttpConnection(Context context, String imgUrl) throws IOException {

        URL url = new URL(imgUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(8000);
        return connection;
    }

    /**
     * A fetch tied to one ImageView. Its result is shown only if the view still points to this
     * task when the download finishes.
     */
    class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
        private String url;
        /**
         * Weak, so a pending download does not keep a discarded view alive.
         */
        private final WeakReference<ImageView> imageViewReference;
        private ImageLoadingListener listener;

        public BitmapDownloaderTask(ImageView imageView, ImageLoadingListener listener) {
            imageViewReference = new WeakReference<ImageView>(imageView);
            this.listener = listener;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            url = params[0];
            return downloadBitmap(url, listener);
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            listener.onLoadingCancelled(url, imageViewReference.get());
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task ends in onCancelled instead, so this guard does not fire.
            if (isCancelled()) {
                bitmap = null;
            }

            addBitmapToCache(url, bitmap);
            ImageView imageView = null;
            if (imageViewReference != null) {
                imageView = imageViewReference.get();
            }

            // The listener is told before the binding check, so it can get a result even when the
            // view has moved on to another URL.
            if (bitmap != null) {
                listener.onLoadingComplete(url, imageView, bitmap);
            } else {
                listener.onLoadingFailed(url, imageView, ERROR_CODE_UNKNOWN);
            }

            // The view changes only if its placeholder still links to this task, the callback runs
            // on the singleton's creating thread, and a bitmap was decoded.
            if (imageView != null) {
                BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
                // Change bitmap only if this process is still associated with it
                if ((this == bitmapDownloaderTask) && (mThread != null)
                        && (mThread == Thread.currentThread())
                        && bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    imageView.setBackgroundResource(android.R.color.transparent);
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * A placeholder drawable that lets a view find the task currently loading into it.
     */
    static class DownloadedDrawable extends BitmapDrawable {
        private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

        public DownloadedDrawable(Bitmap bitmap, BitmapDownloaderTask bitmapDownloaderTask) {
            super(bitmap);
            // Weak, so the placeholder alone does not keep a finished or abandoned task reachable.
            bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
        }

        public BitmapDownloaderTask getBitmapDownloaderTask() {
            return bitmapDownloaderTaskReference.get();
        }
    }

    /**
     * Keeps skipping until the requested count is reached or the stream ends, because a single
     * skip on the wrapped stream may stop early.
     */
    public static class FlushedInputStream extends FilterInputStream {
        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }

        @Override
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                // A zero skip is ambiguous, so one byte is read to tell end of stream from a
                // stall. For n = 100, a skip of 60 and then 0 reads one byte (total 61), and the
                // loop then asks for 39 more.
                if (bytesSkipped == 0L) {
                    int by = read();
                    if (by < 0) {
                        break;  // we reached EOF
                    } else {
                        bytesSkipped = 1; // we read one byte
                    }
                }
                totalBytesSkipped += bytesSkipped;
            }
            // Smaller than n only when the stream ended first.
            return totalBytesSkipped;
        }
    }
}
