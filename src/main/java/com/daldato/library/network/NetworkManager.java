/*
 * Provides one shared network manager per process, created lazily and always as a
 * NetworkManagerImpl. The shorter performGet and performPost overloads fill in defaults and pass
 * down to the abstract full-argument versions, which subclasses implement along with disk cache
 * and policy access. Flag bit values and reason codes are defined as constants for callers and
 * implementations.
 */
package com.daldato.library.network;

import android.content.Context;

import com.jakewharton.disklrucache.DiskLruCache;

import java.util.Map;

public abstract class NetworkManager {

    /**
     * Default redirect times if too many redirects.
     */
    public static final int DEFAULT_REDIRECT = 5;

    /**
     * Default retry times if network problem or failed.
     */
    public static final int DEFAULT_RETRY = 3;

    /**
     * Cache is not fetched or not available.
     */
    public static final int FLAG_NO_CACHE = 0x04;

    /**
     * Low IO.
     */
    public static final int FLAG_NO_TRANSFER = 0x08;

    /**
     * Compress streaming for transfer.
     */
    public static final int FLAG_FORCE_COMPRESS = 0x10;

    /**
     * Sync operation.
     */
    public static final int FLAG_SYNC_OPERATION = 0x20;

    /**
     * High priority.
     */
    public static final int FLAG_HIGH_PRIORITY = 0x40;

    /**
     * Normal request.
     */
    public static final int FLAG_NORMAL = 0x0;

    /**
     * Show progress.
     */
    public static final int FLAG_SHOW_PROGRESS = 0x02;
    
    /**
     * Set on the first getNetworkManager call and never reset, so the context given on that first
     * call is the one passed to the implementation.
     */
    private static NetworkManager instance;

    /**
     * The base constructor keeps nothing from the context, so a subclass that needs it must store
     * it itself.
     */
    protected NetworkManager(Context context) {
    }
    
    /**
     * Synchronized so that two threads calling at once cannot both see null and build two
     * instances; later calls return the existing instance and ignore their context argument.
     */
    public static synchronized NetworkManager getNetworkManager(Context context) {
        if (instance == null) {
            instance = new NetworkManagerImpl(context);
        }
        return instance;
    }
    
    public abstract DiskLruCache getDiskCache(String path);
    
    public abstract INetworkPolicy getPolicy();

    public abstract INetworkPolicy setPolicy(INetworkPolicy policy);
    
    public void performGet(String url, INetworkCallback cb) {
        performGet(url, cb, 0, -1, FLAG_NORMAL);
    }
    
    public void performGet(String url, INetworkCallback cb, long offset, long len) {
        performGet(url, cb, offset, len, FLAG_NORMAL);
    }
    
    /**
     * For example, performGet(url, cb) becomes performGet(url, cb, 0, -1, FLAG_NORMAL, 5, 3)
     * through this chain of overloads.
     */
    public void performGet(String url, INetworkCallback cb, long offset, long len, int flags) {
        this.performGet(url, cb, offset, len, flags, DEFAULT_REDIRECT, DEFAULT_RETRY);
    }
    
    public abstract void performGet(String url, INetworkCallback cb, long offset, long len, int flags, int maxRedirect, int maxRetries);
    

    public void performPost(String url, Map<String, String> params, INetworkCallback cb) {
        performPost(url, params, cb, 0, -1, FLAG_NORMAL);
    }
        
    public void performPost(String url, Map<String, String> params, INetworkCallback cb, long offset, long len) {
        performPost(url, params, cb, offset, len, FLAG_NORMAL);
    }
    
    public void performPost(String url, Map<String, String> params, INetworkCallback cb, long offset, long len, int flags) {
        this.performPost(url, params, cb, offset, len, flags, DEFAULT_REDIRECT, DEFAULT_RETRY);
    }

    public abstract void performPost(String url, Map<String, String> params, INetworkCallback cb, long offset,
            long len, int flags, int maxRedirect, int maxRetries);

    /**
     * Success is the only positive code; every failure reason is a distinct negative value.
     */
    public static final int REASON_SUCCESS = 1;
    public static final int REASON_UNKNOWN = -1;
    public static final int REASON_GENERIC = -2;
    public static final int REASON_WITHOUT_ACTIVE_NETWORK = -3;
    public static final int REASON_TOO_MANY_RETRY = -4;
    public static final int REASON_TOO_MANY_REDIRECT = -5;
    public static final int REASON_DISK_CACHE_TIMEOUT = -6;
    public static final int REASON_COULD_NOT_WRITE_EXTERNAL_STORAGE = -7;
    public static final int REASON_INSUFFICIENT_STORAGE = -8;
    public static final int REASON_NETWORK_PROBLEM = -9;
}
