/*
 * Same envelope flow as the AES variant, but with a DESEncryp key generated per message; decrypt
 * takes the key from slot 1 and the ciphertext from slot 0 of openEnvelope's result, then decodes
 * UTF-8.
 */
package com.solvodor.lxsh.pay.message;

import com.solvodor.iwap.security.cipher.impl.DESEncryp;

public class MessageDES extends Message {
	@Override
	public String encrypt(String _msgxml) throws Exception {

		byte[] symmetrickey = DESEncryp.getKey();
		DESEncryp encryp = new DESEncryp(symmetrickey);

		byte[] cryptograph = encryp.encrypt(_msgxml);
		return this.sealEnvelope(symmetrickey, cryptograph);
	}

	@Override
	public String decrypt(String _cryptograph) throws Exception {
		byte[][] tmp = this.openEnvelope(_cryptograph);
		DESEncryp encryp = new DESEncryp(tmp[1]);

		return new String(encryp.decrypt(tmp[0]), "utf-8");
	}

}
