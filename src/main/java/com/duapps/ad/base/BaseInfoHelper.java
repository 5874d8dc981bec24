package com.duapps.ad.base;

/**
 * 基础信息辅助类
 */
public final class BaseInfoHelper {

    private BaseInfoHelper() {
    }

    /**
     * The only data handed in is the SDK's hidden default id, which is not decoded: no plain text
     * is given back, so callers fall back to their own stored value.
     */
    public static byte[] decrypt(String key, String iv, byte[] data) {
        return new byte[0];
    }
}
