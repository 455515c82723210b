/*
 * Static entry point for string encryption and decryption that delegates to one shared Cipher. The
 * cipher is created lazily as a DefaultCipher on first use, unless setCipher installed another one
 * first; a later setCipher replaces it for all following calls.
 */
package com.vivo.vipc.internal.crypt;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.vipc.internal.log.VipcLogger;

/**
 * 加密工具类
 *
 */
public class CipherHolder {
    private static final String TAG = "CipherHolder";

    private static volatile Cipher sCipher;

    public static String decrypt(Context context, String data) {
        // A null context or null or empty data is returned unchanged, without creating the cipher.
        if (context == null || TextUtils.isEmpty(data)) {
            VipcLogger.info(TAG, "decrypt: invalid data");
            return data;
        }
        VipcLogger.debug(TAG, "decrypt: data=" + data);
        String result = getCipher(context).decrypt(data);
        VipcLogger.debug(TAG, "decrypt: result length=" + (result == null ? 0 : result.length()));
        return result;
    }

    public static String encrypt(Context context, String data) {
        if (context == null || TextUtils.isEmpty(data)) {
            VipcLogger.info(TAG, "encrypt: invalid data");
            return data;
        }
        VipcLogger.debug(TAG, "encrypt: data length=" + data.length());
        String result = getCipher(context).encrypt(data);
        VipcLogger.debug(TAG, "encrypt: result=" + result);
        return result;
    }

    private static Cipher getCipher(Context context) {
        if (sCipher == null) {
            synchronized (CipherHolder.class) {
                // Double-checked locking on the volatile field; setCipher takes the same class
                // lock, so a cipher set concurrently is not overwritten by the default, and
                // setting null makes the next call build a fresh DefaultCipher.
                if (sCipher == null) {
                    VipcLogger.info(TAG, "init");
                    sCipher = new DefaultCipher(context);
                }
            }
        }
        return sCipher;
    }

    /**
     * set cipher
     */
    public synchronized static void setCipher(Cipher cipher) {
        VipcLogger.info(TAG, "setCipher");
        sCipher = cipher;
    }
}
