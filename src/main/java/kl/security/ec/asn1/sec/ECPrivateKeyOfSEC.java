/*
 * Builds the ASN.1 SEQUENCE of an EC private key: a version INTEGER, the private scalar as an
 * OCTET STRING, and then the domain parameters and the public key under context tags. Callers fill
 * the parts through the getters, or use createInstace, which sets only the version and the private
 * key. The parameters and the public key are left unset there.
 */
package kl.security.ec.asn1.sec;

import java.math.BigInteger;
import java.security.spec.EllipticCurve;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.BitString;
import kl.security.asn1.OctetString;
import kl.security.asn1.Sequence;
import kl.security.ec.asn1.x962.Parameters;
import kl.security.ec.asn1.x962.X9Converter;

public class ECPrivateKeyOfSEC extends Sequence{
	private AsnInteger version;
	private OctetString privateKey;
	private Parameters parameters;
	private BitString publicKey;
	
	public ECPrivateKeyOfSEC(){
		version=new AsnInteger();
		addComponent(version);
		
		privateKey=new OctetString();
		addComponent(privateKey);
		
		// context-specific tags [0] and [1]
		parameters=new Parameters();
		// IMPLICIT means the context tag replaces the element's own tag on the wire.
		parameters.setTag(CONTEXT,0,IMPLICIT,true);
		addComponent(parameters);
		
		publicKey=new BitString();
		publicKey.setTag(CONTEXT,1,IMPLICIT,true);
		addComponent(publicKey);
		
	}

	public ECPrivateKeyOfSEC(String name){
		this();
		setIdentifier(name);
	}

	public AsnInteger getVersion() {
		return version;
	}

	public OctetString getPrivateKey() {
		return privateKey;
	}

	public Parameters getParameters() {
		return parameters;
	}

	public BitString getPublicKey() {
		return publicKey;
	}
	
	/**
	 * The version is 1, and d is written as an octet string whose length comes from the curve's
	 * byte length, so every key for a given curve has the same width.
	 */
	public static ECPrivateKeyOfSEC createInstace(EllipticCurve curve, BigInteger d){
		ECPrivateKeyOfSEC epk=new ECPrivateKeyOfSEC();
		epk.getVersion().setValue(BigInteger.valueOf(1));
		int bytesLength=X9Converter.getByteLength(curve);
		byte[] value=X9Converter.integerToBytes(d, bytesLength);
		epk.getPrivateKey().setValue(value);
		
		return epk;
	}
	
	public static ECPrivateKeyOfSEC createInstace(EllipticCurve curve, byte[] bytesBigIntegerD){
		// Signum 1 reads the bytes as unsigned, so {0xFF} gives 255 rather than -1.
		BigInteger d=new BigInteger(1, bytesBigIntegerD);
		return createInstace(curve, d);
	}
}
