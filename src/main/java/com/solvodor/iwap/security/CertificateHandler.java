/*
 * Reads the client certificate chain that the servlet container exposes under the standard request
 * attribute. It copies the first certificate's subject name and expiry date into a CertficateInfo,
 * or returns null when no chain is present.
 */
package com.solvodor.iwap.security;

import com.solvodor.iwap.processor.ProcessContext;

import java.security.cert.X509Certificate;

/**
 * 证书的单独处理类
 *
 */
public class CertificateHandler {
    public CertificateHandler() {
    }

    public static CertficateInfo getCertficateInfo(ProcessContext pcontext) {
      CertficateInfo certInfo = null;
       X509Certificate[] certChain = (X509Certificate[]) pcontext.getRequest().
           getAttribute("javax.servlet.request.X509Certificate");
       if (certChain != null) {
           certInfo = new CertficateInfo();
           // By the servlet specification, the first element is the client's own certificate.
           X509Certificate cert = certChain[0];
           certInfo.DN = cert.getSubjectDN().getName().trim();
           certInfo.afterDate = cert.getNotAfter();
           System.out.println("从SSL得到的证书afterdate值为:"+certInfo.afterDate);
       }else{
       	System.out.println("从SSL得到的证书为空");
       }

       return certInfo;
    }
}
