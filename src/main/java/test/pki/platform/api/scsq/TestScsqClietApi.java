/*
 * Parses an embedded test certificate, then asks the certificate status query service about its
 * serial number twice: once as a BigInteger and once as a hexadecimal string. Each result is
 * compared with STATUS_OK and printed. The service URL comes from the system property
 * kl.api.scsq.url, with a built-in fallback. The program ends with System.exit(0).
 */
package test.pki.platform.api.scsq;

import kl.security.util.Base64;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.net.URI;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import koal.pki.platform.api.scsq.SimpleCertStatusQueryHandler;

public class TestScsqClietApi {
	/**
	 * Base64 DER of an issuer certificate. main never references it.
	 */
	public static final String b64IssuerCert = "MIICKzCCAZSgAwIBAgIIA/L/AFKCO98wDQYJKoZIhvcNAQEFBQAwHTELMAkGA1UEBhMCQ04xDjAMBgNVBAMMBUVJRENhMB4XDTEwMDgzMDA3Mzk0NVoXDTMwMDgyNTA3Mzk0NVowITELMAkGA1UEBhMCQ04xEjAQBgNVBAMMCUVJRENhVGVzdDCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAipBTkD1dikJY/hrotUgv8trzmB8Rslv3aAKj/lqSVoBKWfHgNCldW9EKJEx4j3+FPzefnGVFCskVnvJqFIRe5FAgsLrueoYZiRX+E0SEL3+caxkW2v8M6NF+acD13lJ5WIXDROaIzTV8mHyidmDrqU+duMd7Lmev7jhaN6NbsssCAwEAAaNwMG4wCwYDVR0PBAQDAgCGMAwGA1UdEwQFMAMBAf8wEQYJYIZIAYb4QgEBBAQDAgAEMB8GA1UdIwQYMBaAFMTnFdOZs8/uVxPzY0MNvwONAwcpMB0GA1UdDgQWBBSopf5YxytDrsVvmh8A9jCEubNi8zANBgkqhkiG9w0BAQUFAAOBgQAPXr+HdaaIph3pbim418MbcBZRsydDtNpscUD1073bGdm3WgpqQXEPFmPxj98lvuk6gyrKrFKxCXPwROVYVaAeJSVnKXkhcuKPekNsHTZEDQpLFfsWR58ILNQX5T1JxZFb58Dv2rSyrxyFHQT6HbS5DUQDlvisscsjU5SIRlva8g==";
	/**
	 * Base64 DER of the certificate whose serial number is queried.
	 */
	public static final String b64TestCert = "MIICcDCCAdmgAwIBAgIIA/MAAAAAAAswDQYJKoZIhvcNAQEFBQAwITELMAkGA1UEBhMCQ04xEjAQBgNVBAMMCUVJRENhVGVzdDAeFw0xMDA4MzAwODIxMjFaFw0xMzA4MjkwODIxMjFaMEExCzAJBgNVBAYMAkNOMQ0wCwYDVQQKDARrb2FsMQ8wDQYDVQQLDAZrb2FsX28xEjAQBgNVBAMMCW9jc3BfdGVzdDCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAyQcjNlgVknNdmWOFFoV5p6TaBNC9+faRwvJD1Bh4PfT9q5J3ZNQBvSukKaLa5wpWcjSjMvb2HlR4ngYlgEffjS9ObkUbPgQfPTdSsrOX3/0PmYCYJ8J2id+g1eISvi2T0wpWLVeWYzqAX8Trd/uHOLyFE4kJh04piV4RPUBpOaUCAwEAAaOBkDCBjTAMBgNVHRMEBTADAQEAMB0GA1UdJQQWMBQGCCsGAQUFBwMCBggrBgEFBQcDBDALBgNVHQ8EBAMCAMAwEQYJYIZIAYb4QgEBBAQDAgCAMB8GA1UdIwQYMBaAFKil/ljHK0OuxW+aHwD2MIS5s2LzMB0GA1UdDgQWBBSXxDvEynlo9RlIRLO8OC8G7E4CiTANBgkqhkiG9w0BAQUFAAOBgQAqBGsmzjcjKOjJkTsHX8cQlC1lQEem7SSQEhuHNhEJYB6N8c1eXVqJDFT8vGHtsvMurzIpaxfn4WK+eK+IgmVeSe01jv1QULOFleEnSSF0vhW8LL+1H0G7BaQF7V8jFlj8R9RUlp2xChhVzbj4OzcdT78lC/PJoQacY4MFycUiUw==";

	public static void main(String[] args) throws Exception {
		
		SimpleCertStatusQueryHandler scsqClient = new SimpleCertStatusQueryHandler();
		// initUri must run before either query. Start the JVM with -Dkl.api.scsq.url to target
		// another service.
		scsqClient.initUri(new URI(System.getProperty("kl.api.scsq.url", "http://192.168.40.36:3018")));

		byte[] derCert = Base64
				.decode(b64TestCert.getBytes());

		// The standard X.509 CertificateFactory parses the DER bytes. Invalid bytes throw
		// CertificateException, which leaves main through its throws clause.
		X509Certificate x509Cert = (X509Certificate) CertificateFactory
				.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(derCert));
		
		BigInteger bi = x509Cert.getSerialNumber();
		// Any result other than STATUS_OK is reported as revoked, with the raw code appended.
		int result = scsqClient.queryBySN(bi);
		// -255 表示证书状态正常
		if(result == SimpleCertStatusQueryHandler.STATUS_OK){
			System.out.println("使用大数方式的序列号进行查询,查询结果为(状态正常)");
		}else{
			System.out.println("使用大数方式的序列号进行查询,查询结果为(证书废除"+result+")");
		}
		
		// toString(16) gives lowercase hex with no prefix or leading zeros; for example, serial
		// 255 becomes "ff". Both lookups therefore ask about the same certificate in two forms.
		String hexStringSerialNum = bi.toString(16);
		result = scsqClient.queryBySN(hexStringSerialNum);
		if(result == SimpleCertStatusQueryHandler.STATUS_OK){
			System.out.println("使用16进制的序列号字符串进行查询,查询结果为(状态正常)");
		}else{
			System.out.println("使用16进制的序列号字符串进行查询,查询结果为(证书废除"+result+")");
		}
		// The exit status is 0 whatever either query returned.
		System.exit(0);
	}
}
