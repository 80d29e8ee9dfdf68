/*
 * Immutable holder for a key size and three strings, type, token and subtoken, usable wherever an
 * AlgorithmParameterSpec is accepted.
 */
package kl.security.spec;

import java.security.spec.AlgorithmParameterSpec;

public class KeyGenParameterSpec implements AlgorithmParameterSpec {

	private int m_keySize;
	private String m_token;
	private String m_subToken;
	private String m_type;

	/**
	 * Arguments come in the order keysize, type, token, subtoken.
	 */
	public KeyGenParameterSpec(int keysize, String type, String token, String subtoken) 
	{
		m_keySize = keysize;
		m_token = token;
		m_subToken = subtoken;
		m_type = type;
	}

	public int getKeySize() {
		return m_keySize;
	}

	public String getToken() {
		return m_token;
	}

	public String getSubToken() {
		return m_subToken;
	}

	public String getType() {
		return m_type;
	}
}
