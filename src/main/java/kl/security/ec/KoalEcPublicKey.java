/*
 * Wraps an EC public point and its curve OID as a JCA ECPublicKey, with a key size in bits.
 * Instances come from a raw encoded point plus an OID, or from an X.509 SubjectPublicKeyInfo whose
 * parameters are either a named curve or explicit ECParameters. getEncoded turns the point back
 * into a SubjectPublicKeyInfo with a named-curve parameter and caches the result.
 */
package kl.security.ec;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.EncodeException;
import kl.security.asn1.ObjectIdentifier;
import kl.security.pki.x509.AlgorithmIdentifier;
import kl.security.pki.x509.SubjectPublicKeyInfo;

import java.math.BigInteger;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;

import kl.security.ec.asn1.x962.ECParameters;
import kl.security.ec.asn1.x962.Parameters;
import kl.security.ec.asn1.x962.X9Converter;
import kl.security.ec.asn1.x962.X9ObjectIdentifier;
import kl.security.gb.Identifiers;
import kl.security.gb.OldIdentifiers;

public class KoalEcPublicKey implements ECPublicKey {


	private static final long serialVersionUID = -3970438250155480621L;
	private String algorithm="EC";
	ECPublicKeySpec spec;
	ObjectIdentifier curveOid;
	//X.509 SubjectPublicKeyInfo 编码数据
	byte encoded[];
	//密钥大小
	private int size = 256;
	
	public KoalEcPublicKey(ECPublicKeySpec spec, ObjectIdentifier curveOid) {
		super();
		this.spec = spec;
		this.curveOid = curveOid;
		// Unknown OIDs, and a null OID (whose equals call throws NullPointerException), fall back
		// to the field size; a 256-bit prime field gives 256.
		try{
			determineSize(curveOid);
		}catch(Exception e){
			size = spec.getParams().getCurve().getField().getFieldSize();
		}
	}

	
	@Override
	public ECPoint getW() {
		return spec.getW();
	}

	@Override
	public String getAlgorithm() {
		return algorithm;
	}

	@Override
	public byte[] getEncoded() {
		if(null == encoded){
			Parameters ps = new Parameters();
			ps.setActual(ps.getNamedCurve());
			ps.getNamedCurve().copy(curveOid);
			AlgorithmIdentifier ai =  new AlgorithmIdentifier();
			ai.getAlgorithm().copy(X9ObjectIdentifier.id_ecPublicKey);
			// The named-curve OID itself goes into the algorithm parameters.
			ai.getParameters().setActual(ps.getNamedCurve());

			// The cast limits encoding to prime-field curves; a binary field throws
			// ClassCastException.
			BigInteger p = ((ECFieldFp)spec.getParams().getCurve().getField()).getP();
			byte[] value = X9Converter.encodePoint(p, spec.getW(), false);
			SubjectPublicKeyInfo  spki = new SubjectPublicKeyInfo();
			spki.getAlgorithm().copy(ai);
			spki.setPublicKeyValue(value);
			try {
				// Encoding failures are swallowed silently, so null is returned and the next call
				// tries again.
				encoded = spki.encode();
			} catch (EncodeException e) {
			}
		}
		return encoded;
	}

	@Override
	public String getFormat() {
		return "X.509";
	}

	@Override
	public ECParameterSpec getParams() {
		return spec.getParams();
	}

	public ECPublicKeySpec getSpec() {
		return spec;
	}

	/**
	 * Maps each supported OID to its size; both the current and the old SM2 OIDs give 256, and the
	 * bwips curve gives 192.
	 */
	private void determineSize(ObjectIdentifier curveOid) throws Exception {
		if (curveOid.equals(X9ObjectIdentifier.id_secp192r1)) {
			size = 192;
		} else if (curveOid.equals(X9ObjectIdentifier.id_secp256r1)) {
			size = 256;
		} else if (curveOid.equals(Identifiers.id_cn_gmj_algo_sm2)
				|| curveOid.equals(OldIdentifiers.id_cn_gmj_algo_sm2)) {
			size = 256;
		} else if (curveOid.equals(X9ObjectIdentifier.id_secp384r1)) {
			size = 384;
		} else if (curveOid.equals(X9ObjectIdentifier.id_secp521r1)) {
			size = 521;
		} else if (curveOid.equals(Identifiers.id_bwips_crypto_ecc_curve_curve)) {
			size = 192;
		} else {
			throw new Exception("KoalEcPublicKey only support secp192r1,secp256r1,secp384r1,secp521r1,not support:"
							+ curveOid);
		}
	}

	/**
	 * 获取密钥长
	 * @return 返回密钥长
	 */
	public int getSize(){
		return size;
	}
	
	
	public static KoalEcPublicKey createInstanceFromNakedKeyData(ObjectIdentifier curveOid,byte[] koalEcPublicKeyNakedBytes) throws Exception{
	        ECParameterSpec params=CurvesUsed.getCurveParamSpecByOid(curveOid);
	        // The point is decoded over the field of the looked-up curve, so the bytes must be in
	        // a form X9Converter accepts.
	        ECPoint Q = X9Converter.decodePoint(params.getCurve().getField(), koalEcPublicKeyNakedBytes);        

            ECPublicKeySpec pubKeySpec= new ECPublicKeySpec(Q, params);
            
            return new KoalEcPublicKey(pubKeySpec, curveOid);	    
	}
	
	public static KoalEcPublicKey createInstance(byte[] koalEcPublicKeyBytes) throws Exception{
		SubjectPublicKeyInfo info = new SubjectPublicKeyInfo();
		info.decode(koalEcPublicKeyBytes);
		return createInstance(info);
	}

	public static KoalEcPublicKey createInstance(SubjectPublicKeyInfo info) throws Exception{
		Parameters parameters = (Parameters)info.getAlgorithm().getParameters().getActual();
		// Reference equality tells the named-curve alternative from explicit parameters.
		if(parameters.getNamedCurve() == parameters.getActual() ){
			ObjectIdentifier id = parameters.getNamedCurve();
            ECParameterSpec params=CurvesUsed.getCurveParamSpecByOid(id);
            ECPoint Q = X9Converter.decodePoint(params.getCurve().getField(), (byte[])info.getPublicKeyValue());
           
			ECParameterSpec ecparams = CurvesUsed.getCurveParamSpecByOid(id);
			ECPublicKeySpec  spec = new ECPublicKeySpec(Q, ecparams);
			return new KoalEcPublicKey(spec, id);
		}else{
			// Starts as the algorithm OID and stays so unless a prime matches below.
			ObjectIdentifier id =  info.getAlgorithm().getAlgorithm();
			ECParameters  params = parameters.getEcParameters();
            // The field prime is read from the FieldID parameters of the explicit ECParameters.
            BigInteger p = (BigInteger)((AsnInteger)params.getFieldID().getParameters().getActual()).getValue();
			// Explicit parameters name no curve: the key's curve is the supported one with the same
			// prime. Another prime keeps the algorithm OID, which the curve lookup below refuses.
			for (ObjectIdentifier named : new ObjectIdentifier[] { X9ObjectIdentifier.id_secp192r1,
					X9ObjectIdentifier.id_secp256r1, X9ObjectIdentifier.id_secp384r1, X9ObjectIdentifier.id_secp521r1,
					Identifiers.id_cn_gmj_algo_sm2, Identifiers.id_bwips_crypto_ecc_curve_curve }) {
				if (((ECFieldFp) CurvesUsed.getCurveParamSpecByOid(named).getCurve().getField()).getP().equals(p)) {
					// There is no break, so if several listed curves share the prime, the last one
					// in the array wins.
					id = named;
				}
			}
			// The point is decoded over a field built from the encoded prime, not from the
			// looked-up curve.
			ECPoint Q = X9Converter.decodePoint(new ECFieldFp(p), (byte[])info.getPublicKeyValue());
			ECParameterSpec ecparams = CurvesUsed.getCurveParamSpecByOid(id);
			ECPublicKeySpec  spec = new ECPublicKeySpec(Q, ecparams);
			return new KoalEcPublicKey(spec, id);
		}
	}


}
