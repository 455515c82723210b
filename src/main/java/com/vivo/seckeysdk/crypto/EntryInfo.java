package com.vivo.seckeysdk.crypto;

/**
 * CryptoEntry的对外信息接口，作用于通过CryptoEntry的外部模块。<br>
 * 这样实现CryptoEntry的安全作用域。
 **/
public interface EntryInfo {
    /**
     * 获取内部Token
     * 
     * @return keyToken
     */
    public String getKeyToken();

    /**
     * 获取协议版本号
     * 
     * @return 协议版本号
     */
    public int getVersion();

    /**
     * 获取算法标识
     * 
     * @return 加密算法的常量id
     */
    public int getAlgorithm();
}
