/*
 * The ASN.1 SEQUENCE of the curve coefficients a and b, each as a field-element octet string,
 * followed by an optional seed BIT STRING. The four-argument constructor encodes a and b at the
 * width of the prime p.
 */
package kl.security.ec.asn1.x962;

import java.math.BigInteger;

import kl.security.asn1.BitString;
import kl.security.asn1.Sequence;

public class Curve extends Sequence{
	private FieldElement m_a;
	private FieldElement m_b;
	private BitString m_seed;
	
	public Curve(){
		m_a=new FieldElement();
		addComponent(m_a);
		
		m_b=new FieldElement();
		addComponent(m_b);
		
		m_seed=new BitString();
		m_seed.setOptional(true);
		addComponent(m_seed);		
	}
	
	public Curve(String identifier){
		this();
		setIdentifier(identifier);
	}
	public Curve(BigInteger primeP,BigInteger a, BigInteger b, byte[] seed){
		this();
		
		FieldElement a1=new FieldElement(primeP,a);
		// The values are copied into the fields that are already registered with addComponent.
		// Reassigning m_a would leave the sequence holding the old, empty object.
		this.m_a.copy(a1);
		
		FieldElement b1=new FieldElement(primeP,b);
		this.m_b.copy(b1);
		
		this.m_seed.setValue(seed);
	}
	
	public FieldElement getA() {
		return m_a;
	}
	public FieldElement getB() {
		return m_b;
	}
	public BitString getSeed() {
		return m_seed;
	}
}
