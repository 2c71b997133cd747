package com.solvodor.iwap.security;

import java.util.Date;

/**
 * 从SSL双向认证中得到的主要证书信息
 */
public class CertficateInfo {

	/**
	 * 证书序列号，目前没用上。
	 */
	public String serialNumber;
	
	/**
	 * 证书的DN，可以识别用户身份信息
	 */
	public String DN;
	
	/**
	 * 证书的有效期。
	 */
	public Date afterDate;
}
