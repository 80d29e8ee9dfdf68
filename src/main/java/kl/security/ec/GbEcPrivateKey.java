/*
 * Holds an EC private key as a SEC ECPrivateKey structure plus its curve OID, and serializes it as
 * PKCS#8. A key comes either from a scalar d, wrapped against the curve that CurvesUsed returns
 * for the OID, or from PKCS#8 bytes or a PrivateKeyInfo whose curve OID passes an allow-list.
 * getEncoded builds the PKCS#8 DER once and keeps it in the encoded field.
 */
package kl.security.ec;

import java.math.BigInteger;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECParameterSpec;

import kl.security.asn1.EncodeException;
import kl.security.asn1.ObjectIdentifier;
import kl.security.ec.asn1.sec.ECPrivateKeyOfSEC;
import kl.security.ec.asn1.x962.Parameters;
import kl.security.ec.asn1.x962.X9ObjectIdentifier;
import kl.security.gb.Identifiers;
import kl.security.gb.OldIdentifiers;
import kl.security.pki.pkcs8.PrivateKeyInfo;
import kl.security.pki.x509.AsymmetricKeyAlgorithmIdentifier;

public class GbEcPrivateKey implements ECPrivateKey {
	
	private static final long serialVersionUID = -6200716006596372505L;
	private String algorithm = "EC";
	
	ECPrivateKeyOfSEC privateKey;
	ObjectIdentifier curveOid;
	/**
	 * Cached PKCS#8 DER from getEncoded; null until the first successful encoding.
	 */
	byte[] encoded;
	public GbEcPrivateKey(BigInteger d,ObjectIdentifier curveOid) throws Exception {
		// Throws KoalSecurityException for any OID that CurvesUsed does not map, so this
		// constructor accepts a different OID set than createInstance does.
		ECParameterSpec params = CurvesUsed.getCurveParamSpecByOid(curveOid);
		privateKey = ECPrivateKeyOfSEC.createInstace(params.getCurve(), d);
		this.curveOid = curveOid;
	}
	public GbEcPrivateKey(ECPrivateKeyOfSEC ecPrivateKey, ObjectIdentifier curveOid) throws Exception {
		this.privateKey = ecPrivateKey;
		this.curveOid = curveOid;
	}
	
	protected GbEcPrivateKey() {
		super();
	}
	@Override
	public BigInteger getS() {
		return null;
	}
	
	public String getAlgorithm() {
		return this.algorithm;
	}
	@Override
	public byte[] getEncoded() {
		if(this.encoded==null){
			Parameters ps = new Parameters();
			// Selects the named-curve alternative of the Parameters choice before filling it with
			// the curve OID.
			ps.setActual(ps.getNamedCurve());
			ps.getNamedCurve().copy(this.curveOid);
			AsymmetricKeyAlgorithmIdentifier ai = new AsymmetricKeyAlgorithmIdentifier();
			ai.getAlgorithm().copy(X9ObjectIdentifier.id_ecPublicKey);
			// The algorithm parameters hold the whole Parameters choice here, whereas
			// GbEcPublicKey stores only the named-curve OID.
			ai.getParameters().setActual(ps);
			
			try {
				PrivateKeyInfo pki = new PrivateKeyInfo();
				pki.getVersion().setValue(BigInteger.valueOf(0));
				pki.getPrivateKeyAlgorithm().copy(ai);
				// The private-key octet string carries the DER of the SEC ECPrivateKey.
				pki.getPrivateKey().setValue(this.privateKey.encode());
				encoded = pki.encode();
			} catch (EncodeException e) {
				e.printStackTrace();
			}
		}
		return encoded;
	}
	
	public String getFormat() {
		return "PKCS#8";
	}
	@Override
	public ECParameterSpec getParams() {
		return null;
	}
	
	public static GbEcPrivateKey createInstance(byte[] gbEcPrivateKeyBytes) throws Exception {
		PrivateKeyInfo info = new PrivateKeyInfo();
		info.decode(gbEcPrivateKeyBytes);
		return createInstance(info);
	}
	
	public static GbEcPrivateKey createInstance(PrivateKeyInfo info) throws Exception {
		// Reads the algorithm parameters directly as an ObjectIdentifier; any other content fails
		// the cast with ClassCastException.
		ObjectIdentifier curveOid = (ObjectIdentifier)info.getPrivateKeyAlgorithm().getParameters().getActual();
		// Allows the current and old SM2, SM2 sign and SM2 enc OIDs, plus id_cn_gmj_pm_ecc; every
		// other OID is rejected here.
		if(!curveOid.equals(Identifiers.id_cn_gmj_algo_sm2)&&!curveOid.equals(Identifiers.id_cn_gmj_algo_sm2_sign)&&!curveOid.equals(Identifiers.id_cn_gmj_algo_sm2_enc)
				&&!curveOid.equals(OldIdentifiers.id_cn_gmj_algo_sm2)&&!curveOid.equals(OldIdentifiers.id_cn_gmj_algo_sm2_sign)&&!curveOid.equals(OldIdentifiers.id_cn_gmj_algo_sm2_enc)
				&&!curveOid.equals(Identifiers.id_cn_gmj_pm_ecc)){
			throw new Exception("only support gb curves and secp192r1, secp256r1, secp384r1, secp521r1,not support '"+curveOid+"'");
		}
		// The key field is decoded as SEC ECPrivateKey DER and is not checked against CurvesUsed.
		byte[] m_keyValue = (byte[])info.getPrivateKey().getValue();
		ECPrivateKeyOfSEC ecPrivateKey = new ECPrivateKeyOfSEC();
		ecPrivateKey.decode(m_keyValue);
		return new GbEcPrivateKey(ecPrivateKey,curveOid);
	}
}
