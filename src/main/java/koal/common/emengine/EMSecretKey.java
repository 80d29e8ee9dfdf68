/*
 * Stands in for a secret key: it holds a handle and, optionally, an encrypted copy of the key
 * value. getEncoded returns the handle. Both arrays are stored and returned without copying, and
 * both have setters, so the same object can be changed after it is built.
 */
package koal.common.emengine;

import javax.crypto.SecretKey;

public class EMSecretKey implements SecretKey {
	private static final long serialVersionUID = 1L;
	  public static final String EMSecretKeyFormat = "SecretKey";
	  private byte[] m_keyId;
	  private byte[] encryptedValue;

	  public String getAlgorithm()
	  {
	    return "EMSecretKey";
	  }

	  public String getFormat()
	  {
	    return "SecretKey";
	  }

	  public byte[] getEncoded()
	  {
	    return this.m_keyId;
	  }

	  public EMSecretKey(byte[] keyId)
	  {
	    this.m_keyId = keyId;
	  }

	  public EMSecretKey(byte[] keyId, byte[] encryptedValue)
	  {
	    this.m_keyId = keyId;
	    this.encryptedValue = encryptedValue;
	  }

	  public byte[] getEncryptedValue()
	  {
	    return this.encryptedValue; }

	  public void setEncryptedValue(byte[] encryptedValue)
	  {
	    this.encryptedValue = encryptedValue;
	  }

	  public void setKeyId(byte[] keyId)
	  {
	    this.m_keyId = keyId;
	  }

	  public byte[] getKeyId()
	  {
	    return this.m_keyId;
	  }

	  public int getKeySize()
	  {
	    // Prefers the encrypted value. For example, a 16-byte encrypted value and an 8-byte handle
	    // give 16. If both arrays are null, this throws NullPointerException.
	    if (this.encryptedValue != null) {
	      return this.encryptedValue.length;
	    }

	    return this.m_keyId.length;
	  }
}
