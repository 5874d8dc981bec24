package com.daldato.dxservice.stat;

import com.daldato.library.securestorage.utils.HexUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptionUtil {

    /**
     * @return the SHA-1 digest of {@code data} as lower-case hex
     */
    public static String encryptSHA1(byte[] data) {
        try {
            return HexUtils.byteArrayToHexString(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
