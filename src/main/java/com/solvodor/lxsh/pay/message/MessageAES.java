/*
 * Uses a fresh random AES key for each message, encrypts the text with it and seals that key into
 * the envelope; decrypt opens the envelope, reverses the steps and decodes the plaintext as UTF-8.
 */
package com.solvodor.lxsh.pay.message;

import com.solvodor.iwap.security.cipher.impl.AESEncryp;

public class MessageAES extends Message {

	@Override
	public String encrypt(String _msgxml) throws Exception {
		byte[] symmetrickey = AESEncryp.getKey();
		
		AESEncryp aes = new AESEncryp(symmetrickey);
		byte[] cryptograph = aes.encrypt(_msgxml);
		return this.sealEnvelope(symmetrickey, cryptograph);
	}

	@Override
	public String decrypt(String _cryptograph) throws Exception {
		byte[][] tmp = this.openEnvelope(_cryptograph);
		
		AESEncryp aes = new AESEncryp(tmp[1]);
		return new String(aes.decrypt(tmp[0]), "utf-8");
	}

}
