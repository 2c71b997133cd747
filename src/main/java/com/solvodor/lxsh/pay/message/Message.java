/*
 * Base class for a signed-then-encrypted message exchange over XML or JSON text. Outgoing text is
 * signed with privateKey (signxml or signjson) and handed to the subclass's encrypt, which uses
 * sealEnvelope. Incoming text goes through the subclass's decrypt via openEnvelope and is then
 * checked with publicKey. Both keys must be set before use: the peer's public key encrypts the
 * envelope and verifies signatures, while the own private key signs and opens envelopes.
 */
package com.solvodor.lxsh.pay.message;

import com.alibaba.fastjson.JSONObject;
import com.solvodor.iwap.security.cipher.Base58Codec;
import com.solvodor.iwap.security.cipher.Base64;
import com.solvodor.iwap.security.cipher.impl.RSAEncryp;
import com.solvodor.ofpiwap.common.exception.BizException;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 报文对象
 * 
 */
public abstract class Message {
	private Logger log = Logger.getLogger(getClass());
	protected String publicKey;// 对方公钥
	protected String privateKey;// 自己私钥

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}

	// 解析报文，禁止DOCTYPE及外部实体
	private Document parseXml(String text) throws Exception {
		SAXReader reader = new SAXReader();
		reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return reader.read(new StringReader(text));
	}

	/**
	 * Canonicalises the document by dropping any old header/txsign, removing whitespace between
	 * tags and all CR and LF, then signs the UTF-8 bytes; the root must have a header child. The
	 * signature is appended as CDATA and the whole document is stripped again, so the result is
	 * single-line XML.
	 */
	protected String signxml(String _msgxml) throws Exception {
		Element message = parseXml(_msgxml).getRootElement();
		Element txsign = message.element("header").element("txsign");
		if (txsign != null)
			message.element("header").remove(txsign);

		String msgxml = message.asXML();
		msgxml = msgxml.replaceAll(">\\s+<", "><").replaceAll("\r", "")
				.replaceAll("\n", "");
		byte[] d = msgxml.getBytes("utf-8");

		String sign = RSAEncryp.sign(d, this.privateKey);
		message.element("header").addElement("txsign").addCDATA(sign);

		msgxml = message.asXML();
		_msgxml = msgxml.replaceAll(">\\s+<", "><").replaceAll("\r", "")
				.replaceAll("\n", "");
		return _msgxml;
	}

	protected String verifyxml(String _msgxml) throws Exception {

		// Applies the same stripping as signxml to the document without txsign, so the bytes
		// checked match what the sender signed; returns that signature-free text, or null on
		// mismatch.
		Element message = parseXml(_msgxml).getRootElement();
		String txsign = message.element("header").elementText("txsign");
		message.element("header").remove(
				message.element("header").element("txsign"));
		String msgxml = message.asXML();
		msgxml = msgxml.replaceAll(">\\s+<", "><").replaceAll("\r", "")
				.replaceAll("\n", "");
		byte[] d = msgxml.getBytes("utf-8");
		if (RSAEncryp.verify(d, this.publicKey, txsign))
			return msgxml;
		else
			return null;
	}

	protected String signjson(String _json) throws Exception {
		Map<String, Object> json = (Map<String, Object>) JSONObject
				.parse(_json);
		Map<String, Object> header = (Map<String, Object>) json.get("header");
		// When txsign is present, the header is rebuilt without it and header is pointed at the
		// copy, so the later put lands in the map that json actually holds.
		if (header.get("txsign") != null) {
			Map<String, Object> header_ = new HashMap<String, Object>();
			for (String key : header.keySet()) {
				if ("txsign".equals(key))
					continue;
				header_.put(key, header.get(key));
			}
			json.put("header", header_);
			header = header_;
		}
		// The signed bytes are fastjson's serialisation of the map, so the receiver must
		// reserialise identically for verifyjson to match.
		_json = json.toString();
		byte[] d = _json.getBytes("utf-8");

		String sign = RSAEncryp.sign(d, this.privateKey);
		header.put("txsign", sign);
		_json = json.toString();

		return _json;
	}

	protected String verifyjson(String _json) throws Exception {
		Map<String, Object> json = (Map<String, Object>) JSONObject
				.parse(_json);
		Map<String, Object> header = (Map<String, Object>) json.get("header");
		String txsign = (String) header.get("txsign");
		if (header.get("txsign") != null) {
			Map<String, Object> header_ = new HashMap<String, Object>();
			for (String key : header.keySet()) {
				if ("txsign".equals(key))
					continue;
				header_.put(key, header.get(key));
			}
			json.put("header", header_);
		}
		_json = json.toString();
		byte[] d = _json.getBytes("utf-8");
		if (RSAEncryp.verify(d, this.publicKey, txsign))
			return _json;
		else
			return null;
	}

	/**
	 * Layout before salting: Base64 of the RSA-encrypted symmetric key, CRLF, then Base64 of the
	 * ciphertext, all Base58-encoded as one string.
	 */
	protected String sealEnvelope(byte[] symmetrickey, byte[] cryptograph)
			throws Exception {
		RSAEncryp encry = new RSAEncryp(this.publicKey);
		symmetrickey = encry.encrypt(symmetrickey);
		String _cryptograph = Base64.encodeBytes(symmetrickey) + "\r\n"
				+ Base64.encodeBytes(cryptograph);
		_cryptograph = Base58Codec.doEncode(_cryptograph.getBytes());
		return base58addSalt(_cryptograph);
	}

	protected byte[][] openEnvelope(String _cryptograph) throws Exception {
		RSAEncryp encry = new RSAEncryp(this.privateKey);
		_cryptograph = this.base58delSalt(_cryptograph);
		byte[] cryptograph = Base58Codec.doDecode(_cryptograph);
		_cryptograph = new String(cryptograph);
		// Base64 text contains no CR or LF, so splitting on CRLF yields exactly the two parts
		// written by sealEnvelope.
		String[] parts = _cryptograph.split("\r\n");
		byte[] symmetrickey = Base64.decode(parts[0]);
		cryptograph = Base64.decode(parts[1]);
		symmetrickey = encry.decrypt(symmetrickey);
		// Order is ciphertext first and key second; the subclasses index into the result that way.
		return new byte[][] { cryptograph, symmetrickey };
	}

	/**
	 * base58addSalt inserts these characters and base58delSalt strips them, so Base58Codec's
	 * output must never contain any of them.
	 */
	private static char[] saltChars = { '0', 'O', 'I', 'l' ,'+','/'};

	private String getRandomString() {
		StringBuffer sb = new StringBuffer();
		// Math.round of a value in [0,5) gives 0 to 5, so a salt run has up to five characters,
		// and the index below stays within the six entries.
		int length = (int) (Math.round(Math.random() * 5));
		for (int i = 0; i < length; i++) {
			sb.append(saltChars[(int) Math.round(Math.random() * 5)]);
		}
		return sb.toString();
	}

	private String base58addSalt(String base58) {
		StringBuilder sb = new StringBuilder(base58);
		// One salt run per about 10.7 characters: a 320-character string gets 320*3/32 = 30
		// insertions, and strings below 11 characters get none.
		int num = sb.length() * 3 / (8 * 4);
		for (int i = 0; i < num; i++) {
			// The position ranges from 0 to the current length inclusive, which
			// StringBuilder.insert accepts, and the length grows as runs are added.
			sb.insert((int) Math.round((Math.random() *sb.length())),getRandomString());
		}
		return sb.toString();
	}

	private String base58delSalt(String str) {
		int index;
		StringBuilder sb = new StringBuilder(str);
		for (char salt : saltChars) {
			// Removes every occurrence one at a time, so the salt positions need not be known.
			while ((index = sb.indexOf(String.valueOf(salt))) != -1) {
				sb.delete(index, index + 1);
			}
		}
		return sb.toString();
	}

	protected abstract String encrypt(String _msgxml) throws Exception;

	protected abstract String decrypt(String _cryptograph) throws Exception;

	public String encryptxml(String _msgxml) throws Exception {
		String msgxml = signxml(_msgxml);
		return encrypt(msgxml);
	}

	/**
	 * Decrypts first, then verifies; a failed signature check raises BizException rather than
	 * returning null.
	 */
	public String decryptxml(String _cryptograph) throws Exception {
		String msgxml = decrypt(_cryptograph);

		msgxml = verifyxml(msgxml);
		if (msgxml == null) {
			log.error("报文完整性校验失败！");
			throw new BizException("ERR", "报文完整性校验失败");
		}
		return msgxml;
	}

	public String encryptjson(String json) throws Exception {
		String _json = signjson(json);
		return encrypt(_json);
	}

	public String decryptjson(String _cryptograph) throws Exception {
		String json = decrypt(_cryptograph);
		json = verifyjson(json);
		if (json == null) {
			log.error("报文完整性校验失败！");
			throw new BizException("ERR", "报文完整性校验失败");
		}
		return json;
	}
}
