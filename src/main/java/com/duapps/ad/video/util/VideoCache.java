package com.duapps.ad.video.util;

import android.content.Context;

import com.duapps.ad.base.ToolboxThreadPool;
import com.duapps.ad.base.imageloader.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Video files on disk, one file per url (named by the url's MD5), downloaded on a pool thread.
 */
public class VideoCache {
    private static final String TAG = VideoCache.class.getSimpleName();
    private static final VideoCache INSTANCE = new VideoCache();
    private File dir;

    public interface DownloadListener {
        void onStateChanged(String url, int state);

        void onComplete(String url, String localPath, int errCode);

        void onError(Object error);
    }

    public static VideoCache getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String dirName) {
        dir = new File(context.getCacheDir(), dirName);
        dir.mkdirs();
    }

    private File fileFor(String url) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            return new File(dir, String.format("%032x", new BigInteger(1, md5)));
        } catch (Exception e) {
            return new File(dir, String.valueOf(url.hashCode()));
        }
    }

    /** @return the local path of a downloaded url, or null */
    public String getCachedPath(String url) {
        if (dir == null || url == null) {
            return null;
        }
        File file = fileFor(url);
        return file.exists() ? file.getAbsolutePath() : null;
    }

    /** @param path a path given by {@link #getCachedPath} or {@link DownloadListener#onComplete} */
    public File getCachedFile(String path) {
        return path == null ? null : new File(path);
    }

    public void download(final String url, final DownloadListener listener) {
        ToolboxThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                File target = fileFor(url);
                File tmp = new File(target.getPath() + ".tmp");
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + code + " for " + url);
                    }
                    ImageUtils.saveStreamToFile(conn.getInputStream(), tmp);
                    if (!tmp.renameTo(target)) {
                        throw new IOException("cannot store " + target);
                    }
                    Logger.debug(TAG, "downloaded " + url + " -> " + target);
                    listener.onComplete(url, target.getAbsolutePath(), 0);
                } catch (Exception e) {
                    tmp.delete();
                    listener.onError(e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }
}
