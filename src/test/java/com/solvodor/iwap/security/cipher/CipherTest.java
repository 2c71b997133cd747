/*
 * Round-trip tests for the Encryp implementations and the text codecs. AES and DES encrypt with
 * one instance and decrypt with another that holds the same generated key. RSA encrypts and
 * decrypts with a generated pair, then signs and verifies. Base58 and Base64 must decode exactly
 * what they encoded.
 */
package com.solvodor.iwap.security.cipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvodor.iwap.security.cipher.impl.AESEncryp;
import com.solvodor.iwap.security.cipher.impl.DESEncryp;
import com.solvodor.iwap.security.cipher.impl.RSAEncryp;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;

public class CipherTest {

	@Test
	public void symmetricCiphersDecryptWhatAnotherInstanceWithTheKeyEncrypted() throws Exception {
		byte[] aesKey = AESEncryp.getKey();
		byte[] desKey = DESEncryp.getKey();
		// Each row pairs an encryptor with a separate decryptor that shares its key, so decryption
		// cannot rely on state left in the encrypting instance.
		Encryp[][] pairs = { { new AESEncryp(aesKey), new AESEncryp(aesKey) }, { new DESEncryp(desKey), new DESEncryp(desKey) } };
		for (Encryp[] pair : pairs) {
			byte[] sealed = pair[0].encrypt("报文 body");
			// This holds only if the String overload encodes the text as UTF-8, since the bytes
			// are decoded as UTF-8 here.
			assertEquals("报文 body", new String(pair[1].decrypt(sealed), StandardCharsets.UTF_8));
			// The byte[] overload is checked with a zero byte, so binary data survives as well as
			// text.
			assertArrayEquals(new byte[] { 0, 1, 2 }, pair[1].decrypt(pair[0].encrypt(new byte[] { 0, 1, 2 })));
		}
	}

	@Test
	public void rsaEncryptsWithThePublicKeyAndSignsWithThePrivateKey() throws Exception {
		Map<String, Object> pair = RSAEncryp.genKeyPair();
		String publicKey = RSAEncryp.getPublicKey(pair);
		String privateKey = RSAEncryp.getPrivateKey(pair);
		byte[] secret = "symmetric key".getBytes(StandardCharsets.UTF_8);
		// One instance is built from the public key string and the other from the private key
		// string; the private-key instance recovers what the public-key instance encrypted.
		assertArrayEquals(secret, new RSAEncryp(privateKey).decrypt(new RSAEncryp(publicKey).encrypt(secret)));

		String sign = RSAEncryp.sign(secret, privateKey);
		assertTrue(RSAEncryp.verify(secret, publicKey, sign));
		// Verification fails for altered data and, on the next line, for the public key of a
		// freshly generated pair.
		assertFalse(RSAEncryp.verify("other".getBytes(StandardCharsets.UTF_8), publicKey, sign));
		assertFalse(RSAEncryp.verify(secret, RSAEncryp.getPublicKey(RSAEncryp.genKeyPair()), sign));
	}

	@Test
	public void base58RoundTripsLeadingZerosWithoutSaltCharacters() {
		// The input has two leading zero bytes, a 0xff byte and a trailing zero, which covers the
		// edge cases of Base58.
		byte[] data = { 0, 0, 1, (byte) 0xff, 58, 0 };
		String text = Base58Codec.doEncode(data);
		// In Base58 each leading zero byte becomes a '1', so two zeros give "11", and the alphabet
		// has no 0, O, I, l, + or /.
		assertTrue(text, text.startsWith("11") && !text.matches(".*[0OIl+/].*"));
		assertArrayEquals(data, Base58Codec.doDecode(text));
		// Empty input encodes and decodes back to an empty array.
		assertArrayEquals(new byte[0], Base58Codec.doDecode(Base58Codec.doEncode(new byte[0])));
		assertArrayEquals(new byte[] { 1, 2 }, Base64.decode(Base64.encodeBytes(new byte[] { 1, 2 })));
	}
}
