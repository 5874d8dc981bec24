package com.daldato.library.network;

import android.os.SystemClock;
import android.text.TextUtils;

import com.alvarex.iplclient.utils.DeviceInfoHelper;
import com.daldato.library.dxbase.DXFileUtils;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * One request over {@link HttpURLConnection}, GET unless a subclass says otherwise. It answers from the
 * disk cache when the policy allows, follows redirects, retries failures and reads the whole body (into
 * the cache when there is one) before {@link INetworkCallback#onSuccess}. The policy's limits on mobile
 * network, battery and free space can refuse the transfer; a gzip body is read unzipped.
 */
class RequestBase extends NetworkRequest {
    private static final int CACHE_BODY = 0;
    private static final int CACHE_META = 1;
    static final int CACHE_VALUES = 2;

    final NetworkManagerImpl mManager;
    final INetworkCallback mCallback;
    final INetworkPolicy mPolicy;
    final long mConnectTimeout;
    final long mReadTimeout;
    final int mRetryMax;
    final int mRetryInterval;
    String mRequestMethod = METHOD_GET;

    int mMaxRedirect = NetworkManager.DEFAULT_REDIRECT;
    long mOffset = 0;
    long mLength = -1;
    int mFlags = NetworkManager.FLAG_NORMAL;
    /** Folder of the disk cache, or null to neither read nor write the cache. */
    String mCacheDir;

    private volatile boolean mCancelled = false;
    private byte[] mBody;

    public RequestBase(NetworkManager manager, String url, INetworkCallback callback, long connectTimeout,
            long readTimeout, int retryMax, int retryInterval, int priority, INetworkPolicy policy) {
        mManager = (NetworkManagerImpl) manager;
        requestUrl = url;
        requestMethod = METHOD_GET;
        mCallback = callback;
        mConnectTimeout = connectTimeout;
        mReadTimeout = readTimeout;
        mRetryMax = retryMax;
        mRetryInterval = retryInterval;
        mPolicy = policy;
    }

    public void beforeConnect(HttpURLConnection connection) {
    }

    public void afterConnect(HttpURLConnection connection) {
    }

    protected void onUpdateHashKey(MessageDigest sha1Digest) {
    }

    @Override
    public void run() {
        DiskLruCache cache = mCacheDir == null ? null : mManager.getDiskCache(mCacheDir);
        String key = cache == null ? null : hashKey();
        String[] meta = key == null ? null : readCacheMeta(cache, key);
        if (meta != null && !mPolicy.isExpired(meta[1], Long.parseLong(meta[0]))) {
            answerFromCache(INetworkCallback.FROM_VALID_CACHE, cache, key, meta);
            return;
        }
        if (!mManager.isNetworkActive()) {
            if (meta != null && mPolicy.useCacheWhenOffline()) {
                answerFromCache(INetworkCallback.FROM_UNSURE_CACHE, cache, key, meta);
            } else {
                mCallback.onFail(NetworkManager.REASON_WITHOUT_ACTIVE_NETWORK, this);
            }
            return;
        }
        int battery = DeviceInfoHelper.getBatteryLevel(mManager.mContext);
        if (battery >= 0 && battery < mPolicy.getMinBatteryLevelForTransfer()) {
            mCallback.onFail(NetworkManager.REASON_GENERIC, this);
            return;
        }
        boolean mobile = mManager.isMobileNetwork();
        if (mobile && !mPolicy.allowPriorityTransfer()) {
            mCallback.onFail(NetworkManager.REASON_NETWORK_PROBLEM, this);
            return;
        }

        String url = requestUrl;
        int redirects = 0;
        int retries = 0;
        while (!mCancelled) {
            if (!mCallback.onPreConnect(this)) {
                cancel();
                return;
            }
            HttpURLConnection connection = null;
            try {
                connection = openConnection(url);
                beforeConnect(connection);
                connection.connect();
                afterConnect(connection);
                responseCode = connection.getResponseCode();
                responseMessage = connection.getResponseMessage();
                String location = connection.getHeaderField("Location");
                if (responseCode / 100 == 3 && location != null) {
                    String newUrl = new URL(new URL(url), location).toString();
                    if (++redirects > mMaxRedirect) {
                        mCallback.onFail(NetworkManager.REASON_TOO_MANY_REDIRECT, this);
                        return;
                    }
                    if (!mCallback.onRedirect(url, newUrl, redirects)) {
                        cancel();
                        return;
                    }
                    url = newUrl;
                    continue;
                }
                if (responseCode >= 400) {
                    throw new IOException("HTTP " + responseCode + " " + responseMessage);
                }
                contentLength = connection.getContentLength();
                contentType = connection.getContentType();
                contentEncoding = connection.getContentEncoding();
                lastModified = connection.getLastModified();
                if (mobile && contentLength > mPolicy.getMaxContentLengthForMobileNetwork()) {
                    mCallback.onFail(NetworkManager.REASON_NETWORK_PROBLEM, this);
                    return;
                }
                long preserve = mPolicy.getMinimalFreeSpaceToPreserve();
                if (cache != null && preserve != -1
                        && cache.getDirectory().getUsableSpace() - Math.max(contentLength, 0) < preserve) {
                    mCallback.onFail(NetworkManager.REASON_INSUFFICIENT_STORAGE, this);
                    return;
                }
                if (!mCallback.onConnected(this)) {
                    cancel();
                    return;
                }
                if (readBody(connection, cache, key)) {
                    mCallback.onSuccess(INetworkCallback.FROM_NETWORK, this);
                }
                return;
            } catch (IOException e) {
                lastException = e;
                if (++retries > mRetryMax) {
                    mCallback.onFail(NetworkManager.REASON_TOO_MANY_RETRY, this);
                    return;
                }
                if (!mCallback.onRetry(retries)) {
                    cancel();
                    return;
                }
                SystemClock.sleep(mRetryInterval);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    private HttpURLConnection openConnection(String url) throws IOException {
        String proxyHost = mPolicy.getProxyHost();
        int proxyPort = mPolicy.getProxyPort();
        HttpURLConnection connection = (HttpURLConnection) (proxyHost != null && proxyPort > 0
                ? new URL(url).openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)))
                : new URL(url).openConnection());
        connection.setConnectTimeout((int) mConnectTimeout);
        connection.setReadTimeout((int) mReadTimeout);
        connection.setInstanceFollowRedirects(false);
        connection.setUseCaches(false);
        connection.setRequestProperty("User-Agent", mPolicy.getUserAgent());
        mPolicy.setupCommonHeader(connection);
        if (mPolicy.enableCompression() || (mFlags & NetworkManager.FLAG_FORCE_COMPRESS) != 0) {
            connection.setRequestProperty("Accept-Encoding", "gzip");
        }
        final String verifyHost = mPolicy.getVerifyHostName(url);
        if (verifyHost != null && connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setHostnameVerifier((host, session) ->
                    HttpsURLConnection.getDefaultHostnameVerifier().verify(verifyHost, session));
        }
        if (mOffset > 0 || mLength > 0) {
            connection.setRequestProperty("Range", "bytes=" + mOffset + "-" + (mLength > 0 ? mOffset + mLength - 1 : ""));
        }
        return connection;
    }

    /**
     * Reads the body into the cache entry, or into memory without one, reporting progress with
     * {@link NetworkManager#FLAG_SHOW_PROGRESS}.
     *
     * @return false when the request was cancelled meanwhile.
     */
    private boolean readBody(HttpURLConnection connection, DiskLruCache cache, String key) throws IOException {
        DiskLruCache.Editor editor = cache == null ? null : cache.edit(key);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = connection.getInputStream();
            out = editor == null ? new ByteArrayOutputStream() : editor.newOutputStream(CACHE_BODY);
            byte[] buffer = new byte[8192];
            int count;
            bytesTransfered = 0;
            while (!mCancelled && (count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                bytesTransfered += count;
                if ((mFlags & NetworkManager.FLAG_SHOW_PROGRESS) != 0) {
                    mCallback.onProgress(requestUrl, bytesTransfered, contentLength);
                }
            }
            out.close();
            if (mCancelled) {
                return false;
            }
            lastTransfer = System.currentTimeMillis();
            if (editor == null) {
                mBody = ((ByteArrayOutputStream) out).toByteArray();
            } else {
                editor.set(CACHE_META, lastTransfer + "\n" + (contentType == null ? "" : contentType) + "\n"
                        + (contentEncoding == null ? "" : contentEncoding) + "\n" + lastModified);
                editor.commit();
                cacheFile = new File(cache.getDirectory(), key + "." + CACHE_BODY);
            }
            resetDataStream();
            return true;
        } finally {
            DXFileUtils.silentlyClose(in);
            DXFileUtils.silentlyClose(out);
            if (editor != null) {
                editor.abortUnlessCommitted();
            }
        }
    }

    private void answerFromCache(int from, DiskLruCache cache, String key, String[] meta) {
        cacheFile = new File(cache.getDirectory(), key + "." + CACHE_BODY);
        contentLength = cacheFile.length();
        contentType = TextUtils.isEmpty(meta[1]) ? null : meta[1];
        contentEncoding = TextUtils.isEmpty(meta[2]) ? null : meta[2];
        lastModified = Long.parseLong(meta[3]);
        resetDataStream();
        mCallback.onSuccess(from, this);
    }

    /** The cache entry's time stored, content type, encoding and last-modified, or null without an entry. */
    private static String[] readCacheMeta(DiskLruCache cache, String key) {
        try {
            DiskLruCache.Snapshot snapshot = cache.get(key);
            if (snapshot == null) {
                return null;
            }
            try {
                return snapshot.getString(CACHE_META).split("\n", -1);
            } finally {
                snapshot.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private String hashKey() {
        try {
            MessageDigest sha1Digest = MessageDigest.getInstance("SHA-1");
            sha1Digest.update(mPolicy.stripUrlParameters(requestUrl).getBytes());
            sha1Digest.update((" " + mRequestMethod + " " + mOffset + "-" + mLength).getBytes());
            onUpdateHashKey(sha1Digest);
            StringBuilder key = new StringBuilder();
            for (byte b : sha1Digest.digest()) {
                key.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
            }
            return key.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    @Override
    public void cancel() {
        mCancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return mCancelled;
    }

    @Override
    public void resetDataStream() {
        DXFileUtils.silentlyClose(dataStream);
        try {
            dataStream = cacheFile != null ? new FileInputStream(cacheFile) : new ByteArrayInputStream(mBody);
            if ("gzip".equalsIgnoreCase(contentEncoding)) {
                dataStream = new GZIPInputStream(dataStream);
            }
        } catch (IOException e) {
            lastException = e;
            DXFileUtils.silentlyClose(dataStream);
            dataStream = null;
        }
    }
}
