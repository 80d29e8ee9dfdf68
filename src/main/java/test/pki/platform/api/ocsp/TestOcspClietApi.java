/*
 * Exercises each lookup form of the IOcspApi client against one OCSP server. The same test
 * certificate is queried as Base64 text, as DER bytes and as an X509Certificate. It is then
 * queried by serial number, first as a BigInteger and then as a hexadecimal string. A last query
 * uses a serial with an extra hex digit appended. initUri sets the server before any query.
 * setIssuer is called before the serial-number queries, which pass no certificate, and each
 * result's name is printed under a Chinese label describing the query.
 */
package test.pki.platform.api.ocsp;

import kl.security.util.Base64;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.net.URI;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import koal.pki.platform.api.ocsp.IOcspApi;
import koal.pki.platform.api.ocsp.OcspHandler;
import koal.pki.platform.api.ocsp.OcspStatus;

public class TestOcspClietApi {
	
	/**
	 * Base64 DER of the issuer certificate, given to setIssuer before the serial-number queries.
	 */
	public static final String b64IssuerCert = "MIICKzCCAZSgAwIBAgIIA/L/AFKCO98wDQYJKoZIhvcNAQEFBQAwHTELMAkGA1UEBhMCQ04xDjAMBgNVBAMMBUVJRENhMB4XDTEwMDgzMDA3Mzk0NVoXDTMwMDgyNTA3Mzk0NVowITELMAkGA1UEBhMCQ04xEjAQBgNVBAMMCUVJRENh" +
    "VGVzdDCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAipBTkD1dikJY/hrotUgv8trzmB8Rslv3aAKj/lqSVoBKWfHgNCldW9EKJEx4j3+FPzefnGVFCskVnvJqFIRe5FAgsLrueoYZiRX+E0SEL3+caxkW2v8M6NF+acD13lJ5WIXDROaI" +
    "zTV8mHyidmDrqU+duMd7Lmev7jhaN6NbsssCAwEAAaNwMG4wCwYDVR0PBAQDAgCGMAwGA1UdEwQFMAMBAf8wEQYJYIZIAYb4QgEBBAQDAgAEMB8GA1UdIwQYMBaAFMTnFdOZs8/uVxPzY0MNvwONAwcpMB0GA1UdDgQWBBSopf5YxytDrsVv" +
    "mh8A9jCEubNi8zANBgkqhkiG9w0BAQUFAAOBgQAPXr+HdaaIph3pbim418MbcBZRsydDtNpscUD1073bGdm3WgpqQXEPFmPxj98lvuk6gyrKrFKxCXPwROVYVaAeJSVnKXkhcuKPekNsHTZEDQpLFfsWR58ILNQX5T1JxZFb58Dv2rSyrxyF" +
    "HQT6HbS5DUQDlvisscsjU5SIRlva8g==";
	
	/**
	 * Base64 DER of the certificate whose status is queried in every form.
	 */
	public static final String b64TestCert = "MIICcDCCAdmgAwIBAgIIA/MAAAAAAAswDQYJKoZIhvcNAQEFBQAwITELMAkGA1UEBhMCQ04xEjAQBgNVBAMMCUVJRENhVGVzdDAeFw0xMDA4MzAwODIxMjFaFw0xMzA4MjkwODIxMjFaMEExCzAJBgNVBAYMAkNOMQ0wCwYDVQQKDARrb2Fs" +
    "MQ8wDQYDVQQLDAZrb2FsX28xEjAQBgNVBAMMCW9jc3BfdGVzdDCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAyQcjNlgVknNdmWOFFoV5p6TaBNC9+faRwvJD1Bh4PfT9q5J3ZNQBvSukKaLa5wpWcjSjMvb2HlR4ngYlgEffjS9O" +
    "bkUbPgQfPTdSsrOX3/0PmYCYJ8J2id+g1eISvi2T0wpWLVeWYzqAX8Trd/uHOLyFE4kJh04piV4RPUBpOaUCAwEAAaOBkDCBjTAMBgNVHRMEBTADAQEAMB0GA1UdJQQWMBQGCCsGAQUFBwMCBggrBgEFBQcDBDALBgNVHQ8EBAMCAMAw" +
    "EQYJYIZIAYb4QgEBBAQDAgCAMB8GA1UdIwQYMBaAFKil/ljHK0OuxW+aHwD2MIS5s2LzMB0GA1UdDgQWBBSXxDvEynlo9RlIRLO8OC8G7E4CiTANBgkqhkiG9w0BAQUFAAOBgQAqBGsmzjcjKOjJkTsHX8cQlC1lQEem7SSQEhuH" +
    "NhEJYB6N8c1eXVqJDFT8vGHtsvMurzIpaxfn4WK+eK+IgmVeSe01jv1QULOFleEnSSF0vhW8LL+1H0G7BaQF7V8jFlj8R9RUlp2xChhVzbj4OzcdT78lC/PJoQac" +
    "Y4MFycUiUw==";

	public static void main(String[] args) throws Exception {
		IOcspApi ocspclient = new OcspHandler();
		// The server URL comes from the system property kl.api.ocsp.url when it is set, otherwise
		// from the built-in default.
		ocspclient.initUri(new URI(System.getProperty("kl.api.ocsp.url", "http://203.0.113.10:3018")));
		OcspStatus status = ocspclient.query(b64TestCert);
		System.out.println("直接使用B64证书字符串查询其状态,查询结果为(" + status.getName() + ")");

		// The decoded DER bytes are used twice: for the byte-array query and as input to the
		// CertificateFactory.
		byte[] derCert = Base64.decode(b64TestCert.getBytes());
		status = ocspclient.query(derCert);
		System.out.println("直接使用证书DER编码查询其状态,查询结果为(" + status.getName() + ")");
		
		CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
		ByteArrayInputStream bis = new ByteArrayInputStream(derCert);
		// The standard X.509 factory parses the DER so the serial number can later be read from
		// the certificate object.
		X509Certificate x509Cert = (X509Certificate) certFactory.generateCertificate(bis);
		
		status = ocspclient.query(x509Cert);
		System.out.println("使用JAVA标准的X509Certificate查询其状态,查询结果为(" + status.getName() + ")");
		
		ocspclient.setIssuer(b64IssuerCert);
		BigInteger bi = x509Cert.getSerialNumber();
		status = ocspclient.queryBySN(bi);
		System.out.println("使用大数方式的序列号进行查询,查询结果为(" + status.getName() + ")");
		
		// toString(16) gives lowercase hex with no leading zeros or prefix, for example serial 255
		// becomes "ff".
		String hexStringSerialNum = bi.toString(16); 
		status = ocspclient.queryBySN(hexStringSerialNum);
		System.out.println("使用16进制的序列号字符串进行查询,查询结果为(" + status.getName() + ")");
		
		// Appending "d" multiplies the serial by 16 and adds 13, so "ff" (255) becomes "ffd"
		// (4093), a different serial that the printed label treats as nonexistent.
		status = ocspclient.queryBySN(hexStringSerialNum + "d");
		System.out.println("查询一个不存在的证书,查询结果为(" + status.getName() + ")");
		System.exit(0);
	}
}
