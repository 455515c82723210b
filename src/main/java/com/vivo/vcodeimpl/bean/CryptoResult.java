/*
 * Holds two byte arrays, a key and data, plus an integer code, and returns them through getters.
 * The constructor takes the key first, then the data.
 */
package com.vivo.vcodeimpl.bean;

public class CryptoResult {
    private byte[] encryptedData;
    private byte[] encryptedKey;
    private int retCode;

    public CryptoResult(byte[] encryptedKey, byte[] encryptedData) {
        this.encryptedKey = encryptedKey;
        this.encryptedData = encryptedData;
    }

    public byte[] getEncryptedData() {
        return this.encryptedData;
    }

    public byte[] getEncryptedKey() {
        return this.encryptedKey;
    }

    public int getRetCode() {
        return this.retCode;
    }
}
