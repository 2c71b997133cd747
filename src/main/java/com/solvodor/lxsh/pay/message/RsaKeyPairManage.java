/*
 * Keeps this side's RSA key pair and the peers' public keys in one static Properties set, backed
 * by a properties file under the configured root path. setRootpath must run first: it loads the
 * file if present or else creates its parent directories. Every later change writes the whole set
 * back to that file.
 */
package com.solvodor.lxsh.pay.message;

import com.solvodor.iwap.security.cipher.impl.RSAEncryp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 非对称密钥管理器
 * 
 */
public class RsaKeyPairManage {
	private static final Logger log = Logger.getLogger(RsaKeyPairManage.class);
	private static String rsakeypair = "/WEB-INF/config/rsakeypair.properties";
	private static String rootpath = "";
	/**
	 * Shared by all callers; loading adds to it without clearing, so calling setRootpath again
	 * merges entries.
	 */
	private static Properties properties = new Properties();

	public static void setRootpath(String rootpath) {
		RsaKeyPairManage.rootpath = rootpath;
		File rsakeypairfile = new File(rootpath, rsakeypair);
		if (rsakeypairfile.exists())
			try {
				Reader inStream = new FileReader(rsakeypairfile);
				properties.load(inStream);
				inStream.close();
			} catch (FileNotFoundException e) {
				log.error("密钥文件加载失败", e);
			} catch (IOException e) {
				log.error("密钥文件加载时IO异常", e);
			}
		else
			rsakeypairfile.getAbsoluteFile().getParentFile().mkdirs();
	}

	/**
	 * Generates a new pair and overwrites the privatekey and publickey entries, so messages sealed
	 * for the old public key can no longer be opened here.
	 */
	public static void initializeThemselves() throws Exception {
		Map<String, Object> keyMap = RSAEncryp.genKeyPair();
		String privatekey = RSAEncryp.getPrivateKey(keyMap);
		String publickey = RSAEncryp.getPublicKey(keyMap);
		properties.setProperty("privatekey", privatekey);
		properties.setProperty("publickey", publickey);
		Writer writer = new FileWriter(new File(rootpath, rsakeypair));
		properties.store(writer, "Initialize your own key");
		writer.flush();
		writer.close();
	}

	/**
	 * Peer keys share one namespace with the own keys, so an rsa_no of privatekey or publickey
	 * would replace them.
	 */
	public static void addpublickey(String rsa_no, String rsakey)
			throws Exception {
		properties.setProperty(rsa_no, rsakey);
		Writer writer = new FileWriter(new File(rootpath, rsakeypair));
		properties.store(writer, "add publickey for " + rsa_no);
		writer.flush();
		writer.close();
	}

	public static void delpublickey(String rsa_no) throws Exception {
		properties.remove(rsa_no);
		Writer writer = new FileWriter(new File(rootpath, rsakeypair));
		properties.store(writer, "del publickey for " + rsa_no);
		writer.flush();
		writer.close();
	}

	/**
	 * Returns null for an unknown rsa_no.
	 */
	public static String getpublickey(String rsa_no) {
		return properties.getProperty(rsa_no);
	}

	public static String getPrivatekey() {
		return properties.getProperty("privatekey");
	}

	public static String getPublickey() {
		return properties.getProperty("publickey");
	}

}
