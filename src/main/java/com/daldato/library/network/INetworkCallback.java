/*
 * Declares the callbacks a network request reports to as it moves through connecting, progress,
 * retries, redirects, success or failure, plus integer constants naming where a result came from.
 */
package com.daldato.library.network;

import java.util.concurrent.Future;

public interface INetworkCallback {
    /**
     * The four source codes are distinct values from -1 to 2, suited to the from argument of
     * onSuccess.
     */
    public static final int FROM_NO_WHERE = -1;

    public static final int FROM_NETWORK = 0;

    public static final int FROM_VALID_CACHE = 1;

    public static final int FROM_UNSURE_CACHE = 2;

    public boolean onPreConnect(NetworkRequest request);

    public boolean onConnected(NetworkRequest request);

    public void onSuccess(int from, NetworkRequest request);

    public void onProgress(String url, long transferBytes, long totalBytes);

    public void onFail(int errorCode, NetworkRequest request);

    public boolean onRetry(int retryTimes);

    public boolean onRedirect(String oldUrl, String newUrl, int redirectTimes);

    /**
     * The Future received here supports the standard cancel and get operations on the submitted
     * task.
     */
    public void onSubmit(Future<?> task);
}
