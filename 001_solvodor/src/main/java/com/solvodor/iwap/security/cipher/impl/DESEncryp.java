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

public class DESEncryp implements Encryp {
	private static Logger log = Logger.getLogger(DESEncryp.class);

	private byte[] password;

	private static final int keysize = 56;

	public DESEncryp(byte[] pwd) {
		password = pwd;
	}

	public DESEncryp() {
		try {
			password = getKey();
		} catch (Exception e) {
			log.error("获取密钥失败!", e);
		}
	}

	public static byte[] getKey() throws Exception {
		KeyGenerator kgen = KeyGenerator.getInstance("DES");// 创建DES的Key生产者
		kgen.init(keysize);
		// 生成一个随机密钥
		SecretKey skey = kgen.generateKey();
		byte[] b = skey.getEncoded();
		return b;
	}

	@Override
	public byte[] encrypt(String str) {
		try {
			return encrypt(str.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			log.error("加密失败!", e);
			return null;
		}
	}

	@Override
	public String decrypt(String str) {
		return new String(decrypt(str.getBytes()));
	}

	@Override
	public byte[] encrypt(byte[] str) {
		try {
			SecureRandom random = new SecureRandom();
			DESKeySpec desKey = new DESKeySpec(password);
			// 创建一个密匙工厂，然后用它把DESKeySpec转换成SecretKey
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(desKey);
			// Cipher对象实际完成加密操作
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, securekey, random);
			// 加密
			return cipher.doFinal(str);

		} catch (Exception e) {
			log.error("加密失败!", e);
			return null;
		}
	}

	@Override
	public byte[] decrypt(byte[] str) {
		try {
			SecureRandom random = new SecureRandom();
			DESKeySpec desKey = new DESKeySpec(password);
			// 创建一个密匙工厂，然后用它把DESKeySpec转换成SecretKey
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(desKey);
			// Cipher对象实际完成解密操作
			Cipher cipher = Cipher.getInstance("DES");
			// 用密匙初始化Cipher对象
			cipher.init(Cipher.DECRYPT_MODE, securekey, random);
			// 解密
			return cipher.doFinal(str);

		} catch (Exception e) {
			log.error("解密失败!", e);
			return null;
		}
	}

}
