package com.daldato.library.network;

import java.net.URLConnection;

public interface INetworkPolicy {
    public boolean enableCompression();

    /**
     * Get read timeout for {@link java.net.HttpURLConnection#setReadTimeout(int)}.
     *
     * @return Read timeout in millisecond, or 0 means default.
     */
    public int getReadTimeout();

    /**
     * Get connect timeout for {@link java.net.HttpURLConnection#setConnectTimeout(int)}.
     *
     * @return Connect timeout in millisecond, or 0 means default.
     */
    public int getConnectTimeout();

    public void setupCommonHeader(URLConnection connection);

    public String getUserAgent();

    public String getVerifyHostName(String url);

    public long getCacheSize();

    public String stripUrlParameters(String url);

    public boolean isExpired(String mimeType, long modifyTime);

    public boolean useCacheWhenOffline();

    /**
     * Return whether allow transfer when network type is mobile.
     *
     * @return Whether transfer is allowed on mobile network.
     * @see #getMaxContentLengthForMobileNetwork()
     */
    public boolean allowPriorityTransfer();

    /**
     * Get max allowed content length for mobile network.
     * <p/>
     * E.g: You allow max 300KiB for transfer
     * {@code return 300 * 1024}
     *
     * @return The max allowed content length on mobile network.
     * @see #allowPriorityTransfer()
     */
    public int getMaxContentLengthForMobileNetwork();

    /**
     * Minimal battery level to perform transfer.
     * E.g:
     * {@code return 25;} to allow transfer when battery above 25%.
     *
     * @return The minimal battery level to perform transfer.
     */
    public int getMinBatteryLevelForTransfer();

    /**
     * Minimal free space for transfer, this is to prevent transfer fill ROM with large files.
     *
     * @return The minimal free space to preserve for transfer, or -1 to disable this check.
     */
    public long getMinimalFreeSpaceToPreserve();

    /**
     * Return HTTP HOST in HTTP header.
     * Useful when using proxy configuration, such as www.baidu.com can have better connection with "www.a.shifen.com".
     */
    public String getProxyHost();

    /**
     * Return proxy port.
     *
     * @return -1 to disable this feature, or positive value if you need the proxy.
     */
    public int getProxyPort();
}
