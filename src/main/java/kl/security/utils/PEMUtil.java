/*
 * Converts between PEM text and bare Base64. Parsing finds the "-----BEGIN " and "-----END "
 * marker lines and keeps the text between them. Building wraps Base64 into 64-character lines
 * between marker lines named by a tag such as a certificate, request or CRL type. Other helpers
 * strip markers, test for them and build tag lines alone.
 */
package kl.security.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

public class PEMUtil {
	/**
	 * The five hyphens that close a marker line after its type name.
	 */
	private static final String PEM_TAG = "-----";
	private static final String PEM_TAG_BEGIN = "-----BEGIN ";
	private static final String PEM_TAG_END = "-----END ";

	/**
	 * Type names used as the middle part of a marker line.
	 */
	private static final String NAMED_TYPE_X509_OLD 	= "X509 CERTIFICATE";
	private static final String NAMED_TYPE_X509 		= "CERTIFICATE";

	private static final String NAMED_TYPE_X509_PAIR 	= "CERTIFICATE PAIR";
	private static final String NAMED_TYPE_X509_TRUSTED = "TRUSTED CERTIFICATE";
	private static final String NAMED_TYPE_X509_REQ_OLD = "NEW CERTIFICATE REQUEST";
	private static final String NAMED_TYPE_X509_REQ 	= "CERTIFICATE REQUEST";
	private static final String NAMED_TYPE_X509_CRL 	= "X509 CRL";
	private static final String NAMED_TYPE_EVP_PKEY 	= "ANY PRIVATE KEY";
	private static final String NAMED_TYPE_PUBLIC 		= "PUBLIC KEY";
	private static final String NAMED_TYPE_RSA 			= "RSA PRIVATE KEY";
	private static final String NAMED_TYPE_RSA_PUBLIC 	= "RSA PUBLIC KEY";
	private static final String NAMED_TYPE_DSA 			= "DSA PRIVATE KEY";
	private static final String NAMED_TYPE_DSA_PUBLIC 	= "DSA PUBLIC KEY";
	private static final String NAMED_TYPE_PKCS7 		= "PKCS7";
	private static final String NAMED_TYPE_PKCS7_SIGNED = "PKCS #7 SIGNED DATA";
	private static final String NAMED_TYPE_PKCS8 		= "ENCRYPTED PRIVATE KEY";
	private static final String NAMED_TYPE_PKCS8INF 	= "PRIVATE KEY";
	private static final String NAMED_TYPE_DHPARAMS 	= "DH PARAMETERS";
	private static final String NAMED_TYPE_SSL_SESSION 	= "SSL SESSION PARAMETERS";
	private static final String NAMED_TYPE_DSAPARAMS 	= "DSA PARAMETERS";
	private static final String NAMED_TYPE_ECDSA_PUBLIC = "ECDSA PUBLIC KEY";
	private static final String NAMED_TYPE_ECPARAMETERS = "EC PARAMETERS";
	private static final String NAMED_TYPE_ECPRIVATEKEY = "EC PRIVATE KEY";
	private static final String NAMED_TYPE_CMS 			= "CMS";
	

	/**
	 * Reads line by line: the first loop consumes lines up to and including the first one
	 * containing the begin marker, and the second joins every later line until one containing the
	 * end marker, dropping line breaks. With no begin marker the first loop uses up all input and
	 * the result is empty; with no end marker every line after the begin line is kept.
	 */
	public static String pemStringToB64String(String pemString){
		BufferedReader reader = new BufferedReader(new StringReader(pemString));
		try{
			String line = null;
			while((line = reader.readLine()) != null){
				if(line.contains(PEM_TAG_BEGIN) == false) continue;
				break;
			}
			StringBuffer content = new StringBuffer();
			while((line = reader.readLine()) != null){
				if(line.contains(PEM_TAG_END)) break;
				content.append(line);
			}
			return content.toString();
		}catch(IOException e){
			throw new IllegalArgumentException("Can not parse the pem string.", e);
		}		
	}
	public static String b64StringToPkcs10PEM(String b64String){
		return b64StringToPEMString(b64String, NAMED_TYPE_X509_REQ);
	}
	public static String b64StringToX509CertPEM(String b64String){
		return b64StringToPEMString(b64String, NAMED_TYPE_X509);
	}
	public static String b64StringToCrlPEM(String b64String){
		return PEMUtil.b64StringToPEMString(b64String, NAMED_TYPE_X509_CRL);
	}
	/**
	 * Example: a 100-character input gives a begin line, a 64-character line, a 36-character line,
	 * then the end line. Each line, the last included, ends with a newline.
	 */
	public static String b64StringToPEMString(String b64String, String tagName){
		    
		// The split output already ends in a newline, so the end marker starts on its own line.
		String newB64String = splitStringByLength(b64String, 64);
        
		StringBuffer sb = new StringBuffer();
		sb.append(PEM_TAG_BEGIN);sb.append(tagName);sb.append(PEM_TAG);sb.append("\n");
		sb.append(newB64String);
		sb.append(PEM_TAG_END);sb.append(tagName);sb.append(PEM_TAG);sb.append("\n");
		return sb.toString();
	}

	/**
	 * Removes every hyphen, e.g. "-----BEGIN X-----" becomes "BEGIN X".
	 */
	static String trimPEMTagHyphe(String pemTag){
		pemTag = pemTag.replaceAll("\\-", "");
		return pemTag;
	}
	/**
	 * Example: "-----BEGIN CERTIFICATE-----\nAB\nCD\n-----END CERTIFICATE-----\n" yields "ABCD".
	 * With no begin marker, or none closed by dashes, the input comes back untouched. If the
	 * header was cut but the end marker is missing, the remainder is returned with its line breaks
	 * still in place.
	 */
	public static String trimPEMTag(String pemValue){
		
		int beginIndex = pemValue.indexOf(PEM_TAG_BEGIN);
		if(beginIndex == -1) return pemValue;
		
		// Searching past the begin marker finds the dashes that close the header, not the ones
		// that open it.
		int endIndex = pemValue.indexOf(PEM_TAG, beginIndex + PEM_TAG_BEGIN.length());
		if(endIndex == -1) return pemValue;
		
		pemValue = pemValue.substring(endIndex + PEM_TAG.length());
		
		beginIndex = pemValue.indexOf(PEM_TAG_END);
		if(beginIndex == -1) return pemValue;
		
		endIndex = pemValue.indexOf(PEM_TAG, beginIndex + PEM_TAG_END.length());
		if(endIndex == -1) return pemValue;
		
		pemValue = pemValue.substring(0, beginIndex);
		// Only CR and LF are stripped; spaces or tabs inside the body stay.
		pemValue = pemValue.replaceAll("\n", "");
		pemValue = pemValue.replaceAll("\r", "");
		return pemValue;
	}
	/**
	 * Emits full lineLength chunks while more than lineLength characters remain, then any
	 * remainder, each chunk followed by a newline. Example with 64: 128 characters give two
	 * 64-character lines and no empty third line; an empty input gives an empty string.
	 */
	private static String splitStringByLength(String sz, int lineLength){
		
		StringBuffer sb = new StringBuffer();
		int beginIndex = 0, endIndex = 0, offset = 0;
		String line = null;
		while(sz.length() - offset > lineLength){
			beginIndex = offset;
			endIndex = offset + lineLength;
			
			line =sz.substring(beginIndex, endIndex);
			sb.append(line);
			sb.append("\n");
			offset += lineLength;
		}
		if(offset < sz.length()){
			beginIndex = offset;
			endIndex = sz.length();
			
			line =sz.substring(beginIndex, endIndex);
			sb.append(line);
			sb.append("\n");
		}
		return sb.toString();
	}
	/**
	 * True when both markers occur anywhere, in any order.
	 */
	public static boolean isPEMFormat(String value){
		if(value.indexOf(PEMUtil.PEM_TAG_BEGIN) != -1 && value.indexOf(PEMUtil.PEM_TAG_END) != -1) return true; 
		return false;
	}
	/**
	 * Unlike b64StringToPEMString, the tag line carries no trailing newline.
	 */
	public static String createNewBeginTag(String tagName){
		return PEM_TAG_BEGIN + tagName + "-----";
	}
	public static String createNewEndTag(String tagName){
		return PEM_TAG_END + tagName + "-----";
	}
}
