/*
 * An ASN.1 INTEGER that keeps the exact content bytes it was given or decoded, so re-encoding
 * writes them back byte for byte instead of the integer's canonical encoding.
 */
package kl.security.ec.asn1;

import java.math.BigInteger;

import kl.security.asn1.AsnInteger;

class RawBytesAsnInteger extends AsnInteger{
	private byte[] rawBytes=null;
	
	public void setValue(Object value){
		if(value instanceof byte[]){
			rawBytes=(byte[])value;
			super.setValue(new BigInteger((byte[])value));
		}else{
			super.setValue(value);
		}
	}

	protected byte[] makeContentsOctets() {
		if(rawBytes==null){
			return super.makeContentsOctets();
		}else{
			return rawBytes;
		}
	}

	protected void evaluate() {
		if(mDecodeTag!=null){
			rawBytes=mDecodeTag.getEncodedContents();
		}
		super.evaluate();
	}

	/**
	 * When raw bytes are held, the result is a RawBytesBigInteger over them, so its toByteArray
	 * returns those bytes rather than the value's minimal form.
	 */
	public Object getValue() {
		Object value=super.getValue();
		if(rawBytes==null){
			return value;
		}else{
			return new RawBytesBigInteger(rawBytes);
		}
	}
	
}
