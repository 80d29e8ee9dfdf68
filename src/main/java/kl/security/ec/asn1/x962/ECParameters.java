/*
 * The ASN.1 SEQUENCE of explicit EC domain parameters: version, field ID, curve, base point, order
 * and an optional cofactor. The no-argument constructor registers empty components in wire order,
 * ready for decoding. The full constructor fills each component for a prime field.
 */
package kl.security.ec.asn1.x962;

import java.io.InputStream;
import java.math.BigInteger;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.DecodeException;
import kl.security.asn1.Sequence;

public class ECParameters extends Sequence{
	private AsnInteger version;
	private FieldID fieldID;
	private Curve curve;
	private ECPoint base;
	private AsnInteger order;
	private AsnInteger cofactor;
	
	public ECParameters(){
		this.version=new AsnInteger();
		addComponent(version);
		
		this.fieldID=new FieldID();
		addComponent(fieldID);
		
		this.curve=new Curve();
		addComponent(curve);
		
		this.base=new ECPoint();
		addComponent(base);
		
		this.order=new AsnInteger();
		addComponent(order);
		
		this.cofactor=new AsnInteger();
		this.cofactor.setOptional(true);
		addComponent(cofactor);
		
	}
	
	/**
	 * The version is set to 1 and the field ID carries p. The base point g is encoded by
	 * X9Converter.encodePoint with its flag set to false. The cofactor h is widened to a
	 * BigInteger.
	 */
	public ECParameters(BigInteger primeP, BigInteger a, BigInteger b, byte[] seed,BigInteger n,int h,java.security.spec.ECPoint g){
		this();
		this.version.setValue(BigInteger.valueOf(1));
		
		FieldID mfieldID=new FieldID(primeP);
		// copy fills the registered component in place, so the sequence and getFieldID keep
		// referring to the same object.
		this.fieldID.copy(mfieldID);
		
		Curve c=new Curve(primeP, a, b, seed);
		this.curve.copy(c);
		
		byte[] baseValue=X9Converter.encodePoint(primeP, g, false);
		this.base.setValue(baseValue);
		
		this.order.setValue(n);
		
		this.cofactor.setValue(BigInteger.valueOf(h));
		
	}

	public AsnInteger getVersion() {
		return version;
	}

	public FieldID getFieldID() {
		return fieldID;
	}

	public Curve getCurve() {
		return curve;
	}

	public ECPoint getBase() {
		return base;
	}

	public AsnInteger getOrder() {
		return order;
	}

	public AsnInteger getCofactor() {
		return cofactor;
	}
	public void decode(InputStream in)throws DecodeException{
		super.decode(in);
	}
}
