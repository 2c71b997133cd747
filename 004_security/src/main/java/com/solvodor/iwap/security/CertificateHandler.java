package com.solvodor.iwap.security;

import com.solvodor.iwap.processor.ProcessContext;

import java.security.cert.X509Certificate;

/**
 * 证书处理工具类
 */
public class CertificateHandler {

	/**
	 * 从context取得证书信息。
	 */
	public static CertficateInfo getCertficateInfo(ProcessContext context) {
		java.security.cert.X509Certificate[] certChain = (java.security.cert.X509Certificate[]) context
				.getRequest().getAttribute(
						"javax.servlet.request.X509Certificate");// 提交过来的证书链
		CertficateInfo certficateInfo = null;
		if (certChain != null) {
			certficateInfo = new CertficateInfo();
			X509Certificate cert = certChain[0]; // 证书
			certficateInfo.DN = cert.getSubjectDN().getName().trim();
			certficateInfo.afterDate = cert.getNotAfter();
			System.out.println("从SSL得到的证书afterdate值为:"
					+ certficateInfo.afterDate);
		} else {
			System.out.println("从SSL得到的证书为");
		}
		return certficateInfo;
	}
}
