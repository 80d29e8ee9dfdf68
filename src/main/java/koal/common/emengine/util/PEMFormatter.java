/*
 * Wraps base64 text in PEM header and footer lines and strips them off again. string2PEM builds
 * the header from a tag, breaks the body into 64-character lines through splitStringBySize, and
 * then adds the footer; the three string2… helpers only pick the tag. trimPEMTag works the other
 * way, keeping the text between the first header and footer and joining its lines, while
 * isPEMFormat only checks that both markers occur.
 */
package koal.common.emengine.util;

import java.io.File;

public class PEMFormatter {
	protected static final String PEM_TAG = "-----";
	protected static final String PEM_TAG_BEGIN = "-----BEGIN ";
	protected static final String PEM_TAG_END = "-----END ";

	protected static final String PEM_STR_X509_OLD = "X509 CERTIFICATE";
	protected static final String PEM_STR_X509 = "CERTIFICATE";
	protected static final String PEM_STR_X509_PAIR = "CERTIFICATE PAIR";
	protected static final String PEM_STR_X509_TRUSTED = "TRUSTED CERTIFICATE";
	protected static final String PEM_STR_X509_REQ_OLD = "NEW CERTIFICATE REQUEST";
	protected static final String PEM_STR_X509_REQ = "CERTIFICATE REQUEST";
	protected static final String PEM_STR_X509_CRL = "X509 CRL";
	protected static final String PEM_STR_EVP_PKEY = "ANY PRIVATE KEY";
	protected static final String PEM_STR_PUBLIC = "PUBLIC KEY";
	protected static final String PEM_STR_RSA = "RSA PRIVATE KEY";
	protected static final String PEM_STR_RSA_PUBLIC = "RSA PUBLIC KEY";
	protected static final String PEM_STR_DSA = "DSA PRIVATE KEY";
	protected static final String PEM_STR_DSA_PUBLIC = "DSA PUBLIC KEY";
	protected static final String PEM_STR_PKCS7 = "PKCS7";
	protected static final String PEM_STR_PKCS7_SIGNED = "PKCS #7 SIGNED DATA";
	protected static final String PEM_STR_PKCS8 = "ENCRYPTED PRIVATE KEY";
	protected static final String PEM_STR_PKCS8INF = "PRIVATE KEY";
	protected static final String PEM_STR_DHPARAMS = "DH PARAMETERS";
	protected static final String PEM_STR_SSL_SESSION = "SSL SESSION PARAMETERS";
	protected static final String PEM_STR_DSAPARAMS = "DSA PARAMETERS";
	protected static final String PEM_STR_ECDSA_PUBLIC = "ECDSA PUBLIC KEY";
	protected static final String PEM_STR_ECPARAMETERS = "EC PARAMETERS";
	protected static final String PEM_STR_ECPRIVATEKEY = "EC PRIVATE KEY";
	protected static final String PEM_STR_CMS = "CMS";

	/**
	 * 将字符串格式化为PEM格式
	 * @param b64String
	 * @param pemTag
	 * @return
	 */
	public static String string2PEM(String b64String, String pemTag) {
		// Every hyphen in the tag is removed, so a tag given as "-----CERTIFICATE-----" becomes
		// "CERTIFICATE" before the markers are added around it.
		if ( pemTag.indexOf("-") != -1) {
			pemTag = trimPEMTagHyphe(pemTag);
		}

		String newB64String = splitStringBySize(b64String, 64);

		StringBuffer sb = new StringBuffer();
		sb.append(PEM_TAG_BEGIN);
		sb.append(pemTag);
		sb.append(PEM_TAG);
		// The line break is "\n" when the file separator is '/' and "\r\n" otherwise; the body
		// from splitStringBySize already ends with one unless it is empty, and the footer gets no
		// trailing break.
		sb.append(File.separatorChar == '/' ? "\n" : "\r\n");
		sb.append(newB64String);
		sb.append(PEM_TAG_END);
		sb.append(pemTag);
		sb.append(PEM_TAG);

		return sb.toString();
	}


	/**
	 * 将字符串的"-"换掉
	 * @param pemTag
	 * @return
	 */
	static String trimPEMTagHyphe(String pemTag) {
		pemTag = pemTag.replaceAll("\\-","");

		return pemTag;
	}


	/**
	 * 将字符串根据长度进行分行，以适应PEM格式的64字符长度的格式化要求
	 * @param value 需要被转换的字符串
	 * @param lineSize 行大小
	 * @return
	 */
	static String splitStringBySize(String value, int lineSize) {
		StringBuffer sb = new StringBuffer();
		String line = null;

		// lineSize must be positive. For 130 characters and a lineSize of 64 this yields lines of
		// 64, 64 and 2 characters, each followed by a line break; an empty value yields an empty
		// string.
		while (value.length() > lineSize) {
			line = value.substring(0, lineSize);
			sb.append(line);
			sb.append(File.separatorChar == '/' ? "\n" : "\r\n");
			value = value.substring(lineSize);
		}

		if ( value.length() > 0) {
			sb.append(value);
			sb.append(File.separatorChar == '/' ? "\n" : "\r\n");
		}

		return sb.toString();
	}
	
	public static String string2CertReqPEM(String b64String) {
		return string2PEM(b64String, PEM_STR_X509_REQ);
	}
	
	public static String string2OldCertReqPEM(String b64String) {
		return string2PEM(b64String, PEM_STR_X509_REQ_OLD);
	}
	
	public static String string2CertPEM(String b64String) {
		return string2PEM(b64String, PEM_STR_X509);
	}

	/**
	 * 去掉PEM的头尾，并将里头的换行符去掉
	 * @param pemValue
	 * @return
	 */
	public static String trimPEMTag(String pemValue) {
		int beginIndex = pemValue.indexOf(PEMFormatter.PEM_TAG_BEGIN);
		
		if ( beginIndex == -1) {
			return pemValue;
		}
		else {
			// The header ends at the first "-----" after "-----BEGIN ", and everything up to it is
			// dropped, including text before the header; if either marker is missing the input
			// comes back unchanged.
			int endIndex = pemValue.indexOf(PEMFormatter.PEM_TAG, beginIndex+PEMFormatter.PEM_TAG_BEGIN.length());
			
			if ( endIndex == -1) {
				return pemValue;
			}
			else {
				pemValue = pemValue.substring(endIndex+PEMFormatter.PEM_TAG.length());				        				
			}
		}
		
		beginIndex = pemValue.indexOf(PEMFormatter.PEM_TAG_END);
		
		if ( beginIndex == -1) {
			return pemValue;
		}
		else {
			// When the footer is complete, the text is cut just before "-----END ", which discards
			// the footer and anything after it; when it is incomplete, the body is returned with
			// its line breaks still in place.
			int endIndex = pemValue.indexOf(PEMFormatter.PEM_TAG, beginIndex+PEMFormatter.PEM_TAG_END.length());
			
			if ( endIndex == -1) {
				return pemValue;
			}
			else {
				pemValue = pemValue.substring(0, beginIndex);
			}
		}			    		
		
        // 去掉换行符和回车，将多行数据合成一行  
        pemValue = pemValue.replaceAll("\n", "");  
        pemValue = pemValue.replaceAll("\r", ""); 
        
        return pemValue;
	}
	
	public static boolean isPEMFormat(String value) {
		// Only presence is checked, not order or tag names, so a footer placed before the header
		// still counts.
		return (value.indexOf("-----BEGIN ") != -1) && (value.indexOf("-----END ") != -1);
	}
}
