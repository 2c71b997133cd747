/*
 * Wraps AES encryption over a byte-array password. getKey makes a random 256-bit key, and each
 * encrypt or decrypt call rebuilds the actual cipher key by seeding a SHA1PRNG generator with the
 * stored password and letting an AES KeyGenerator draw from it. Both directions repeat that same
 * derivation from the same password, so two instances built with equal bytes can read each other's
 * output. Every failure is logged and becomes a null result instead of an exception.
 */
package com.solvodor.iwap.security.cipher.impl;

import com.solvodor.iwap.security.cipher.Encryp;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

public class AESEncryp implements Encryp {
	private static Logger log = Logger.getLogger(AESEncryp.class);

	private static final int keysize = 256;
	/**
	 * Seed material for key derivation, not the AES key itself; it stays null if key generation in
	 * the no-argument constructor fails.
	 */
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
	 * Returns the raw encoded bytes of a fresh random key of keysize bits, i.e. 32 bytes; callers
	 * pass them to the constructor as the password.
	 */
	public static byte[] getKey() throws Exception {
		KeyGenerator kgen = KeyGenerator.getInstance("AES");// 创建AES的Key生产者
		kgen.init(keysize);
		// 生成一个随机密钥
		SecretKey skey = kgen.generateKey();
		return skey.getEncoded();
	}

	@Override
	public byte[] encrypt(String content) {
		try {
			// The String overload encodes as UTF-8 and delegates; a null content is caught and
			// yields null.
			byte[] byteContent = content.getBytes("utf-8");// 将要加密的内容变成一个byte数组
			return encrypt(byteContent);
		} catch (Exception e) {
			log.error("加密失败!", e);
			return null;
		}
	}

	public byte[] encrypt(byte[] content) {
		try {
			KeyGenerator kgen = KeyGenerator.getInstance("AES");// 创建AES的Key生产者
			SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
			// Seeding before the generator has produced any output makes its stream depend on the
			// password, which is what lets decrypt rebuild the same key.
			random.setSeed(password);
			kgen.init(random);// 利用用户密码作为随机数初始化

			SecretKey secretKey = kgen.generateKey();// 根据用户密码，生成一个密钥
			byte[] enCodeFormat = secretKey.getEncoded();// 返回基本编码格式的密钥
			SecretKeySpec key = new SecretKeySpec(enCodeFormat, "AES");// 转换为AES专用密钥
			Cipher cipher = Cipher.getInstance("AES");// 创建密码器
			cipher.init(Cipher.ENCRYPT_MODE, key);// 初始化为加密模式
			return cipher.doFinal(content); // 加密
		} catch (Exception e) {
			log.error("加密失败!", e);
			return null;
		}
	}

	@Override
	public String decrypt(String content) {
		try {
			return new String(decrypt(content.getBytes()), "utf-8");
		} catch (Exception e) {
			log.error("解密失败!", e);
			return null;
		}
	}

	public byte[] decrypt(byte[] str) {
		try {
			KeyGenerator kgen = KeyGenerator.getInstance("AES");// 创建AES的Key生产者
			SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
			// Must mirror encrypt step for step; any change to the algorithm names or the seeding
			// must be made in both methods, or decryption fails.
			random.setSeed(password);
			kgen.init(random);// 利用用户密码作为随机数初始化

			SecretKey secretKey = kgen.generateKey();// 根据用户密码，生成一个密钥
			byte[] enCodeFormat = secretKey.getEncoded();// 返回基本编码格式的密钥
			SecretKeySpec key = new SecretKeySpec(enCodeFormat, "AES");// 转换为AES专用密钥
			Cipher cipher = Cipher.getInstance("AES");// 创建密码器
			cipher.init(Cipher.DECRYPT_MODE, key);// 初始化为解密模式
			return cipher.doFinal(str); // 解密
		} catch (Exception e) {
			log.error("解密失败!", e);
			return null;
		}
	}

	/**
	 * Round-trip demo: a second instance built with the same password decrypts the first one's
	 * output.
	 */
	public static void main(String[] args) {
		try {
			byte[] pwd = AESEncryp.getKey();
			AESEncryp e = new AESEncryp(pwd);
			AESEncryp e1 = new AESEncryp(pwd);
			byte[] en = e.encrypt("我是谁");
			byte[] bt = { -63, -88, 75, 82, 81, 21, 26, 74, -39, -116, 54,
					-119, 87, -121, -101, -103 };
			System.out.println(en.length);
			System.out.println(new String(en));
			System.out.println(new String(e1.decrypt(en)));
			System.out.println(e.decrypt(bt));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}
