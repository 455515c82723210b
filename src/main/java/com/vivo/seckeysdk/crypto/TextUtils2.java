/*
 * Returns true when a character sequence holds at least one non-whitespace character. Null, empty
 * or all-whitespace input gives false.
 */
package com.vivo.seckeysdk.crypto;

/**
 * 字符串的工具函数。<br>
 *
 */
public final class TextUtils2 {
	/**
	 * 检测字符串是否具有文本内容，非全空白字符
	 * 
	 * @return 是否有文本内容
	 */
	public static boolean hasText(CharSequence str) {
		if ((str == null) || (str.length() <= 0)) {
			return false;
		}
		
		int strLen = str.length();
		for (int i = 0; i < strLen; i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return true;
			}
		}
		
		return false;
	}
}
