/*
 * A BigInteger whose toByteArray returns a stored byte array rather than recomputing the value's
 * minimal two's-complement form.
 */
package kl.security.ec.asn1;

import java.math.BigInteger;

class RawBytesBigInteger extends BigInteger{
	private static final long serialVersionUID = 660855845730217318L;
	byte[] rawBytes=null;
	
	public RawBytesBigInteger(byte[] val) {
		super(val);
		// A leading byte with its high bit set gets a zero byte in front: {0x80, 0x01} is stored
		// as {0x00, 0x80, 0x01}.
		if(val[0]<0){
			rawBytes=new byte[val.length+1];
			rawBytes[0]=0;
			System.arraycopy(val, 0, rawBytes, 1, val.length);
		}else{
			rawBytes=new byte[val.length];
			System.arraycopy(val, 0, rawBytes, 0, val.length);
		}
	}

	public byte[] toByteArray(){
		if(rawBytes==null){
			return super.toByteArray();
		}else{
			return rawBytes;
		}
	}
}
