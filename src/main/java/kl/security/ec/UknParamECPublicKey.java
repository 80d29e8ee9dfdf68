/*
 * Represents an EC public key whose curve parameters are never resolved. It keeps only the curve
 * OID, the raw public key bytes and an optional handle. getEncoded wraps those bytes unchanged in
 * a SubjectPublicKeyInfo with a named-curve parameter. getKeyId takes the SHA-1 of that encoding
 * and Base64-encodes it in upper case. getParams and getW throw, because no point or curve is ever
 * decoded.
 */
package kl.security.ec;

import kl.security.asn1.EncodeException;
import kl.security.asn1.ObjectIdentifier;
import kl.security.pki.x509.AlgorithmIdentifier;
import kl.security.pki.x509.SubjectPublicKeyInfo;
import kl.security.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

import kl.security.ec.asn1.x962.Parameters;
import kl.security.ec.asn1.x962.X9ObjectIdentifier;

/**
 * 公钥参数未知的公钥
 */
public class UknParamECPublicKey implements ECPublicKey {

	private static final long serialVersionUID = 1L;

	protected final static String ALGORITHM = "EC";
	protected final static String FORMAT = "X.509";

	ObjectIdentifier m_curveOid;
	byte[] m_keyValue;
	byte[] m_encoded;
	/**
	 * Set to -1 by the two-argument constructor; setHandle can change it later.
	 */
	long m_handle;
	String m_keyId;

	public UknParamECPublicKey(ObjectIdentifier curveOid, byte[] keyvalue) {
		this(curveOid, keyvalue, -1);
	}

	public UknParamECPublicKey(ObjectIdentifier curveOid, byte[] keyvalue,
			long handle) {
		this.m_keyValue = keyvalue;
		this.m_curveOid = curveOid;
		m_handle = handle;
	}

	public String getAlgorithm() {
		return ALGORITHM;
	}

	public String getFormat() {
		return FORMAT;
	}

	public byte[] getEncoded() {
		// Lazy cache. On EncodeException the stack trace is printed, null is returned, and the
		// next call retries.
		if (null == m_encoded) {
			Parameters ps = new Parameters();

			ps.setActual(ps.getNamedCurve());
			ps.getNamedCurve().copy(m_curveOid);

			AlgorithmIdentifier ai = new AlgorithmIdentifier();
			ai.getAlgorithm().copy(X9ObjectIdentifier.id_ecPublicKey);
			ai.getParameters().setActual(ps.getNamedCurve());

			SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
			spki.getAlgorithm().copy(ai);
			spki.setPublicKeyValue(m_keyValue);

			try {
				m_encoded = spki.encode();
			} catch (EncodeException e) {
				e.printStackTrace();
			}
		}
		return m_encoded;
	}
	
	/**
	 * 获取密钥id
	 * @return 密钥ID
	 */
	public String getKeyId(){
		// While m_keyId is null, the id is computed from the cached encoding on each call.
		if(m_keyId == null){
			byte[]  digest = new byte[0];
			try{
				byte[] encoded = getEncoded();
				// A failed encoding yields a null id instead of hashing nothing.
				if (encoded == null) {
					return null;
				}
				MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
				sha1.update(encoded);
				digest = sha1.digest();
			}catch(NoSuchAlgorithmException ne){
				
			}
			// The 20-byte SHA-1 digest is Base64-encoded, then upper-cased.
			return new String(Base64.encode(digest)).toUpperCase();
		}
		return m_keyId;
	}

	public ECParameterSpec getParams() {
		throw new RuntimeException("Not Support Method");
	}

	public ECPoint getW() {
		throw new RuntimeException("Not Support Method");
	}

	public ObjectIdentifier getCurveOid() {
		return this.m_curveOid;
	}

	public byte[] getKeyValue() {
		return this.m_keyValue;
	}
	
	public void setHandle(long handle){
		this.m_handle = handle;
	}

	public long getHandle() {
		return this.m_handle;
	}

	public static UknParamECPublicKey createInstance(byte[] gbEcPublicKeyBytes)
			throws Exception {
		SubjectPublicKeyInfo info = new SubjectPublicKeyInfo();
		info.decode(gbEcPublicKeyBytes);
		return createInstance(info);
	}

	public static UknParamECPublicKey createInstance(SubjectPublicKeyInfo info)
			throws Exception {
		Parameters parameters = (Parameters) info.getAlgorithm()
				.getParameters().getActual();
		ObjectIdentifier oid = null;
		// The OID stays null when the parameters are explicit rather than a named curve.
		if (parameters.getActual() == parameters.getNamedCurve()) {
			oid = (ObjectIdentifier) parameters.getActual();
		}
		// The bit string content is kept as-is; no point decoding or curve check is made.
		byte[] keyValue = (byte[]) info.getPublicKeyValue();
		return new UknParamECPublicKey(oid, keyValue);
	}

}
