/*
 * Pairs one RSA private key with its public key through the IRSAPrivateKey and IRSAPublicKey
 * interfaces, set either by the constructor or by the setters.
 */
package com.quatetix.crypto.swxa.bean;

import com.quatetix.crypto.swxa.IRSAPrivateKey;
import com.quatetix.crypto.swxa.IRSAPublicKey;

public class RSArefKeyPair
{
  private IRSAPrivateKey privateKey;
  private IRSAPublicKey publicKey;

  public RSArefKeyPair(IRSAPrivateKey privateKey, IRSAPublicKey publicKey)
  {
    this.privateKey = privateKey;
    this.publicKey = publicKey;
  }

  public RSArefKeyPair() {
  }

  public IRSAPrivateKey getPrivateKey() {
    return this.privateKey;
  }

  public void setPrivateKey(IRSAPrivateKey privateKey) {
    this.privateKey = privateKey;
  }

  public IRSAPublicKey getPublicKey() {
    return this.publicKey;
  }

  public void setPublicKey(IRSAPublicKey publicKey) {
    this.publicKey = publicKey;
  }

  /**
   * The public key text comes first. Both keys must be set, since a null key makes this throw
   * NullPointerException, as happens after the no-argument constructor.
   */
  public String toString()
  {
    return this.publicKey.toString() + this.privateKey.toString();
  }
}
