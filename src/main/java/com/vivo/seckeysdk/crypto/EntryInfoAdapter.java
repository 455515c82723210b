/*
 * Read-only view over a CryptoEntry that forwards the keyToken, version and algorithm queries to
 * it and exposes no setters or encoded bytes. A null entry fails on the first call.
 */
package com.vivo.seckeysdk.crypto;

/**
 * CryptoEntry的对外信息接口的实现，作用于通过CryptoEntry的外部模块。<br>
 * 这样实现CryptoEntry的安全作用域。
 * */
public final class EntryInfoAdapter implements EntryInfo {
	private CryptoEntry entry;

	/**
	 * 使用参数CryptoEntry
	 * 
	 * @param entry
	 *            CryptoEntry的信息源
	 */
	public EntryInfoAdapter(CryptoEntry entry) {
		this.entry = entry;
	}

	@Override
	public final String getKeyToken() {
		return this.entry.getKeyToken();
	}


	@Override
	public final int getVersion() {
		return this.entry.getVersion();
	}

	@Override
	public final int getAlgorithm() {
		return this.entry.getAlgorithm();
	}
}
