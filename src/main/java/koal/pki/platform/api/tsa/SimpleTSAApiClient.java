/*
 * Requests RFC 3161 time stamps over HTTP and checks the signature on a returned response, with
 * requests and responses passed as Base64 text. applyExt hashes raw text into a request and hands
 * it, Base64 encoded, to apply. apply decodes the request, posts the DER bytes to the URI given at
 * construction and Base64 encodes the TimeStampResp it gets back. verify works on apply's output
 * alone, without the original text, and checks the first signer's signature with a key from the
 * certificates embedded in the token.
 */
package koal.pki.platform.api.tsa;

import kl.security.util.Base64;
import com.zentafen.common.util.StringUtils;

import java.math.BigInteger;
import java.net.URI;

import kl.pki.platform.tsa.asn.PKIStatus;
import kl.pki.platform.tsa.asn.TSTInfo;
import kl.pki.platform.tsa.asn.TimeStampReq;
import kl.pki.platform.tsa.asn.TimeStampResp;
import kl.security.asn1.DecodeException;
import kl.security.asn1.EncodeException;
import kl.security.asn1.OctetString;
import kl.security.pki.pkcs7.Attributes;
import kl.security.pki.pkcs7.ExtendedCertificatesAndCertificates;
import kl.security.pki.pkcs7.SignedData;
import kl.security.pki.pkcs7.SignerInfo;
import kl.security.pki.x509.Certificate;
import kl.security.pki.x509.CertificateSerialNumber;
import kl.security.pki.x509.Name;
import kl.security.pki.x509.RSAPublicKey;

import koal.common.emengine.EMException;
import koal.common.emengine.Engine;
import koal.common.emengine.impl.FileEngine;
import koal.common.emengine.impl.SM2FileEngine;
import koal.pki.platform.api.ex.ApiErrorCode;
import koal.pki.platform.api.ex.ApiException;
import koal.pki.platform.api.share.RequestContentType;
import koal.pki.platform.api.share.http.HttpMessage;
import koal.pki.platform.api.util.TsaUtil;

public class SimpleTSAApiClient {

	/**
	 * Endpoint URI of the TSA; it is parsed again on every apply call, so a malformed value
	 * surfaces only then, as CONNECT_FAIL.
	 */
	private String uri = null;

	public SimpleTSAApiClient(String uri) {
		this.uri = uri;
	}

	public String apply(String request) throws ApiException {
		String response = null;
		HttpMessage httpMessage = null;

		TimeStampReq timeStampReq = new TimeStampReq("timeStampReq");
		try {
			byte[] reqBuff = Base64.decode(request.getBytes());
			// A DecodeException while parsing the DER maps to MALFORM_REQUEST before any
			// connection is made.
			timeStampReq.decode(reqBuff);
		} catch (DecodeException e) {
			throw new ApiException(ApiErrorCode.MALFORM_REQUEST, e);
		}

		try {

			URI tsaUri = new URI(uri);
			// A URI with no port component reports -1 from getPort, so port 80 is used in that
			// case.
			httpMessage = new HttpMessage(tsaUri, tsaUri.getHost(), tsaUri.getPort() == -1 ? 80 : tsaUri.getPort(), false, RequestContentType.TSA);
		} catch (Exception e) {
			throw new ApiException(ApiErrorCode.CONNECT_FAIL, e);
		}

		Object queryResult = null;
		try {
			// The request is re-encoded from the parsed structure rather than sending the caller's
			// bytes; any failure in the exchange maps to ERROR_TO_APPLY_TSA.
			queryResult = httpMessage.query(timeStampReq.encode());
			httpMessage.releaseExternalResources();
		} catch (Exception e) {
			throw new ApiException(ApiErrorCode.ERROR_TO_APPLY_TSA, e);
		}

		try {
			// Any other result type leaves response null, so callers can get null back without an
			// exception.
			if (queryResult instanceof TimeStampResp) {
				TimeStampResp timeStampResp = (TimeStampResp) queryResult;
				response = new String(Base64.encode(timeStampResp.getEncoded()));
			}
		} catch (Exception e1) {
			throw new ApiException(ApiErrorCode.DECODE_CONTENT_FAIL, e1);
		}

		return response;
	}

	public String applyExt(String algo, String request) throws ApiException {
		TimeStampReq tsaReq = buildTSARequest(algo, request);

		try {

			// The request built from the digest is Base64 encoded here only so apply can decode it
			// again; an encode failure maps to MALFORM_REQUEST.
			return apply(new String(Base64.encode(tsaReq.encode())));
		} catch (EncodeException e) {
			throw new ApiException(ApiErrorCode.MALFORM_REQUEST, e);
		}

	}

	/**
	 * 验证BASE64编码的时间戳响应的签名
	 */
	public boolean verify(String request) throws ApiException {
		boolean verifyResult = false;

		TimeStampResp timeStampResp = new TimeStampResp("timeStampResp");
		try {
			byte[] reqBuff = Base64.decode(request.getBytes());
			timeStampResp.decode(reqBuff);
		} catch (DecodeException e) {
			throw new ApiException(ApiErrorCode.MALFORM_REQUEST, e);
		}

		// Only status granted goes on to the signature check; any other status, grantedWithMods
		// included, returns false rather than throwing.
		int status = ((BigInteger) timeStampResp.getStatus().getStatus().getValue()).intValue();
		if (PKIStatus.status.granted.getId() != status) {
			return verifyResult;
		}

		if (!(timeStampResp.getTimeStampToken().getContent().getActual() instanceof SignedData)) {
			return verifyResult;
		}

		SignedData signedData = (SignedData) timeStampResp.getTimeStampToken().getContent().getActual();
		// Only the first SignerInfo is checked; its issuer and serial number identify which
		// embedded certificate holds the verifying key.
		SignerInfo signerInfo = (SignerInfo) signedData.getSignerInfos().getComponent(0);
		Name signerName = signerInfo.getIssuerAndSerialNumber().getIssuer();
		CertificateSerialNumber signerSerialNumber = signerInfo.getIssuerAndSerialNumber().getSerialNumber();
		Attributes signedAttrs = signerInfo.getAuthenticatedAttributes();
		byte[] signbytes = (byte[]) signerInfo.getEncryptedDigest().getValue();
		ExtendedCertificatesAndCertificates certificates = signedData.getCertificates();
		Certificate signedCert = null;
		// Walks the embedded certificates and stops at the one whose issuer and serial number
		// match the signer's.
		for (int i = 0; i < certificates.getComponentCount(); i++) {
			signedCert = certificates.getExtendedCertificateOrCertificate(i).getCertificate();
			if (signedCert.getIssuer().equals(signerName) && signedCert.getSerialNumber().equals(signerSerialNumber)) {
				break;
			}
		}

		OctetString os = (OctetString) signedData.getContentInfo().getContent().getActual();
		TSTInfo tstInfo = new TSTInfo();
		try {
			// A TSTInfo that fails to decode makes verify throw MALFORM_REQUEST.
			tstInfo.decode((byte[]) os.getValue());
		} catch (DecodeException e) {
			throw new ApiException(ApiErrorCode.MALFORM_REQUEST, e);
		}
		// The signature algorithm name is derived from the signer's digest OID through
		// TsaUtil.getSignAlgo.
		String sigAlgName = TsaUtil.getSignAlgo(signerInfo.getDigestAlgorithm().getAlgorithm());
		// Each signed attribute is copied into a fresh Attributes, so the bytes checked are that
		// standalone encoding rather than the field held inside the SignerInfo.
		Attributes signedAttrs2 = new Attributes();
		for (int i = 0; i < signedAttrs.getComponentCount(); i++) {
			signedAttrs2.addComponent(signedAttrs.getComponent(i));
		}
		try {
			// The SM2 engine is the default; an RSA public key switches verification to the file
			// engine.
			Engine engine = SM2FileEngine.getInstance();
			if (signedCert.getPublicKey() instanceof RSAPublicKey) {
				engine = FileEngine.getInstance();
			}
			verifyResult = engine.verify(signedCert.getPublicKey(), signedAttrs2.encode(),signbytes, sigAlgName);
			System.out.println(verifyResult);
		} catch (EncodeException e2) {
			throw new ApiException(ApiErrorCode.MALFORM_REQUEST, e2);
		} catch (EMException e) {
			throw new ApiException(ApiErrorCode.ERROR_TO_VERIFY_TSA, e);
		}
		return verifyResult;
	}

	/**
	 * 按摘要算法对请求内容计算摘要并构造时间戳请求，算法为空时默认使用SHA1
	 */
	private TimeStampReq buildTSARequest(String algorithm, String reuqest) throws ApiException {

		if (StringUtils.isEmptyStringWithTrim(algorithm)) {
			algorithm = "SHA1";
		}

		TimeStampReq timeStampReq = null;
		try {
			// A failure while hashing, or an algorithm name with no known OID, surfaces as
			// MALFORM_REQUEST.
			timeStampReq = TsaUtil.createSimpleTimeStampReq(algorithm, reuqest);
		} catch (Exception e) {
			throw new ApiException(ApiErrorCode.MALFORM_REQUEST, e);
		}
		return timeStampReq;
	}

	public static void main(String[] args) throws ApiException {
		// The TSA URL comes from the kl.api.tsa.url system property, with a fixed fallback when it
		// is unset.
		String uri = System.getProperty("kl.api.tsa.url", "http://203.0.113.10:3028");
		SimpleTSAApiClient client = new SimpleTSAApiClient(uri);

		// Round trip: a SHA1 stamp is requested for fixed text and the Base64 response is fed
		// straight to verify.
		String result = client.applyExt("SHA1", "this is a test tsa request");

		System.out.println(client.verify(result));
	}
}
