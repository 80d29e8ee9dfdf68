/*
 * Queries an OCSP responder over HTTP for a certificate's revocation status and maps the reply to
 * an OcspStatus. initUri must run first. Whole-certificate queries convert any input form to DER
 * and build the request from the certificate itself, while serial-number queries need setIssuer to
 * have stored SHA-1 hashes of the issuer. Both paths send the encoded request through HttpMessage
 * and hand the reply to getCertStatus, with failures surfacing as ApiException codes.
 */
package koal.pki.platform.api.ocsp;

import kl.security.util.Base64;

import java.math.BigInteger;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kl.pki.platform.ocsp.asn.BasicOCSPResponse;
import kl.pki.platform.ocsp.asn.OCSPRequest;
import kl.pki.platform.ocsp.asn.OCSPResponse;
import kl.pki.platform.ocsp.asn.OCSPResponseStatus;
import kl.pki.platform.ocsp.asn.SingleResponse;
import kl.pki.platform.ocsp.helper.OCSPRequestCreator;
import kl.security.asn1.DecodeException;
import kl.security.asn1.EncodeException;
import kl.security.pki.x509.Certificate;

import koal.pki.platform.api.ex.ApiErrorCode;
import koal.pki.platform.api.ex.ApiException;
import koal.pki.platform.api.share.RequestContentType;
import koal.pki.platform.api.share.http.HttpMessage;

public class OcspHandler implements IOcspApi{

	/**
	 * Null until initUri runs; both query paths refuse to send while it is null.
	 */
	private URI uri = null;
	private String host;
	private int port;
	/**
	 * Set by setIssuer; queryBySN treats null here as no issuer loaded, while whole-certificate
	 * queries never read it.
	 */
	private Certificate cert = null;
	private byte[] issuerNameHash = null;
	private byte[] issuerKeyHash = null;
	@Override
	public void initUri(URI uri) {
		this.uri = uri;
		this.host = uri.getHost();
		// getPort returns -1 when the URI names no port, which is mapped to 80; an explicit port
		// is kept as given.
		this.port = uri.getPort() == -1 ? 80 : uri.getPort();
	}
	@Override
	public void setIssuer(java.security.cert.Certificate cert) throws ApiException {
		byte[] derCertBytes;
		try {
			derCertBytes = cert.getEncoded();
			this.setIssuer(derCertBytes);
		} catch (CertificateEncodingException e) {
			throw new ApiException(ApiErrorCode.CERT_ENCODE_FAIL);
		}
	}
	
	@Override
	public void setIssuer(String b64Cert) throws ApiException {
		byte[] derCertBytes = Base64.decode(b64Cert.getBytes());
		this.setIssuer(derCertBytes);
	}
	
	@Override
	public void setIssuer(byte[] derCert) throws ApiException{
		Certificate cert = new Certificate();
		try {
			cert.decode(derCert);
		} catch (DecodeException e1) {
			throw new ApiException(ApiErrorCode.DECODE_CERT_FAIL);
		}
		setIssuer(cert);
	}
	/**
	 * All public setIssuer forms end here. The subject name is hashed, not the issuer field,
	 * because this certificate is itself the issuer. One MessageDigest serves both hashes since
	 * digest() resets it after each call.
	 */
	private void setIssuer(Certificate cert) throws ApiException{
		this.cert = cert;
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e1) {
			throw new ApiException(ApiErrorCode.DIGEST_ALGO_NOT_SUPPORT);
		}
		try {
			byte[] tobeDigestName = cert.getSubject().encode();
			issuerNameHash = md.digest(tobeDigestName);
		} catch (EncodeException e) {
			throw new ApiException(ApiErrorCode.CERT_ENCODE_FAIL);
		}
		
		try {
			byte[] tobeDigestKeyValue = (byte[]) cert.getSubjectPublicKeyInfo().getPublicKeyValue();
			issuerKeyHash = md.digest(tobeDigestKeyValue);
		} catch (Exception e) {
			throw new ApiException(ApiErrorCode.CERT_ENCODE_FAIL);
		}
		
	}
	@Override
	public OcspStatus query(byte[] derCertBytes) throws ApiException{
		Certificate cert = new Certificate();
		try {
			cert.decode(derCertBytes);
		} catch (DecodeException e1) {
			throw new ApiException(ApiErrorCode.DECODE_CERT_FAIL);
		}
		return this.query(cert);
	}
	@Override
	public OcspStatus query(String b64Cert) throws ApiException{
		byte[] derCertBytes = Base64.decode(b64Cert.getBytes());
		return query(derCertBytes);
	}

	@Override
	public OcspStatus query(java.security.cert.Certificate cert) throws ApiException{
		try {
			byte[] derCertBytes = cert.getEncoded();
			return query(derCertBytes);
		} catch (CertificateEncodingException e) {
			throw new ApiException(ApiErrorCode.CERT_ENCODE_FAIL);
		}
	}
	
	/**
	 * Builds the request from the certificate alone, so this path does not need setIssuer. Every
	 * public query form arrives here after conversion to the library's certificate type.
	 */
	private OcspStatus query(Certificate cert) throws ApiException{
		if(uri == null){
			throw new ApiException(ApiErrorCode.URI_IS_NULL);
		}
		OCSPRequest ocspreq;
		try {
			ocspreq = OCSPRequestCreator.constructOCSPRequest(cert);
		} catch (Exception e) {
			throw new ApiException(ApiErrorCode.CERT_ENCODE_FAIL);
		}
		try {
			HttpMessage hm = new HttpMessage(this.uri, this.host, this.port, false, RequestContentType.OCSP);
			// HttpMessage returns either the decoded OCSPResponse or an ApiException as a value;
			// the latter is rethrown below.
			Object object = hm.query(ocspreq.encode());
			hm.releaseExternalResources();
			if(! (object instanceof OCSPResponse)){
				// Any other non-response object fails this cast, and a null reply makes the throw
				// fail; both land in the generic catch as OCSP_SERVER_ERROR.
				ApiException ex = (ApiException)object;
				throw ex;
			}
			OCSPResponse res = (OCSPResponse) object;
			return getCertStatus(res);		
		} catch (ApiException e) {
			// the reply's own error is kept; a server that can't be reached stays a server error
			throw e.getErrorCode() == ApiErrorCode.CONNECT_FAIL ? new ApiException(ApiErrorCode.OCSP_SERVER_ERROR) : e;
		} catch (Exception e) {
			throw new ApiException(ApiErrorCode.OCSP_SERVER_ERROR);
		}

	}
	
	/**
	 * Maps the protocol status first: only successful replies are decoded further, and
	 * malformedRequest and every other status become exceptions. For a successful reply the first
	 * SingleResponse's chosen status is compared by identity with its revoked and good
	 * alternatives; anything else, such as unknown, yields UNKOWN.
	 */
	public OcspStatus getCertStatus(OCSPResponse response) throws ApiException {
		BigInteger iStatus = (BigInteger) response.getResponseStatus().getValue();
		OCSPResponseStatus.Status responseStatus = OCSPResponseStatus.Status.valueOf(iStatus.intValue());
		switch (responseStatus) {
		case successful: {
			byte[] bytesBasicOCSPResponse = (byte[]) response.getResponseBytes().getResponse().getValue();
			BasicOCSPResponse bor = new BasicOCSPResponse();
			try {
				bor.decode(bytesBasicOCSPResponse);
			} catch (DecodeException e) {
				throw new ApiException(ApiErrorCode.DECODE_CONTENT_FAIL);
			}
			//目前只针对一个证书的查询，因此返回仅一个SingleResponse
			SingleResponse sr = (SingleResponse) bor.getTbsResponseData().getResponses().getComponent(0);
			if (sr.getCertStatus().getActual() == sr.getCertStatus().getRevoked()) {
				return OcspStatus.REVOKED;
			} else if (sr.getCertStatus().getActual() == sr.getCertStatus().getGood()) {
				return OcspStatus.GOOD;
			}else{
				return OcspStatus.UNKOWN;
			}
		}
		case malformedRequest:
			throw new ApiException(ApiErrorCode.MALFORM_REQUEST);
		default:
			throw new ApiException(ApiErrorCode.OCSP_SERVER_INTERNAL_ERROR);
		}

	}
	
	@Override
	public OcspStatus queryBySN(BigInteger serialNum)throws ApiException{
		// The issuer check runs before the URI check, so a handler missing both reports
		// ISSURE_IS_NULL.
		if(this.cert == null){
			throw new ApiException(ApiErrorCode.ISSURE_IS_NULL);
		}
		if(this.uri == null){
			throw new ApiException(ApiErrorCode.URI_IS_NULL);
		}
		OCSPRequest ocspreq = OCSPRequestCreator.constructOCSPRequest(this.issuerNameHash,this.issuerKeyHash, serialNum);
		try {
			HttpMessage hm = new HttpMessage(this.uri, this.host, this.port, false, RequestContentType.OCSP);
			Object object = hm.query(ocspreq.encode());
			hm.releaseExternalResources();
			if(! (object instanceof OCSPResponse)){
				ApiException ex = (ApiException)object;
				throw ex;
			}
			OCSPResponse res = (OCSPResponse) object;
			return getCertStatus(res);		
		} catch (ApiException e) {
			// the reply's own error is kept; a server that can't be reached stays a server error
			throw e.getErrorCode() == ApiErrorCode.CONNECT_FAIL ? new ApiException(ApiErrorCode.OCSP_SERVER_ERROR) : e;
		} catch (Exception e) {
			throw new ApiException(ApiErrorCode.OCSP_SERVER_ERROR);
		}
	}
	@Override
	public OcspStatus queryBySN(String hexStringSerialNum)throws ApiException{
		// Whitespace is stripped before parsing as base 16, so "0a 1B" becomes "0a1B" and serial
		// 2587; non-hex text throws NumberFormatException from BigInteger, which is not wrapped.
		hexStringSerialNum = replaceBlank(hexStringSerialNum);
		BigInteger serialNum = new BigInteger(hexStringSerialNum, 16);
		return queryBySN(serialNum);
	}

	/**  
     * 去除字符串中的空格、回车、换行符、制表符  
     * @param str  -要处理的字符串
     * @return 去除后的字符串
     */
	private static String replaceBlank(String str) {
		// \s* also matches the empty string, but replacing empty matches with nothing leaves text
		// unchanged, so the net effect is removing every whitespace character.
		Pattern p = Pattern.compile("\\s*|\t|\r|\n");
		Matcher m = p.matcher(str);
		return m.replaceAll("");
	}
	
}
