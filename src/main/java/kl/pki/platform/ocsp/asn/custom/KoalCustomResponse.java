package kl.pki.platform.ocsp.asn.custom;

import kl.security.asn1.Choice;
import kl.security.asn1.Null;
import kl.security.pki.x509.CRLReason;

//OCSP Response Format As Followes
//OCSPResponse ::= SEQUENCE {
//    responseStatus         OCSPResponseStatus,
//    responseBytes          [0] EXPLICIT ResponseBytes OPTIONAL }
//
//OCSPResponseStatus ::= ENUMERATED {
//    successful            (0),   --Response has valid confirmations
//    malformedRequest      (1),   --Illegal confirmation request
//    internalError         (2),   --Internal error in issuer
//    tryLater              (3),   --Try again later
//                                 --(4) is not used
//    sigRequired           (5),   --Must sign the request
//    unauthorized          (6)    --Request unauthorized
//}
//
//ResponseBytes ::=       SEQUENCE {
//    responseType   OBJECT IDENTIFIER,
//    response       OCTET STRING }
//
//*************************************************************************
//BasicOCSPResponse       ::= SEQUENCE {
//    tbsResponseData      ResponseData,
//    signatureAlgorithm   AlgorithmIdentifier,
//    signature            BIT STRING,
//    certs                [0] EXPLICIT SEQUENCE OF Certificate OPTIONAL}
//
//ResponseData ::= SEQUENCE {
//    version              [0] EXPLICIT Version DEFAULT v1,
//    responderID              ResponderID,
//    producedAt               GeneralizedTime,
//    responses                SEQUENCE OF SingleResponse,
//    responseExtensions   [1] EXPLICIT Extensions OPTIONAL }
//
//ResponderID ::= CHOICE {
//    byName               [1] Name,
//    byKey                [2] KeyHash }
//
//KeyHash ::= OCTET STRING --SHA-1 hash of responder's public key
//                         --(excluding the tag and length fields)
//
//SingleResponse ::= SEQUENCE {
//    certID                       CertID,
//    certStatus                   CertStatus,
//    thisUpdate                   GeneralizedTime,
//    nextUpdate         [0]       EXPLICIT GeneralizedTime OPTIONAL,
//    singleExtensions   [1]       EXPLICIT Extensions OPTIONAL }
//
//CertStatus ::= CHOICE {
//    good        [0]     IMPLICIT NULL,
//    revoked     [1]     IMPLICIT RevokedInfo }
//
//RevokedInfo ::= SEQUENCE {
//    revocationTime              GeneralizedTime,
//    revocationReason    [0]     EXPLICIT CRLReason OPTIONAL }
//
//CertID          ::=     SEQUENCE {
//    hashAlgorithm            AlgorithmIdentifier,
//    issuerNameHash           OCTET STRING, -- Hash of Issuer's DN
//    issuerKeyHash            OCTET STRING, -- Hash of Issuers public key
//    serialNumber             CertificateSerialNumber }

/*
 * CertStatus ::= CHOICE {
 good    [0]
 {null}           IMPLICIT NULL,
 revoked [1]
 {RevokedInfo}     IMPLICIT RevokedInfo,
 unknown [2]
 {UnknownInfo}     IMPLICIT UnknownInfo 
 }
 RevokedInfo ::= SEQUENCE {
 revocationTime         GeneralizedTime,
 revocationReason       [0] EXPLICIT CRLReason OPTIONAL }
 UnknownInfo ::= NULL 
 */

public class KoalCustomResponse extends Choice {
	
	/**
	 * Two-way CHOICE modelled on CertStatus. The alternatives are told apart only by their context
	 * tags [0] and [1].
	 */
	protected Null good = new Null("good");
	private CRLReason revoked;
	
	public KoalCustomResponse() {
		// The context-specific class and tag number 0, matching good [0] IMPLICIT NULL.
		good.setTag(CONTEXT, 0x00, EXPLICIT, true);
		addComponent(good);
		// The revoked alternative here carries only a CRLReason under tag [1]. It holds no
		// revocationTime, unlike RevokedInfo in the definition above.
		revoked = new CRLReason("revoked");
		revoked.setTag(CONTEXT, 0x01, EXPLICIT, true);
		addComponent(revoked);
	}
	
	/**
	 * Same components as the no-argument constructor, plus a component identifier.
	 */
	protected KoalCustomResponse(String identifier) {
		this();
		this.setIdentifier(identifier);
	}

	public Null getGood() {
		return good;
	}

	public CRLReason getRevoked() {
		return revoked;
	}
	
	
}
