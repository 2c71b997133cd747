package com.solvodor.iwap.security.cipher;

/**
 * 描述: 加解密算法接口 <br>
 */
public interface Encryp {

    /**
     * 方法名:encrypt<br>
     * 功能描述: 加密String<br>
     * 参数说明: content,需要加密的内容，各个算法中的密钥具体算法实现时生成。<br>
     * 返回值说明: 加密后的字节数组<br>
     * 
     * @param content
     *        需要加密的内容，各个算法中的密钥具体算法实现时自行生成。<br>
     * @return 加密后的字节数组 <br>
     */
    public byte[] encrypt(String content);
    
    /**
     * Takes and returns text, while encrypt(String) returns bytes, so that output needs converting
     * first.
     */
    public String decrypt(String content);

    /**
     * 方法名:encrypt<br>
     * 功能描述: 加密字节数组<br>
     * 参数说明: content,需要加密的内容。<br>
     * 返回值说明: 加密后的字节数组<br>
     * 
     * @param content
     *        需要加密的内容。<br>
     * @return 加密后的字节数组<br>
     */
    public byte[] encrypt(byte[] content);
    /**
     * Bytes in and bytes out, matching encrypt(byte[]).
     */
    public byte[] decrypt(byte[] content);

}
