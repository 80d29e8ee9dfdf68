/*
 * Wraps raw SM4 key bytes as a JCE SecretKey; getEncoded and getKeyValue return the caller's own
 * array, so changes on either side are shared.
 */
package koal.common.emengine;

import javax.crypto.SecretKey;

/**
 * SM4密钥对象
 *
 */
public class Sm4SecretKey implements SecretKey {

	private static final long serialVersionUID = 1L;
	private byte[] m_key;
	
	public Sm4SecretKey(byte[] key) {
		// The 16-byte check runs only with assertions enabled; otherwise any length is stored and
		// reported by getKeySize.
		assert(key.length==16);
		
		m_key = key;
	}
	
	@Override
	public String getAlgorithm() {
		return "SM4";
	}

	@Override
	public String getFormat() {
		return "SM4SecretKey";
	}

	@Override
	public byte[] getEncoded() {
		return m_key;
	}
	
	public byte[] getKeyValue() {
		return m_key;
	}
	
	public int getKeySize() {
		return m_key.length;
	}

}
