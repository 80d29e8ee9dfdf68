/*
 * Holds an elliptic-curve public key as its raw key bytes plus a curve OID, and converts it to and
 * from X.509 SubjectPublicKeyInfo. The constructor validates the OID through determineSize, which
 * also records the key size in bits. createInstance decodes a SubjectPublicKeyInfo, picks the
 * curve OID from its parameters and hands it to that constructor. getEncoded rebuilds the
 * structure once and caches it.
 */
package koal.security.ecgb;

import com.zentafen.security.asn1.EncodeException;
import com.zentafen.security.asn1.ObjectIdentifier;
import com.zentafen.security.pki.x509.AlgorithmIdentifier;
import com.zentafen.security.pki.x509.SubjectPublicKeyInfo;

import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

import koal.security.ec.asn1.x962.Parameters;
import koal.security.ec.asn1.x962.X9ObjectIdentifier;
import koal.security.gb.Identifiers;
import koal.security.gb.OldIdentifiers;

public class GbEcPublicKey implements ECPublicKey {
	private static final long serialVersionUID = -3970438250155480621L;
	private String algorithm = "EC"; 
	byte[] m_keyValue;
	ObjectIdentifier curveOid;
	byte[] encoded;
	/**
	 * Stays 256 when the protected constructor skips determineSize.
	 */
	private int size = 256;

	public GbEcPublicKey(byte[] keyvalue, ObjectIdentifier curveOid) throws Exception {
		this.m_keyValue = keyvalue;
		this.curveOid = curveOid;
		determineSize(curveOid);
	}
	
	protected GbEcPublicKey() {

	}

	@Override
	public ECPoint getW() {
		return null;
	}

	@Override
	public String getAlgorithm() {
		return algorithm;
	}

	@Override
	public byte[] getEncoded() {
		if (encoded == null) {
			Parameters ps = new Parameters();
			ps.setActual(ps.getNamedCurve());
			ps.getNamedCurve().copy(curveOid);
			
			AlgorithmIdentifier ai = new AlgorithmIdentifier();
			ai.getAlgorithm().copy(X9ObjectIdentifier.id_ecPublicKey);
			// The algorithm parameters receive only the named-curve OID, not the Parameters
			// wrapper, which differs from the private key's encoding.
			ai.getParameters().setActual(ps.getNamedCurve());
			
			SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
			spki.getAlgorithm().copy(ai);
			spki.setPublicKeyValue(m_keyValue);
			
			try {
				// If encoding throws, encoded stays null, null is returned and the next call
				// retries.
				encoded = spki.encode();
			} catch (EncodeException e) {
				e.printStackTrace();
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
		return null;
	}

	/**
	 * Maps the seven SM2 identifiers, old and new and including the key-exchange one, to 256, and
	 * id_cn_gmj_pm_ecc to 384. Any other OID throws, which makes the constructor reject it.
	 */
	private void determineSize(ObjectIdentifier curveOid) throws Exception {
		if (curveOid.equals(Identifiers.id_cn_gmj_algo_sm2)
				|| curveOid.equals(Identifiers.id_cn_gmj_algo_sm2_sign)
				|| curveOid.equals(Identifiers.id_cn_gmj_algo_sm2_enc)
				|| curveOid.equals(OldIdentifiers.id_cn_gmj_algo_sm2)
				|| curveOid.equals(OldIdentifiers.id_cn_gmj_algo_sm2_sign)
				|| curveOid.equals(OldIdentifiers.id_cn_gmj_algo_sm2_enc)
				|| curveOid.equals(Identifiers.id_cn_gmj_algo_sm2_dh)) {
			size = 256;	
		} else if (curveOid.equals(Identifiers.id_cn_gmj_pm_ecc)) {
			size = 384;
		} else {
			throw new Exception("GbEcPublicKey only support gb curves and secp192r1,secp256r1,not support:"
					+ curveOid);
		}
	}
	
	

	public int getSize() {
		return size;
	}
	
	public static GbEcPublicKey createInstance(byte[] gbEcPublicKeyBytes) throws Exception {
		SubjectPublicKeyInfo info = new SubjectPublicKeyInfo();
		info.decode(gbEcPublicKeyBytes);
		return createInstance(info);
	}
	
	public static GbEcPublicKey createInstance(SubjectPublicKeyInfo info) throws Exception {
		Parameters parameters = (Parameters)info.getAlgorithm().getParameters().getActual();
		
		// Falls back to id_cn_gmj_algo_sm2 when the parameters are not a named curve. For example,
		// explicit parameters give a key with the sm2 OID and size 256.
		ObjectIdentifier oid = Identifiers.id_cn_gmj_algo_sm2;
		if (parameters.getActual() == parameters.getNamedCurve()) {
			oid = (ObjectIdentifier) parameters.getActual();
		}
		byte[] keyValue = (byte[])info.getPublicKeyValue();
		return new GbEcPublicKey(keyValue, oid);
	}

}
