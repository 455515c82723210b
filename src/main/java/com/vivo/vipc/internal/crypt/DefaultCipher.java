/*
 * Cipher built on SecurityKeyCipher: encrypt turns text into UTF-8 bytes, AES-encrypts them with
 * key version 1 and Base64-encodes the result, and decrypt reverses this by Base64-decoding and
 * AES-decrypting. Each failure, including a cipher that could not be created, is logged and the
 * input string is returned unchanged, so the return value alone does not show whether a call
 * succeeded.
 */
package com.vivo.vipc.internal.crypt;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.vivo.seckeysdk.SecurityKeyCipher;
import com.vivo.seckeysdk.utils.SecurityKeyException;
import com.vivo.vipc.internal.log.VipcLogger;

import java.io.UnsupportedEncodingException;

class DefaultCipher implements Cipher {
    private final String TAG = "DefaultCipher";

    private final int KEY_VERSION_1 = 1;
    private SecurityKeyCipher mSecurityKeyCipher;

    DefaultCipher(Context context) {
        // If getInstance or setCipherMode throws, the field stays null or holds an instance whose
        // mode was not set; both methods check only for null and otherwise pass data through.
        try {
            mSecurityKeyCipher = SecurityKeyCipher.getInstance(context, null);
            int mode = 4;
            mSecurityKeyCipher.setCipherMode(mode);
        } catch (SecurityKeyException e) {

            VipcLogger.error(TAG, "CipherHolder: SecurityKeyException e=" + e);
        } catch (Exception e) {
            VipcLogger.error(TAG, "CipherHolder: Exception e=" + e);
        } catch (NoSuchMethodError e) {
            VipcLogger.error(TAG, "CipherHolder: NoSuchMethodError e=" + e);
        } catch (Error e) {
            VipcLogger.error(TAG, "CipherHolder: Error e=" + e);
        }
    }

    /**
     * 解密
     */
    @Override
    public String decrypt(String data) {
        if (TextUtils.isEmpty(data)) {
            VipcLogger.info(TAG, "decrypt: data=null");
            return data;
        }
        VipcLogger.debug(TAG, "decrypt: data=" + data);
        if (mSecurityKeyCipher == null) {
            VipcLogger.error(TAG, "decrypt: mSecurityKeyCipher=null");
            return data;
        }
        try {
            // A malformed Base64 string throws IllegalArgumentException, caught below; the
            // decrypted bytes become text in the platform default charset, and a null result
            // leaves data as the original ciphertext.
            byte[] result = mSecurityKeyCipher.aesDecrypt(Base64.decode(data, Base64.DEFAULT));
            if (result != null) {
                data = new String(result);
            }
        } catch (SecurityKeyException e) {

            VipcLogger.error(TAG, "decrypt: SecurityKeyException e=" + e);
        } catch (Exception e) {
            VipcLogger.error(TAG, "decrypt: Exception e=" + e);
        } catch (NoSuchMethodError e) {
            VipcLogger.error(TAG, "decrypt: NoSuchMethodError e=" + e);
        } catch (Error e) {
            VipcLogger.error(TAG, "decrypt: Error e=" + e);
        }
        VipcLogger.debug(TAG, "decrypt: result length=" + data.length());
        return data;
    }

    /**
     * 加密
     */
    @Override
    public String encrypt(String data) {
        if (TextUtils.isEmpty(data)) {
            VipcLogger.info(TAG, "encrypt: data=null");
            return data;
        }
        VipcLogger.debug(TAG, "encrypt: data length=" + data.length());
        if (mSecurityKeyCipher == null) {
            VipcLogger.error(TAG, "encrypt: mSecurityKeyCipher=null");
            return data;
        }
        try {
            // Base64.DEFAULT inserts line breaks into long output, and decrypt accepts them
            // because it decodes with the same flag.
            byte[] result = Base64.encode(mSecurityKeyCipher.aesEncrypt(data.getBytes("UTF-8"), KEY_VERSION_1), Base64.DEFAULT);
            data = new String(result);
        } catch (SecurityKeyException e) {
            VipcLogger.error(TAG, "encrypt: SecurityKeyException e=" + e);
        } catch (UnsupportedEncodingException e) {
            VipcLogger.error(TAG, "encrypt: UnsupportedEncodingException e=" + e);
        } catch (Exception e) {
            VipcLogger.error(TAG, "encrypt: Exception e=" + e);
        } catch (NoSuchMethodError e) {
            VipcLogger.error(TAG, "encrypt: NoSuchMethodError e=" + e);
        } catch (Error e) {
            VipcLogger.error(TAG, "decrypt: Error e=" + e);
        }
        VipcLogger.debug(TAG, "encrypt: result=" + data);
        return data;
    }
}
