/*
 * Turns byte data into short text fingerprints with MD5. One path digests raw bytes and prints the
 * digest as a number in a chosen radix. The other takes an Android package Signature, digests its
 * character form, spells the digest two characters per byte from a lookup table, then folds a
 * 16-character slice of that string into an unsigned 32-bit decimal number.
 */
package com.alvarex.iplclient.utils;

import android.content.pm.Signature;
import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;

public class CodecUtils {

    private static final String TAG = "CodecUtils";

    /**
     * Copied once when the class loads, so later changes to Flag.DEBUG_LOG do not reach this
     * class.
     */
    private static final boolean DEBUG_LOG = Flag.DEBUG_LOG;

    public static final int HEX_RADIX = 16;

    public static String getMD5Checksum(byte[] bytes) {
        return getMD5Checksum(bytes, Character.MAX_RADIX);
    }

    public static String getMD5Checksum(byte[] data, int radix) {
        String ret = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(data);
            // The digest is read as a signed two's-complement number and abs() drops the sign, so
            // leading zero digits are not kept and the text length varies.
            BigInteger bi = new BigInteger(md5.digest());
            ret = bi.abs().toString(radix);
        } catch (Exception e) {
            if (DEBUG_LOG) {
                Log.e(TAG, "Should never happen! Exception: " + e);
            }
        }
        return ret;
    }

    public static String getAppSignatureChecksum(Signature signature) {
        if (signature == null) {
            if (DEBUG_LOG) {
                Log.w(TAG, "signature is null! ");
            }
            return null;
        }
        // If digesting fails, the string is null and the folding step returns null, as it does for
        // any string shorter than 32 characters.
        return createSignIntByBaidu(getMD5StringByBaidu(signature.toCharsString().getBytes()));
    }

    private static String getMD5StringByBaidu(byte[] data) {
        String digest = null;
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.update(data);
            byte[] digestBytes = messagedigest.digest();
            char[] hexChars = new char[16];
            hexChars[0] = 48;
            hexChars[1] = 49;
            hexChars[2] = 50;
            hexChars[3] = 51;
            hexChars[4] = 52;
            hexChars[5] = 53;
            hexChars[6] = 54;
            hexChars[7] = 55;
            hexChars[8] = 56;
            hexChars[9] = 57;
            hexChars[10] = 97;
            hexChars[11] = 98;
            hexChars[12] = 99;
            hexChars[13] = 100;
            hexChars[14] = 101;
            hexChars[15] = 102;
            StringBuilder sb = new StringBuilder(2 * digestBytes.length);
            for (int j = 0; j < digestBytes.length; ++j) {
                // Each byte splits into its high and low 4 bits, and each part indexes the
                // 16-entry table, so a 16-byte MD5 digest gives 32 characters.
                sb.append(hexChars[((digestBytes[j] & 0xf0) >>> 4)]);
                sb.append(hexChars[(digestBytes[j] & 0xf)]);
            }
            digest = sb.toString();
        } catch (Exception e) {
        }
        return digest;
    }

    private static String createSignIntByBaidu(String md5Hex) {
        if (md5Hex == null || md5Hex.length() < 32) {
            return null;
        }
        long firstHalf = 0L;
        long secondHalf = 0L;
        // Characters 8 through 23 are parsed as base-16 digits, the first eight into firstHalf and
        // the last eight into secondHalf; a character that is not a base-16 digit throws
        // NumberFormatException to the caller.
        String source = md5Hex.substring(8, 24);
        for (int i = 0; i < 8; ++i) {
            int digit = Integer.parseInt(source.substring(i, i + 1), HEX_RADIX);
            firstHalf = 16 * firstHalf + digit;
        }
        for (int i = 8; i < source.length(); ++i) {
            int digit = Integer.parseInt(source.substring(i, i + 1), HEX_RADIX);
            secondHalf = 16L * secondHalf + digit;
        }
        // The addition happens before the mask, so the sum wraps to its low 32 bits: halves
        // 0xFFFFFFFF and 1 give 0x100000000, which masks to "0".
        return String.valueOf(secondHalf + firstHalf & 0xFFFFFFFFL);
    }
}
