/*
 * Sends lifecycle and install-attribution events through the MobulaCore reporter, wrapping each
 * sent payload in hybrid encryption. Each public report method builds a small JSONObject, usually
 * one key mapped to a string, and hands it to reportEventStatic or reportJsonStatic. Those pass it
 * to encrypt, which adds the event time and SDK version, encrypts the JSON with a fresh random AES
 * key, encrypts that key with the embedded RSA public key, and sends the envelope under the fixed
 * type "ipl_ua". The constructor must run before any report, because it sets the static context
 * and core that the static helpers use. reportOrganicStatus is asynchronous: its value arrives
 * later through mOrganicCallback.
 */
package com.alvarex.iplclient.delegate;

import android.content.Context;
import android.util.Log;

import com.baidu.mobula.reportsdk.MobulaCore;
import com.baidu.mobula.reportsdk.MobulaUtils;
import com.daldato.dxservice.stat.EncryptionUtil;
import com.daldato.dxservice.stat.EventConfig;
import com.daldato.library.notify.utils.PackageUtils;
import com.daldato.library.securestorage.utils.Base64;
import com.daldato.library.securestorage.utils.HexUtils;
import com.alvarex.iplclient.basic.IPLLib;
import com.alvarex.iplclient.model.InstallInfo;
import com.alvarex.iplclient.model.InstallReferrer;
import com.alvarex.iplclient.utils.Flag;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultSender implements ISender {

    /**
     * MobulaSDK相关key
     */
    private static final String MOBULA_STYPE = "ipl_ua";
    /**
     * Single-letter keys of the envelope built by encrypt: "a" holds the SHA-1 string of the RSA
     * public key, "b" the RSA-encrypted AES key and "c" the AES-encrypted event JSON.
     */
    private static final String PUB_KEY = "a";
    private static final String CIPHER_KEY = "b";
    private static final String DATA_KEY = "c";

    /**
     * Added to every event JSON inside encrypt before encryption: "et" is the send time in epoch
     * milliseconds and "v" is the SDK version string.
     */
    private static final String KEY_EVENT_TIME = "et";
    private static final String KEY_SDK_VERSION = "v";

    /**
     * json key
     */
    private static final String KEY_IPL_START = "ipl_start";
    private static final String KEY_IPL_ALIVE = "ipl_alive";
    private static final String KEY_IPL_ACTIVE = "ipl_active";
    private static final String KEY_IPL_SIGN = "ipl_sign";
    private static final String KEY_IPL_INSTALLER = "ipl_installer";
    private static final String KEY_IPL_INSTALL_REFERRER = "ipl_install_referrer";
    private static final String KEY_IPL_INSTALL_INFO = "ipl_install_info";
    private static final String KEY_IPL_STAGE = "ipl_stage";
    private static final String KEY_IPL_ORGANIC = "ipl_org";
    /**
     * Base64 X.509 public key text, assembled in the static block near the end of the class and
     * parsed again on each encryptRSA call.
     */
    private static final String MOBULA_RSA_PK;
    private static final String TAG = "IPLLibDefaultSender";
    /**
     * Static, so the most recently constructed DefaultSender supplies the context and core for
     * every report, including reports made from other instances.
     */
    private static Context mApp;
    private static MobulaCore sMBCore;
    private static final String IS_ORGANIC = "isorg";
    private static final String NOT_ORGANIC = "notorg";

    /**
     * Shared by every instance; it turns the Boolean from IPLLib.confirmIsOrganicUser into "isorg"
     * or "notorg" under the "ipl_org" key.
     */
    private static final IPLLib.ValueCallback<Boolean> mOrganicCallback = new IPLLib.ValueCallback<Boolean>() {
        @Override
        public void onValueFetched(Boolean result) {
            reportEventStatic(KEY_IPL_ORGANIC, result ? IS_ORGANIC : NOT_ORGANIC);
        }
    };

    /**
     * The application context is taken first so the core singleton is bound to it rather than to
     * the caller's context. The environment and lc are then set on the reporter classes
     * themselves.
     */
    public DefaultSender(Context ctx, IPLLib.InitParameter param) {
        mApp = ctx.getApplicationContext();
        sMBCore = MobulaCore.getInstance(mApp);
        MobulaCore.setEnvironment(Flag.ENV);
        MobulaUtils.setLC(param.lc);
    }

    @Override
    public void reportEvent(String eventName, String content) {
        reportEventStatic(eventName, content);
    }

    @Override
    public void reportJson(JSONObject json) {
        reportJsonStatic(json);
    }

    @Override
    public void reportStart() {
        if (Flag.DEBUG_LOG) Log.i(TAG, "report start");
        reportEventStatic(KEY_IPL_START, "start");
    }

    @Override
    public void reportAlive() {
        if (Flag.DEBUG_LOG) Log.i(TAG, "report alive");
        reportEventStatic(KEY_IPL_ALIVE, "alive");
    }

    /**
     * Always reports the level name. For every level except LEVEL_6 it also sends a start event
     * and asks IPLLib to try the periodic status report. For example, LEVEL_2 sends
     * "ipl_active"="LEVEL_2" and then "ipl_start"="start", while LEVEL_6 sends only the first
     * event.
     */
    @Override
    public void reportActive(ActiveLevel level) {
        if (Flag.DEBUG_LOG) Log.i(TAG, "report active" + level.name());
        reportEventStatic(KEY_IPL_ACTIVE, level.name());
        if (!level.equals(ActiveLevel.LEVEL_6)) {
            reportStart();
            IPLLib.tryReportPeriodStatus();
        }
    }

    /**
     * Unlike the single-value events, the install record is serialized into a string nested under
     * "ipl_install_info". The payload is therefore {"ipl_install_info":"{...}"} before encrypt
     * adds et and v. A field whose getter returns null is left out, since JSONObject.put with a
     * null value removes the key.
     */
    @Override
    public void reportInstallInfo(InstallInfo info) {
        try {
            JSONObject installJson = new JSONObject();
            installJson.put(INSTALL_INFO_INSTALL_TIME, info.getInstallTimeMillis());
            installJson.put(INSTALL_INFO_SIGN, info.getSign());
            installJson.put(INSTALL_INFO_LC, info.getLc());
            installJson.put(INSTALL_INFO_REFERRER, info.getReferrer());
            installJson.put(INSTALL_INFO_DEEP_LINK, info.getDeepLink());
            installJson.put(INSTALL_INFO_DEEP_LINK_TIME, info.getDeepLinkFetchedTime());
            installJson.put(INSTALL_INFO_DEEP_LINK_RETRY_TIME, info.getDeepLinkRetry());
            installJson.put(INSTALL_INFO_AID, info.getAndroidId());
            installJson.put(INSTALL_INFO_GOOGLE_AD_ID, info.getGoogleAdvertisingId());
            installJson.put(INSTALL_INFO_INSTALLER, info.getPkgInstaller(mApp));
            JSONObject json = new JSONObject();
            json.put(KEY_IPL_INSTALL_INFO, installJson.toString());
            reportJsonStatic(json);
        } catch (JSONException e) {
            if (Flag.DEBUG_LOG) Log.e(TAG, e.toString(), e);
        }
    }

    private static final String INSTALL_INFO_INSTALL_TIME = "install_time";
    private static final String INSTALL_INFO_SIGN = "sign";
    private static final String INSTALL_INFO_LC = "lc";
    private static final String INSTALL_INFO_REFERRER = "referrer";
    private static final String INSTALL_INFO_DEEP_LINK = "deep_link";
    private static final String INSTALL_INFO_DEEP_LINK_TIME = "deep_link_time";
    private static final String INSTALL_INFO_DEEP_LINK_RETRY_TIME = "deep_link_retry";
    private static final String INSTALL_INFO_AID = "aid";
    private static final String INSTALL_INFO_GOOGLE_AD_ID = "gaid";
    private static final String INSTALL_INFO_INSTALLER = "installer";

    @Override
    public void reportInstallReferrer(InstallReferrer referrer) {
        reportEventStatic(KEY_IPL_INSTALL_REFERRER, referrer.getReferrer());
    }

    @Override
    public void reportSign(String sign) {
        reportEventStatic(KEY_IPL_SIGN, sign);
    }

    @Override
    public void reportInstaller(Context context) {
        String pkgInstaller = PackageUtils.getPackageInstaller(context, context.getPackageName());
        // A null installer becomes an empty string, so the "ipl_installer" event is still sent
        // with empty content.
        if (pkgInstaller == null) {
            pkgInstaller = "";
        }
        reportEvent(KEY_IPL_INSTALLER, pkgInstaller);

    }

    @Override
    public void reportStage(String stage) {

    }

    @Override
    public void reportOrganicStatus() {
        // The current cached value is only logged here. The value that is reported comes later
        // through mOrganicCallback.
        if (Flag.DEBUG_LOG) Log.d(TAG, "Start confirming organic status...now: "+IPLLib.isOrganicUser());
        IPLLib.confirmIsOrganicUser(mOrganicCallback);
    }

    /**
     * encrypt adds "et" and "v" directly to the caller's object, so that object is changed by
     * reporting it.
     */
    private static void reportJsonStatic(JSONObject json) {
        sMBCore.reportEvent(MOBULA_STYPE, encrypt(json), 0);
    }

    /**
     * Wraps one name/value pair as {event: content}. A null content leaves the key out, so only et
     * and v would be sent.
     */
    private static void reportEventStatic(String event, String content) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(event, content);
            sMBCore.reportEvent(MOBULA_STYPE, encrypt(jsonObject), 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * AES: 随机秘钥加密数据
     * RSA: 使用RSA公钥加密AES秘钥
     */
    private static String encrypt(JSONObject jsonObject) {
        // Create the root object
        JSONObject rootJson = new JSONObject();

        // If a put throws JSONException, the partly filled rootJson is still returned and sent.
        try {
            // data
            jsonObject.put(KEY_EVENT_TIME, System.currentTimeMillis());
            jsonObject.put(KEY_SDK_VERSION, "2.3.4.2");

            if (Flag.DEBUG_LOG) {
                Log.d(TAG, "time: " + System.currentTimeMillis() + " stype: ipl_ua js: "
                        + jsonObject.toString());
            }

            // AES: 秘钥
            String base64AESKey = getAESKey();
            // RSA: 使用RSA公钥加密AES秘钥
            final String encryptedRSAData = encryptRSA(base64AESKey,
                    MOBULA_RSA_PK);
            // "b" carries the RSA ciphertext of the Base64 key text, not of the raw key bytes, so
            // the same text must be passed to encryptAES below.
            rootJson.put(PUB_KEY, MOBULA_RSA_PK_SHA1);
            rootJson.put(CIPHER_KEY, encryptedRSAData);

            final String encryptedAESData = encryptAES(jsonObject.toString(), base64AESKey);
            rootJson.put(DATA_KEY, encryptedAESData);
        } catch (JSONException e) {
            if (Flag.DEBUG_LOG) Log.e(TAG, e.toString());
        }

        if (Flag.DEBUG_LOG) {
            Log.d(TAG, "time: " + System.currentTimeMillis() + " Encrypted json: "
                    + rootJson.toString());
        }

        // Returns the envelope as text, for example {"a":…,"b":…,"c":…}; MobulaCore receives this
        // string, not the event JSON.
        return rootJson.toString();
    }

    /*
     * @Title GetAESKey
     * @Description 生成AES密钥
     */
    private static String getAESKey() {

        // A fresh 128-bit key is generated for every event and returned as Base64 text. If
        // generation throws, it falls back to the key string from EventConfig.
        String base64AESKey = null;
        try {
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            kgen.init(128);
            SecretKey skey = kgen.generateKey();
            byte[] raw = skey.getEncoded();
            base64AESKey = new String(Base64.encode(raw, 0));
        } catch (Exception e) {
            if (Flag.DEBUG_LOG) Log.e(TAG, e.toString());
            base64AESKey = EventConfig.getAESKeyStr();
        }
        return base64AESKey;
    }

    private static synchronized String encryptRSA(String src, String pubKey) {
        // Null or blank input is returned as is, and any exception during encryption also leaves
        // the input unchanged as the result.
        String result = src;
        if (null != src && 0 != src.trim().length()) {
            try {
                // The key is rebuilt from Base64 X.509 SubjectPublicKeyInfo bytes on every call.
                // PKCS#1 v1.5 padding limits the plaintext to the key length in bytes minus 11.
                X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(Base64.decode(
                        pubKey.getBytes(), 0));
                KeyFactory factory = KeyFactory.getInstance("RSA");
                PublicKey publicKey = factory.generatePublic(pubKeySpec);
                Cipher cip = Cipher.getInstance("RSA/NONE/PKCS1Padding");
                cip.init(Cipher.ENCRYPT_MODE, publicKey);
                byte[] encryptedBytes = cip.doFinal(src.getBytes("utf-8"));
                // Hex encoding turns each ciphertext byte into two characters.
                result = HexUtils.byteArrayToHexString(encryptedBytes);
            } catch (Exception e) {
                if (Flag.DEBUG_LOG) Log.e("stat.EncryptionUtil", "Failed to encrypt via RSA.", e);
            }
        }
        return result;
    }

    /**
     * Public and synchronized, with the same empty-input and failure rules as encryptRSA. PKCS5
     * padding rounds the UTF-8 length up to the next 16-byte block, adding a full block when the
     * length is already a multiple. For example, 20 bytes become 32 bytes, or 64 hex characters.
     */
    public static synchronized String encryptAES(String src, String key) {
        String result = src;
        if (null != src && 0 != src.trim().length()) {
            try {
                byte[] aesKey = Base64.decode(key, 0);
                final SecretKeySpec skeySpec = new SecretKeySpec(aesKey, "AES");

                final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
                byte[] encrypted = cipher.doFinal(src.getBytes("utf-8"));
                result = HexUtils.byteArrayToHexString(encrypted);
            } catch (Exception e) {
                if (Flag.DEBUG_LOG) Log.e("stat.EncryptionUtil", "Failed to encrypt via AES.", e);
            }
        }
        return result;
    }

    static {
        // Static initializers run in textual order, so this block must stay above
        // MOBULA_RSA_PK_SHA1. Otherwise that field would read a null key and fail class
        // initialization.
        StringBuilder s = new StringBuilder();
        s.append("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCF9P5D27sAsiT90o6fo8NmdEbXCICBa4oduh9T");
        s.append("TZ05hqGdOlofJObJu7gG0Sqi+4SndzufzSlcFGqhysMgLq3IfXLU/7XTdNg4+aZdnyVroIMTikvLE6ZraJYBgg");
        s.append("rYOgLxkOb/HPcfGib8I6kz1yZziPTbrpcZlprne+FIvOP28QIDAQAB");
        MOBULA_RSA_PK = s.toString();
    }

    private static final String MOBULA_RSA_PK_SHA1 = EncryptionUtil.encryptSHA1(MOBULA_RSA_PK.getBytes());
}
