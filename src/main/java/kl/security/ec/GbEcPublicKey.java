/*
 * Holds an EC public key as raw key bytes plus a curve OID, and serializes it as an X.509
 * SubjectPublicKeyInfo. The public constructor checks the OID through determineSize, which sets
 * the size to 256 for the SM2 family or 384 for id_cn_gmj_pm_ecc and rejects the rest.
 * createInstance decodes a SubjectPublicKeyInfo, takes its named-curve OID or falls back to SM2,
 * and passes the key bytes on unchanged. getEncoded rebuilds the DER once and caches it.
 */
package kl.security.ec;

import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

import kl.security.asn1.EncodeException;
import kl.security.asn1.ObjectIdentifier;
import kl.security.ec.asn1.x962.Parameters;
import kl.security.ec.asn1.x962.X9ObjectIdentifier;
import kl.security.gb.Identifiers;
import kl.security.gb.OldIdentifiers;
import kl.security.pki.x509.AsymmetricKeyAlgorithmIdentifier;
import kl.security.pki.x509.SubjectPublicKeyInfo;

public class GbEcPublicKey implements ECPublicKey {
	
	private static final long serialVersionUID = -3970438250155480621L;
	private String algorithm = "EC";
	byte[] m_keyValue;
	ObjectIdentifier curveOid;
	byte[] encoded;
	/**
	 * Defaults to 256. The public constructor overwrites it through determineSize, so the default
	 * matters only for the protected no-arg constructor.
	 */
	private int size = 256;
	
	public GbEcPublicKey(byte[] keyvalue,ObjectIdentifier curveOid) throws Exception {
		this.m_keyValue = keyvalue;
		this.curveOid = curveOid;
		// Throws for an unsupported OID, so no object is returned with such an OID.
		determineSize(curveOid);
	}
	
	protected GbEcPublicKey() {
		super();
	}
	
	@Override
	public ECPoint getW() {
		return null;
	}
	
	public String getAlgorithm() {
		return this.algorithm;
	}
	@Override
	public byte[] getEncoded() {
		if(this.encoded==null){
			Parameters ps = new Parameters();
			ps.setActual(ps.getNamedCurve());
			ps.getNamedCurve().copy(this.curveOid);
			AsymmetricKeyAlgorithmIdentifier ai = new AsymmetricKeyAlgorithmIdentifier();
			ai.getAlgorithm().copy(X9ObjectIdentifier.id_ecPublicKey);
			// Only the named-curve OID goes into the algorithm parameters, not the Parameters
			// wrapper built above.
			ai.getParameters().setActual(ps.getNamedCurve());
			
			SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
			spki.getAlgorithm().copy(ai);
			spki.setPublicKeyValue(m_keyValue);
			try {
				this.encoded = spki.encode();
			} catch (EncodeException e) {
				e.printStackTrace();
			}
		}
		return this.encoded;
	}
	
	public String getFormat() {
		return "X.509";
	}
	@Override
	public ECParameterSpec getParams() {
		
		return null;
	}
	
	private void determineSize(ObjectIdentifier curveOid) throws Exception {
		// Accepts SM2, SM2 sign and SM2 enc under both OID sets, plus the current SM2 dh OID.
		if(curveOid.equals(Identifiers.id_cn_gmj_algo_sm2)||curveOid.equals(Identifiers.id_cn_gmj_algo_sm2_sign)||curveOid.equals(Identifiers.id_cn_gmj_algo_sm2_enc)
				||curveOid.equals(OldIdentifiers.id_cn_gmj_algo_sm2)||curveOid.equals(OldIdentifiers.id_cn_gmj_algo_sm2_sign)||curveOid.equals(OldIdentifiers.id_cn_gmj_algo_sm2_enc)
				||curveOid.equals(Identifiers.id_cn_gmj_algo_sm2_dh)){
			this.size = 256;
		}else if(curveOid.equals(Identifiers.id_cn_gmj_pm_ecc)){
			this.size = 384;
		}else{
			throw new Exception("GbEcPublicKey only support gb curves and secp192r1,secp256r1,not support:"+curveOid);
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
		// The cast fails with ClassCastException if the algorithm parameters hold anything but a
		// Parameters value.
		Parameters parameters = (Parameters)info.getAlgorithm().getParameters().getActual();
		ObjectIdentifier oid = Identifiers.id_cn_gmj_algo_sm2;
		// This is a reference comparison, true only when the active alternative is the named-curve
		// object itself, as getEncoded sets it with setActual(getNamedCurve()). Otherwise the SM2
		// default stands.
		if(parameters.getActual()==parameters.getNamedCurve()){
			oid = (ObjectIdentifier)parameters.getActual();
		}
		
		// The key bytes are taken as stored, with no point decoding or curve check.
		byte[] keyValue = (byte[])info.getPublicKeyValue();
		return new GbEcPublicKey(keyValue,oid);
	}
}
