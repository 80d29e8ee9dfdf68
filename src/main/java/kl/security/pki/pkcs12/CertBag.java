/*
 * Models a certificate bag: a certificate-type identifier followed by a value whose concrete type
 * depends on that identifier. A decode listener on the identifier picks the value type as soon as
 * the identifier is read. This relies on the identifier component being added ahead of the value.
 */
package kl.security.pki.pkcs12;

import kl.security.asn1.Any;
import kl.security.asn1.AsnObject;
import kl.security.asn1.DecodeException;
import kl.security.asn1.DecodeListener;
import kl.security.asn1.IA5String;
import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.OctetString;
import kl.security.asn1.Sequence;

public class CertBag extends Sequence {

	
	private ObjectIdentifier mCertId;
	private Any mCertValue;

	public CertBag(){
		
		mCertId = new ObjectIdentifier("certId");
		mCertId.addDecodeListener(new DecodeListener(){
			public void objectDecoded(AsnObject obj) throws DecodeException {
				determineContentType(obj);
			}
		});
			
		addComponent(mCertId);
		
		mCertValue = new Any("certValue");
		// The value is wrapped in an explicit context tag [0].
		mCertValue.setTag(CONTEXT,0,EXPLICIT,false);
		addComponent(mCertValue);
		
	}
	
	public CertBag(String ident){
		this();
		setIdentifier(ident);
	}
	
	public ObjectIdentifier getCertId(){
		return mCertId;
	}
	
	public Any getCertValue(){
		return mCertValue;
	}

	/**
	 * X.509 certificates map to an octet string and SDSI certificates to an IA5 string. Any other
	 * identifier throws DecodeException, so a bag holding it cannot be decoded.
	 */
	private void determineContentType(AsnObject obj) throws DecodeException {
		if (obj.equals(Identifiers.x509Certificate)){
			mCertValue.setActual(new OctetString("certValue"));
		} else if (obj.equals(Identifiers.sdsiCertificate)){
			mCertValue.setActual(new IA5String("certValue"));
		} else
			throw new DecodeException("unimplemented CertBag.CertId "+obj.toString());
	}
	
}
