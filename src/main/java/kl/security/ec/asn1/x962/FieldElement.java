/*
 * An OCTET STRING holding one field element, written as a fixed-width unsigned integer.
 */
package kl.security.ec.asn1.x962;

import java.math.BigInteger;
import java.security.spec.ECField;
import java.security.spec.ECFieldFp;

import kl.security.asn1.OctetString;

/**
 * FieldElement ::= OCTET STRING
 *
 */
public class FieldElement extends OctetString{
	public FieldElement(){
		
	}
	
	public FieldElement(BigInteger q, BigInteger s){
		this();
		ECField ecField=new ECFieldFp(q);
		// The width comes from the prime field built on q, so a and b of one curve are encoded at
		// the same length.
		int bytesLength=X9Converter.getByteLength(ecField);
		byte[] v=X9Converter.integerToBytes(s, bytesLength);
		this.setValue(v);
	}
}
