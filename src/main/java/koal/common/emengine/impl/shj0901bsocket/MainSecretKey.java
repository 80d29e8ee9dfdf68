/*
 * Wraps a key identifier as a javax.crypto.SecretKey so a key held by the device can pass through
 * JCE-style APIs. getEncoded and getKeyId both return the same identifier array, not key bytes.
 */
package koal.common.emengine.impl.shj0901bsocket;

import javax.crypto.SecretKey;

public class MainSecretKey implements SecretKey {
	
	private static final long serialVersionUID = 1L;
	
	public static final String EMSecretKeyFormat = "MainSecretKeyHandle";
	
	private byte[] m_keyId;
	/**
	 * The constructor always overwrites this default.
	 */
	private int m_keyLength = 16;
	
	public MainSecretKey(byte[] keyId, int keyLength) {
		m_keyId = keyId;
		m_keyLength = keyLength;
	}

	@Override
	public String getAlgorithm() {
		return "MainKey";
	}

	@Override
	public String getFormat() {
		return EMSecretKeyFormat;
	}

	@Override
	public byte[] getEncoded() {
		return m_keyId;
	}
	
	public byte[] getKeyId() {
		return m_keyId;
	}
	
	public int getKeySize() {
		return m_keyLength;
	}
}
