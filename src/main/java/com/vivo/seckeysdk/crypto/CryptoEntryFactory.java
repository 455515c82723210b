/*
 * Selects the entry implementation by protocol version: createEntry builds an empty entry for
 * writing, while parseEntry reads the version from serialized bytes and hands them to the matching
 * parser. Only versions 1 and 3 are accepted, and anything else fails with code 180.
 */
package com.vivo.seckeysdk.crypto;

import com.vivo.seckeysdk.utils.SecurityKeyException;

/**
 * 依照协议版本生成CryptoEntry的工具。
 **/
public final class CryptoEntryFactory {
    /**
     * 使用协议版本创建CryptoEntry。<br>
     * 
     * 目前暂时支持协议版本为1、3的实现
     * 
     * @param version 
     *           协议版本
     * @return CryptoEntry CryptoEntry的实现。
     */
    public static CryptoEntry createEntry(int version) throws SecurityKeyException {
        // The byte-marker constructors create entries with no parsed data, unlike the array
        // constructors that parseEntry uses.
        if (version == 1) {
            return new CryptoEntryV1((byte) 0);
        } else if (version == 3) {			
			return new CryptoEntryV3((byte) 0);
		}

        throw new SecurityKeyException(
				"Unsupported protocol version for CryptoEntry:"
						+ version + ": (This data is illegal ciphertext, please check!)",180);
    }

    /**
     * 使用协议版本创建一个CryptoEntry实例，将params填充到生成的
     * CryptoEntry实例中。<br>
     * 
     * @param params CryptoEntry的数据。
     * @return CryptoEntry、CryptoEntry的实现。
     */
    public static CryptoEntry parseEntry(byte[] params) throws SecurityKeyException {

        int version = 0;
        byte[] versionByte = new byte[2];
        // 版本号位于偏移10处，占2字节
        if (params.length < 12) {
            // Fewer than 12 bytes cannot hold the version at offsets 10-11, so such input fails
            // with code 150 before any dispatch.
            throw new SecurityKeyException("crypto header problem",150);
        } else {
            // These are the same two bytes that CryptoEntryV3.encode fills with version 3, so its
            // output is routed back to CryptoEntryV3.
            System.arraycopy(params, 10, versionByte, 0, 2);
            version = ByteUtils.bytesToInt(versionByte);
        }

        if (version == 1) {
            return new CryptoEntryV1(params);
        } else if (version == 3) {			
			return new CryptoEntryV3(params);
		}

        throw new SecurityKeyException(
				"Unsupported protocol version for CryptoEntry:"
						+ version + ": (This data is illegal ciphertext, please check!)",180);
    }
}
