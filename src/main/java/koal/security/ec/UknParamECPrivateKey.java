/*
 * A private key placeholder that holds a curve OID and either encrypted key bytes or a numeric
 * handle, but never the scalar. getEncoded, getParams and getS all throw, so callers must use the
 * curve OID, the encrypted bytes or the handle instead.
 */
package koal.security.ec;

import kl.security.asn1.ObjectIdentifier;

import java.math.BigInteger;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECParameterSpec;

/**
 * 私钥参数未知的私钥
 */
public class UknParamECPrivateKey implements ECPrivateKey {

	private static final long serialVersionUID = 1L;
	ObjectIdentifier m_curveOid;
	/**
	 * Null when the instance is built from a handle.
	 */
	byte[] m_encryptedKeyValue;
	/**
	 * -1 when the instance is built from encrypted bytes.
	 */
	long m_handle;

	public UknParamECPrivateKey(ObjectIdentifier curveOid,byte[] encryptedKeyValue){
		this(curveOid,encryptedKeyValue,-1);
	}
	public UknParamECPrivateKey(ObjectIdentifier curveOid,long handle){
		this(curveOid,null,handle);
	}

	/**
	 * Both public constructors delegate here, each filling one of bytes or handle and defaulting
	 * the other.
	 */
	private UknParamECPrivateKey(ObjectIdentifier curveOid,byte[] encryptedKeyValue,long handle){
		this.m_encryptedKeyValue = encryptedKeyValue;
		this.m_curveOid = curveOid;
		m_handle = handle;
	}

	public String getAlgorithm() {
		return "EC";
	}

	public String getFormat() {
		return "X.509";
	}

	public byte[] getEncoded() {
		throw new RuntimeException("Not Support Method");
	}

	public ECParameterSpec getParams() {
		throw new RuntimeException("Not Support Method");
	}

	public BigInteger getS() {
		throw new RuntimeException("Not Support Method");
	}

	public ObjectIdentifier getCurveOid(){
		return this.m_curveOid;
	}

	public byte[] getEncryptedKeyValue(){
		return this.m_encryptedKeyValue;
	}

	public long getHandle(){
		return this.m_handle;
	}

}
