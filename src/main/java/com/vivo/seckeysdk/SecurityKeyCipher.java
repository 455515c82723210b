package com.vivo.seckeysdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.vivo.seckeysdk.crypto.CryptoEntryFactory;
import com.vivo.seckeysdk.crypto.CryptoEntryV3;
import com.vivo.seckeysdk.crypto.EntryInfo;
import com.vivo.seckeysdk.platform.CipherApi;
import com.vivo.seckeysdk.platform.PlatformCipher;
import com.vivo.seckeysdk.platform.PlatformCipherFactory;
import com.vivo.seckeysdk.utils.NativeRequest;
import com.vivo.seckeysdk.utils.NativeResponse;
import com.vivo.seckeysdk.utils.SDKCipherConfig;
import com.vivo.seckeysdk.utils.SDKCipherNative;
import com.vivo.seckeysdk.utils.SecurityKeyException;
import com.vivo.seckeysdk.utils.SecurityLevelProtocolPackage;
import com.vivo.seckeysdk.utils.Base64Codec;
import com.vivo.seckeysdk.utils.Cipher;
import com.vivo.seckeysdk.utils.CipherPacket;
import com.vivo.seckeysdk.utils.CipherData;
import com.vivo.seckeysdk.utils.SdkCipher;
import com.vivo.seckeysdk.utils.DataHelper;
import com.vivo.seckeysdk.utils.ErrorReporter;
import com.vivo.seckeysdk.utils.Logger;
import com.vivo.seckeysdk.utils.MapCodec;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only getInstance is synchronized; the instance methods are not, and mCipher is volatile so that
 * a switch to the SDK cipher made by one call is visible to calls on other threads.
 */
public class SecurityKeyCipher {
    /**
     * 当前版本号
     */
    public static final String SDK_VERSION = "seckeysdk-V3.1.6-a820cf4";

    /**
     * Values 1 to 4 are the only modes checkModeValid accepts, so they are the only ones
     * setCipherMode takes.
     */
    public static final int SK_MODE_AUTO = 1;
    public static final int SK_MODE_TEE = 2;
    public static final int SK_MODE_SOFT = 3;
    public static final int SK_MODE_SDK = 4;

    /**
     * Both values lie outside the range setCipherMode accepts; in this class FIXED tags fixed-key
     * retries and reports, and UNKOWN tags reports for input that failed Base64 decoding.
     */
    public static final int SK_MODE_FIXED = 6;
    public static final int SK_MODE_UNKOWN = 7;

    /**
     * Key-type selectors for getKeyVersion, getTEEKeyVersion and getProperCipher: EK is used for
     * AES decryption, fast verification and the preWork check, SK for RSA decryption and VK for
     * signature verification.
     */
    public static final int KEY_TYPE_EK = 1;
    public static final int KEY_TYPE_SK = 2;
    public static final int KEY_TYPE_VK = 4;

    /**
     * Method selectors for the toSecurity* helpers; a value outside 1 to 5 matches no switch case,
     * so those helpers return null.
     */
    public static final int HTTP_AES_ENCRYPT = 1;
    public static final int HTTP_RSA_SIGN = 2;
    public static final int HTTP_SIGN_ENCRYPT = 3;
    public static final int HTTP_FAST_SIGN = 4;
    public static final int HTTP_FAST_SIGN_ENCRYPT = 5;

    /**
     * getProtocolHeader maps these to key types: 5, 15, 16 and 17 to key type 1, and 6 and 10 to
     * key type 2.
     */
    public static final int PKGTYPE_AES_ENCRYPT = 5;
    public static final int PKGTYPE_RSA_ENCRYPT = 6;
    public static final int PKGTYPE_SIGN_SIGNED = 10;
    public static final int PKGTYPE_FAST_VERIFY = 15;
    public static final int PKGTYPE_FIXED_AES_ENCRYPT = 16;
    public static final int PKGTYPE_FAST_SIGN_SIGNED = 17;

    public static final int RSA_ENCRYPT_DATA_SIZE_MAX = 245;
    public static final int AES_ENCRYPT_DATA_SIZE_MAX = 200 * 1024;
    public static final int RSA_DECRYPT_DATA_SIZE_MAX = 256;
    /**
     * 200 * 1024 + 16 = 204816 bytes, 16 more than the 204800-byte AES encrypt limit.
     */
    public static final int AES_DECRYPT_DATA_SIZE_MAX = 200 * 1024 + 16;
    public static final int SIGN_VERIFY_DATA_SIZE_MAX = 200 * 1024;
    public static final int SIGN_DATA_SIZE = 256;
    public static final int SECURITY_DATA_SIZE_MAX = 2 * 1024;
    public static final int SIGN_SIGNED_DATA_SIZE_MAX = 200 * 1024;

    /**
     * URL-safe alphabet, no trailing '=' and no line breaks, so the output can go straight into a
     * query string; for example 2 input bytes give 3 characters instead of 4. The String decoders
     * here use the same flags, so they expect text in this form.
     */
    public static final int BASE64_FLAG = Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE;

    public static final int KEY_VERSION_1 = 1;
    public static final int KEY_VERSION_2 = 2;
    /**
     * preWork compares the platform cipher's EK version with KEY_VERSION_1.
     */
    public static final int KEY_VERSION_MAX = 2;

    /**
     * Cache of created instances, keyed by package name or by package name followed by the token;
     * it is read and written only inside the synchronized getInstance.
     */
    protected static volatile Map<String, SecurityKeyCipher> ciphers = new HashMap<String, SecurityKeyCipher>();

    protected Context mContext = null;

    /**
     * Cipher used by default for encryption, signing, key queries and mode reports; it starts as
     * the platform or SDK cipher and may later be switched to mSdkCipher.
     */
    protected volatile Cipher mCipher = null;

    /**
     * Never null in an instance that getInstance returns, since getInstance returns null instead;
     * all fallback paths call it without a null check.
     */
    protected SdkCipher mSdkCipher = null;
    /**
     * Built even when the platform is not supported, so TEE-only operations can reach it; it may
     * be null, which getProperCipher, getTEEKeyVersion and isSupportTEE check.
     */
    protected CipherApi mPlatformCipher = null;
    /**
     * Mode the caller asked for, as opposed to the mode of mCipher; the automatic switches to the
     * SDK cipher in preWork, needSwitchSdkCipher and getKeyVersion happen only while this is
     * SK_MODE_AUTO.
     */
    protected int mCipherMode = SK_MODE_AUTO;

    /**
     * Stores the context only; getInstance fills in both ciphers afterwards, so an instance built
     * directly has null ciphers.
     */
    protected SecurityKeyCipher(Context context) {
        this.mContext = context;
        Logger.debug("SecurityKey", "Create new securityKeyCipher. version: " + SDK_VERSION);
    }

    /**
     * Accepts 1 to 4 inclusive; 0, negative values, SK_MODE_FIXED (6) and SK_MODE_UNKOWN (7) all
     * fail.
     */
    private boolean checkModeValid(int mode) {
        return mode > 0 && mode <= SK_MODE_SDK;
    }

    /**
     * Returns null, with nothing cached, for a null context, a null package name, a token that
     * fails to parse or a missing cipher; a later call with the same key therefore tries again
     * from scratch.
     */
    public static synchronized SecurityKeyCipher getInstance(Context context, String token) {
        if (context == null) {
            Logger.error("SecurityKey", "getInstance context inputed is null");
            return null;
        }
        // The application context is what gets stored in the cached instance, so no short-lived
        // context passed by the caller is kept alive by the static map.
        Context appContext = context.getApplicationContext();
        String packageName = appContext.getPackageName();
        if (packageName == null) {
            Logger.error("SecurityKey", "getPackageName return null");
            return null;
        }
        // Runs before the cache lookup, so it is applied on cache hits too.
        Logger.setPackageName(packageName);

        // Appending the token gives each token its own instance: package "pkg" with token "t1" is
        // cached under "pkgt1", while a null or empty token uses plain "pkg".
        if (!TextUtils.isEmpty(token)) {
            packageName = packageName + token;
        }
        // On a hit the token is not parsed again, so its mode and configuration are applied only
        // when that key's instance is first built.
        if (ciphers.containsKey(packageName)) {
            return ciphers.get(packageName);
        }

        SecurityKeyCipher securityKeyCipher = new SecurityKeyCipher(appContext);
        // With no token the requested mode stays AUTO and setCipherModeByClientToken is not
        // called.
        int protectionThreadMode = SK_MODE_AUTO;
        if (!TextUtils.isEmpty(token)) {
            try {
                SecurityLevelProtocolPackage pk = SecurityLevelProtocolPackage.build(appContext, token);
                protectionThreadMode = pk.cipherMode;
                String buildPkgJson = pk.useSecurityMode;
                byte[] protocolHeader = pk.configData;
                int pTrm = -1;
                int sm = -1;
                // The header is read as JSON; a missing key or a parse failure leaves pTrm or sm
                // at -1, and a parse failure is only logged.
                if (protocolHeader != null && protocolHeader.length > 0) {
                    String protocolHeaderStr = new String(protocolHeader);
                    try {
                        JSONObject pheaderJson = new JSONObject(protocolHeaderStr);
                        if (pheaderJson.has("protectionThreadMode")) {
                            pTrm = pheaderJson.getInt("protectionThreadMode");
                        }
                        if (pheaderJson.has("securityMode")) {
                            sm = pheaderJson.getInt("securityMode");
                        }
                    } catch (JSONException e) {
                        Logger.error("SecurityKey", "Error: " + e.getMessage(), e);
                    }
                }
                StringBuilder sb = new StringBuilder();
                sb.append("buildProtocolPackageForConstructor");
                sb.append(" cipherMode=").append(SecurityKeyCipher.modeToString(protectionThreadMode)).
                        append(",useSecurityMode=").append(buildPkgJson).
                        append(",protectionThreadModeFrom=").
                        append(pTrm).append("(").append(SecurityLevelProtocolPackage.protectionModeToString(pTrm)).append(")").
                        append(",securityModeFromJson=").append(sm);
                Logger.info("SecurityKey", sb.toString());

                // The protection mode from the header is applied only when one was found and
                // userConfigs holds no setCurrentProtectionMode value, so a value already there is
                // kept.
                if (pTrm != -1 && SDKCipherConfig.userConfigs.get("setCurrentProtectionMode") == null) {
                    SDKCipherConfig.setCurrentProtectionMode(pTrm);
                }
                // Called on every token path, even when sm is still -1.
                SDKCipherConfig.setSecurityMode(buildPkgJson, sm);
            } catch (SecurityKeyException e) {
                Logger.error("SecurityKey", "securityLevelProtocol error! msg=" + e.getMessage(), e);
                return null;
            }
        }

        // Both ciphers are created whatever the platform support, because TEE-only calls
        // (getProperCipher for TEE packets, storeKey, updateKeyFromBusinessServer) use
        // mPlatformCipher directly.
        securityKeyCipher.mSdkCipher = SdkCipher.getInstance(appContext);
        securityKeyCipher.mPlatformCipher = PlatformCipherFactory.create(appContext);

        Cipher cipher;
        if (PlatformCipher.isSupported()) {
            Logger.info("SecurityKey", "PlatformCipher supported");
            cipher = securityKeyCipher.mPlatformCipher;
        } else {
            Logger.info("SecurityKey", "PlatformCipher not supported");
            cipher = securityKeyCipher.mSdkCipher;
        }
        securityKeyCipher.mCipher = cipher;

        // A null SDK cipher is fatal even when the platform cipher exists, because every fallback
        // path calls mSdkCipher.
        if (securityKeyCipher.mCipher == null || securityKeyCipher.mSdkCipher == null) {
            Logger.error("SecurityKey", "get cipher fail");
            return null;
        }
        // The token's mode is applied after both ciphers are set, since setCipherMode reassigns
        // mCipher from them.
        if (!TextUtils.isEmpty(token)) {
            setCipherModeByClientToken(securityKeyCipher, protectionThreadMode);
        }
        // Only fully built instances are cached.
        ciphers.put(packageName, securityKeyCipher);
        return securityKeyCipher;
    }

    /**
     * Picks the cipher for data that is already packed: TEE packets must go to the platform cipher
     * (error 1000 without one). Otherwise the default is used when it is already the SDK cipher,
     * when no platform cipher exists, or when the packet's key version is within what the platform
     * supports for this key type; any higher version goes to the SDK cipher. Example: packet key
     * version 2, platform supporting version 1 for the key type, gives mSdkCipher.
     */
    private Cipher getProperCipher(CipherPacket packet, int signVerifyOrDecrypt, String methodName) throws SecurityKeyException {
        if (packet.getCipherMode() == SK_MODE_TEE) {
            if (mPlatformCipher == null) {
                Logger.error("SecurityKey", "mPlatformCipher == null," + "not Support tee " + methodName);
                throw new SecurityKeyException("init failed!", 1000);
            }
            return mPlatformCipher;
        } else {
            if (mCipher == mSdkCipher) {
                return mCipher;
            } else if (mPlatformCipher == null ||
                    packet.keyVersion <= (mPlatformCipher.getSupportedKeyVersion(signVerifyOrDecrypt))) {
                return mCipher;
            }
        }
        return mSdkCipher;
    }

    /**
     * Returns 0 when there is no platform cipher, the same value needUpdateKey treats as a missing
     * key.
     */
    private int getTEEKeyVersion(int type) {
        if (mPlatformCipher == null) {
            return 0;
        }
        return mPlatformCipher.getTeeKeyVersion(type);
    }

    /**
     * True for any Cipher that implements CipherApi, the type mPlatformCipher is declared with.
     */
    private boolean isPlatformCipher(Cipher cipher) {
        return cipher instanceof CipherApi;
    }

    /**
     * True when the packet header says SOFT or SDK mode. Input that fails to parse gives false, so
     * in the decrypt and verify fallbacks such input is never retried on the SDK cipher for being
     * soft.
     */
    private boolean isSoftMode(byte[] input) {
        try {
            CipherPacket packet = CipherPacket.parse(input);
            if (packet.getCipherMode() == SK_MODE_SOFT || packet.getCipherMode() == SK_MODE_SDK) {
                return true;
            }
        } catch (SecurityKeyException e) {
            Logger.error("SecurityKey", "Build Package fail. Error: " + e.getMessage(), e);
        }
        return false;
    }

    /**
     * Values are read with getString, so each one becomes a String in the map; any error,
     * including malformed JSON, is logged and an empty map is returned instead of an exception.
     */
    private Map<String, String> json2Map(String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);

            Iterator<String> iterator = jsonObject.keys();
            String key = null;
            String value = null;
            Map<String, String> valueMap = new HashMap<String, String>();

            while (iterator.hasNext()) {
                key = iterator.next();
                value = jsonObject.getString(key);
                valueMap.put(key, value);
            }

            return valueMap;
        } catch (Exception e) {
            Logger.error("SecurityKey", "Error: " + e.getMessage(), e);
        }
        return new HashMap<String, String>();
    }

    /**
     * Sorting sets the order in which keys are put into the JSONObject, so two maps with the same
     * entries give the same text to sign; a JSONException yields "".
     */
    private String map2Json(Map<String, String> valueMap, boolean needSort) {
        try {
            List<String> keys = new ArrayList<String>(valueMap.keySet());

            if (needSort) {
                Collections.sort(keys);
            }

            JSONObject jsonObject = new JSONObject();
            String temp = null;
            String value = null;

            for (int i = 0; i < keys.size(); i++) {
                temp = keys.get(i);
                value = valueMap.get(temp);

                jsonObject.put(temp, value);
            }

            return jsonObject.toString();
        } catch (JSONException e) {
            Logger.error("SecurityKey", "Error: " + e.getMessage(), e);
        }
        return "";
    }

    /**
     * Only modes 1 to 4 have names; anything else, including SK_MODE_FIXED and SK_MODE_UNKOWN,
     * logs an error and yields "Unkown".
     */
    public static String modeToString(int mode) {
        String name;
        switch (mode) {
            case SK_MODE_AUTO:
                name = "AUTO";
                break;
            case SK_MODE_TEE:
                name = "TEE";
                break;
            case SK_MODE_SOFT:
                name = "SOFT";
                break;
            case SK_MODE_SDK:
                name = "SDK";
                break;
            default:
                Logger.error("", "unknown mode:" + mode);
                name = "Unkown";
        }
        return name;
    }

    /**
     * Runs before each routed operation. Under AUTO, a platform cipher that reports SOFT mode with
     * EK key version 1 is replaced by the SDK cipher, and the replacement persists for later calls
     * on this instance.
     */
    private void preWork(byte[] input) {
        SDKCipherNative.notice();

        if (mCipherMode == SK_MODE_AUTO && isPlatformCipher(mCipher)
                && mCipher.getCipherMode() == SK_MODE_SOFT
                && mCipher.getKeyVersion(KEY_TYPE_EK) == KEY_VERSION_1) {
            Logger.warn("SecurityKey", "[prework] soft is not secure as sdk. Switch to sdk cipher");
            mCipher = mSdkCipher;
        }
    }

    /**
     * Walks down a fallback chain, swallowing errors. Requested TEE tries TEE, then SOFT, then
     * SDK; requested SOFT or AUTO tries that mode, then SDK; requested SDK, or any mode
     * setCipherMode rejects, gets one attempt. So there are at most three attempts.
     */
    private static void setCipherModeByClientToken(SecurityKeyCipher cipher, int securityLevel) {
        int defaultLevel = securityLevel;
        while (true) {
            try {
                // setCipherMode stores mCipherMode before it can fail, so after a failed chain
                // mCipherMode holds the last mode tried.
                cipher.setCipherMode(defaultLevel);
                Logger.info("SecurityKey", "switch mode of cipher to " + SecurityKeyCipher.modeToString(defaultLevel));
                break;
            } catch (SecurityKeyException e) {
                if (defaultLevel == SecurityKeyCipher.SK_MODE_TEE) {
                    defaultLevel = SecurityKeyCipher.SK_MODE_SOFT;
                    Logger.error("SecurityKey", "setCipherModeByC failed to TEE, try soft. msg: " + e.getMessage());
                } else if (defaultLevel == SecurityKeyCipher.SK_MODE_SOFT && securityLevel == SecurityKeyCipher.SK_MODE_TEE) {
                    // TEE 回退到软算后仍失败
                    Logger.error("SecurityKey", "setCipherModeByC failed to Soft, try sdk. msg: " + e.getMessage());
                    defaultLevel = SecurityKeyCipher.SK_MODE_SDK;
                } else if (defaultLevel == SecurityKeyCipher.SK_MODE_SOFT || defaultLevel == SecurityKeyCipher.SK_MODE_AUTO) {
                    Logger.error("SecurityKey", "setCipherModeByC failed to " + defaultLevel + ", try SDK. msg: " + e.getMessage());
                    defaultLevel = SecurityKeyCipher.SK_MODE_SDK;
                } else if (defaultLevel == SecurityKeyCipher.SK_MODE_SDK && securityLevel != SecurityKeyCipher.SK_MODE_SDK) {
                    Logger.error("SecurityKey", "setCipherModeByC failed to SDK", e);
                    break;
                } else {
                    Logger.error("SecurityKey", "setCipherModeByC failed to " + defaultLevel, e);
                    break;
                }
            }
        }
    }

    /**
     * Static, so it works without an instance.
     */
    public static String sha256(byte[] in) {
        return DataHelper.sha256(in);
    }

    /**
     * Builds the secured map (V1 or V2) and flattens it into an unsorted query string, encoded
     * with the platform default charset. Returns null when the secured map is null or empty or the
     * flattening fails; an empty or null input map throws 103.
     */
    private byte[] toSecurityBytesCommon(Map<String, String> paramsMap, int metho, boolean isV2) throws SecurityKeyException {
        byte[] bytes = null;

        if (paramsMap == null || paramsMap.size() == 0) {
            throw new SecurityKeyException("invalid input params!", 103);
        }

        Map<String, String> map = null;
        // V1 and V2 differ only in the third flag that toSecurityMapCommon passes to
        // MapCodec.toQueryString for the text it encrypts.
        if (isV2) {
            map = toSecurityMapV2(paramsMap, metho);
        } else {
            map = toSecurityMap(paramsMap, metho);
        }
        if (map != null && !map.isEmpty()) {
            try {
                bytes = MapCodec.toQueryString(map, false, false).getBytes();
            } catch (UnsupportedEncodingException e) {
                Logger.error("SecurityKey", "Error: " + e.getMessage(), e);
            }
        }
        return bytes;
    }

    /**
     * Returns a map that depends on method: AES gives only jvq_param; RSA_SIGN and FAST_SIGN give
     * the caller's entries plus jvq_sign; the two SIGN_ENCRYPT methods give only jvq_sign and
     * jvq_param. It returns null for an unknown method or an empty crypto result, and throws 103
     * for no input.
     */
    private Map<String, String> toSecurityMapCommon(Map<String, String> paramsMap, int method, boolean isV2) throws SecurityKeyException {
        Map<String, String> map = null;

        if (paramsMap == null || paramsMap.size() == 0) {
            throw new SecurityKeyException("invalid input params!", 103);
        }

        try {
            byte[] bytes = null;

            switch (method) {
                case HTTP_AES_ENCRYPT:
                    // The encrypted text keeps the parameters in map order, without sorting or
                    // normalizing; isV2 is the only difference between the V1 and V2 calls here.
                    bytes = aesEncrypt(MapCodec.toQueryString(paramsMap, false, isV2).getBytes("utf-8"));
                    if (bytes != null && bytes.length != 0) {
                        map = new HashMap<String, String>();
                        map.put("jvq_param", Base64.encodeToString(bytes, BASE64_FLAG));
                    }
                    break;
                case HTTP_RSA_SIGN: {
                    // The signature covers the sorted query string built from MapCodec.normalize,
                    // while the returned map keeps the caller's original entries; the signed
                    // string always uses false as the third flag.
                    String sortedParams = MapCodec.toQueryString(MapCodec.normalize(paramsMap), true, false);
                    map = new HashMap<String, String>(paramsMap);
                    // When signing yields nothing, the map is still returned, holding the copied
                    // entries with no jvq_sign.
                    bytes = sign(sortedParams.getBytes("utf-8"));
                    if (bytes != null && bytes.length != 0) {
                        map.put("jvq_sign", Base64.encodeToString(bytes, BASE64_FLAG));
                    }
                }
                break;
                case HTTP_SIGN_ENCRYPT: {
                    // One normalized map feeds both the signature and the ciphertext; only the
                    // encrypted text takes the isV2 flag.
                    Map<String, String> originaMap = MapCodec.normalize(paramsMap);
                    bytes = sign(MapCodec.toQueryString(originaMap, true, false).getBytes("utf-8"));
                    byte[] encryptBytes = aesEncrypt(MapCodec.toQueryString(originaMap, true, isV2).getBytes("utf-8"));
                    // Both parts are required, so map stays null and no partial result is
                    // returned.
                    if (bytes == null || bytes.length == 0 || encryptBytes == null || encryptBytes.length == 0) {
                        break;
                    }
                    map = new HashMap<String, String>();
                    map.put("jvq_sign", Base64.encodeToString(bytes, BASE64_FLAG));
                    map.put("jvq_param", Base64.encodeToString(encryptBytes, BASE64_FLAG));
                }
                break;
                case HTTP_FAST_SIGN: {
                    String sortedParams = MapCodec.toQueryString(MapCodec.normalize(paramsMap), true, false);
                    map = new HashMap<String, String>(paramsMap);
                    bytes = signFast(sortedParams.getBytes("utf-8"));
                    if (bytes != null && bytes.length != 0) {
                        map.put("jvq_sign", Base64.encodeToString(bytes, BASE64_FLAG));
                    }
                }
                break;
                case HTTP_FAST_SIGN_ENCRYPT: {
                    Map<String, String> originaMap = MapCodec.normalize(paramsMap);
                    bytes = signFast(MapCodec.toQueryString(originaMap, true, false).getBytes("utf-8"));
                    byte[] encryptBytes = aesEncrypt(MapCodec.toQueryString(originaMap, true, isV2).getBytes("utf-8"));
                    if (bytes == null || bytes.length == 0 || encryptBytes == null || encryptBytes.length == 0) {
                        break;
                    }
                    map = new HashMap<String, String>();
                    map.put("jvq_sign", Base64.encodeToString(bytes, BASE64_FLAG));
                    map.put("jvq_param", Base64.encodeToString(encryptBytes, BASE64_FLAG));
                }
                break;
            }
        } catch (UnsupportedEncodingException e) {
            Logger.error("SecurityKey", "Exception:" + e.getMessage());
            throw new SecurityKeyException("unknown error!", 1000);
        }
        return map;
    }


    /**
     * Splits the URL into base and parameters, then rebuilds it. Example results: AES gives
     * "base?jvq_param=P"; a signing method gives "base?<sorted normalized params>&jvq_sign=S"; a
     * sign-and-encrypt method gives "base?jvq_sign=S&jvq_param=P". An empty URL throws 102; a URL
     * with no base or no parameters throws 103; an empty crypto result or unknown method returns
     * null.
     */
    private String toSecurityUrlCommon(String inputUrl, int method, boolean isV2) throws SecurityKeyException {
        String securityUrl = null, preUrl = null;
        byte[] bytes = null;

        if (TextUtils.isEmpty(inputUrl)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }

        preUrl = MapCodec.getBaseUrl(inputUrl);
        if (TextUtils.isEmpty(preUrl)) {
            throw new SecurityKeyException("input url is invalid! Not include parameters?",
                    103);
        }

        Map<String, String> paramsMap = MapCodec.getParams(inputUrl);
        if (paramsMap == null || paramsMap.size() == 0) {
            throw new SecurityKeyException("invalid request params!", 103);
        }

        try {
            switch (method) {
                case HTTP_AES_ENCRYPT:
                    bytes = aesEncrypt(MapCodec.toQueryString(paramsMap, false, isV2).getBytes("utf-8"));
                    if (bytes != null && bytes.length != 0) {
                        securityUrl = String.format("%s?jvq_param=%s", preUrl, Base64.encodeToString(bytes, BASE64_FLAG));
                    }
                    break;
                case HTTP_RSA_SIGN: {
                    String sortedParams = MapCodec.toQueryString(MapCodec.normalize(paramsMap), true, false);
                    bytes = sign(sortedParams.getBytes("utf-8"));
                    if (bytes != null && bytes.length != 0) {
                        // Unlike the map form, the URL carries the normalized, sorted parameters,
                        // so the query text is exactly the string that was signed.
                        securityUrl = String.format("%s?%s&jvq_sign=%s", preUrl, sortedParams, Base64.encodeToString(bytes, BASE64_FLAG));
                    }
                }
                break;
                case HTTP_SIGN_ENCRYPT: {
                    Map<String, String> map = MapCodec.normalize(paramsMap);
                    bytes = sign(MapCodec.toQueryString(map, true, false).getBytes("utf-8"));
                    byte[] encryptBytes = aesEncrypt(MapCodec.toQueryString(map, true, isV2).getBytes("utf-8"));
                    if (bytes == null || bytes.length == 0 || encryptBytes == null || encryptBytes.length == 0) {
                        break;
                    }
                    securityUrl = String.format("%s?jvq_sign=%s&jvq_param=%s", preUrl, Base64.encodeToString(bytes, BASE64_FLAG),
                            Base64.encodeToString(encryptBytes, BASE64_FLAG));
                }
                break;
                case HTTP_FAST_SIGN: {
                    String sortedParams = MapCodec.toQueryString(MapCodec.normalize(paramsMap), true, false);
                    bytes = signFast(sortedParams.getBytes("utf-8"));
                    if (bytes != null && bytes.length != 0) {
                        securityUrl = String.format("%s?%s&jvq_sign=%s", preUrl, sortedParams, Base64.encodeToString(bytes, BASE64_FLAG));
                    }
                }
                break;
                case HTTP_FAST_SIGN_ENCRYPT: {
                    Map<String, String> map = MapCodec.normalize(paramsMap);
                    bytes = signFast(MapCodec.toQueryString(map, true, false).getBytes("utf-8"));
                    byte[] encryptBytes = aesEncrypt(MapCodec.toQueryString(map, true, isV2).getBytes("utf-8"));
                    if (bytes == null || bytes.length == 0 || encryptBytes == null || encryptBytes.length == 0) {
                        break;
                    }
                    securityUrl = String.format("%s?jvq_sign=%s&jvq_param=%s", preUrl, Base64.encodeToString(bytes, BASE64_FLAG),
                            Base64.encodeToString(encryptBytes, BASE64_FLAG));
                }
                break;
            }
        } catch (UnsupportedEncodingException e) {
            Logger.error("SecurityKey", "Exception:" + e.getMessage());
            throw new SecurityKeyException("unknown error!", 1000);
        }

        return securityUrl;
    }

    /**
     * Chooses the cipher from the packet header. On failure it retries on mSdkCipher when the
     * error is not 152 and the packet is SOFT or SDK mode, or when needSwitchSdkCipher switches
     * mCipher to the SDK cipher; otherwise it rethrows. The finally block reports only rethrown
     * errors, using the mode after any switch.
     */
    public byte[] aesDecrypt(byte[] data) throws SecurityKeyException {
        int errTag = 0;
        try {
            preWork(data);
            CipherPacket packet = CipherPacket.parse(data);
            return getProperCipher(packet, KEY_TYPE_EK, "aesDecrypt").aesDecrypt(data);
        } catch (SecurityKeyException e) {
            // && short-circuits: needSwitchSdkCipher, which may reassign mCipher, is evaluated
            // only when the error is 152 or the packet is not SOFT or SDK mode; a non-152 error on
            // a soft packet goes straight to the SDK retry without changing mCipher.
            if ((e.getErrorCode() == 152
                    || !isSoftMode(data)) && !needSwitchSdkCipher(data)) {
                errTag = e.getErrorCode();
                throw e;
            }
            try {
                return mSdkCipher.aesDecrypt(data);
            } catch (SecurityKeyException ex) {
                errTag = ex.getErrorCode();
                throw ex;
            }
        } finally {
            if (errTag != 0) {
                ErrorReporter.report(mContext, getCurCipherMode(), errTag, data);
            }
        }
    }

    /**
     * Decrypts what aesEncryptByFixed produced, always on the native SDK path. The V3 entry must
     * have a key name (else 150), a body (else 151) and an extension1 of at least 16 bytes (else
     * -10). extension1 is then sent to the native code in front of the body. Native errors are
     * rethrown with their code, a null output gives -1000, and every thrown code is reported under
     * SK_MODE_FIXED.
     */
    public byte[] aesDecryptByFixed(byte[] inStr) throws SecurityKeyException {
        int errTag = 0;
        try {
            SDKCipherNative.notice();

            SdkCipher cp = mSdkCipher;
            // Initialization has to happen before any native execute call below.
            SdkCipher.ensureInitialized();

            CryptoEntryV3 cryptoEntry = (CryptoEntryV3) CryptoEntryFactory.parse(inStr);

            EntryInfo info = cryptoEntry.getEntryInfo();
            String keyAlias = info.getKeyName();

            if (TextUtils.isEmpty(keyAlias)) {
                Logger.error("SecurityKey", "buildProtocolPackage packageName is empty!");
                throw new SecurityKeyException("crypto header problem", 150);
            }
            byte[] excT = cryptoEntry.body;
            if (excT == null) {
                Logger.error("SecurityKey", "buildProtocolPackage body is null!");
                throw new SecurityKeyException("crypto body problem", 151);
            }

            CipherData cryptoData = new CipherData(
                    keyAlias, info.getKeyType(), info.getKeyVersion(), excT);

            cryptoData.extension1 = cryptoEntry.extension1;
            cryptoData.extension2 = cryptoEntry.extension2;
            cryptoData.extension3 = cryptoEntry.extension3;

            byte[] ext1 = cryptoData.extension1;
            new String(ext1);
            // The encrypt side writes exactly 16 check bytes to extension1, so 15 bytes or fewer
            // means the entry did not come from it.
            if (ext1.length <= 15) {
                throw new SecurityKeyException("aes decrypt error", -10);
            }

            NativeRequest request = new NativeRequest();
            request.setOperateType(SDKCipherNative.OperateType.DECRYPT.ordinal());
            request.setEncryptType(SDKCipherNative.EncryptType.AES_FIXED.ordinal());

            request.setKeyVersion(cryptoData.keyVersion);
            // update data
            byte[] sdkData = cryptoData.body;
            byte[] keyData = ext1;
            // Example: a 16-byte extension1 and a 32-byte body give a 48-byte request, check bytes
            // first.
            byte[] data = new byte[keyData.length + sdkData.length];
            System.arraycopy(keyData, 0, data, 0, keyData.length);
            System.arraycopy(sdkData, 0, data, keyData.length, sdkData.length);
            request.setData(data);

            // 调用native函数解密数据
            NativeResponse response = null;
            int errorTime = 0;
            // Executes at least once; errorTime counts attempts and shouldRetry decides, from the
            // response and that count, whether to run again.
            do {
                response = SDKCipherNative.execute(request);

                errorTime++;
            } while (cp.shouldRetry(SK_MODE_FIXED, 21313, errorTime, response));

            // A non-zero native error takes precedence over the output check.
            if (response.getErr() != 0) {
                Logger.error("SecurityKey", "aesDecrypt fail:" + response.getErr());
                throw new SecurityKeyException(response.getErr());
            } else if (response.getOutput() == null) {
                Logger.error("SecurityKey", "aesDecrypt output is null");
                throw new SecurityKeyException("unknown error!", -1000);
            }

            return response.getOutput();
        } catch (SecurityKeyException e) {
            errTag = e.getErrorCode();
            throw e;
        } finally {
            if (errTag != 0) {
                ErrorReporter.report(mContext, SK_MODE_FIXED, errTag, inStr);
            }
        }
    }

    /**
     * Decodes with BASE64_FLAG before fixed-key decryption. Only a decoding failure is handled
     * here: it is reported with an encoded copy of the text and rethrown as -10. Errors from
     * aesDecryptByFixed pass through, having already been reported there.
     */
    public byte[] aesDecryptData(String decodeStr) throws SecurityKeyException {
        try {
            byte[] decrypData = Base64.decode(decodeStr, BASE64_FLAG);
            byte[] decryResult = aesDecryptByFixed(decrypData);
            return decryResult;
        } catch (IllegalArgumentException e) {
            String errorData = new String(DataHelper.encode(decodeStr.getBytes()));
            ErrorReporter.report(mContext, SK_MODE_FIXED, 99
                    , 21313, 184, errorData);

            Logger.error("SecurityKey", "Error: " + e.getMessage(), e);
            throw new SecurityKeyException(e.getMessage(), -10);
        }
    }

    /**
     * Same decoding and reporting as aesDecryptData, but it decrypts through the routed aesDecrypt
     * and reports decoding failures under SK_MODE_UNKOWN, because no packet has been read yet.
     */
    public byte[] aesDecryptString(String in) throws SecurityKeyException {
        try {
            byte[] content = Base64.decode(in, BASE64_FLAG);
            byte[] decrypData = aesDecrypt(content);
            return decrypData;
        } catch (IllegalArgumentException e) {
            String errorData = new String(DataHelper.encode(in.getBytes()));
            ErrorReporter.report(mContext, SecurityKeyCipher.SK_MODE_UNKOWN, 99
                    , 21313, 184, errorData);

            Logger.error("SecurityKey", "Error: " + e.getMessage(), e);
            throw new SecurityKeyException(e.getMessage(), -10);
        }
    }

    /**
     * Encrypts with the current default cipher. On failure it retries once on the new cipher when
     * needSwitchSdkCipher switches to the SDK cipher, or when mCipher became an SdkCipher while
     * the call ran. Otherwise the error is rethrown and reported under the current mode.
     */
    public byte[] aesEncrypt(byte[] input) throws SecurityKeyException {
        int errTag = 0;
        // 记录本次调用所用的cipher，用于判断失败后是否已被切换
        Cipher lastCipher = null;
        try {
            preWork(null);
            lastCipher = mCipher;
            return mCipher.aesEncrypt(input);
        } catch (SecurityKeyException e) {
            // 已切换到SDK加密时重试一次
            if (needSwitchSdkCipher(null)
                    || (lastCipher != mCipher && mCipher instanceof SdkCipher)) {
                return mCipher.aesEncrypt(input);
            }
            errTag = e.getErrorCode();
            throw e;
        } finally {
            if (errTag != 0) {
                ErrorReporter.report(mContext, getCurCipherMode(), 99, 21312, errTag);
            }
        }
    }

    /**
     * Always uses the SDK cipher with package type PKGTYPE_AES_ENCRYPT, with no fallback or error
     * report; mode is passed on unchanged.
     */
    public byte[] aesEncrypt(byte[] input, int mode) throws SecurityKeyException {
        return mSdkCipher.aesEncrypt(input, PKGTYPE_AES_ENCRYPT, mode);
    }

    /**
     * The protocol string decides the cipher without touching mCipher: TEE, SOFT and AUTO go to
     * the platform cipher, passing a cipherMode parameter, when it is supported; every other mode,
     * and those three without platform support, go to the SDK cipher. When the platform is
     * supported, a failure on either path is retried once on the SDK cipher.
     */
    public byte[] aesEncrypt(byte[] input, String securityLevelProtocol) throws SecurityKeyException {
        int errTag = 0;
        int cipherMode = SK_MODE_AUTO;
        try {
            SDKCipherNative.notice();

            cipherMode = SecurityLevelProtocolPackage.getCipherMode(mContext, securityLevelProtocol);
            if (cipherMode == SecurityKeyCipher.SK_MODE_TEE || cipherMode == SecurityKeyCipher.SK_MODE_SOFT ||
                    cipherMode == SecurityKeyCipher.SK_MODE_AUTO) {
                if (PlatformCipher.isSupported()) {
                    String authSM = DataHelper.buildParam("cipherMode", cipherMode);
                    return mPlatformCipher.aesEncrypt(input, authSM);
                }
                // cipherMode is reassigned so that the finally block reports under SDK when the
                // SDK path was taken.
                cipherMode = SK_MODE_SDK;
                return mSdkCipher.aesEncrypt(input);
            } else {
                cipherMode = SK_MODE_SDK;
                return mSdkCipher.aesEncrypt(input);
            }
        } catch (SecurityKeyException e) {
            // 平台加密可用时改用SDK加密重试
            if (PlatformCipher.isSupported()) {
                Logger.warn("SecurityKey", "aesEncrypt securityLevelProtocol Switch to sdk cipher");
                return mSdkCipher.aesEncrypt(input);
            }
            errTag = e.getErrorCode();
            throw e;
        } finally {
            if (errTag != 0) {
                ErrorReporter.report(mContext, cipherMode, 99, 21312, errTag);
            }
        }
    }

    /**
     * Puts 16 check bytes from SdkCipher.getCheckBytes in front of the input, encrypts natively
     * under SK_MODE_FIXED retries, and wraps the output in a V3 entry named "fixedKey@" plus the
     * configured package name, with the check bytes as extension1. Input must be non-null and
     * getCheckBytes must give at least 16 bytes for the copies to succeed.
     */
    public byte[] aesEncryptByFixed(byte[] in) throws SecurityKeyException {
        int errTag = 0;
        try {
            SDKCipherNative.notice();
            SdkCipher cp = mSdkCipher;
            SdkCipher.ensureInitialized();
            NativeRequest request = new NativeRequest();

            request.setOperateType(SDKCipherNative.OperateType.ENCRYPT.ordinal());
            request.setEncryptType(SDKCipherNative.EncryptType.AES_FIXED.ordinal());

            // 前16字节为校验数据
            byte[] secData = SdkCipher.getCheckBytes();
            // Example: a 100-byte input becomes a 116-byte native input.
            byte[] newbaData = new byte[in.length + 16];
            System.arraycopy(secData, 0, newbaData, 0, 16);
            System.arraycopy(in, 0, newbaData, 16, in.length);
            request.setData(newbaData);

            // 调用native函数加密数据
            NativeResponse response = null;
            int errorTime = 0;
            do {
                response = SDKCipherNative.execute(request);

                errorTime++;
            } while (cp.shouldRetry(SK_MODE_FIXED, 21312, errorTime, response));

            if (response.getErr() != 0) {
                Logger.error("SecurityKey", "aesEncryptByFixed fail:" + response.getErr());
                throw new SecurityKeyException(response.getErr());
            } else if (response.getOutput() == null) {
                Logger.error("SecurityKey", "aesEncryptByFixed output is null");
                throw new SecurityKeyException("unknown error!", -1000);
            }

            String keyname = "fixedKey@" + cp.config.packageName;

            // Key type 1 and key version 16 go into the entry; aesDecryptByFixed reads the version
            // back through EntryInfo and sends it as the request key version.
            CipherData data = new CipherData(keyname, 1,
                    16,
                    response.getOutput());
            data.extension1 = secData;

            CryptoEntryV3 re = (CryptoEntryV3) CryptoEntryFactory.create(3);
            re.keyVersion = data.keyVersion;
            re.keyType = data.keyType;
            re.body = data.body;
            re.keyName = data.keyName;
            // 增加校验信息
            if (data.extension1 != null) {
                re.extension1 = data.extension1;
            }

            if (data.extension2 != null) {
                re.extension2 = data.extension2;
            }

            if (data.extension3 != null) {
                re.extension3 = data.extension3;
            }

            // encode() fills re.encoded, so it must run before the field is returned.
            re.encode();

            return re.encoded;
        } catch (SecurityKeyException e) {
            errTag = e.getErrorCode();
            throw e;
        } finally {
            if (errTag != 0) {
                ErrorReporter.report(mContext, SK_MODE_FIXED
                        , 99, 21312, errTag);
            }
        }
    }

    /**
     * Inverse of aesDecryptData: fixed-key output in BASE64_FLAG form.
     */
    public String aesEncryptData(byte[] in) throws SecurityKeyException {
        return Base64.encodeToString(aesEncryptByFixed(in), BASE64_FLAG);
    }

    /**
     * Inverse of aesDecryptString: routed aesEncrypt output in BASE64_FLAG form.
     */
    public String aesEncryptToString(byte[] in) throws SecurityKeyException {
        return Base64.encodeToString(aesEncrypt(in), BASE64_FLAG);
    }

    /**
     * Decodes with Base64Codec rather than BASE64_FLAG, decrypts through the routed aesDecrypt and
     * returns the plaintext as UTF-8, or null when decryption yields null. Error 184 is reported a
     * second time here with an encoded copy of the input; every SecurityKeyException is rethrown
     * unchanged.
     */
    public String decryptResponse(String in) throws SecurityKeyException {
        byte[] out = null;
        String result = null;

        System.currentTimeMillis();
        if (TextUtils.isEmpty(in)) {
            throw new SecurityKeyException("invalid input params!",
                    103);
        }

        try {
            byte[] encrypData = Base64Codec.decode(in);
            out = aesDecrypt(encrypData);
            if (out != null) {
                result = new String(out, "utf-8");
            }
            return result;
        } catch (UnsupportedEncodingException e) {
            Logger.error("SecurityKey", "Exception:" + e.getMessage());
            throw new SecurityKeyException("unknown error!",
                    1000);
        } catch (SecurityKeyException e) {
            if (e.getErrorCode() == 184) {
                String errorData = new String(DataHelper.encode(in.getBytes()));
                ErrorReporter.report(mContext, getCurCipherMode(), 99
                        , 21313, 184, errorData);
            }
            throw e;
        }
    }

    /**
     * Available only while the current cipher reports TEE mode; any other mode, including after a
     * switch to the SDK cipher, throws 152.
     */
    public byte[] exportKey(int keyVestion) throws SecurityKeyException {
        byte[] key = null;

        if (getCurCipherMode() != SK_MODE_TEE) {
            throw new SecurityKeyException(
                    "operate mode not match",
                    152);
        }

        SDKCipherNative.notice();
        key = mCipher.exportKey(keyVestion);

        return key;
    }

    /**
     * 获取当前正在使用的加密模式。
     *
     * @return 若模式为TEE，返回SK_MODE_TEE；
     * 若为软算，返回SK_MODE_SOFT；
     * 若为SDK加密，返回SK_MODE_SDK
     * @see SecurityKeyCipher#SK_MODE_TEE
     * @see SecurityKeyCipher#SK_MODE_SOFT
     * @see SecurityKeyCipher#SK_MODE_SDK
     */
    public int getCurCipherMode() {
        // Reads the mode of whichever cipher mCipher holds now, so after an automatic switch it
        // can differ from the mode given to setCipherMode.
        return mCipher.getCipherMode();
    }

    /**
     * Returns the data field of the parsed packet without decrypting it; null or empty input
     * throws 103, and parse errors propagate.
     */
    public byte[] getDataOfPackage(byte[] input) throws SecurityKeyException {
        if (input == null || input.length == 0) {
            Logger.error("SecurityKey", "Input invalid");
            throw new SecurityKeyException("invalid input params!",
                    103);
        }
        CipherPacket packet = CipherPacket.parse(input);

        return packet.data;

    }

    /**
     * The argument goes to Cipher.getKeyVersion as a key type, as preWork does with KEY_TYPE_EK. A
     * switch made here persists, so later calls use the SDK cipher as well; in any non-AUTO mode a
     * 0 is returned as is.
     */
    public int getKeyVersion(int keyVersion) {
        int version = 0;

        version = mCipher.getKeyVersion(keyVersion);

        // 仅在用户指定的模式为自动带哦MODE_AUTO才需要做切换，不然就需要保证调用的cipher模式和用户指定的模式一致
        if (version == 0 && getCurCipherMode() == SK_MODE_TEE && mCipherMode == SK_MODE_AUTO) {
            mCipher = mSdkCipher;
            version = mCipher.getKeyVersion(keyVersion);
        } else if (version == 0 && getCurCipherMode() == SK_MODE_SOFT && mCipherMode == SK_MODE_AUTO) {
            mCipher = mSdkCipher;
            version = mCipher.getKeyVersion(keyVersion);
        }

        return version;
    }

    /**
     * Maps the package type to a key type, 1 for AES, fast-verify, fixed-AES and fast-sign, 2 for
     * RSA and sign; example: PKGTYPE_SIGN_SIGNED (10) checks key type 2. An unknown type checks
     * key type 0. No key version gives null. Because getKeyVersion may switch mCipher first, the
     * header comes from the cipher after that switch.
     */
    public byte[] getProtocolHeader(int pkgType) {
        int keyType = 0;
        switch (pkgType) {
            case PKGTYPE_AES_ENCRYPT:
                keyType = 1;
                break;

            case PKGTYPE_RSA_ENCRYPT:
            case PKGTYPE_SIGN_SIGNED:
                keyType = 2;
                break;

            case PKGTYPE_FAST_VERIFY:
            case PKGTYPE_FIXED_AES_ENCRYPT:
            case PKGTYPE_FAST_SIGN_SIGNED:
                keyType = 1;
                break;

            default:
                break;
        }

        int version = getKeyVersion(keyType);
        if (version == 0) {
            return null;
        }

        try {
            return mCipher.getProtocolHeader(pkgType);
        } catch (SecurityKeyException e) {
            // Errors are logged and turned into a null return rather than thrown.
            Logger.error("SecurityKey", "getProtocolHeader:" + e.getErrorCode());
        }
        return null;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }


    public String getToken() {
        return mCipher.getToken();
    }

    /**
     * "Unknown" marks a failed lookup. In TEE or SOFT mode that result leads to a second query;
     * under AUTO the cipher is first switched to the SDK cipher for good, otherwise the same
     * cipher is asked again.
     */
    public String getUniqueId() {
        String uniqueId = "Unknown";

        uniqueId = mCipher.getUniqueId();

        if (uniqueId.equals("Unknown") && (getCurCipherMode() == SK_MODE_TEE
                || getCurCipherMode() == SK_MODE_SOFT)) {
            if (mCipherMode == SK_MODE_AUTO) {
                mCipher = mSdkCipher;
            }

            uniqueId = mCipher.getUniqueId();
        }

        return uniqueId;
    }

    /**
     * Allowed only when the current cipher reports TEE or AUTO, else 152. The cipher's update
     * parameters are encrypted with the fixed key, Base64-encoded with BASE64_FLAG and returned as
     * "ukparam=<text>"; null parameters give null.
     */
    public String getUpdateKeyParamsString() throws SecurityKeyException {
        String params = null;

        if (getCurCipherMode() != SK_MODE_TEE && getCurCipherMode() != SK_MODE_AUTO) {
            throw new SecurityKeyException(
                    "operate mode not match",
                    152);
        }

        params = mCipher.getUpdateKeyParams();

        if (params == null) {
            return null;
        }

        Charset charUTF8 = Charset.forName("UTF-8");
        byte[] bytesAuthorizeParams = params.getBytes(charUTF8);
        byte[] bytesAuthorizeEncrypt = aesEncryptByFixed(bytesAuthorizeParams);
        String stringAuthorizeParams = Base64.encodeToString(bytesAuthorizeEncrypt, BASE64_FLAG);

        return "ukparam=" + stringAuthorizeParams;
    }

    public boolean isAutoUpdateKey() {
        return mCipher.isAutoUpdateKey();
    }

    /**
     * Requires both a platform cipher and its own TEE support.
     */
    public boolean isSupportTEE() {
        if (mPlatformCipher == null || !mPlatformCipher.isTeeSupported()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true only when it actually switched mCipher to the SDK cipher, which callers take as
     * a sign to retry. Outside AUTO, for packet data that fails to parse, for TEE packets, or when
     * mCipher is not a platform cipher, nothing changes and it returns false.
     */
    protected boolean needSwitchSdkCipher(byte[] data) {
        if (mCipherMode != SK_MODE_AUTO) {
            return false;
        }
        if (data != null) {
            int mode = -1;
            try {
                CipherPacket packet = CipherPacket.parse(data);
                mode = packet.getCipherMode();
            } catch (SecurityKeyException e) {
                Logger.error("SecurityKey", "Build Package Error: " + e.getMessage(), e);
                return false;
            }

            if (mode == SK_MODE_TEE) {
                return false;
            }
        }
        if (isPlatformCipher(mCipher)) {
            Logger.warn("SecurityKey", "Switch to sdk cipher");
            mCipher = mSdkCipher;
            return true;
        }
        return false;
    }

    /**
     * Without TEE support this is always false; otherwise true when any of the EK, SK or VK TEE
     * key versions is 0.
     */
    public boolean needUpdateKey() {
        if (!isSupportTEE()) {
            return false;
        }

        return getTEEKeyVersion(KEY_TYPE_EK) == 0
                || getTEEKeyVersion(KEY_TYPE_SK) == 0
                || getTEEKeyVersion(KEY_TYPE_VK) == 0;
    }

    /**
     * A null exception gives false.
     */
    public boolean needUpdateKey(SecurityKeyException e) {
        if (e != null) {
            return e.needUpdateKey();
        }

        return false;
    }

    /**
     * Same routing and SDK fallback rules as aesDecrypt, but the cipher is chosen with KEY_TYPE_SK
     * and only rethrown errors are reported.
     */
    public byte[] rsaDecrypt(byte[] data) throws SecurityKeyException {
        int errTag = 0;
        try {
            preWork(data);
            CipherPacket packet = CipherPacket.parse(data);
            return getProperCipher(packet, KEY_TYPE_SK, "rsaDecrypt").rsaDecrypt(data);
        } catch (SecurityKeyException e) {
            if ((e.getErrorCode() == 152
                    || !isSoftMode(data)) && !needSwitchSdkCipher(data)) {
                errTag = e.getErrorCode();
                throw e;
            }
            try {
                return mSdkCipher.rsaDecrypt(data);
            } catch (SecurityKeyException ex) {
                errTag = ex.getErrorCode();
                throw ex;
            }
        } finally {
            if (errTag != 0) {
                ErrorReporter.report(mContext, getCurCipherMode(), 99, 21315, errTag);
            }
        }
    }

    /**
     * Decoding failures are reported without a copy of the input and rethrown as -12.
     */
    public byte[] rsaDecryptString(String in) throws SecurityKeyException {
        try {
            byte[] content = Base64.decode(in, BASE64_FLAG);
            byte[] decryData = rsaDecrypt(content);
            return decryData;
        } catch (IllegalArgumentException e) {
            ErrorReporter.report(mContext, SecurityKeyCipher.SK_MODE_UNKOWN, 99
                    , 21315, 184);

            Logger.error("SecurityKey", "Error: " + e.getMessage(), e);
            throw new SecurityKeyException(e.getMessage(), -12);
        }
    }

    /**
     * Same retry and reporting scheme as aesEncrypt(byte[]).
     */
    public byte[] rsaEncrypt(byte[] input) throws SecurityKeyException {
        int errTag = 0;
        // 记录本次调用所用的cipher，用于判断失败后是否已被切换
        Cipher lastCipher = null;
        try {
            preWork(null);
            lastCipher = mCipher;
            return mCipher.rsaEncrypt(input);
        } catch (SecurityKeyException e) {
            // 已切换到SDK加密时重试一次
            if (needSwitchSdkCipher(null)
                    || (lastCipher != mCipher && mCipher instanceof SdkCipher)) {
                return mCipher.rsaEncrypt(input);
            }
            errTag = e.getErrorCode();
            throw e;
        } finally {
            if (errTag != 0) {
                ErrorReporter.report(mContext, getCurCipherMode(), 99, 21314, errTag);
            }
        }
    }

    /**
     * Always on the SDK cipher, with no fallback or error report.
     */
    public byte[] rsaEncrypt(byte[] input, int keyType) throws SecurityKeyException {
        return mSdkCipher.rsaEncrypt(input, keyType);
    }

    /**
     * Same protocol-driven routing and SDK retry as aesEncrypt(byte[], String).
     */
    public byte[] rsaEncrypt(byte[] input, String securityLevelProtocol) throws SecurityKeyException {
        int errTag = 0;
        int cipherMode = SK_MODE_AUTO;
        try {
            SDKCipherNative.notice();
            cipherMode = SecurityLevelProtocolPackage.getCipherMode(mContext, securityLevelProtocol);
            if (cipherMode == SecurityKeyCipher.SK_MODE_TEE || cipherMode == SecurityKeyCipher.SK_MODE_SOFT ||
                    cipherMode == SecurityKeyCipher.SK_MODE_AUTO) {
                if (PlatformCipher.isSupported()) {
                    String authSM = DataHelper.buildParam("cipherMode", cipherMode);
                    return mPlatformCipher.rsaEncrypt(input, authSM);
                }
                cipherMode = SK_MODE_SDK;
                return mSdkCipher.rsaEncrypt(input);
            } else {
                cipherMode = SK_MODE_SDK;
                return mSdkCipher.rsaEncrypt(input);
            }
        } catch (SecurityKeyException e) {
            // 平台加密可用时改用SDK加密重试
            if (PlatformCipher.isSupported()) {
                Logger.warn("SecurityKey", "rsaEncrypt securityLevelProtocol Switch to sdk cipher");
                return mSdkCipher.rsaEncrypt(input);
            }
            errTag = e.getErrorCode();
            throw e;
        } finally {
            if (errTag != 0) {
                ErrorReporter.report(mContext, cipherMode, 99, 21314, errTag);
            }
        }
    }

    public String rsaEncryptToString(byte[] in) throws SecurityKeyException {
        return Base64.encodeToString(rsaEncrypt(in), BASE64_FLAG);
    }

    /**
     * Applies only to the cipher currently in use; the other cipher is left as it was.
     */
    public boolean setAutoUpdateKey(boolean auto) {
        return mCipher.setAutoUpdateKey(auto);
    }

    /**
     * Modes outside 1 to 4 throw 103. SDK selects the SDK cipher; any other mode selects the
     * platform cipher when supported, else keeps the current one. mCipherMode is stored before the
     * chosen cipher is asked, so it changes even when that call fails. Under AUTO a failure falls
     * back to the SDK cipher and returns true without asking it.
     */
    public boolean setCipherMode(int mode) throws SecurityKeyException {
        if (!checkModeValid(mode)) {
            throw new SecurityKeyException("invalid input mode!",
                    103);
        }

        // Example: setCipherMode(SK_MODE_TEE) without platform support keeps the current cipher
        // and passes TEE on to it.
        if (mode == SK_MODE_SDK) {
            mCipher = mSdkCipher;
        } else if (PlatformCipher.isSupported()) {
            mCipher = mPlatformCipher;
        }

        mCipherMode = mode;

        boolean ret = true;
        try {
            ret = mCipher.setCipherMode(mode);
        } catch (SecurityKeyException e) {
            if (mode == SK_MODE_AUTO && mSdkCipher != null) {
                Logger.error("SecurityKey", "switch to SDK mode due to platform error: err: "
                        + e.getErrorCode() + "; msg: " + e.getMessage());
                mCipher = mSdkCipher;
            } else {
                throw e;
            }
        }
        return ret;
    }

    /**
     * Same retry and reporting scheme as aesEncrypt(byte[]).
     */
    public byte[] sign(byte[] input) throws SecurityKeyException {
        int errTag = 0;
        // 记录本次调用所用的cipher，用于判断失败后是否已被切换
        Cipher lastCipher = null;
        try {
            preWork(null);
            lastCipher = mCipher;
            return mCipher.sign(input);
        } catch (SecurityKeyException e) {
            // 已切换到SDK加密时重试一次
            if (needSwitchSdkCipher(null)
                    || (lastCipher != mCipher && mCipher instanceof SdkCipher)) {
                return mCipher.sign(input);
            }
            errTag = e.getErrorCode();
            throw e;
        } finally {
            if (errTag != 0) {
                ErrorReporter.report(mContext, getCurCipherMode(), 99, 21316, errTag);
            }
        }
    }

    /**
     * Always on the SDK cipher, with no fallback or error report.
     */
    public byte[] sign(byte[] input, int keyType) throws SecurityKeyException {
        return mSdkCipher.sign(input, keyType);
    }

    /**
     * Same protocol-driven routing and SDK retry as aesEncrypt(byte[], String).
     */
    public byte[] sign(byte[] input, String securityLevelProtocol) throws SecurityKeyException {
        int errTag = 0;
        int cipherMode = SK_MODE_AUTO;
        try {
            SDKCipherNative.notice();
            cipherMode = SecurityLevelProtocolPackage.getCipherMode(mContext, securityLevelProtocol);
            if (cipherMode == SecurityKeyCipher.SK_MODE_TEE || cipherMode == SecurityKeyCipher.SK_MODE_SOFT ||
                    cipherMode == SecurityKeyCipher.SK_MODE_AUTO) {
                if (PlatformCipher.isSupported()) {
                    String authSM = DataHelper.buildParam("cipherMode", cipherMode);
                    return mPlatformCipher.sign(input, authSM);
                }
                cipherMode = SK_MODE_SDK;
                return mSdkCipher.sign(input);
            } else {
                cipherMode = SK_MODE_SDK;
                return mSdkCipher.sign(input);
            }
        } catch (SecurityKeyException e) {
            // 平台加密可用时改用SDK加密重试
            if (PlatformCipher.isSupported()) {
                Logger.warn("SecurityKey", "sign securityLevelProtocol Switch to sdk cipher");
                return mSdkCipher.sign(input);
            }
            errTag = e.getErrorCode();
            throw e;
        } finally {
            if (errTag != 0) {
                ErrorReporter.report(mContext, cipherMode, 99, 21316, errTag);
            }
        }
    }

    /**
     * Same retry and reporting scheme as aesEncrypt(byte[]).
     */
    public byte[] signFast(byte[] input) throws SecurityKeyException {
        int errTag = 0;
        // 记录本次调用所用的cipher，用于判断失败后是否已被切换
        Cipher lastCipher = null;
        try {
            preWork(null);
            lastCipher = mCipher;
            return mCipher.signFast(input);
        } catch (SecurityKeyException e) {
            // 已切换到SDK加密时重试一次
            if (needSwitchSdkCipher(null)
                    || (lastCipher != mCipher && mCipher instanceof SdkCipher)) {
                return mCipher.signFast(input);
            }
            errTag = e.getErrorCode();
            throw e;
        } finally {
            if (errTag != 0) {
                ErrorReporter.report(mContext, getCurCipherMode(), 99, 21321, errTag);
            }
        }
    }

    public String signToString(byte[] in) throws SecurityKeyException {
        return Base64.encodeToString(sign(in), BASE64_FLAG);
    }

    /**
     * The signature, not the data, is parsed to choose the cipher (with KEY_TYPE_VK); the SDK
     * fallback rules match aesDecrypt, tested against the signature bytes.
     */
    public boolean signatureVerify(byte[] in, byte[] signature) throws SecurityKeyException {
        int errTag = 0;
        try {
            preWork(in);
            CipherPacket packet = CipherPacket.parse(signature);
            return getProperCipher(packet, KEY_TYPE_VK, "signatureVerify").signatureVerify(in, signature);
        } catch (SecurityKeyException e) {
            if ((e.getErrorCode() == 152
                    || !isSoftMode(signature)) && !needSwitchSdkCipher(signature)) {
                errTag = e.getErrorCode();
                throw e;
            }
            try {
                return mSdkCipher.signatureVerify(in, signature);
            } catch (SecurityKeyException ex) {
                errTag = ex.getErrorCode();
                throw ex;
            }
        } finally {
            if (errTag != 0) {
                ErrorReporter.report(mContext, getCurCipherMode(), 99, 21317, errTag);
            }
        }
    }

    /**
     * Uses the aesDecrypt fallback rules with KEY_TYPE_EK, but reports every outcome: a true
     * result, a false result (143), and any thrown error, with 143 when no code was recorded.
     */
    public boolean signatureVerifyFast(byte[] in, byte[] signature) throws SecurityKeyException {
        boolean result;
        int errTag = 0;
        try {
            try {
                preWork(in);
                CipherPacket packet = CipherPacket.parse(signature);
                result = getProperCipher(packet, KEY_TYPE_EK, "signatureVerifyFast").signatureVerifyFast(in, signature);
            } catch (SecurityKeyException e) {
                if ((e.getErrorCode() == 152
                        || !isSoftMode(signature)) && !needSwitchSdkCipher(signature)) {
                    errTag = e.getErrorCode();
                    throw e;
                }
                try {
                    result = mSdkCipher.signatureVerifyFast(in, signature);
                } catch (SecurityKeyException ex) {
                    errTag = ex.getErrorCode();
                    throw ex;
                }
            }
        } catch (Throwable e) {
            // 无错误码时按验签失败上报
            ErrorReporter.report(mContext, getCurCipherMode(), 99, 21322, errTag == 0 ? 143 : errTag);
            throw e;
        }
        if (result) {
            ErrorReporter.report(mContext, getCurCipherMode(), 1, 21322, 0);
        } else {
            ErrorReporter.report(mContext, getCurCipherMode(), 99, 21322, 143);
        }
        return result;
    }

    /**
     * Only the signature is Base64-decoded; the data is passed as given. Decoding failures are
     * reported and rethrown as -12.
     */
    public boolean signatureVerifyString(byte[] data, String signature) throws SecurityKeyException {
        try {
            byte[] content = Base64.decode(signature, BASE64_FLAG);
            return signatureVerify(data, content);
        } catch (IllegalArgumentException e) {
            ErrorReporter.report(mContext, SecurityKeyCipher.SK_MODE_UNKOWN, 99
                    , 21317, 184);

            Logger.error("SecurityKey", "Error: " + e.getMessage(), e);
            throw new SecurityKeyException(e.getMessage(), -12);
        }
    }

    /**
     * The key string must have at least 32 characters (else 103) and TEE must be supported (else
     * 152); the key goes to the platform cipher whatever mCipher currently is.
     */
    public boolean storeKey(String keyString) throws SecurityKeyException {
        if (keyString == null || keyString.length() < 32) {
            Logger.error("SecurityKey", "storeKey: input keyData error");
            throw new SecurityKeyException("update key fail", 103);
        }

        // TEE不支持时给提示
        if (!isSupportTEE()) {
            Logger.error("SecurityKey", "storeKey failed: not support TEE");
            throw new SecurityKeyException("operate mode not match", 152);
        } else {
            return mPlatformCipher.storeKey(keyString);
        }
    }

    /**
     * V1 form; differs from toSecurityBytesV2 only in the flag used for the encrypted text.
     */
    @Deprecated
    public byte[] toSecurityBytes(Map<String, String> paramsMap, int method) throws SecurityKeyException {
        return toSecurityBytesCommon(paramsMap, method, false);
    }

    public byte[] toSecurityBytesV2(Map<String, String> paramsMap, int method) throws SecurityKeyException {
        return toSecurityBytesCommon(paramsMap, method, true);
    }

    /**
     * Works on the JSON text itself. AES and the sign-and-encrypt methods use the raw text.
     * RSA_SIGN and FAST_SIGN sign a rebuilt copy, with keys inserted in sorted order and values
     * read as strings, and return only jvq_sign, unlike toSecurityMap, which also keeps the
     * parameters. Empty input throws 103.
     */
    public Map<String, String> toSecurityJson(String jsonData, int method) throws SecurityKeyException {
        Map<String, String> map = null;

        if (TextUtils.isEmpty(jsonData)) {
            throw new SecurityKeyException("invalid input params!", 103);
        }

        try {
            byte[] bytes = null;
            switch (method) {
                case HTTP_AES_ENCRYPT:
                    bytes = aesEncrypt(jsonData.getBytes("utf-8"));
                    if (bytes != null && bytes.length != 0) {
                        map = new HashMap<String, String>();
                        map.put("jvq_param", Base64.encodeToString(bytes, BASE64_FLAG));
                    }
                    break;
                case HTTP_RSA_SIGN: {
                    // Rebuilding means the same fields sent in a different key order give the same
                    // signed text.
                    String jsonString = map2Json(json2Map(jsonData), true);
                    map = new HashMap<String, String>();
                    bytes = sign(jsonString.getBytes("utf-8"));
                    if (bytes != null && bytes.length != 0) {
                        map.put("jvq_sign", Base64.encodeToString(bytes, BASE64_FLAG));
                    }
                }
                break;
                case HTTP_SIGN_ENCRYPT: {
                    // Here the raw, unsorted text is both signed and encrypted, so the signature
                    // depends on the caller's key order.
                    bytes = sign(jsonData.getBytes("utf-8"));
                    byte[] encryptBytes = aesEncrypt(jsonData.getBytes("utf-8"));
                    if (bytes == null || bytes.length == 0 || encryptBytes == null || encryptBytes.length == 0) {
                        break;
                    }
                    map = new HashMap<String, String>();
                    map.put("jvq_sign", Base64.encodeToString(bytes, BASE64_FLAG));
                    map.put("jvq_param", Base64.encodeToString(encryptBytes, BASE64_FLAG));
                }
                break;
                case HTTP_FAST_SIGN: {
                    String jsonString = map2Json(json2Map(jsonData), true);
                    map = new HashMap<String, String>();
                    bytes = signFast(jsonString.getBytes("utf-8"));
                    if (bytes != null && bytes.length != 0) {
                        map.put("jvq_sign", Base64.encodeToString(bytes, BASE64_FLAG));
                    }
                }
                break;
                case HTTP_FAST_SIGN_ENCRYPT: {
                    bytes = signFast(jsonData.getBytes("utf-8"));
                    byte[] encryptBytes = aesEncrypt(jsonData.getBytes("utf-8"));
                    if (bytes == null || bytes.length == 0 || encryptBytes == null || encryptBytes.length == 0) {
                        break;
                    }
                    map = new HashMap<String, String>();
                    map.put("jvq_sign", Base64.encodeToString(bytes, BASE64_FLAG));
                    map.put("jvq_param", Base64.encodeToString(encryptBytes, BASE64_FLAG));
                }
                break;
            }
        } catch (UnsupportedEncodingException e) {
            Logger.error("SecurityKey", "Exception:" + e.getMessage());
            throw new SecurityKeyException("unknown error!", 1000);
        }
        return map;
    }

    /**
     * V1 form; V2 differs only in the flag used for the encrypted text.
     */
    @Deprecated
    public Map<String, String> toSecurityMap(Map<String, String> paramsMap, int method) throws SecurityKeyException {
        return toSecurityMapCommon(paramsMap, method, false);
    }

    public Map<String, String> toSecurityMapV2(Map<String, String> paramsMap, int method) throws SecurityKeyException {
        return toSecurityMapCommon(paramsMap, method, true);
    }

    /**
     * V1 form; V2 differs only in the flag used for the encrypted text.
     */
    @Deprecated
    public String toSecurityUrl(String inputUrl, int method) throws SecurityKeyException {
        return toSecurityUrlCommon(inputUrl, method, false);
    }

    public String toSecurityUrlV2(String inputUrl, int method) throws SecurityKeyException {
        return toSecurityUrlCommon(inputUrl, method, true);
    }

    /**
     * Asks the current cipher, which may be the SDK cipher after a switch.
     */
    public boolean updateKey() throws SecurityKeyException {
        SDKCipherNative.notice();

        return mCipher.updateKey();
    }

    /**
     * An empty URL throws 602, and a current mode other than TEE throws 152. The request is the
     * URL, plus "?" unless it already ends with one, plus the ukparam text: "base" and "base?"
     * both give "base?ukparam=X". It is sent through mPlatformCipher, and null parameters return
     * false.
     */
    public boolean updateKeyFromBusinessServer(String url) throws SecurityKeyException {
        if (TextUtils.isEmpty(url)) {
            Logger.error("SecurityKey", "updateKeyFromBusinessServer rootUrl is empty");
            throw new SecurityKeyException("Invalied url:" + url, 602);
        }

        if (getCurCipherMode() != SK_MODE_TEE) {
            throw new SecurityKeyException(
                    "operate mode not match",
                    152);
        }

        SDKCipherNative.notice();

        String paramsString = getUpdateKeyParamsString();
        if (paramsString == null) {
            Logger.error("SecurityKey", "updateKeyFromBusinessServer update key params is null");
            return false;
        }
        StringBuilder requestString = new StringBuilder(url);

        if (!url.endsWith("?")) {
            requestString.append("?");
        }

        requestString.append(paramsString);

        return mPlatformCipher.updateKeyFromServer(requestString.toString());
    }

    /**
     * Uses Base64Codec's own format, not BASE64_FLAG; decryptResponse decodes its input the same
     * way.
     */
    public byte[] vivoBase64Decode(String in) throws SecurityKeyException {
        return Base64Codec.decode(in);
    }

    /**
     * Counterpart of vivoBase64Decode; its output is not meant for the BASE64_FLAG decoders.
     */
    public String vivoBase64Encode(byte[] in) {
        return Base64Codec.encode(in);
    }
}
