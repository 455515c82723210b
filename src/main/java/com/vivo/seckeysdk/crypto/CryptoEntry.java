package com.vivo.seckeysdk.crypto;

import com.vivo.seckeysdk.utils.SecurityKeyException;

/**
 * 通用加密条目的接口，不同协议版本的加密条目格式均通过此接口访问。<br>
 * 版本3的头部数据依次为：Length(2 bytes)、CRC32(8 bytes)、Version(2 bytes)、keyTokenLen(1 byte)、
 * keyToken(keyTokenLen bytes)、Algorithm(2 bytes)、Flags(1 byte)、extend1Len(1 byte)、extend1、
 * extend2Len(1 byte)、extend2、extend3Len(1 byte)、extend3；头部之后为附加的扩展数据。<br>
 */
public interface CryptoEntry {
    /**
     * 设置entry的版本
     */
    public void setVersion(int version);

    /**
     * 设置keyToken
     */
    public void setKeyToken(String keyToken);

    /**
     * 在entry中填入密文
     */
    public void setEncoded(byte[] encoded);

    /**
     * 获取Entry的byte数据，为一条最后合成的密文完整数据
     */
    public byte[] getEncoded();

    /**
     * 设置算法的模式
     */
    public void setAlgorithm(int algorithm);

    /**
     * 获取Entry的byte数据，从Length开始到extension域结束的部分<br>
     */
    public byte[] getHeader();

    /**
     * 获取Entry的信息部分
     */
    public EntryInfo getInfo();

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

    /**
     * 获取Entry的信息的扩展附加部分
     */
    public byte[] getExtension();

    /**
     * 对条目的密文整体进行打包编码
     */
    public byte[] encode() throws SecurityKeyException;
}
