/*
 * Wraps RSA from the standard Java security API. Static helpers generate a 2048-bit key pair,
 * export its keys as Base64 text, and sign or verify with SHA256withRSA. An instance holds one
 * parsed key and encrypts or decrypts with it. Key text is Base64-decoded and tried first as an
 * X.509 public key, then as a PKCS#8 private key. Instance methods catch every exception, log it
 * and return null instead of throwing.
 */
package com.solvodor.iwap.security.cipher.impl;

import com.solvodor.iwap.security.cipher.Base64;
import com.solvodor.iwap.security.cipher.Encryp;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.apache.log4j.Logger;

/**
 * RSA 加解密及签名；密钥为 Base64 编码的公钥（X.509）或私钥（PKCS#8）
 */
public class RSAEncryp implements Encryp {
	private static Logger log = Logger.getLogger(RSAEncryp.class);

	private static final String KEY_ALGORITHM = "RSA";
	private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";
	private static final String PUBLIC_KEY = "RSAPublicKey";
	private static final String PRIVATE_KEY = "RSAPrivateKey";
	private static final int keysize = 2048;

	private Key key;

	/**
	 * @param key 公钥用于加密，私钥用于解密
	 */
	public RSAEncryp(String key) {
		// If the text does not parse as X.509 it is retried as PKCS#8. If neither parse succeeds
		// the error is only logged and key stays null, so later encrypt or decrypt calls log a
		// failure and return null.
		try {
			this.key = toPublicKey(key);
		} catch (Exception e) {
			try {
				this.key = toPrivateKey(key);
			} catch (Exception e1) {
				log.error("密钥格式错误", e1);
			}
		}
	}

	public static Map<String, Object> genKeyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance(KEY_ALGORITHM);
		generator.initialize(keysize);
		KeyPair keyPair = generator.generateKeyPair();
		// Map values are Key objects under two fixed names; getPublicKey and getPrivateKey read
		// them back and Base64-encode their encoded form.
		Map<String, Object> keyMap = new HashMap<String, Object>();
		keyMap.put(PUBLIC_KEY, keyPair.getPublic());
		keyMap.put(PRIVATE_KEY, keyPair.getPrivate());
		return keyMap;
	}

	public static String getPublicKey(Map<String, Object> keyMap) {
		return Base64.encodeBytes(((Key) keyMap.get(PUBLIC_KEY)).getEncoded());
	}

	public static String getPrivateKey(Map<String, Object> keyMap) {
		return Base64.encodeBytes(((Key) keyMap.get(PRIVATE_KEY)).getEncoded());
	}

	public static String sign(byte[] data, String privateKey) throws Exception {
		Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
		// privateKey must be Base64 PKCS#8 text, as getPrivateKey produces; a parse failure
		// propagates to the caller, unlike the instance methods.
		signature.initSign(toPrivateKey(privateKey));
		signature.update(data);
		return Base64.encodeBytes(signature.sign());
	}

	public static boolean verify(byte[] data, String publicKey, String sign) throws Exception {
		Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
		signature.initVerify(toPublicKey(publicKey));
		signature.update(data);
		// The signature text is Base64-decoded first, and data must be the same bytes that were
		// signed for the result to be true.
		return signature.verify(Base64.decode(sign));
	}

	private static PublicKey toPublicKey(String key) throws Exception {
		return KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(new X509EncodedKeySpec(Base64.decode(key)));
	}

	private static PrivateKey toPrivateKey(String key) throws Exception {
		return KeyFactory.getInstance(KEY_ALGORITHM).generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(key)));
	}

	@Override
	public byte[] encrypt(String content) {
		try {
			// The string is encoded as UTF-8 first. A single doFinal call handles one RSA block,
			// so with PKCS#1 v1.5 padding and a 2048-bit key the input is limited to 245 bytes
			// (256 minus 11).
			return encrypt(content.getBytes("utf-8"));
		} catch (Exception e) {
			log.error("加密失败!", e);
			return null;
		}
	}

	public byte[] encrypt(byte[] content) {
		try {
			// Creates a new Cipher on each call, so instances share no cipher state across calls.
			Cipher cipher = Cipher.getInstance(KEY_ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return cipher.doFinal(content);
		} catch (Exception e) {
			log.error("加密失败!", e);
			return null;
		}
	}

	@Override
	public String decrypt(String content) {
		try {
			// The characters of content are taken as bytes in the platform charset and passed to
			// the cipher as they are; the plaintext bytes are read back as UTF-8.
			return new String(decrypt(content.getBytes()), "utf-8");
		} catch (Exception e) {
			log.error("解密失败!", e);
			return null;
		}
	}

	public byte[] decrypt(byte[] content) {
		try {
			Cipher cipher = Cipher.getInstance(KEY_ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, key);
			return cipher.doFinal(content);
		} catch (Exception e) {
			log.error("解密失败!", e);
			return null;
		}
	}
}
