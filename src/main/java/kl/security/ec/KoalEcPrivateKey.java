/*
 * Wraps an EC private scalar and the OID of its curve as a JCA ECPrivateKey. The static factories
 * build it either from a raw unsigned scalar or from a PKCS#8 PrivateKeyInfo, and both look up the
 * curve parameters through CurvesUsed by OID. The PKCS#8 path also unwraps the inner SEC private
 * key structure. getEncoded runs the other way: it rebuilds a PKCS#8 structure with the
 * id_ecPublicKey algorithm and a named-curve parameter, then caches the bytes in the encoded
 * field.
 */
package kl.security.ec;

import kl.security.asn1.EncodeException;
import kl.security.asn1.ObjectIdentifier;
import kl.security.pki.pkcs8.PrivateKeyInfo;
import kl.security.pki.x509.AlgorithmIdentifier;

import java.math.BigInteger;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.EllipticCurve;

import kl.security.ec.asn1.sec.ECPrivateKeyOfSEC;
import kl.security.ec.asn1.x962.Parameters;
import kl.security.ec.asn1.x962.X9ObjectIdentifier;
import kl.security.gb.Identifiers;
import kl.security.gb.OldIdentifiers;

public class KoalEcPrivateKey   implements ECPrivateKey {

	private static final long serialVersionUID = -6200716006596372505L;
	private String algorithm="EC";
	/**
	 * Holds the scalar and the curve parameters; getS and getParams delegate here.
	 */
	ECPrivateKeySpec spec;
	/**
	 * Used only when encoding, as the named-curve parameter; nothing checks that it matches spec's
	 * parameters.
	 */
	ObjectIdentifier curveOid;
	//pkcs8及对应版本的数据
	byte encoded[];
	public KoalEcPrivateKey(ECPrivateKeySpec spec, ObjectIdentifier curveOid) {
		super();
		this.spec = spec;
		this.curveOid = curveOid;
	}

	@Override
	public BigInteger getS() {
		return spec.getS();
	}

	@Override
	public String getAlgorithm() {
		return algorithm;
	}

	@Override
	public byte[] getEncoded() {
		// Lazy cache: the first successful call stores the bytes. After an EncodeException the
		// field stays null, so null is returned and the next call tries again.
		if(null == encoded){
			Parameters ps = new Parameters();
			// Selects the named-curve alternative of the Parameters choice before filling it, so
			// the OID is what gets encoded.
			ps.setActual(ps.getNamedCurve());
			ps.getNamedCurve().copy(curveOid);
			AlgorithmIdentifier ai =  new AlgorithmIdentifier();
			ai.getAlgorithm().copy(X9ObjectIdentifier.id_ecPublicKey);
			ai.getParameters().setActual(ps);
			EllipticCurve curve = spec.getParams().getCurve();
			// Builds the inner SEC private key structure from the curve and scalar; it becomes the
			// octet string payload of PrivateKeyInfo.
			ECPrivateKeyOfSEC epk  = ECPrivateKeyOfSEC.createInstace(curve,
					getS());
			try {
				PrivateKeyInfo pki = new PrivateKeyInfo();
				
				// PKCS#8 version 0.
				pki.getVersion().setValue(BigInteger.valueOf(0));
				pki.getPrivateKeyAlgorithm().copy(ai);
				pki.getPrivateKey().setValue(epk.encode());
				encoded = pki.encode();
			} catch (EncodeException e) {
				e.printStackTrace();
			}
		}
		return encoded;
	}

	@Override
	public String getFormat() {
		return "PKCS#8";
	}

	@Override
	public ECParameterSpec getParams() {
		return spec.getParams();
	}

	public ECPrivateKeySpec getSpec() {
		return spec;
	}
	
	public static KoalEcPrivateKey createInstanceFromNakedBytes(ObjectIdentifier curveOid,byte[] koalEcPrivateKeyBytes) throws Exception{
        ECParameterSpec params=CurvesUsed.getCurveParamSpecByOid(curveOid);	
        // Signum 1 reads the bytes as an unsigned big-endian number, so {0x01, 0x00} gives 256 and
        // a leading 0xFF byte never makes it negative; no range check against the curve order is
        // made.
        BigInteger d=new BigInteger(1,koalEcPrivateKeyBytes);
        ECPrivateKeySpec prvKeySpec = new ECPrivateKeySpec(d, params);
        return new KoalEcPrivateKey(prvKeySpec,curveOid);
	}
	
	public static KoalEcPrivateKey createInstance(byte[] koalEcPrivateKeyBytes) throws Exception{
		PrivateKeyInfo info = new PrivateKeyInfo();
		info.decode(koalEcPrivateKeyBytes);
		return createInstance(info);
	}
	
	public static KoalEcPrivateKey createInstance(PrivateKeyInfo info) throws Exception{
		// The cast throws ClassCastException if the algorithm parameters are not an X9.62
		// Parameters choice.
		Parameters parameters = (Parameters)info.getPrivateKeyAlgorithm().getParameters().getActual();
		// SM2 is the default when the parameters are not a named curve, so a key with explicit
		// parameters is treated as an SM2 key.
		ObjectIdentifier curveOid = Identifiers.id_cn_gmj_algo_sm2;
		// Reference equality detects which alternative of the choice is set.
		if(parameters.getActual() == parameters.getNamedCurve()){
			curveOid= (ObjectIdentifier)parameters.getActual();
		}
		// Whitelist check: a match falls through the empty branch, and any other OID throws.
		if(curveOid.equals(X9ObjectIdentifier.id_secp192r1) || 
                   curveOid.equals(X9ObjectIdentifier.id_secp256r1) || 
                   curveOid.equals(X9ObjectIdentifier.id_secp384r1) ||
                   curveOid.equals(X9ObjectIdentifier.id_secp521r1) ||
                   curveOid.equals(Identifiers.id_cn_gmj_algo_sm2) ||
                   curveOid.equals(OldIdentifiers.id_cn_gmj_algo_sm2)||
                   curveOid.equals(Identifiers.id_bwips_crypto_ecc_curve_curve)){
		}else{
			throw new Exception("KoalEcPrivateKey only support curves and secp192r1, secp256r1, secp384r1, secp521r1,not support '"+curveOid+"'");
		}

		ECPrivateKeyOfSEC epk = new ECPrivateKeyOfSEC();
		epk.decode((byte[])info.getPrivateKey().getValue());
		byte[] bvalue = (byte[])epk.getPrivateKey().getValue();
		// The inner key octets are read as an unsigned big-endian scalar, as in the raw factory.
		BigInteger d= new BigInteger(1,bvalue);
        ECParameterSpec params=CurvesUsed.getCurveParamSpecByOid(curveOid);	
        ECPrivateKeySpec prvKeySpec = new ECPrivateKeySpec(d, params);
        return new KoalEcPrivateKey(prvKeySpec,curveOid);	        
	}
}
