/*
 * Encrypts and decrypts with single DES through the JCE, using a raw key held by each instance.
 * The key is either supplied by the caller or generated by getKey. The string methods convert to
 * bytes and delegate to the byte methods. Those methods rebuild the SecretKey on each call and
 * turn any failure into a log entry and a null result.
 */
package com.solvodor.iwap.security.cipher.impl;

import com.solvodor.iwap.security.cipher.Encryp;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.log4j.Logger;

/**
 * 描述: DES加密 <br>
 */
public class DESEncryp implements Encryp {

    private static Logger log = Logger.getLogger(DESEncryp.class);

    /** 密钥 */
    private byte[] password;

    /** 密钥bit长度 */
    private static final int keysize = 56;

    public DESEncryp(byte[] pwd) {
        this.password = pwd;
    }

    public DESEncryp() {
        try {
            // If key generation fails, only a log entry is made and password stays null, so every
            // later encrypt or decrypt call returns null.
            this.password = getKey();
        } catch (Exception e) {
            log.error("获取密钥失败!", e);
        }
    }

    /**
     * 方法名:getKey<br>
     * 功能描述: 获得密钥<br>
     * 参数说明: 无<br>
     * 返回值说明: 密钥字节数组<br>
     * @throws Exception 
     * 
     * @return byte[] 密钥字节数组<br>
     */
    public static byte[] getKey() throws Exception {
    	KeyGenerator kgen = KeyGenerator.getInstance("DES");
        kgen.init(keysize);
        SecretKey skey = kgen.generateKey();
        return skey.getEncoded();
    }

	@Override
	public byte[] encrypt(String content) {
		try {
			return this.encrypt(content.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			log.error("加密失败!", e);
			return null;
		}
	}

	@Override
	public String decrypt(String content) {
		// The platform default charset is used both for the input bytes and for the decrypted
		// output.
		byte[] result = decrypt(content.getBytes());
		return result == null ? null : new String(result);
	}

	@Override
	public byte[] encrypt(byte[] content) {
		try {
            SecureRandom random = new SecureRandom();
            // DESKeySpec uses the first 8 key bytes and throws if there are fewer.
            DESKeySpec desKey = new DESKeySpec(password);
            //创建一个密匙工厂，然后用它把DESKeySpec转换成SecretKey
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(desKey);
            //加密对象，指定加密方式
            Cipher cipher = Cipher.getInstance("DES");
            
            // Plain "DES" means ECB with PKCS5 padding in the standard provider, so output rounds
            // up to a multiple of 8: 5 bytes give 8, and 8 bytes give 16.
            cipher.init(Cipher.ENCRYPT_MODE, securekey, random);// 初始化
            return cipher.doFinal(content);
		} catch (Exception e) {
			log.error("加密失败!", e);
			return null;
		}
	}

	@Override
	public byte[] decrypt(byte[] content) {
		try {
            SecureRandom random = new SecureRandom();
            DESKeySpec desKey = new DESKeySpec(password);
            //创建一个密匙工厂，然后用它把DESKeySpec转换成SecretKey
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(desKey);
            //解密对象，指定加密方式
            Cipher cipher = Cipher.getInstance("DES");
            
            cipher.init(Cipher.DECRYPT_MODE, securekey, random);// 初始化
            // Input whose length is not a multiple of 8, or whose padding is invalid, throws here
            // and yields null.
            return cipher.doFinal(content);
		} catch (Exception e) {
			log.error("解密失败!", e);
			return null;
		}
	}
	
}
