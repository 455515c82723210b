/*
 * Wraps a device security-key service, reached through state.api, in one instance per package name
 * that encrypts, decrypts, signs, verifies and exports data, wrapping outputs in CipherPacket
 * bytes. obtainInstance creates and caches the instance and calls syncDeviceInfo, which queries
 * the TEE and soft back ends, picks the effective mode in state.realCipherMode, and records key
 * versions, ids and the signing hash. Encrypt, decrypt, sign and verify calls first pass
 * isKeyReady, which may sync again or fetch keys from a server through KeyUpdateTask and save them
 * with storeKey. Each service call is retried at most once through shouldRetry. Encrypt and sign
 * calls that fail with a key error in mode 2 under auto mode (cipherMode 1) switch to mode 3 and
 * run once more.
 */
package com.vivo.seckeysdk.platform;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.seckeysdk.SecurityKeyCipher;
import com.vivo.seckeysdk.platform.utils.CipherResult;
import com.vivo.seckeysdk.platform.utils.CipherState;
import com.vivo.seckeysdk.platform.utils.KeyUpdateResult;
import com.vivo.seckeysdk.platform.utils.KeyUpdateTask;
import com.vivo.seckeysdk.utils.Base64Codec;
import com.vivo.seckeysdk.utils.CipherPacket;
import com.vivo.seckeysdk.utils.SDKCipherConfig;
import com.vivo.seckeysdk.utils.SecurityKeyException;
import com.vivo.seckeysdk.utils.DataHelper;
import com.vivo.seckeysdk.utils.ErrorReporter;
import com.vivo.seckeysdk.utils.Logger;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformCipher implements CipherApi {
    private static final String TAG = "SecurityKey";
    /**
     * Holds one instance per package name; only obtainInstance reads or writes it, and it runs
     * under the class lock.
     */
    private static volatile Map<String, PlatformCipher> instances;
    /**
     * Tri-state cache for isModuleAvailable: -1 until the first check, then 1 when the service
     * class loads and 0 when it does not.
     */
    private static int serviceAvailable;
    /**
     * Mutable state shared by almost every method here: context, requested and effective modes,
     * ids, key versions, timings and the failure flag.
     */
    protected CipherState state;
    /**
     * Set by syncDeviceInfo on success; while false, isKeyReady runs a full sync before any
     * operation and getKeyId returns "Unknown".
     */
    protected boolean initialized;
    /**
     * When true (the default), isKeyReady and checkKeyVersion fetch keys from the server instead
     * of just failing; setAutoUpdateKey changes it.
     */
    protected boolean autoUpdateKey;
    /**
     * Packed per-key-type versions from the last successful soft query, one byte per key type as
     * split by extractByte; its low byte also picks the key alias prefix.
     */
    private int softVersion;
    /**
     * Packed per-key-type versions from the last successful TEE query; checkKeyVersion and
     * getKeyVersion read single bytes of it.
     */
    private int teeVersion;
    /**
     * Becomes true once a TEE query returns a non-empty id and is never reset; key updates and the
     * resolution of mode 1 in setCipherMode depend on it.
     */
    protected boolean teeSupported;
    /**
     * Key type mask 7 (types 1, 2 and 4 together), used when storing keys and by
     * buildDefaultRequest.
     */
    private int defaultKeyType;

    /**
     * Starts in mode 1 (auto) with automatic key updates on; the effective mode is left to
     * syncDeviceInfo, which obtainInstance calls right after construction.
     */
    private PlatformCipher(Context context) {
        this.state = new CipherState();
        this.initialized = false;
        this.autoUpdateKey = true;
        this.softVersion = 0;
        this.teeVersion = 0;
        this.teeSupported = false;
        this.defaultKeyType = 7;
        this.state.context = context;
        this.state.cipherMode = 1;
        // The "android" package skips name setup and service init; obtainInstance never builds an
        // instance for it anyway.
        if (!isAndroidSystemPackage(context)) {
            this.state.packageName = context.getPackageName();
            this.state.shortPackageName = this.state.packageName;
            if (this.state.packageName != null && !TextUtils.isEmpty(this.state.packageName)) {
                // The short name is the text after the last dot, or the whole name when there is
                // no dot; an empty name becomes "unknown".
                int position = this.state.packageName.lastIndexOf('.');
                if (position != -1) {
                    this.state.shortPackageName = this.state.packageName.substring(position + 1);
                }
            } else {
                this.state.shortPackageName = "unknown";
            }
            // A short name longer than 16 characters is cut to its first 15.
            if (this.state.shortPackageName.length() > 16) {
                this.state.shortPackageName = this.state.shortPackageName.substring(0, 15);
            }
            // The service binding is initialised here so the device queries in syncDeviceInfo can
            // run next.
            this.state.api.init(context);
        }
        Logger.info(TAG, this.state, "Create new PlatformCipher");
    }

    // Picks the byte of a packed version that belongs to the given key type.
    private static int extractByte(int version, int keyType) {
        // Key type 1 takes bits 0-7, type 2 bits 8-15 and type 4 bits 16-23; for a version of
        // 0x00030201 that gives 1, 2 and 3. Any other type, including the mask 7, yields 0.
        switch (keyType) {
            case 1:
                return version & 0xff;
            case 2:
                return (version >> 8) & 0xff;
            case 4:
                return (version >> 16) & 0xff;
            default:
                return 0;
        }
    }

    /**
     * Delegates to the synchronized obtainInstance, so it may return null for a null context, the
     * "android" package or an empty package name.
     */
    public static PlatformCipher getInstance(Context context) {
        return obtainInstance(context);
    }

    /**
     * Logs the error code; when SecurityKeyException.keyVersionNotMatched accepts the code, it
     * appends the device key environment and the packet text. A null result logs nothing.
     */
    private void logResultError(CipherResult result, CipherPacket packet, int keyType, String moduleName) throws SecurityKeyException {
        if (result == null) {
            return;
        }
        int errorCode = result.errorCode;
        StringBuilder sb = new StringBuilder();
        sb.append(moduleName).append(" error: ").append(errorCode);
        if (SecurityKeyException.keyVersionNotMatched(errorCode)) {
            sb.append(" Please check env info ");
            // describeKeyEnv calls getKeyVersionChecked and getCipherMode, so logging a mismatch
            // can itself start a key fetch or a switch to mode 3.
            sb.append(describeKeyEnv(keyType));
            if (packet != null) {
                sb.append(packet.toString());
            }
        }
        Logger.error(TAG, this.state, sb.toString());
    }

    /**
     * Only packets whose getKeyType() is 2 are checked, against the byte of teeVersion for the
     * given key type. On a mismatch with auto update off it fails with 153; otherwise it forces a
     * server update and fails with 155 when that returns false, or with 153 when the versions
     * still differ. updateKey can also throw its own codes, such as 157 without network.
     */
    private void checkKeyVersion(CipherPacket packet, int keyType, String moduleName) throws SecurityKeyException {
        if (packet.getKeyType() != 2) {
            return;
        }
        if (packet.getKeyType() == 2 && packet.keyVersion != extractByte(this.teeVersion, keyType)) {
            Logger.warn(TAG, this.state, moduleName + " key version is not match current:" + this.state.keyVersionOf(keyType)
                + " target:" + packet.keyVersion);
            Logger.warn(TAG, this.state, moduleName + " Please check env info. machine's env:"
                + CipherPacket.envToString(this.state.keyVersionOf(keyType)) + ". but cipher's env:"
                + CipherPacket.envToString(packet.keyVersion));
            if (!this.autoUpdateKey) {
                throw new SecurityKeyException("security key not match", 153);
            }
            // A successful update ends in storeKey and syncDeviceInfo(true), which refreshes
            // teeVersion; that is why the same comparison is repeated below.
            if (!updateKey(keyType, true)) {
                Logger.error(TAG, this.state, moduleName + " update key fail");
                throw new SecurityKeyException("update key fail", 155);
            }
            if (packet.keyVersion != extractByte(this.teeVersion, keyType)) {
                Logger.error(TAG, this.state, moduleName + " key version still not match after sync key with server");
                throw new SecurityKeyException("security key not match", 153);
            }
        }
    }

    // Reports the attempt and returns true when the operation should be tried once more.
    private boolean shouldRetry(int errorType, int currentRetryNum, CipherResult result) {
        if (result != null) {
            // Action 21322, used by verifyAes, is never reported; every other action reports each
            // attempt with its result code, including successes.
            if (errorType != 21322) {
                ErrorReporter.report(this.state, currentRetryNum, errorType, result.errorCode);
            }
            if (result.errorCode != 0) {
                Logger.error(TAG, this.state, "Actiontype " + ErrorReporter.actionName(errorType) + "error: " + result.errorCode);
                // The count is 1 after the first call, so at most two calls happen: an error at
                // count 1 retries, at count 2 it stops and the caller inspects the last result.
                if (currentRetryNum < 2) {
                    return true;
                }
            }
        } else {
            // A null result is reported with code 1000 and retried like an error.
            if (errorType != 21322) {
                ErrorReporter.report(this.state, currentRetryNum, errorType, 1000);
            }
            Logger.error(TAG, this.state, "Actiontype " + ErrorReporter.actionName(errorType) + "return null");
            if (currentRetryNum < 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false on a disallowed device or without TEE support; with TEE it requires network
     * (else throws 157), fetches the keys and saves them, so true means storeKey succeeded. type
     * is a key type mask such as 7 or the value of getKeyTypeMask.
     */
    private synchronized boolean updateKey(int type, boolean force) throws SecurityKeyException {
        boolean success = true;
        Logger.debug(TAG, this.state, "Update key " + type + ", autoUpdateKey " + this.autoUpdateKey);
        if (!KeyUpdateTask.isAllowedDevice(this.state.context)) {
            Logger.error(TAG, this.state, "Not Allowed to Update key from F machine");
            success = false;
        } else if (!this.teeSupported) {
            Logger.error(TAG, this.state, "Update key fail: device is not supported tee");
            success = false;
        } else {
            if (!DataHelper.isNetworkAvailable(this.state.context)) {
                Logger.error(TAG, "updateKey network is not Available");
                throw new SecurityKeyException("network is not Available", 157);
            }
            // A null request lets requestKeyFromNetwork build the query from
            // buildRequestParams(type).
            byte[] keys = fetchKeyFromServer(type, null, force);
            success = storeKey(keys);
        }
        return success;
    }

    /**
     * Calls requestKeyFromNetwork at most twice. A retryable error on the first try loops again;
     * on the second try, or for a non-retryable error at once, the exception is rethrown, and
     * failState becomes 1 only when that last error is retryable. Example: 161 then 161 gives two
     * tries, failState 1 and a rethrown 161; 153 on the first try is rethrown at once with
     * failState unchanged. Any other exception is reported as 21311 and becomes 171.
     */
    private byte[] fetchKeyFromServer(int type, String request, boolean force) throws SecurityKeyException {
        long startTime = System.currentTimeMillis();
        byte[] keys = null;
        int currentRetryCount = 0;
        do {
            currentRetryCount++;
            try {
                keys = requestKeyFromNetwork(type, request, force);
                break;
            } catch (SecurityKeyException businessException2) {
                ErrorReporter.report(this.state, currentRetryCount, businessException2.getErrorCode(), businessException2.getMessage());
                Logger.error(TAG, this.state, "update key network occur exception:" + businessException2.getErrorCode());
                if (!isRetryableError(businessException2.getErrorCode()) || currentRetryCount == 2) {
                    if (isRetryableError(businessException2.getErrorCode())) {
                        this.state.failState = 1;
                    }
                    throw businessException2;
                }
                if (currentRetryCount > 2) {
                    break;
                }
            } catch (Exception e) {
                ErrorReporter.report(this.state, currentRetryCount, 21311, 1000);
                Logger.info(TAG, this.state, "update key network occur Error:" + e.getMessage(), e);
                throw new SecurityKeyException("update key fail", 171);
            }
        } while (true);
        Logger.debug(TAG, this.state, "Get key from server consume time: " + (System.currentTimeMillis() - startTime));
        if (keys != null) {
            return keys;
        }
        Logger.error(TAG, this.state, "update key network keyData is null");
        throw new SecurityKeyException("update key fail", 172);
    }

    /**
     * mode selects both the service call and the key alias. Input must be non-null and at most 245
     * bytes, and key type 4 must be ready; the packet carries encryption type 7, one of the two
     * types rsaDecrypt accepts.
     */
    private byte[] doRsaEncrypt(byte[] data, int mode) throws SecurityKeyException {
        long startTime = System.currentTimeMillis();
        String keyAlias = buildKeyAlias(mode);
        if (data == null) {
            Logger.error(TAG, this.state, "rsaEncrypt input data is null");
            throw new SecurityKeyException("invalid input params!", 102);
        }
        if (data.length > 245) {
            Logger.error(TAG, this.state, "rsaEncrypt input data length:" + data.length + "max length:" + 245);
            throw new SecurityKeyException("input length > 245", 130);
        }
        // isKeyReady may sync device info or fetch keys before the service is called.
        if (!isKeyReady(4)) {
            Logger.error(TAG, this.state, "security key cipher is not available while rE");
            throw new SecurityKeyException("not available!", 101);
        }
        int currentRetryCount = 0;
        CipherResult operate;
        do {
            operate = this.state.api.encryptRsa(mode, data);
            currentRetryCount++;
        } while (shouldRetry(21314, currentRetryCount, operate));
        // After the retry loop, a null result, a non-zero code or missing data each become an
        // exception; only a complete result is packed.
        if (operate == null) {
            Logger.error(TAG, this.state, "rsaEncrypt result is null");
            throw new SecurityKeyException("rsa encrypt error", 1000);
        }
        if (operate.errorCode != 0) {
            Logger.error(TAG, this.state, "rsaEncrypt error:" + operate.errorCode);
            throw new SecurityKeyException("rsa encrypt error", operate.errorCode);
        }
        if (operate.data == null) {
            Logger.error(TAG, this.state, "rsaEncrypt operateData is null");
            throw new SecurityKeyException("rsa encrypt error", 1000);
        }
        byte[] result = new CipherPacket(keyAlias, operate.version, 7, operate.data).encode();
        Logger.debug(TAG, this.state, "rsaEncrypt consume time: " + (System.currentTimeMillis() - startTime));
        return result;
    }

    /**
     * Has no input checks of its own; callers run checkAesEncryptInput first. The packet records
     * the service's key version and the caller's encryption type, by default 5, the only type
     * aesDecrypt accepts.
     */
    private byte[] doAesEncrypt(byte[] data, int mode, int encryptionType) throws SecurityKeyException {
        long startTime = System.currentTimeMillis();
        String keyAlias = buildKeyAlias(mode);
        int currentRetryCount = 0;
        CipherResult operate;
        do {
            operate = this.state.api.encryptAes(mode, data);
            currentRetryCount++;
        } while (shouldRetry(21312, currentRetryCount, operate));
        if (operate == null) {
            Logger.error(TAG, this.state, "aesEncrypt result is null");
            throw new SecurityKeyException("aes encrypt error", 1000);
        }
        if (operate.errorCode != 0) {
            Logger.error(TAG, this.state, "aesEncrypt error: " + operate.errorCode);
            throw new SecurityKeyException("aes encrypt error", operate.errorCode);
        }
        if (operate.data == null) {
            Logger.error(TAG, this.state, "aesEncrypt operateData is null ");
            throw new SecurityKeyException("aes encrypt error", 1000);
        }
        byte[] result = new CipherPacket(keyAlias, operate.version, encryptionType, operate.data).encode();
        Logger.debug(TAG, this.state, "aesEncrypt consume time: " + (System.currentTimeMillis() - startTime));
        // lastOperationTime feeds the 20 ms spacing in checkAesEncryptInput and aesDecrypt.
        this.state.lastOperationTime = System.currentTimeMillis();
        return result;
    }

    /**
     * A new instance is put in the map before its first sync, so a failed sync still returns and
     * caches it with initialized false; later calls for the same package get that instance and
     * isKeyReady retries the sync.
     */
    private static synchronized PlatformCipher obtainInstance(Context context) {
        String packageName = null;
        if (context == null) {
            Logger.error(TAG, "getInstance context inputed is null");
            return null;
        }
        if (isAndroidSystemPackage(context)) {
            Logger.error(TAG, "getInstance moduleName inputed is null");
            return null;
        }
        // The check above already returned for the "android" package, so packageName here always
        // comes from the context.
        if (isAndroidSystemPackage(context)) {
            packageName = null;
        } else {
            packageName = context.getPackageName();
        }
        if (packageName == null || TextUtils.isEmpty(packageName)) {
            Logger.error(TAG, "getInstance package name is null or empty");
            return null;
        }
        PlatformCipher cipher;
        if (instances.containsKey(packageName)) {
            cipher = instances.get(packageName);
            return cipher;
        }
        cipher = new PlatformCipher(context);
        instances.put(packageName, cipher);
        try {
            // getAll=true queries both back ends, filling teeSupported, uid and both version
            // fields.
            cipher.syncDeviceInfo(true);
            cipher.initialized = true;
        } catch (Exception e) {
            Logger.info(TAG, "PlatformCipher init fail,Error: " + e.getMessage(), e);
        }
        return cipher;
    }

    /**
     * getAll queries both back ends, otherwise only the one matching realCipherMode. In mode 3 the
     * soft result is used; in mode 2 the TEE result, with the fallback below; any other
     * realCipherMode leaves no result and fails with 1000. A result carrying an error fails with
     * that code.
     */
    private synchronized boolean syncDeviceInfo(boolean getAll) throws SecurityKeyException {
        CipherResult deviceInfo = null;
        int currentMode = this.state.realCipherMode;
        Logger.debug(TAG, this.state, "sync device information getAll=" + getAll + ",realCipherMode=" + currentMode);
        CipherResult soft = null;
        CipherResult tee = null;
        if (getAll) {
            tee = queryDeviceInfoTee();
            soft = queryDeviceInfoSoft();
        } else if (currentMode == 2) {
            tee = queryDeviceInfoTee();
        } else {
            soft = queryDeviceInfoSoft();
        }
        if (currentMode == 2) {
            // needsKeyUpdate still sees realCipherMode 2 here, so a null TEE result or a negative
            // or retryable TEE error moves auto mode to the soft result and mode 3; outside auto
            // mode the TEE result is used as is, even when null.
            if (this.state.cipherMode != 1 || (tee != null && !needsKeyUpdate(tee.errorCode))) {
                deviceInfo = tee;
            } else {
                this.state.realCipherMode = 3;
                if (soft == null) {
                    deviceInfo = queryDeviceInfoSoft();
                } else {
                    deviceInfo = soft;
                }
            }
        } else if (currentMode == 3) {
            if (soft != null) {
                deviceInfo = soft;
            }
        }
        if (deviceInfo == null) {
            String stringBuilder = "realCipherMode=" + SecurityKeyCipher.modeToString(this.state.realCipherMode)
                + ",mCipherMode=" + SecurityKeyCipher.modeToString(this.state.cipherMode) + ",getAll=" + getAll;
            Logger.error(TAG, this.state, "Get device information return null," + stringBuilder);
            throw new SecurityKeyException("init failed!", 1000);
        } else if (deviceInfo.errorCode != 0) {
            Logger.error(TAG, this.state, "Get device information error: " + deviceInfo.errorCode
                + ",realCipherMode=" + SecurityKeyCipher.modeToString(this.state.realCipherMode)
                + ",mCipherMode=" + SecurityKeyCipher.modeToString(this.state.cipherMode) + ",getAll=" + getAll);
            throw new SecurityKeyException("init failed!", deviceInfo.errorCode);
        } else {
            // An id of "0000" sets mode 3 and is replaced by the service's getDeviceId when that
            // is non-empty; any other id sets mode 2.
            if (deviceInfo.id.equals("0000")) {
                this.state.realCipherMode = 3;
            } else {
                this.state.realCipherMode = 2;
            }
            this.state.id = deviceInfo.id;
            if (deviceInfo.id.equals("0000")) {
                String deviceId = this.state.api.getDeviceId();
                if (!(deviceId == null || TextUtils.isEmpty(deviceId))) {
                    this.state.id = deviceId;
                }
            }
            this.state.keyVersion = deviceInfo.version;
            // On API level 27 the hash comes from the service's getSignHash; elsewhere it is the
            // Base64 of the signature the query returned. buildRequestParams needs it non-empty.
            if (Build.VERSION.SDK_INT == 27) {
                this.state.appSignHash = this.state.api.getSignHash();
            } else {
                this.state.appSignHash = Base64Codec.encode(deviceInfo.signature);
            }
            // The alias depends on the final mode and on softVersion, so it is rebuilt after both
            // are known.
            this.state.keyAlias = buildKeyAlias(this.state.realCipherMode);
            this.initialized = true;
            return true;
        }
    }

    /**
     * Runs KeyUpdateTask on a new thread and waits at most 3000 ms. A timeout becomes 161, which
     * fetchKeyFromServer retries, and other wait failures become 1000, which it does not. A failed
     * response rethrows its own error when it has one.
     */
    private byte[] requestKeyFromNetwork(int type, String request, boolean force) throws SecurityKeyException {
        // The response caching flags come from SDKCipherConfig; request is either null or a URL
        // given by the caller.
        KeyUpdateTask task = new KeyUpdateTask(this.state, buildRequestParams(type), request, force,
            SDKCipherConfig.cacheUpdateKeyResponse, SDKCipherConfig.cacheResponseMaxTime);
        FutureTask<KeyUpdateResult> future = new FutureTask<>(task);
        new Thread(future).start();
        KeyUpdateResult response = null;
        try {
            response = (KeyUpdateResult)future.get(3000L, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            Logger.info(TAG, this.state, "update key network timeout:" + e.getMessage(), e);
            throw new SecurityKeyException("update key time out", 161);
        } catch (Exception e2) {
            Logger.info(TAG, this.state, "update key network error:" + e2.getMessage(), e2);
            throw new SecurityKeyException("update key fail", 1000);
        }
        if (response == null) {
            Logger.error(TAG, this.state, "update key network return null");
            throw new SecurityKeyException("update key fail", 1000);
        } else if (!response.success) {
            if (response.error != null) {
                Logger.error(TAG, this.state, "update key network occur exception");
                throw response.error;
            }
            Logger.error(TAG, this.state, "update key network occur unkown error");
            throw new SecurityKeyException("update key fail", 1000);
        } else if (response.keys == null) {
            Logger.error(TAG, this.state, "update key network keys is null");
            throw new SecurityKeyException("update key fail", 1000);
        }
        return response.keys;
    }

    /**
     * type is the cipher mode. Input is limited to 204800 bytes (200 KiB), key type 2 must be
     * ready, and the packet carries encryption type 9, which verifySignature accepts.
     */
    private byte[] doSign(byte[] data, int type) throws SecurityKeyException {
        long startTime = System.currentTimeMillis();
        String keyAlias = buildKeyAlias(type);
        if (data == null) {
            Logger.error(TAG, this.state, "sign input data is null");
            throw new SecurityKeyException("invalid input params!", 102);
        }
        if (data.length > 204800) {
            Logger.error(TAG, this.state, "sign input data length " + data.length + " max length:204800");
            throw new SecurityKeyException("input length > 200k", 140);
        }
        if (!isKeyReady(2)) {
            Logger.error(TAG, this.state, "security key cipher is not available while s");
            throw new SecurityKeyException("not available!", 101);
        }
        int currentRetryCount = 0;
        CipherResult operate;
        do {
            operate = this.state.api.sign(type, data);
            currentRetryCount++;
        } while (shouldRetry(21316, currentRetryCount, operate));
        if (operate == null) {
            Logger.error(TAG, this.state, "sign result is null");
            throw new SecurityKeyException("sk sign error:", 1000);
        }
        if (operate.errorCode != 0) {
            Logger.error(TAG, this.state, "sign error: " + operate.errorCode);
            throw new SecurityKeyException("sk sign error:", operate.errorCode);
        }
        if (operate.data == null) {
            Logger.error(TAG, this.state, "sign operateData is null");
            throw new SecurityKeyException("sk sign error:", 1000);
        }
        byte[] result = new CipherPacket(keyAlias, operate.version, 9, operate.data).encode();
        Logger.debug(TAG, this.state, "sign consume time: " + (System.currentTimeMillis() - startTime));
        return result;
    }

    /**
     * Uses the same AES encrypt call as doAesEncrypt but tags the packet with encryption type 17
     * and reports under the caller's action code: 21321 from aesEncryptFixed, or 21322 from
     * verifyAes, which shouldRetry leaves unreported.
     */
    private byte[] doSignFast(byte[] data, int mode, int errorAction) throws SecurityKeyException {
        long startTime = System.currentTimeMillis();
        String keyAlias = buildKeyAlias(mode);
        int currentRetryCount = 0;
        CipherResult operate;
        do {
            operate = this.state.api.encryptAes(mode, data);
            currentRetryCount++;
        } while (shouldRetry(errorAction, currentRetryCount, operate));
        if (operate == null) {
            Logger.error(TAG, this.state, "signFastImpl result is null");
            throw new SecurityKeyException("aes encrypt error", 1000);
        }
        if (operate.errorCode != 0) {
            Logger.error(TAG, this.state, "signFastImpl error: " + operate.errorCode);
            throw new SecurityKeyException("aes encrypt error", operate.errorCode);
        }
        if (operate.data == null) {
            Logger.error(TAG, this.state, "signFastImpl operateData is null ");
            throw new SecurityKeyException("aes encrypt error", 1000);
        }
        byte[] result = new CipherPacket(keyAlias, operate.version, 17, operate.data).encode();
        Logger.debug(TAG, this.state, "signFastImpl consume time: " + (System.currentTimeMillis() - startTime));
        this.state.lastOperationTime = System.currentTimeMillis();
        return result;
    }

    /**
     * Only the exact package name "android" counts.
     */
    private static boolean isAndroidSystemPackage(Context context) {
        if (context.getPackageName().equals("android")) {
            return true;
        }
        return false;
    }

    /**
     * The key check runs first, then the spacing sleep, then the null and 204800-byte checks, so
     * even a null input can trigger a sync or key fetch.
     */
    private void checkAesEncryptInput(byte[] data) throws SecurityKeyException {
        long current = System.currentTimeMillis();
        if (!isKeyReady(1)) {
            Logger.error(TAG, this.state, "security key cipher is not available while aE");
            throw new SecurityKeyException("not available!", 101);
        }
        // Keeps at least 20 ms between consecutive operations.
        if (current > this.state.lastOperationTime && current - this.state.lastOperationTime < 20) {
            try {
                // Example: with the last operation 5 ms ago it sleeps 15 ms; a clock earlier than
                // lastOperationTime skips the wait. An interrupt is only logged.
                Thread.sleep(20 - (current - this.state.lastOperationTime));
            } catch (InterruptedException e) {
                Logger.info(TAG, "Error: " + e.getMessage(), e);
            }
        }
        if (data == null) {
            Logger.error(TAG, this.state, "aesEncrypt input data is null");
            throw new SecurityKeyException("invalid input params!", 102);
        }
        if (data.length > 204800) {
            Logger.error(TAG, this.state, "aesEncrypt input data length " + data.length + " max length:204800");
            throw new SecurityKeyException("input length > 200k", 120);
        }
    }

    /**
     * Caches the class lookup in serviceAvailable so later calls skip the reflective lookup.
     */
    public static boolean isModuleAvailable() {
        if (serviceAvailable != -1) {
            return serviceAvailable == 1;
        } else {
            boolean reuslt = isSecurityClassPresent();
            if (reuslt) {
                serviceAvailable = 1;
            } else {
                serviceAvailable = 0;
            }
            return reuslt;
        }
    }

    /**
     * Runs a full sync first if not initialised. With auto update off, ready means the key type
     * has a non-zero version. With it on, a non-zero version counts as ready in mode 2 or when
     * cipherMode is 3; in mode 2 otherwise, the missing types from getKeyTypeMask are fetched and
     * that update's result is returned.
     */
    private boolean isKeyReady(int keyType) throws SecurityKeyException {
        synchronized (this) {
            if (!this.initialized) {
                syncDeviceInfo(true);
            }
            if (this.autoUpdateKey) {
                if ((this.state.realCipherMode == 2 || this.state.cipherMode == 3)
                    && this.state.keyVersionOf(keyType) != 0) {
                    return true;
                }
                long current = System.currentTimeMillis();
                int defaultKeyType = getKeyTypeMask();
                if (this.state.realCipherMode == 2) {
                    Logger.warn(TAG, this.state, "Try to get key " + keyType + "again");
                    this.state.lastUpdateAttempt = current;
                    return updateKey(defaultKeyType, false);
                }
                // After a retryable failure (failState 1) in auto mode now running as mode 3, TEE
                // is retried once more than 8 hours (28,800,000 ms) have passed since the last
                // attempt: switch to mode 2, sync, update. A non-retryable error sets failState 2,
                // which ends these timed retries until failState is 1 again.
                if (this.state.failState == 1 && this.state.cipherMode == 1
                    && this.state.realCipherMode == 3 && current - this.state.lastUpdateAttempt > 28800000L) {
                    Logger.info(TAG, this.state, "Auto try to get keyType " + keyType + " again");
                    boolean result = false;
                    try {
                        this.state.realCipherMode = 2;
                        syncDeviceInfo(false);
                        result = updateKey(getKeyTypeMask(), false);
                    } catch (SecurityKeyException e) {
                        if (!isRetryableError(e.getErrorCode())) {
                            this.state.failState = 2;
                        }
                    }
                    if (!result) {
                        this.state.lastUpdateAttempt = current;
                        this.state.realCipherMode = 3;
                        // Any failure restores mode 3 and records the attempt time; this sync is
                        // outside the try, so its error reaches the caller.
                        syncDeviceInfo(false);
                    }
                }
                // In mode 3 this returns true even when the requested key type has version 0.
                return true;
            }
            int ver = this.state.keyVersionOf(keyType);
            boolean z = ver != 0;
            return z;
        }
    }

    /**
     * Decides fallback to mode 3: true only while realCipherMode is 2 and the code is negative or
     * in the retryable list. Example: -16 in mode 2 gives true, 153 gives false, any code in mode
     * 3 gives false.
     */
    private boolean needsKeyUpdate(int errorCode) {
        if (this.state.realCipherMode != 2) {
            return false;
        }
        return errorCode < 0 || isRetryableError(errorCode);
    }

    /**
     * Needs at least 32 bytes, else 103. Saves under defaultKeyType with up to two attempts; a
     * service error sets failState 2 and throws that code. Success resyncs both back ends so
     * versions and alias reflect the new keys; it never returns false.
     */
    private boolean storeKey(byte[] keyData) throws SecurityKeyException {
        if (keyData == null || keyData.length < 32) {
            Logger.error(TAG, this.state, "storeKey: input keyData error");
            throw new SecurityKeyException("update key fail", 103);
        }
        int currentRetryCount = 0;
        long startTime = System.currentTimeMillis();
        CipherResult saveKeyResult;
        do {
            saveKeyResult = this.state.api.storeKey(this.defaultKeyType, keyData);
            currentRetryCount++;
        } while (shouldRetry(21311, currentRetryCount, saveKeyResult));
        if (saveKeyResult == null) {
            Logger.error(TAG, this.state, "updateKeyV2 return null");
            throw new SecurityKeyException("update key fail", 1000);
        }
        if (saveKeyResult.errorCode != 0) {
            Logger.error(TAG, this.state, "updateKeyV2 error: " + saveKeyResult.errorCode);
            this.state.failState = 2;
            throw new SecurityKeyException("update key fail", saveKeyResult.errorCode);
        }
        syncDeviceInfo(true);
        Logger.debug(TAG, this.state, "Save Key consume time: " + (System.currentTimeMillis() - startTime));
        return true;
    }

    // Bit mask of the key types (1, 2, 4) that have no key yet.
    private int getKeyTypeMask() {
        // Type 1 is set by starting at 1 and cleared when its version is non-zero. Example:
        // versions 3, 0, 0 for types 1, 2, 4 give 2|4 = 6; all zero gives 7.
        int type = 1;
        if (this.state.keyVersionOf(1) != 0) {
            type = 0;
        }
        if (this.state.keyVersionOf(2) == 0) {
            type |= 2;
        }
        if (this.state.keyVersionOf(4) == 0) {
            return type | 4;
        }
        return type;
    }

    /**
     * The listed codes, 156 to 172 without 158, 159 and 160, are the ones fetchKeyFromServer
     * retries and needsKeyUpdate treats as key errors.
     */
    private static boolean isRetryableError(int result) {
        if (result == 162 || result == 157 || result == 161 || result == 163 || result == 156 || result == 166 || result == 167 || result == 164 || result == 168 || result == 169 || result == 170 || result == 171 || result == 172 || result == 165) {
            return true;
        }
        return false;
    }

    /**
     * The parameter is a cipher mode: mode 2 uses the bare package name, any other mode
     * "jnisgmain_v2@" plus the package name when the low byte of softVersion is at least 2, else
     * "jnisgmain@" plus it.
     */
    private String buildKeyAlias(int keyType) {
        if (keyType == 2) {
            return this.state.packageName;
        }
        StringBuilder stringBuilder;
        if (extractByte(this.softVersion, 1) >= 2) {
            stringBuilder = new StringBuilder("jnisgmain_v2@");
            return stringBuilder.append(this.state.packageName).toString();
        }
        stringBuilder = new StringBuilder("jnisgmain@");
        return stringBuilder.append(this.state.packageName).toString();
    }

    /**
     * Allowed only in auto mode (cipherMode 1). Sets mode 3 and syncs only the soft back end; a
     * failed sync returns false instead of throwing, and realCipherMode stays 3.
     */
    private boolean switchToSoftMode() {
        Logger.debug(TAG, this.state, "PlatformCipher internal switch mode of cipher to " + 3);
        if (this.state.cipherMode != 1) {
            Logger.error(TAG, this.state, "Current mode is not auto");
            return false;
        }
        this.state.realCipherMode = 3;
        try {
            return syncDeviceInfo(false);
        } catch (SecurityKeyException e) {
            Logger.info(TAG, "Error: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * A successful query also stores its version in softVersion, which feeds buildKeyAlias and
     * getSoftKeyVersion; up to two attempts under action 21310.
     */
    private CipherResult queryDeviceInfoSoft() {
        int currentRetryCount = 0;
        CipherResult result;
        do {
            result = this.state.api.queryDeviceInfo(3);
            if (result != null && result.errorCode == 0) {
                this.softVersion = result.version;
            }
            currentRetryCount++;
        } while (shouldRetry(21310, currentRetryCount, result));
        return result;
    }

    /**
     * Builds a URL-encoded query from uid, package name, key type mask, signing hash and country
     * code. keyType must be 1 to 7 and the three strings non-empty, else it logs and returns null;
     * any exception while encoding also returns null. Example: keyType 6 contributes ktp=6.
     */
    private String buildRequestParams(int keyType) {
        int i = 1;
        if (TextUtils.isEmpty(this.state.uid) || TextUtils.isEmpty(this.state.packageName) || keyType <= 0
            || keyType > 7 || TextUtils.isEmpty(this.state.appSignHash)) {
            i = 0;
        }
        if (i != 0) {
            Map<String, String> params = new HashMap<>();
            params.put("uid", this.state.uid);
            params.put("kt", this.state.packageName);
            params.put("ktp", String.valueOf(keyType));
            params.put("pkh", this.state.appSignHash);
            params.put("cc", KeyUpdateTask.getCountryCode(this.state.context));
            StringBuffer sb = new StringBuffer();
            try {
                // Pairs come out in HashMap iteration order, not the order they were put in.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    sb.append(entry.getKey());
                    sb.append("=");
                    sb.append(URLEncoder.encode(entry.getValue(), "utf-8"));
                    sb.append("&");
                }
                // Drops the trailing '&' after the last pair; the map always holds five entries,
                // so the buffer is not empty here.
                sb.deleteCharAt(sb.length() - 1);
                return sb.toString();
            } catch (Exception e) {
                Logger.info(TAG, this.state, "Build request data Error: " + e.getMessage(), e);
                return null;
            }
        }
        // The logged packageName field shows keyAlias.
        Logger.error(TAG, this.state, "Request(update key) params: id=" + this.state.id + ";packageName=" + this.state.keyAlias
            + ";keyType=" + keyType + ";appSignHash=" + this.state.appSignHash);
        return null;
    }

    /**
     * A successful query stores teeVersion; a non-empty id also marks TEE as supported and becomes
     * state.uid, the uid sent with key requests.
     */
    private CipherResult queryDeviceInfoTee() {
        int currentRetryCount = 0;
        CipherResult result;
        do {
            result = this.state.api.queryDeviceInfo(2);
            if (result != null && result.errorCode == 0) {
                this.teeVersion = result.version;
                if (!TextUtils.isEmpty(result.id)) {
                    this.teeSupported = true;
                    this.state.uid = result.id;
                }
            }
            currentRetryCount++;
        } while (shouldRetry(21310, currentRetryCount, result));
        return result;
    }

    /**
     * Builds "{device kt=.., kv=.., mode=..}" with "-Soft" appended for mode 3 or "-TEE, env=" and
     * the formatted version for mode 2. Both getters it calls may fetch keys or switch mode.
     */
    private String describeKeyEnv(int keyType) {
        int keyVersion = getKeyVersionChecked(keyType);
        StringBuffer sb = new StringBuffer();
        sb.append("{device kt= " + keyType + ", kv=" + keyVersion);
        sb.append(", mode= ");
        int mode = getCipherMode();
        sb.append(mode);
        String stringBuilder;
        if (mode == 3) {
            stringBuilder = "-Soft";
            sb.append(stringBuilder);
        } else if (mode == 2) {
            sb.append("-TEE, env= ");
            stringBuilder = CipherPacket.envToString(getKeyVersionChecked(keyType));
            sb.append(stringBuilder);
        }
        return sb.append("}").toString();
    }

    /**
     * Looks up exportKey(int) on the platform service class by reflection; any exception,
     * including a missing class or method, gives false. The Method is not kept.
     */
    private static boolean hasExportKeyApi() {
        try {
            Class c = Class.forName("com.vivo.services.cipher.SecurityKeyCipher");
            Method m = c.getDeclaredMethod("exportKey", new Class[]{Integer.TYPE});
            m.setAccessible(true);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only tests that the class loads; isModuleAvailable caches the answer.
     */
    private static boolean isSecurityClassPresent() {
        try {
            Class.forName("com.vivo.services.cipher.SecurityKeyCipher");
            return true;
        } catch (Exception e) {
            Logger.info(TAG, "PlatformCipher Exception:" + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Reads teeVersion directly without a readiness check; getKeyVersionChecked is the variant
     * that may fetch keys or switch mode.
     */
    @Override
    public final int getKeyVersion(int keyType) {
        return extractByte(this.teeVersion, keyType);
    }

    @Override
    public final boolean isTeeSupported() {
        return this.teeSupported;
    }

    /**
     * Uses the caller's URL as the request; the key type 0 passed on makes buildRequestParams log
     * its parameter error and give KeyUpdateTask null params. Needs TEE (else false) and network
     * (else 157); true means storeKey succeeded.
     */
    @Override
    public final boolean updateKeyFromServer(String url4GET) throws SecurityKeyException {
        if (TextUtils.isEmpty(url4GET)) {
            Logger.error(TAG, "updateKeyFromBusinessServer url4GET is empty");
            throw new SecurityKeyException("Invalied url", 602);
        } else if (this.teeSupported) {
            if (!DataHelper.isNetworkAvailable(this.state.context)) {
                Logger.error(TAG, "updateKeyFromBusinessServer network is not Available");
                throw new SecurityKeyException("network is not Available", 157);
            }
            Logger.debug(TAG, this.state, "Platform.updateKeyFromBusinessServer enter");
            byte[] key = fetchKeyFromServer(0, url4GET, false);
            return storeKey(key);
        } else {
            Logger.error(TAG, this.state, "Update key fail: device is not supported tee");
            return false;
        }
    }

    /**
     * Returns the value it was given, not the previous setting.
     */
    @Override
    public final boolean setAutoUpdateKey(boolean autoUpdate) {
        Logger.debug(TAG, this.state, "setAutoUpdateKey  " + autoUpdate);
        this.autoUpdateKey = autoUpdate;
        return autoUpdate;
    }

    /**
     * Recomputes the packet for data the way aesEncryptFixed does and compares only the payloads,
     * so alias, version and type in the given packet are ignored. A key error in mode 2 under auto
     * mode switches to mode 3 and recomputes once.
     */
    @Override
    public final boolean verifyAes(byte[] data, byte[] sign) throws SecurityKeyException {
        byte[] signed = null;
        try {
            checkAesEncryptInput(data);
            signed = doSignFast(DataHelper.encodeToString(data).getBytes(), this.state.realCipherMode, 21322);
        } catch (SecurityKeyException e) {
            if (!needsKeyUpdate(e.getErrorCode()) || !switchToSoftMode()) {
                throw e;
            }
            Logger.warn(TAG, this.state, "Aes Encrypt Auto Switch to Soft Mode");
            checkAesEncryptInput(data);
            signed = doSignFast(DataHelper.encodeToString(data).getBytes(), this.state.realCipherMode, 21322);
        }
        CipherPacket mySign = CipherPacket.parse(signed);
        CipherPacket targetSign = CipherPacket.parse(sign);
        return Arrays.equals(mySign.payload, targetSign.payload);
    }

    /**
     * Encrypts in the current mode with type 5. If the error needs a key update and
     * switchToSoftMode succeeds, the input check and encryption run once more in mode 3; otherwise
     * the original exception propagates.
     */
    @Override
    public final byte[] aesEncrypt(byte[] data) throws SecurityKeyException {
        try {
            checkAesEncryptInput(data);
            return doAesEncrypt(data, this.state.realCipherMode, 5);
        } catch (SecurityKeyException e) {
            if (!needsKeyUpdate(e.getErrorCode()) || !switchToSoftMode()) {
                throw e;
            }
            Logger.warn(TAG, this.state, "Aes Encrypt Auto Switch to Soft Mode");
            checkAesEncryptInput(data);
            return doAesEncrypt(data, this.state.realCipherMode, 5);
        }
    }

    /**
     * params is JSON with optional cipherMode and encryptionType; invalid JSON keeps the current
     * mode and type 5. Packets of types other than 5 are refused by aesDecrypt with 154, and
     * needsKeyUpdate looks at realCipherMode, not the requested mode.
     */
    @Override
    public final byte[] aesEncryptWithParams(byte[] data, String params) throws SecurityKeyException {
        // The input check runs outside the fallback, so its errors propagate directly.
        checkAesEncryptInput(data);
        int cipherMode = this.state.realCipherMode;
        int encryptionType = 5;
        try {
            JSONObject obj = new JSONObject(params);
            if (obj.has("cipherMode")) {
                cipherMode = obj.getInt("cipherMode");
            }
            if (obj.has("encryptionType")) {
                encryptionType = obj.getInt("encryptionType");
            }
        } catch (JSONException e) {
            Logger.info(TAG, "Error: " + e.getMessage(), e);
        }
        try {
            return doAesEncrypt(data, cipherMode, encryptionType);
        } catch (SecurityKeyException e2) {
            if (!needsKeyUpdate(e2.getErrorCode()) || !switchToSoftMode()) {
                throw e2;
            }
            Logger.warn(TAG, this.state, "Aes Encrypt Auto Switch to Soft Mode");
            // The retry uses mode 3 explicitly and skips the input check, which already passed.
            return doAesEncrypt(data, 3, encryptionType);
        }
    }

    /**
     * In auto mode running as 2, switches to mode 3 when none of key types 1, 2 and 4 is ready;
     * the checks short-circuit at the first ready type. An exception from isKeyReady also
     * switches, so calling this can fetch keys.
     */
    @Override
    public final int getCipherMode() {
        try {
            if (this.state.realCipherMode == 2 && this.state.cipherMode == 1
                && !isKeyReady(1) && !isKeyReady(2) && !isKeyReady(4)) {
                switchToSoftMode();
            }
        } catch (SecurityKeyException e) {
            Logger.info(TAG, this.state, "isKeyReady Fail. Error: " + e.getMessage(), e);
            switchToSoftMode();
        }
        return this.state.realCipherMode;
    }

    @Override
    public final int getSoftKeyVersion(int keyType) {
        return extractByte(this.softVersion, keyType);
    }

    /**
     * Empty input returns false; otherwise the Base64 text is decoded and stored, which needs at
     * least 32 decoded bytes.
     */
    @Override
    public final boolean storeKeyFromString(String keyString) throws SecurityKeyException {
        if (TextUtils.isEmpty(keyString)) {
            return false;
        }
        return storeKey(Base64Codec.decode(keyString));
    }

    /**
     * Returns true or throws; it never returns false. Requires non-null inputs, data up to 204800
     * bytes, key type 4 ready, a 256-byte signature payload and a matching key version; the
     * service verifies with the packet's own key type and version.
     */
    @Override
    public final boolean verifySignature(byte[] data, byte[] sign) throws SecurityKeyException {
        long startTime = System.currentTimeMillis();
        if (data == null || sign == null) {
            Logger.error(TAG, this.state, "signatureVerify input data is null");
            throw new SecurityKeyException("invalid input params!", 102);
        } else if (data.length > 204800) {
            Logger.error(TAG, this.state, "signatureVerify input data length " + data.length + " max length:204800");
            throw new SecurityKeyException("input length > 200k", 141);
        } else if (!isKeyReady(4)) {
            Logger.error(TAG, this.state, "security key cipher is not available while v");
            throw new SecurityKeyException("not available!", 101);
        } else {
            CipherPacket packet = CipherPacket.parse(sign);
            if (packet.payload.length != 256) {
                Logger.error(TAG, this.state, "signatureVerify length: " + packet.payload.length + " must equals " + 256);
                throw new SecurityKeyException("sign length != 256", 142);
            }
            checkKeyVersion(packet, 4, "signatureVerify");
            // Types 9 and 10 are accepted; doSign writes 9.
            if (10 == packet.encryptType || 9 == packet.encryptType) {
                // The native verifier expects the data followed by the signature.
                byte[] payload = new byte[(data.length + packet.payload.length)];
                System.arraycopy(data, 0, payload, 0, data.length);
                System.arraycopy(packet.payload, 0, payload, data.length, packet.payload.length);
                int currentRetryCount = 0;
                CipherResult result;
                do {
                    result = this.state.api.verifySign(packet.getKeyType(), packet.keyVersion, payload);
                    currentRetryCount++;
                } while (shouldRetry(21317, currentRetryCount, result));
                if (result == null) {
                    Logger.error(TAG, this.state, "signatureVerify result is null");
                    throw new SecurityKeyException("unknown error!", 1000);
                }
                if (result.errorCode != 0) {
                    logResultError(result, packet, 4, "signatureVerify");
                    throw new SecurityKeyException("sign verify error ", result.errorCode);
                }
                Logger.debug(TAG, this.state, "signatureVerify consume time: " + (System.currentTimeMillis() - startTime));
                return true;
            }
            Logger.error(TAG, this.state, "signatureVerify decrypt type " + packet.encryptType + "is not supported");
            throw new SecurityKeyException("encrypt type of data is not supported", 154);
        }
    }

    /**
     * Payloads up to 204816 bytes (204800 plus 16) are accepted. Key type and version come from
     * the packet, and lastOperationTime is updated for the 20 ms spacing.
     */
    @Override
    public final byte[] aesDecrypt(byte[] data) throws SecurityKeyException {
        long startTime = System.currentTimeMillis();
        if (data == null) {
            Logger.error(TAG, this.state, "aesDecrypt input data is null");
            throw new SecurityKeyException("invalid input params!", 102);
        } else if (isKeyReady(1)) {
            // Same spacing as checkAesEncryptInput, measured from the start of this call.
            if (startTime > this.state.lastOperationTime && startTime - this.state.lastOperationTime < 20) {
                try {
                    Thread.sleep(20 - (startTime - this.state.lastOperationTime));
                } catch (InterruptedException e) {
                    Logger.info(TAG, "Error: " + e.getMessage(), e);
                }
            }
            CipherPacket packet = CipherPacket.parse(data);
            if (packet.payload.length > 204816) {
                Logger.error(TAG, this.state, "aesDecrypt input data length " + packet.payload.length + " max length:204816");
                throw new SecurityKeyException("input length > 200k + 16", 121);
            }
            checkKeyVersion(packet, 1, "aesDecrypt");
            // Only type 5, as aesEncrypt writes it, is decrypted; type 17 packets from
            // aesEncryptFixed are refused with 154.
            if (5 == packet.encryptType) {
                int currentRetryCount = 0;
                CipherResult operate;
                do {
                    operate = this.state.api.decryptAes(packet.getKeyType(), packet.keyVersion, packet.payload);
                    currentRetryCount++;
                } while (shouldRetry(21313, currentRetryCount, operate));
                if (operate == null) {
                    Logger.error(TAG, this.state, "aesDecrypt result is null");
                    throw new SecurityKeyException("aes decrypt error", 1000);
                }
                if (operate.errorCode != 0) {
                    logResultError(operate, packet, 1, "aesDecrypt");
                    throw new SecurityKeyException("aes decrypt error", operate.errorCode);
                }
                if (operate.data == null) {
                    Logger.error(TAG, this.state, "aesDecrypt operateData is null");
                    throw new SecurityKeyException("aes decrypt error", 1000);
                }
                byte[] result = operate.data;
                Logger.debug(TAG, this.state, "aesDecrypt consume time: " + (System.currentTimeMillis() - startTime));
                this.state.lastOperationTime = System.currentTimeMillis();
                return result;
            }
            Logger.error(TAG, this.state, "aesDecrypt decrypt type " + packet.encryptType + " is not supported");
            throw new SecurityKeyException("encrypt type of data is not supported", 154);
        } else {
            Logger.error(TAG, this.state, "security key cipher is not available while aD");
            throw new SecurityKeyException("not available!", 101);
        }
    }

    /**
     * params is JSON with cipherMode; invalid JSON or a missing key makes getInt throw
     * JSONException, which keeps the current mode. A key error falls back to mode 3 once.
     */
    @Override
    public final byte[] rsaEncryptWithParams(byte[] data, String params) throws SecurityKeyException {
        int cipherMode = this.state.realCipherMode;
        try {
            cipherMode = new JSONObject(params).getInt("cipherMode");
        } catch (JSONException e) {
            Logger.info(TAG, "Error: " + e.getMessage(), e);
        }
        try {
            return doRsaEncrypt(data, cipherMode);
        } catch (SecurityKeyException e2) {
            if (!needsKeyUpdate(e2.getErrorCode()) || !switchToSoftMode()) {
                throw e2;
            }
            Logger.warn(TAG, this.state, "rsa Encrypt Auto Switch to Soft Mode");
            return doRsaEncrypt(data, 3);
        }
    }

    /**
     * Returns the id stored by syncDeviceInfo, which is the service device id when the query
     * returned "0000" and getDeviceId was non-empty.
     */
    @Override
    public final String getKeyId() {
        if (this.initialized) {
            return this.state.id;
        }
        Logger.error(TAG, this.state, "security key cipher is not available while g");
        return "Unknown";
    }

    /**
     * Stores the requested mode; mode 1 resolves to 2 with TEE support and 3 without, other modes
     * are used as given. The sync then queries only the resolved back end and throws on failure,
     * and a mode other than 2 or 3 always fails with 1000.
     */
    @Override
    public final boolean setCipherMode(int mode) throws SecurityKeyException {
        Logger.debug(TAG, this.state, "switch mode of cipher to " + mode);
        this.state.cipherMode = mode;
        if (mode == 1) {
            this.state.realCipherMode = this.teeSupported ? 2 : 3;
        } else {
            this.state.realCipherMode = mode;
        }
        return syncDeviceInfo(false);
    }

    /**
     * Same fallback as aesEncrypt: one retry in mode 3 after switchToSoftMode succeeds.
     */
    @Override
    public final byte[] rsaEncrypt(byte[] data) throws SecurityKeyException {
        try {
            return doRsaEncrypt(data, this.state.realCipherMode);
        } catch (SecurityKeyException e) {
            if (!needsKeyUpdate(e.getErrorCode()) || !switchToSoftMode()) {
                throw e;
            }
            Logger.warn(TAG, this.state, "rsa Encrypt Auto Switch to Soft Mode");
            return doRsaEncrypt(data, this.state.realCipherMode);
        }
    }

    /**
     * params is parsed like rsaEncryptWithParams; the fallback signs once in mode 3.
     */
    @Override
    public final byte[] signWithParams(byte[] data, String params) throws SecurityKeyException {
        int cipherMode = this.state.realCipherMode;
        try {
            cipherMode = new JSONObject(params).getInt("cipherMode");
        } catch (JSONException e) {
            Logger.info(TAG, "Error: " + e.getMessage(), e);
        }
        try {
            return doSign(data, cipherMode);
        } catch (SecurityKeyException e2) {
            if (!needsKeyUpdate(e2.getErrorCode()) || !switchToSoftMode()) {
                throw e2;
            }
            Logger.warn(TAG, this.state, "Sign Auto Switch to Soft Mode");
            return doSign(data, 3);
        }
    }

    /**
     * Like getCipherMode for one key type: in auto mode running as 2, an unready type or an
     * isKeyReady error switches to mode 3 before the version is read from state.
     */
    @Override
    public final int getKeyVersionChecked(int keyType) {
        try {
            if (this.state.realCipherMode == 2 && this.state.cipherMode == 1 && !isKeyReady(keyType)) {
                switchToSoftMode();
            }
        } catch (SecurityKeyException e) {
            Logger.info(TAG, this.state, "isKeyReady Fail. Error: " + e.getMessage(), e);
            switchToSoftMode();
        }
        return this.state.keyVersionOf(keyType);
    }

    /**
     * Mask 7 asks for types 1, 2 and 4 together; returns false without TEE or on a disallowed
     * device and throws 157 without network.
     */
    @Override
    public final boolean updateAllKeys() throws SecurityKeyException {
        Logger.info(TAG, this.state, "Update all key");
        return updateKey(7, false);
    }

    /**
     * Accepts packet types 6 and 7, of which doRsaEncrypt writes 7, with a payload of at most 256
     * bytes, after key type 2 is ready and the version check passes.
     */
    @Override
    public final byte[] rsaDecrypt(byte[] data) throws SecurityKeyException {
        long startTime = System.currentTimeMillis();
        if (data == null) {
            Logger.error(TAG, this.state, "rsaDecrypt input data is null");
            throw new SecurityKeyException("invalid input params!", 102);
        } else if (isKeyReady(2)) {
            CipherPacket packet = CipherPacket.parse(data);
            if (packet.payload.length > 256) {
                Logger.error(TAG, this.state, "rsaDecrypt input data length:" + packet.payload.length + " max length:" + 256);
                throw new SecurityKeyException("input length > 256", 131);
            }
            checkKeyVersion(packet, 2, "rsaDecrypt");
            if (6 == packet.encryptType || 7 == packet.encryptType) {
                CipherResult operate;
                int currentRetryCount = 0;
                do {
                    operate = this.state.api.decryptRsa(packet.getKeyType(), packet.keyVersion, packet.payload);
                    currentRetryCount++;
                } while (shouldRetry(21315, currentRetryCount, operate));
                if (operate == null) {
                    Logger.error(TAG, this.state, "rsaDecrypt result is null");
                    throw new SecurityKeyException("rsa decrypt error", 1000);
                }
                if (operate.errorCode != 0) {
                    logResultError(operate, packet, 2, "rsaDecrypt");
                    throw new SecurityKeyException("rsa decrypt error", operate.errorCode);
                }
                if (operate.data == null) {
                    Logger.error(TAG, this.state, "rsaDecrypt operateData is null");
                    throw new SecurityKeyException("rsa decrypt error", 1000);
                }
                byte[] result = operate.data;
                Logger.debug(TAG, this.state, "rsaDecrypt consume time: " + (System.currentTimeMillis() - startTime));
                return result;
            }
            Logger.error(TAG, this.state, "rsaDecrypt decrypt type " + packet.encryptType + " is not supported");
            throw new SecurityKeyException("encrypt type of data is not supported", 154);
        } else {
            Logger.error(TAG, this.state, "security key cipher is not available rD");
            throw new SecurityKeyException("not available!", 101);
        }
    }

    /**
     * Uses mask 7; returns null while uid, package name or signing hash is empty.
     */
    @Override
    public final String buildDefaultRequest() {
        return buildRequestParams(this.defaultKeyType);
    }

    /**
     * Returns null when the platform lacks exportKey(int). Otherwise key type 1 must be ready and
     * the mode must be 2, else 101; the service call gets up to two attempts.
     */
    @Override
    public final byte[] exportKey(int keyType) throws SecurityKeyException {
        long startTime = System.currentTimeMillis();
        byte[] result = null;
        if (hasExportKeyApi()) {
            if (isKeyReady(1)) {
                if (this.state.realCipherMode != 2) {
                    Logger.error(TAG, this.state, "Not support key exported");
                    throw new SecurityKeyException("not available!", 101);
                }
                CipherResult result1;
                int currentRetryCount = 0;
                do {
                    result1 = this.state.api.exportKey(this.state.realCipherMode, keyType);
                    currentRetryCount++;
                } while (shouldRetry(21319, currentRetryCount, result1));
                if (result1 == null) {
                    Logger.error(TAG, this.state, "exportKey result is null");
                    throw new SecurityKeyException("security storage read error", 1000);
                }
                if (result1.errorCode == 0) {
                    if (result1.data == null) {
                        Logger.error(TAG, this.state, "exportKey operateData is null");
                        throw new SecurityKeyException("security storage read error", 1000);
                    }
                    result = result1.data;
                } else {
                    Logger.error(TAG, this.state, "exportKey error: " + result1.errorCode);
                    // -16 and -26 return no key instead of failing.
                    if (result1.errorCode != -16 && result1.errorCode != -26) {
                        throw new SecurityKeyException("security storage read error", result1.errorCode);
                    }
                }
                Logger.info(TAG, this.state, "exportKey consume time: " + (System.currentTimeMillis() - startTime));
                return result;
            }
            Logger.error(TAG, this.state, "security key cipher is not available while e");
            throw new SecurityKeyException("not available!", 101);
        }
        Logger.error(TAG, this.state, "exportKey interface not exist");
        return null;
    }

    /**
     * Encrypts the encoded string form of data, not the raw bytes, tagged as type 17; verifyAes
     * recomputes exactly this to compare.
     */
    @Override
    public final byte[] aesEncryptFixed(byte[] data) throws SecurityKeyException {
        byte[] result = null;
        try {
            checkAesEncryptInput(data);
            result = doSignFast(DataHelper.encodeToString(data).getBytes(), this.state.realCipherMode, 21321);
        } catch (SecurityKeyException e) {
            if (!needsKeyUpdate(e.getErrorCode()) || !switchToSoftMode()) {
                throw e;
            }
            Logger.warn(TAG, this.state, "Aes Encrypt Auto Switch to Soft Mode");
            checkAesEncryptInput(data);
            result = doSignFast(DataHelper.encodeToString(data).getBytes(), this.state.realCipherMode, 21321);
        }
        return result;
    }

    @Override
    public final boolean isAutoUpdateKey() {
        return this.autoUpdateKey;
    }

    /**
     * Maps the encryption type to a key type (5, 15 and 17 to 1; 6 and 10 to 2; anything else 0)
     * and returns a header-only packet with the current alias and that type's version, without a
     * payload.
     */
    @Override
    public final byte[] exportKeyPacket(int encryptType) throws SecurityKeyException {
        int type = 0;
        switch (encryptType) {
            case 5:
            case 15:
                type = 1;
                break;
            case 6:
            case 10:
                type = 2;
                break;
            case 17:
                type = 1;
                break;
        }
        int version = getKeyVersionChecked(type);
        return new CipherPacket(this.state.keyAlias, version, encryptType, null).toCompactBytes();
    }

    /**
     * Same fallback as aesEncrypt: one retry in mode 3 after switchToSoftMode succeeds.
     */
    @Override
    public final byte[] signData(byte[] data) throws SecurityKeyException {
        try {
            return doSign(data, this.state.realCipherMode);
        } catch (SecurityKeyException e) {
            if (!needsKeyUpdate(e.getErrorCode()) || !switchToSoftMode()) {
                throw e;
            }
            Logger.warn(TAG, this.state, "Sign Auto Switch to Soft Mode");
            return doSign(data, this.state.realCipherMode);
        }
    }

    @Override
    public final String getKeyAlias() {
        return this.state.keyAlias;
    }

    static {
        // Runs once when the class loads, before any getInstance or isModuleAvailable call can
        // read these fields.
        instances = new HashMap<>();
        serviceAvailable = -1;
    }
}
