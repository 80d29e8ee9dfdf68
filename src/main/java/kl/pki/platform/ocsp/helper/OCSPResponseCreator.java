/*
 * Assembles OCSP responses from the bottom up. constructSingleResponse records one certificate's
 * status, constructResponderID identifies the responder by a SHA-1 hash of its certificate's
 * public key, and constructResponseData wraps one SingleResponse with that ID and a producedAt
 * time. constructOCSPResponse then places the data, a caller-supplied signature algorithm and
 * signature value, and the signer certificate into a BasicOCSPResponse, encoded inside
 * ResponseBytes. No signature is computed here, so callers must produce the signature bytes before
 * that final call.
 */
package kl.pki.platform.ocsp.helper;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.util.Date;

import kl.pki.platform.ocsp.asn.BasicOCSPResponse;
import kl.pki.platform.ocsp.asn.CertID;
import kl.pki.platform.ocsp.asn.CertStatus;
import kl.pki.platform.ocsp.asn.Identifiers;
import kl.pki.platform.ocsp.asn.OCSPResponse;
import kl.pki.platform.ocsp.asn.OCSPResponseStatus;
import kl.pki.platform.ocsp.asn.ResponderID;
import kl.pki.platform.ocsp.asn.ResponseBytes;
import kl.pki.platform.ocsp.asn.ResponseData;
import kl.pki.platform.ocsp.asn.SingleResponse;
import kl.pki.platform.ocsp.asn.Version;
import kl.security.asn1.DecodeException;
import kl.security.asn1.EncodeException;
import kl.security.pki.x509.AlgorithmIdentifier;
import kl.security.pki.x509.Certificate;
import kl.security.util.Base64;

public class OCSPResponseCreator {
	/**
	 * Only REVOKED fills in a revocation date; for any other status revokeDate stays null when
	 * passed to setCertStatus.
	 */
	public static SingleResponse constructSingleResponse(
			CertID certId,
			CertStatus.Status status,
			Timestamp revokeTime,
			Integer reasonCode,
			Date nextUpdate)
	{
		SingleResponse sr = new SingleResponse();
		sr.getCertID().copy(certId);
		
		Date revokeDate = null;
		Date now = new Date();
		switch(status)
		{
		case REVOKED:
			// A REVOKED status with no stored time reports the current moment; for example, a null
			// revokeTime yields a revocation date equal to now.
			if(revokeTime == null)
			{
				revokeDate = now;
			}
			else
			{
				// The Timestamp becomes a plain Date with the same millisecond value.
				revokeDate = new Date(revokeTime.getTime());
			}
			sr.getCertStatus().setCertStatus(status, revokeDate,reasonCode);
			break;
		default:
			break;
		}
		sr.getCertStatus().setCertStatus(status, revokeDate,reasonCode);
		// thisUpdate is set one minute in the past
		sr.getThisUpdate().setValue(new Date(now.getTime() - 1000 * 60));
		// The caller's nextUpdate is stored as given.
		sr.getNextUpdate().setValue(nextUpdate);
		return sr;
	}
	public static ResponderID constructResponderID(String strB64Cert) throws DecodeException, NoSuchAlgorithmException
	{
		byte[] bytesCert = Base64.decode(strB64Cert.getBytes());
		Certificate cert= new Certificate();
		// The responder certificate must be DER underneath the Base64, or DecodeException reaches
		// the caller.
		cert.decode(bytesCert);
		byte[] keyValue = (byte[]) cert.getSubjectPublicKeyInfo().getPublicKeyValue();
		MessageDigest md = MessageDigest.getInstance("SHA-1");
        // The KeyHash is the SHA-1 of the public key value taken from the subject public key info.
        byte[] hash = md.digest(keyValue);
        ResponderID ri = new ResponderID("responderId");
        ri.getByKey().setValue(hash);
        // Selecting byKey makes it the alternative of the ResponderID choice that gets encoded.
        ri.setActual(ri.getByKey());
        return ri;
        
	}

	
	/*
	 * ResponseData ::= SEQUENCE {
            version              [0] EXPLICIT Version DEFAULT v1,
            responderID              ResponderID,
            producedAt               GeneralizedTime,
            responses                SEQUENCE OF SingleResponse }
	 */
	public static ResponseData constructResponseData(
			SingleResponse sr, ResponderID ri)
	{
		ResponseData rd = new ResponseData();
		rd.getVersion().setValue(Version.v1);
		// Only the chosen alternative is copied across, so the new ResponseData encodes the same
		// byName or byKey branch as ri.
		rd.getResponderID().setActual(ri.getActual());
		rd.getResponses().addComponent(sr);
		Date now = new Date();
		// producedAt is the current time, one minute later than the thisUpdate that
		// constructSingleResponse sets.
		rd.getProducedAt().setValue(now);
		return rd;
	}
	/**
	 * OCSPResponse ::= SEQUENCE {
            responseStatus         OCSPResponseStatus,
            responseBytes          [0] EXPLICIT ResponseBytes OPTIONAL }
            
       OCSPResponseStatus ::= ENUMERATED {
            successful            (0),   --Response has valid confirmations
            malformedRequest      (1),   --Illegal confirmation request
            internalError         (2),   --Internal error in issuer
            tryLater              (3),   --Try again later
                                         --(4) is not used
            sigRequired           (5),   --Must sign the request
            unauthorized          (6)    --Request unauthorized
        }
           BasicOCSPResponse       ::= SEQUENCE {
            tbsResponseData      ResponseData,
            signatureAlgorithm   AlgorithmIdentifier,
            signature            BIT STRING,
            certs                [0] EXPLICIT SEQUENCE OF Certificate OPTIONAL}
	 */

	public static OCSPResponse constructOCSPResponse(
			OCSPResponseStatus.Status status, ResponseData data, 
			AlgorithmIdentifier signatureAlgorithm, 
			byte[] sigValue, Certificate siteCert)
	{
		OCSPResponse or = new OCSPResponse();
		// The status's numeric code, such as 0 for successful, becomes the ENUMERATED value.
		or.getResponseStatus().setValue(BigInteger.valueOf(status.getValue()));
		// Only a successful response carries responseBytes; every other status is returned as a
		// bare status code.
		switch(status)
		{
		case successful:
			
			BasicOCSPResponse bor = new BasicOCSPResponse();
			bor.getTbsResponseData().copy(data);
			// The responder ID alternative is selected again on the copy so that it encodes the
			// same branch as in data.
			bor.getTbsResponseData().getResponderID().setActual(data.getResponderID().getActual());
			bor.getSignatureAlgorithm().copy(signatureAlgorithm);
			bor.getSignature().setValue(sigValue);
			// The signer's certificate goes into certs so that clients can check the signature.
			bor.getCerts().addComponent(siteCert);
			try {
				// The BasicOCSPResponse is encoded and wrapped as an OCTET STRING, typed by the
				// id-pkix-ocsp-basic identifier.
				byte[] bytesBasicOCSPResponse = bor.encode();
				ResponseBytes rbs = new ResponseBytes();
				rbs.getResponseType().setValue(Identifiers.id_pkix_ocsp_basic);
				rbs.getResponse().setValue(bytesBasicOCSPResponse);
				or.getResponseBytes().copy(rbs);
			} catch (EncodeException e) {
				e.printStackTrace();
				// If encoding fails, the status is changed to internalError and responseBytes is
				// left unset.
				or.getResponseStatus().setValue(OCSPResponseStatus.Status.internalError);
			}
			break;
		default:
			break;
		}
		return or;
		
	}
	

}
