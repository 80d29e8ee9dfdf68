/*
 * Holds an elliptic-curve private key for the GB curves as an SEC-format private key structure
 * plus the curve's object identifier, and converts it to and from PKCS#8 bytes. A key comes either
 * from a scalar d and a curve OID, whose curve parameters are looked up, or from the
 * createInstance factories, which decode a PrivateKeyInfo and accept only a fixed set of SM2 and
 * pm_ecc identifiers. getEncoded builds the PKCS#8 form on first use and caches it; getS and
 * getParams return null, so the encoding is the only way to get the key material out.
 */
package koal.security.ecgb;

import com.zentafen.security.asn1.EncodeException;
import com.zentafen.security.asn1.ObjectIdentifier;
import com.zentafen.security.pki.pkcs8.PrivateKeyInfo;
import com.zentafen.security.pki.x509.AlgorithmIdentifier;

import java.math.BigInteger;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECParameterSpec;

import koal.security.ec.CurvesUsed;
import koal.security.ec.asn1.sec.ECPrivateKeyOfSEC;
import koal.security.ec.asn1.x962.Parameters;
import koal.security.ec.asn1.x962.X9ObjectIdentifier;
import koal.security.gb.Identifiers;
import koal.security.gb.OldIdentifiers;

public class GbEcPrivateKey implements ECPrivateKey {
	private static final long serialVersionUID = -6200716006596372505L;
	private String algorithm = "EC"; 
	ECPrivateKeyOfSEC privateKey;
	ObjectIdentifier curveOid;
	/**
	 * Cached PKCS#8 bytes: null until getEncoded succeeds, and never cleared, so changing
	 * privateKey or curveOid after the first encode leaves this stale.
	 */
	byte[] encoded;
	
	
	/**
	 * Unlike createInstance, this path does not check curveOid against the accepted list; it only
	 * needs the curve lookup to succeed.
	 */
	public GbEcPrivateKey(BigInteger d, ObjectIdentifier curveOid) throws Exception {
		ECParameterSpec params = CurvesUsed.getCurveParamSpecByOid(curveOid);
		privateKey = ECPrivateKeyOfSEC.createInstace(params.getCurve(), d);
		this.curveOid = curveOid;
	}
	
	public GbEcPrivateKey(ECPrivateKeyOfSEC ecPrivateKey, ObjectIdentifier curveOid)  throws Exception {
		this.privateKey = ecPrivateKey;
		this.curveOid = curveOid;
	}


	protected GbEcPrivateKey() {

	}

	@Override
	public BigInteger getS() {
		return null;
	}

	@Override
	public String getAlgorithm() {
		return algorithm;
	}

	@Override
	public byte[] getEncoded() {
		// If encoding throws, the trace is printed, encoded stays null and null is returned, so
		// the next call tries again.
		if (encoded == null) {
			Parameters ps = new Parameters();
			ps.setActual(ps.getNamedCurve());
			ps.getNamedCurve().copy(curveOid);
			
			AlgorithmIdentifier ai = new AlgorithmIdentifier();
			ai.getAlgorithm().copy(X9ObjectIdentifier.id_ecPublicKey);
			ai.getParameters().setActual(ps);

			try {
				PrivateKeyInfo pki = new PrivateKeyInfo();
				pki.getVersion().setValue(BigInteger.valueOf(0));
				pki.getPrivateKeyAlgorithm().copy(ai);
				
				pki.getPrivateKey().setValue(privateKey.encode());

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
		return null;
	}
	
	
	public static GbEcPrivateKey createInstance(byte[] gbEcPrivateKeyBytes) throws Exception {
		PrivateKeyInfo info = new PrivateKeyInfo();
		info.decode(gbEcPrivateKeyBytes);
		return createInstance(info);
	}
	
	
	public static GbEcPrivateKey createInstance(PrivateKeyInfo info) throws Exception {
		// The algorithm parameters must hold the curve OID itself; any other value there fails
		// this cast with ClassCastException before the check below runs.
		ObjectIdentifier curveOid = (ObjectIdentifier)info.getPrivateKeyAlgorithm().getParameters().getActual();
		
		if (	   !curveOid.equals(Identifiers.id_cn_gmj_algo_sm2)
				&& !curveOid.equals(Identifiers.id_cn_gmj_algo_sm2_sign)
				&& !curveOid.equals(Identifiers.id_cn_gmj_algo_sm2_enc)
				&& !curveOid.equals(OldIdentifiers.id_cn_gmj_algo_sm2)
				&& !curveOid.equals(OldIdentifiers.id_cn_gmj_algo_sm2_sign)
				&& !curveOid.equals(OldIdentifiers.id_cn_gmj_algo_sm2_enc)
				&& !curveOid.equals(Identifiers.id_cn_gmj_pm_ecc)
				) {
			throw new Exception("only support gb curves and secp192r1, secp256r1, secp384r1, secp521r1,"
					+ "not support '" + curveOid + "'");
		}
		byte[] m_keyValue = (byte[]) (byte[])info.getPrivateKey().getValue();
		ECPrivateKeyOfSEC ecPrivateKey = new ECPrivateKeyOfSEC();
		ecPrivateKey.decode(m_keyValue);		
		return new GbEcPrivateKey(ecPrivateKey, curveOid);
	}

}
