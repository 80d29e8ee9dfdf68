/*
 * Builds OCSP requests that each carry exactly one Request for one certificate. The Base64, DER
 * and JDK certificate overloads all end in the overload taking the library's own Certificate:
 * Base64 text is decoded to DER, DER is decoded into that Certificate, and a JDK certificate is
 * first re-encoded to DER. That overload fills the CertID from the certificate itself, while the
 * last overload takes the issuer hashes and serial number ready-made. Every request gets version
 * v1, and no extensions or signature are set here.
 */
package kl.pki.platform.ocsp.helper;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;

import kl.pki.platform.ocsp.asn.OCSPRequest;
import kl.pki.platform.ocsp.asn.Request;
import kl.pki.platform.ocsp.asn.Version;
import kl.security.asn1.DecodeException;
import kl.security.asn1.EncodeException;
import kl.security.asn1.Null;
import kl.security.asn1.OctetString;
import kl.security.pki.pkcs1.Identifiers;
import kl.security.pki.x509.AuthorityKeyIdentifier;
import kl.security.pki.x509.Certificate;
import kl.security.util.Base64;

public class OCSPRequestCreator {
	public OCSPRequestCreator() {
	}
	
	public static OCSPRequest constructOCSPRequest(String b64Cert) throws CertificateException
	{
		// The Base64 text is turned into DER bytes and handed to the byte-array overload.
		byte[] derCertBytes = Base64.decode(b64Cert.getBytes());
		return OCSPRequestCreator.constructOCSPRequest(derCertBytes);
	}
	
	public static OCSPRequest constructOCSPRequest(byte[] derCertBytes) throws CertificateException 
	{
		kl.security.pki.x509.Certificate cert = new kl.security.pki.x509.Certificate();
		try {
			// A decode failure is rethrown as CertificateException, so callers deal with only one
			// exception type.
			cert.decode(derCertBytes);
		} catch (DecodeException e) {
			throw new CertificateException("证书解码失败");
		}
		return OCSPRequestCreator.constructOCSPRequest(cert);
	}


	public static OCSPRequest constructOCSPRequest(java.security.cert.Certificate cert) throws CertificateException
	{
		try {
			// The JDK certificate round-trips through DER so that both certificate types share one
			// path; if getEncoded fails, the method returns null rather than throwing.
			byte[] derCertBytes = cert.getEncoded();
			return constructOCSPRequest(derCertBytes);
		} catch (CertificateEncodingException e) {
			return null;
		}
	}
	
	public static OCSPRequest constructOCSPRequest(kl.security.pki.x509.Certificate cert) throws CertificateException
	{
		Request req = new Request("request");
		// The algorithm named here must match the SHA-1 digest used below, because the responder
		// recomputes the hashes with the algorithm stated in the CertID.
		req.getReqCert().getHashAlgorithm().getAlgorithm().setValue(Identifiers.id_SHA1);
		req.getReqCert().getHashAlgorithm().getParameters().setActual(new Null());
		try {
			// issuerNameHash is the SHA-1 of the DER encoding of the issuer Name, exactly as it
			// appears in the certificate.
			byte[] tobeDigestName = cert.getIssuer().encode();
			// SHA-1 hash of the DER-encoded issuer name
			MessageDigest md = MessageDigest.getInstance("SHA-1"); 
	        byte[] sha1NameHash = md.digest(tobeDigestName);
	        req.getReqCert().getIssuerNameHash().setValue(sha1NameHash);
	        
		} catch (EncodeException e) {
			throw new CertificateException("发行者编码失败");
		} catch (NoSuchAlgorithmException e) {
		}
		
		// The issuer key hash comes from the keyIdentifier of the authority key identifier
		// extension, not from hashing the issuer's key, so it matches only where that identifier
		// is the SHA-1 of the issuer's public key.
		OctetString ext = cert.getExtension(kl.security.pki.x509.Identifiers.id_ce_authorityKeyIdentifier);
		byte[] issuerKeyHash = new byte[20];
		if(ext != null)
		{
			// The extension value bytes hold the DER-encoded AuthorityKeyIdentifier that is
			// decoded next.
			byte[] extValue = (byte[]) ext.getValue();
			AuthorityKeyIdentifier aki = new AuthorityKeyIdentifier();
			try {
				aki.decode(extValue);
				issuerKeyHash = (byte[]) aki.getKeyIdentifier().getValue();
			} catch (DecodeException e1) {
			}
		}
		req.getReqCert().getIssuerKeyHash().setValue(issuerKeyHash);
		// The serial number is copied from the certificate and completes the CertID.
		req.getReqCert().getSerialNumber().copy(cert.getSerialNumber());
		
		
		OCSPRequest or = new OCSPRequest();
		
		or.getTbsRequest().getVersion().setValue(Version.v1);
		
		// The request list gets this single Request, so each call asks about one certificate.
		or.getTbsRequest().getRequestList().addComponent(req);

		return or;
	}
	/**
	 * The caller's hashes are stored unchanged under a fixed SHA-1 algorithm identifier, so they
	 * must be SHA-1 values for the CertID to match.
	 */
	public static OCSPRequest constructOCSPRequest(
			byte[] issuerNameHash, 
			byte[] issuerKeyHash,
			BigInteger serialNum){
				
		Request req = new Request("request");
		req.getReqCert().getHashAlgorithm().getAlgorithm().setValue(Identifiers.id_SHA1);
		req.getReqCert().getHashAlgorithm().getParameters().setActual(new Null());
		req.getReqCert().getIssuerNameHash().setValue(issuerNameHash);
		req.getReqCert().getIssuerKeyHash().setValue(issuerKeyHash);
		req.getReqCert().getSerialNumber().setValue(serialNum);
		
		OCSPRequest or = new OCSPRequest();
		
		or.getTbsRequest().getVersion().setValue(Version.v1);
		or.getTbsRequest().getRequestList().addComponent(req);

		return or;

	}	
}
