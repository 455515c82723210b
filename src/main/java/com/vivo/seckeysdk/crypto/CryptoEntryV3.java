/*
 * Builds and reads the version 3 layout. encode places the header fields at fixed and
 * length-driven offsets, stamps a CRC32 over everything from the version onward, then appends any
 * extension bytes. parseHeader walks the same layout back into fields and checks bounds before
 * every read. Both work on the inherited keyToken, algorithm, flags, header, extension and encoded
 * fields, plus the three public extension arrays.
 */
package com.vivo.seckeysdk.crypto;

import com.vivo.seckeysdk.utils.Logger;
import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

/**
 * CryptoEntry协议第3版实现，头部带有三个变长扩展域<br>
 **/
public final class CryptoEntryV3 extends CryptoEntryBase {
	/**
	 * These are optional variable-length header fields: encode treats null as empty and rejects
	 * 256 bytes or more with code 181, and parseHeader replaces each one with a new array.
	 */
	public byte[] extension1;
	public byte[] extension2;
	public byte[] extension3;

	/**
	 * 空构造
	 */
	public CryptoEntryV3() {
	}

	/**
	 * 新建条目时使用的构造
	 */
	public CryptoEntryV3(byte marker) {
		// The marker argument is ignored, and zero is passed to the base constructor.
		super((byte) 0);
	}

	/**
	 * 构造协议版本为3的加密条目
	 * 
	 * @param params
	 *            解析的数据源
	 */
	public CryptoEntryV3(byte[] params) throws SecurityKeyException {
		super(params);
	}

	/*
	 * 对条目的密文整体进行打包编码
	 */
	@Override
	public final byte[] encode() throws SecurityKeyException {
		// A non-null encoded value is returned unchanged, without rebuilding it or checking the
		// other fields.
		if (this.encoded != null) {
			return this.encoded;
		}

		// Null or whitespace-only tokens are rejected with code 181 before any bytes are built.
		if (!TextUtils2.hasText(this.keyToken)) {
			throw new SecurityKeyException("keyToken must have value",181);
		}

		byte[] version_s = ByteUtils.shortToBytes((short) 3);

		String str = this.keyToken;
		byte[] str_s = new byte[0];
		// If UTF-8 were unavailable, the error is only logged and the token is written as zero
		// bytes.
		try {
            str_s = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.error("SecurityKey", "Error: "+e.getMessage(), e);
        }
		
		byte[] str_len = new byte[] { (byte) str_s.length };
		byte[] algo_s = ByteUtils.shortToBytes((short) this.algorithm);
		byte[] flags_s = new byte[] { (byte) this.flags };
		if (this.extension1 == null)
			this.extension1 = new byte[0];
		if (this.extension2 == null)
			this.extension2 = new byte[0];
		if (this.extension3 == null)
			this.extension3 = new byte[0];
		if (this.extension1.length >= 256)
			throw new SecurityKeyException("extend1.length cannot >=256", 181);
		if (this.extension2.length >= 256)
			throw new SecurityKeyException("extend2.length cannot >=256", 181);
		if (this.extension3.length >= 256)
			throw new SecurityKeyException("extend3.length cannot >=256", 181);
		byte[] extend1_s = new byte[] { (byte) extension1.length };
		byte[] extend2_s = new byte[] { (byte) extension2.length };
		byte[] extend3_s = new byte[] { (byte) extension3.length };

		// The fixed fields take 19 bytes, plus the token and the three extensions. A 2-byte token
		// with empty extensions gives 21: the token sits at 13-14, the algorithm at 15-16, the
		// flags at 17, and the three length bytes at 18, 19 and 20.
		int len = 2 + 8 + 2 + 1 + str_s.length + 2 + 1 + 1 + extension1.length + 1 + extension2.length + 1
				+ extension3.length;
		byte[] data = new byte[len];
		byte[] len_s = ByteUtils.shortToBytes((short) len);
		System.arraycopy(len_s, 0, data, 0, 2);
		// Bytes 2-9 stay zero until the CRC is written, because the checksum covers bytes 10
		// onward.
		System.arraycopy(version_s, 0, data, 10, 2);
		System.arraycopy(str_len, 0, data, 12, 1);
		System.arraycopy(str_s, 0, data, 12 + 1, str_s.length);
		System.arraycopy(algo_s, 0, data, 12 + 1 + str_s.length, 2);
		System.arraycopy(flags_s, 0, data, 12 + 3 + str_s.length, 1);
		System.arraycopy(extend1_s, 0, data, 12 + 4 + str_s.length, 1);
		System.arraycopy(extension1, 0, data, 12 + 5 + str_s.length, extension1.length);
		System.arraycopy(extend2_s, 0, data, 12 + 5 + str_s.length + extension1.length, 1);
		System.arraycopy(extension2, 0, data, 12 + 6 + str_s.length + extension1.length, extension2.length);
		System.arraycopy(extend3_s, 0, data, 12 + 6 + str_s.length + extension1.length + extension2.length, 1);
		System.arraycopy(extension3, 0, data, 12 + 7 + str_s.length + extension1.length + extension2.length,
				extension3.length);

		// 对版本号起的头部数据计算CRC32，写入偏移2处
		byte[] headers = new byte[len - 2 - 8];
		// In the 21-byte example the checksum covers 11 bytes, from the version through the last
		// extension length byte.
		System.arraycopy(data, 10, headers, 0, headers.length);
		CRC32 crc = new CRC32();
		crc.update(headers);
		long crcc = crc.getValue();
		byte[] crcs = ByteUtils.longToBytes(crcc);
		System.arraycopy(crcs, 0, data, 2, 8);

		// The header is stored before the extension is appended, so it excludes those trailing
		// bytes.
		this.header = data;

		byte[] newData = null;
		// The inherited extension, if set, is appended unchanged, outside both the Length field
		// and the CRC.
		if (this.extension != null) {
			newData = new byte[data.length + this.extension.length];
			System.arraycopy(data, 0, newData, 0, data.length);
			System.arraycopy(this.extension, 0, newData, data.length, this.extension.length);
		} else {
			newData = data;
		}

		this.encoded = newData;
		return encoded;
	}

	@Override
	protected final void parseHeader() throws SecurityKeyException {
		// Any version other than 3 from parseVersion fails with code 181, so this class parses
		// only its own layout.
		int version = parseVersion();
		if (version != 3) {
			throw new SecurityKeyException(
					"Unsupported version of:" + version + " for this Header + " + getClass(),181);
		}
		Integer keyTokenLen = 0;

		// Each read below is preceded by a length check that fails with code 150. The offsets
		// mirror encode, shifted by the token length k and by the extension lengths.
		if (this.header.length < 13) {
			throw new SecurityKeyException("crypto header problem",150);
		}
		keyTokenLen = ByteUtils
				.bytesToInt(new byte[] { this.header[12] });
		if (keyTokenLen < 0 || header.length < 13 + keyTokenLen) {
			throw new SecurityKeyException("crypto header problem",150);
		}
		byte[] keyTokenBuf = new byte[keyTokenLen];
		System.arraycopy(this.header, 13, keyTokenBuf, 0, keyTokenLen);

		try {
			this.keyToken = new String(keyTokenBuf, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logger.error("SecurityKey", "Error: "+e.getMessage(), e);
		}
		byte[] algorithmBuf = new byte[2];
		if (header.length < 13 + keyTokenLen + 2) {
			throw new SecurityKeyException("crypto header problem",150);
		}
		// With a 2-byte token the algorithm is read from bytes 15-16 and the flags from byte 17,
		// matching what encode writes.
		System.arraycopy(this.header, 13 + keyTokenLen, algorithmBuf, 0, 2);
		this.algorithm = ByteUtils.bytesToInt(algorithmBuf);

		byte[] flagsBuf = new byte[1];
		if (header.length < 15 + keyTokenLen + 1) {
			throw new SecurityKeyException("crypto header problem",150);
		}
		System.arraycopy(this.header, 15 + keyTokenLen, flagsBuf, 0, 1);
		this.flags = ByteUtils.bytesToInt(flagsBuf);

		// This check guarantees that index 16+k, the extension1 length byte, exists. The next
		// check also covers the extension2 length byte that follows extension1.
		if (header.length < 17 + keyTokenLen) {
			throw new SecurityKeyException("crypto header problem",150);
		}
		Integer extend1Len = 0;
		extend1Len = ByteUtils.bytesToInt(new byte[] { this.header[16 + keyTokenLen] });
		if (extend1Len < 0 || header.length < 18 + keyTokenLen + extend1Len) {
			throw new SecurityKeyException("crypto header problem",150);
		}
		byte[] extend1Buf = new byte[extend1Len];
		System.arraycopy(this.header, 17 + keyTokenLen, extend1Buf, 0, extend1Len);
		this.extension1 = extend1Buf;
		Integer extend2Len = 0;
		extend2Len = ByteUtils.bytesToInt(new byte[] { this.header[17 + keyTokenLen + extend1Len] });
		if (extend2Len < 0 || header.length < 19 + keyTokenLen + extend1Len + extend2Len) {
			throw new SecurityKeyException("crypto header problem",150);
		}
		byte[] extend2Buf = new byte[extend2Len];
		System.arraycopy(this.header, 18 + keyTokenLen + extend1Len, extend2Buf, 0, extend2Len);
		this.extension2 = extend2Buf;
		Integer extend3Len = 0;
		extend3Len = ByteUtils.bytesToInt(new byte[] { this.header[18 + keyTokenLen + extend1Len + extend2Len] });
		// This last check requires only that extension3 fits, so bytes beyond it are not examined
		// here.
		if (extend3Len < 0 || header.length < 19 + keyTokenLen + extend1Len + extend2Len + extend3Len) {
			throw new SecurityKeyException("crypto header problem",150);
		}
		byte[] extend3Buf = new byte[extend3Len];
		System.arraycopy(this.header, 19 + keyTokenLen + extend1Len + extend2Len, extend3Buf, 0, extend3Len);
		this.extension3 = extend3Buf;
	}
}
