package kl.pki.platform.ocsp.asn.custom;

import kl.security.asn1.Sequence;
import kl.security.pki.x509.CertificateSerialNumber;

//OCSP Request Format As Followes
//OCSPRequest     ::=     SEQUENCE {
//    tbsRequest                  TBSRequest,
//    optionalSignature   [0]     EXPLICIT Signature OPTIONAL }
//
//TBSRequest      ::=     SEQUENCE {
//    version             [0]     EXPLICIT Version DEFAULT v1,
//    requestList                 SEQUENCE OF Request,
//    requestExtensions   [2]     EXPLICIT Extensions OPTIONAL }
//
//Signature       ::=     SEQUENCE {
//    signatureAlgorithm          AlgorithmIdentifier,
//    signature                   BIT STRING,
//    certs               [0]     EXPLICIT SEQUENCE OF Certificate OPTIONAL}
//
//
//
//Version         ::=             INTEGER  {  v1(0) }
//
//

//
//Request         ::=     SEQUENCE {
//    reqCert                     CertID,
//    singleRequestExtensions [0] EXPLICIT Extensions OPTIONAL }


public class KoalCustomRequest extends Sequence {
	
	/**
	 * The serial number is the only component of this sequence.
	 */
	private CertificateSerialNumber serialNumber = new CertificateSerialNumber();
	
	/**
	 * Registering the field makes it the sequence's member, so encoding and decoding go through
	 * the same instance that getSerialNumber returns.
	 */
	public KoalCustomRequest() {
		addComponent(serialNumber);
	}
	
	public KoalCustomRequest(String identifier) {
		this();
		this.setIdentifier(identifier);
	}

	public CertificateSerialNumber getSerialNumber() {
		return serialNumber;
	}

	
	
}
