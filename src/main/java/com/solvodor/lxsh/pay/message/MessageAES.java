package com.solvodor.lxsh.pay.message;

import com.solvodor.iwap.security.cipher.impl.AESEncryp;

public class MessageAES extends Message {

	@Override
	public String encrypt(String _cryptograph) throws Exception {
		byte[] symmetrickey = AESEncryp.getKey();
		
		AESEncryp ase = new AESEncryp(symmetrickey);
		byte[] cryptograph = ase.encrypt(_cryptograph);
		return this.gain(symmetrickey, cryptograph);
	}

	@Override
	public String decrypt(String _cryptograph) throws Exception {
		byte[][] tmp = this.gein(_cryptograph);
		
		AESEncryp ase = new AESEncryp(tmp[1]);
		String _msg = new String(ase.decrypt(tmp[0]), "utf-8");
		return _msg;
	}

}
