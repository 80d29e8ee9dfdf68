/*
 * Holds a secret key only in encrypted form as three Base64 strings fixed at construction. It
 * reports algorithm and format "Encrypt" and returns null from getEncoded, so code needing key
 * material must use the stored values instead.
 */
package koal.common.emengine;

import javax.crypto.SecretKey;

public class EncryptSecretKey implements SecretKey {
  private static final long serialVersionUID = 1L;

  String m_b64EncryptValue;
  String m_b64PublicKeyId;
  String m_b64RefValue;
  
  @Override
  public String getAlgorithm() {
    return "Encrypt";
  }

  @Override
  public byte[] getEncoded() {
    return null;
  }

  @Override
  public String getFormat() {
    return "Encrypt";
  }

  public EncryptSecretKey(String b64EncryptValue,String b64PublicKeyId,String b64RefValue){
    m_b64EncryptValue = b64EncryptValue;
    m_b64PublicKeyId = b64PublicKeyId;
    m_b64RefValue = b64RefValue;
  }
  
  public String getB64EncryptValue() {
    return m_b64EncryptValue;
  }
  public String getB64PublicKeyId() {
    return m_b64PublicKeyId;
  }
  public String getB64RefValue() {
    return m_b64RefValue;
  }
}
