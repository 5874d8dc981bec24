package com.daldato.dxservice.stat;

import com.daldato.library.securestorage.utils.Base64;

import java.security.SecureRandom;

public class EventConfig {

    private static final int AES_KEY_BYTES = 16;

    /**
     * A random 128-bit AES key, base64: the fallback when no AES key generator is at hand.
     */
    public static String getAESKeyStr() {
        byte[] key = new byte[AES_KEY_BYTES];
        new SecureRandom().nextBytes(key);
        return new String(Base64.encode(key, 0));
    }
}
