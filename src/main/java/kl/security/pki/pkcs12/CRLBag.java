/*
 * Models a bag that pairs a CRL type identifier with a value whose concrete type is chosen during
 * decoding. A listener on the identifier fires once the identifier is decoded and sets the value's
 * actual type. The identifier is added ahead of the value for this reason.
 */
package kl.security.pki.pkcs12;

import kl.security.asn1.Any;
import kl.security.asn1.AsnObject;
import kl.security.asn1.DecodeException;
import kl.security.asn1.DecodeListener;
import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.OctetString;
import kl.security.asn1.Sequence;

public class CRLBag extends Sequence {

	
	private ObjectIdentifier mCrlId;
	private Any mCrlValue;

	public CRLBag(){
		
		mCrlId = new ObjectIdentifier("crlId");
		mCrlId.addDecodeListener(new DecodeListener(){
			public void objectDecoded(AsnObject obj) throws DecodeException {
				determineContentType(obj);
			}
		});
			
		addComponent(mCrlId);
		
		mCrlValue = new Any("crlValue");
		// The value is wrapped in an explicit context tag [0].
		mCrlValue.setTag(CONTEXT,0,EXPLICIT,false);
		addComponent(mCrlValue);
		
	}
	
	public CRLBag(String ident){
		this();
		setIdentifier(ident);
	}
	
	public ObjectIdentifier getCrlId(){
		return mCrlId;
	}
	
	public Any getCrlValue(){
		return mCrlValue;
	}

	/**
	 * Only the X.509 CRL identifier is accepted, and it gives an octet string. Any other
	 * identifier fails decoding with an exception whose message includes that identifier.
	 */
	private void determineContentType(AsnObject obj) throws DecodeException {
		if (obj.equals(Identifiers.x509CRL)){
			mCrlValue.setActual(new OctetString("crlValue"));
		} else
			throw new DecodeException("unimplemented CertBag.CertId "+obj.toString());
	}
	
}
