/*
 * An ASN.1 INTEGER that ApplyKeyReq uses as its second field.
 */
package kl.security.pki.gb.km.request;

import kl.security.asn1.AsnInteger;

public class AppKeyLen extends AsnInteger{
	
	public AppKeyLen() {
	}
	
	public AppKeyLen(String identifier) {
		this();
	    setIdentifier(identifier);
	}


}
