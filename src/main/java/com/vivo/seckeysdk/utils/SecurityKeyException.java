package com.vivo.seckeysdk.utils;

/**
 * A failure of the security-key SDK, such as a crypto entry that cannot be encoded.
 */
public class SecurityKeyException extends Exception {
}
