/*
 * Supplies a fixed default network policy. Cache entries expire after a period that depends on the
 * debug flag, and mobile transfers are limited by content size and battery level. Compression and
 * offline cache use are on, no proxy is set, and both timeouts return 0. Headers come from
 * mCommonHeaders, which subclasses can fill, and the verification host is the authority part of an
 * HTTPS URL.
 */
package com.daldato.library.network;

import com.daldato.library.dxbase.DXBConfig;

import java.net.URLConnection;
import java.util.Map;

public class DefaultNotifyNetworkPolicy implements INetworkPolicy {

	public static final boolean IS_DEBUB = DXBConfig.IS_DEBUG;
	
	/**
	 * The period is 3 minutes in debug builds and 30 minutes otherwise, in milliseconds.
	 */
	public static final long CACHE_VALID_PERIOD = (IS_DEBUB ? 3 * 60 * 1000 : 30 * 60 * 1000L);
	
    /**
     * 4 << 20 is 4 MiB (4,194,304 bytes).
     */
    public static final int MAX_CONTENT_LENGTH_FOR_MOBILE = 4 << 20; 
    
    /**
     * 32 << 20 is 32 MiB.
     */
    public static final long MIN_SPACE_TO_PRESERVE = 32 << 20;

    public static final int MIN_BATTERY_LEVEL_FOR_TRANSFER = 20;
    
	protected Map<String, String> mCommonHeaders;

	@Override
	public synchronized boolean isExpired(String mimeType, long timestamp) {
		// With the 30-minute period, an entry stamped 31 minutes ago is expired, but one stamped
		// exactly 30 minutes ago is not, because the test is strictly greater.
		return System.currentTimeMillis() - timestamp > CACHE_VALID_PERIOD;
	}

	@Override
	public boolean useCacheWhenOffline() {
		return true;
	}

	@Override
	public String getProxyHost() {
		return null;
	}

	@Override
	public int getProxyPort() {
		return 0;
	}

	@Override
	public int getMaxContentLengthForMobileNetwork() {
		return MAX_CONTENT_LENGTH_FOR_MOBILE;
	}
    
	@Override
	public int getMinBatteryLevelForTransfer() {
		return MIN_BATTERY_LEVEL_FOR_TRANSFER;
	}
	
	@Override
	public int getConnectTimeout() {
		return 0;
	}

	@Override
	public int getReadTimeout() {
		return 0;
	}

	@Override
	public String getUserAgent() {
		return "daldato-user-agent";
	}

	@Override
	public boolean enableCompression() {
		return true;
	}

	@Override
	public long getCacheSize() {
		// 10 << 20 is 10 MiB.
		return 10 << 20;
	}

	@Override
	public String stripUrlParameters(String url) {
		return url;
	}

	@Override
	public void setupCommonHeader(URLConnection request) {
		// A null or empty header map leaves the request unchanged.
		if (mCommonHeaders != null && mCommonHeaders.size() != 0) {
			for (Map.Entry<String, String> entry : mCommonHeaders.entrySet()) {
				request.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
	}

	@Override
	public long getMinimalFreeSpaceToPreserve() {
		return MIN_SPACE_TO_PRESERVE;
	}

	@Override
	public boolean allowPriorityTransfer() {
		return true;
	}

	@Override
	public String getVerifyHostName(String url) {
		// Only HTTPS URLs yield a host; any other scheme returns null.
		if (url.startsWith("https://")) {
			String[] components = url.split("/");
			return components.length >= 3 ? components[2] : null;
		}
		return null;
	}
}
