package com.solvodor.iwap.security.cipher.impl;

import com.solvodor.iwap.security.cipher.Encryp;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

/**
 * 描述: AES加密
 */

public class AESEncryp implements Encryp {

    private static Logger log = Logger.getLogger(AESEncryp.class);

    /** 密钥bit长度 */
    private static final int keysize = 256;
    
    /** 密钥 **/
    private byte[] password;

    public AESEncryp() {
    	try {
			password = getKey();
		} catch (Exception e) {
			log.error("生成密钥失败", e);
		}
    }
    
    public AESEncryp(byte[] pwd) {
    	password = pwd;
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
    	KeyGenerator kgen = KeyGenerator.getInstance("AES");
        kgen.init(keysize);
        SecretKey skey = kgen.generateKey();
        byte[] b = skey.getEncoded();
        return b;
    }

	@Override
	public byte[] encrypt(String content) {
		try {
			byte[] byteContent = content.getBytes("utf-8");
			return this.encrypt(byteContent);
		} catch (Exception e) {
			log.error("加密失败!", e);
			return null;
		}
	}

	@Override
	public byte[] encrypt(byte[] content) {
		try {
			KeyGenerator kgen = KeyGenerator.getInstance("AES");
			kgen.init(new SecureRandom(password));

			SecretKey secretKey = kgen.generateKey();
			byte[] enCodeFormat = secretKey.getEncoded();
			SecretKeySpec key = new SecretKeySpec(enCodeFormat, "AES");
			Cipher cipher = Cipher.getInstance("AES");

			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] result = cipher.doFinal(content);
			
			return result;
		} catch (Exception e) {
			log.error("加密失败!", e);
			return null;
		}
	}

	@Override
	public String decrypt(String content) {
		try {
			byte[] result = decrypt(content.getBytes());
			return new String(result, "utf-8");
		} catch (Exception e) {
			log.error("解密失败!", e);
			return null;
		}
	}

	@Override
	public byte[] decrypt(byte[] content) {
        try {
        	KeyGenerator kgen = KeyGenerator.getInstance("AES");
			kgen.init(new SecureRandom(password));
			
			SecretKey secretKey = kgen.generateKey();
	        byte[] enCodeFormat = secretKey.getEncoded();
	        SecretKeySpec key = new SecretKeySpec(enCodeFormat, "AES");
	        Cipher cipher = Cipher.getInstance("AES");
	        
	        cipher.init(Cipher.DECRYPT_MODE, key);
	        byte[] result = cipher.doFinal(content);
	        return result;
		} catch (Exception e) {
			log.error("解密失败!", e);
			return null;
		}
	}
	
	public static void main(String[] args) {
		try {
			byte[] pwd = getKey();
			AESEncryp e = new AESEncryp(pwd);
			AESEncryp e1 = new AESEncryp(pwd);
			byte[] en = e.encrypt("我是谁");
			byte[] bt = new byte[]{-63, -88, 75, 82, 81, 21, 26, 74, -39, -116, 54, -119, 87, -121, -101, -103};
			System.out.println(en.length);
			System.out.println(new String(en));
			System.out.println(new String(e1.decrypt(en)));
			System.out.println(e.decrypt(bt));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
