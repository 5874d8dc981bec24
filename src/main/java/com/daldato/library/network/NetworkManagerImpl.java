package com.daldato.library.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.daldato.library.dxbase.DXFileUtils;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

/**
 * Runs each request on {@link ThreadPool} (or on the caller's thread with {@link #FLAG_SYNC_OPERATION}),
 * with the disk cache under the app's internal cache folder.
 */
class NetworkManagerImpl extends NetworkManager {
    static final int RETRY_INTERVAL = 500;

    final Context mContext;
    final String mCacheDir;
    private final Map<String, DiskLruCache> mCaches = new HashMap<String, DiskLruCache>();
    private volatile INetworkPolicy mPolicy = new DefaultNotifyNetworkPolicy();

    NetworkManagerImpl(Context context) {
        super(context);
        mContext = context.getApplicationContext();
        DXFileUtils.init(mContext);
        mCacheDir = DXFileUtils.getInternalCacheDir("network").getPath();
        ThreadPool.startup();
    }

    @Override
    public synchronized DiskLruCache getDiskCache(String path) {
        DiskLruCache cache = mCaches.get(path);
        if (cache == null || cache.isClosed()) {
            try {
                cache = DiskLruCache.open(new File(path), 1, RequestBase.CACHE_VALUES, mPolicy.getCacheSize());
            } catch (IOException e) {
                return null;
            }
            mCaches.put(path, cache);
        }
        return cache;
    }

    @Override
    public INetworkPolicy getPolicy() {
        return mPolicy;
    }

    @Override
    public INetworkPolicy setPolicy(INetworkPolicy policy) {
        INetworkPolicy old = mPolicy;
        mPolicy = policy;
        return old;
    }

    @Override
    public void performGet(String url, INetworkCallback cb, long offset, long len, int flags, int maxRedirect,
            int maxRetries) {
        INetworkPolicy policy = mPolicy;
        submit(new RequestBase(this, url, cb, policy.getConnectTimeout(), policy.getReadTimeout(), maxRetries,
                RETRY_INTERVAL, flags & FLAG_HIGH_PRIORITY, policy), offset, len, flags, maxRedirect);
    }

    @Override
    public void performPost(String url, Map<String, String> params, INetworkCallback cb, long offset, long len,
            int flags, int maxRedirect, int maxRetries) {
        INetworkPolicy policy = mPolicy;
        submit(new RequestPost(this, url, params, cb, policy.getConnectTimeout(), policy.getReadTimeout(),
                maxRetries, RETRY_INTERVAL, flags & FLAG_HIGH_PRIORITY, policy), offset, len, flags, maxRedirect);
    }

    private void submit(RequestBase request, long offset, long len, int flags, int maxRedirect) {
        request.mOffset = offset;
        request.mLength = len;
        request.mMaxRedirect = maxRedirect;
        request.mFlags = flags;
        request.mCacheDir = (flags & FLAG_NO_CACHE) == 0 ? mCacheDir : null;
        FutureTask<Void> task = new FutureTask<Void>(request, null);
        request.mCallback.onSubmit(task);
        if ((flags & FLAG_SYNC_OPERATION) != 0) {
            task.run();
        } else {
            ThreadPool.runOnPool(task);
        }
    }

    boolean isNetworkActive() {
        NetworkInfo info = activeNetworkInfo();
        return info != null && info.isConnected();
    }

    boolean isMobileNetwork() {
        NetworkInfo info = activeNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private NetworkInfo activeNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
