package kl.security.ec.asn1;

import java.math.BigInteger;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.Sequence;

/**
 * ECDSASignature.
 * <pre>
 * ECDSASignatrue ::= SEQUENCE {
 *          r INTEGER,
 *          s INTEGER}
 * </pre>
 */
public class ECDSASignature extends Sequence {

  static {
    // Runs once, when the class is first loaded.
    System.out.println("20121031 fixed: ECDSASignature adjust to use AsnInteger.(03)");
  }

  private AsnInteger m_r = new AsnInteger(); // ! use AsnInteger now
  private AsnInteger m_s = new AsnInteger();  // ! use AsnInteger now

  /**
   * Components are added r then s, and that order is the order they are encoded and decoded in.
   */
  public ECDSASignature() {

    addComponent(m_r);

    addComponent(m_s);

  }

  public ECDSASignature(String identifier) {

    this();
    setIdentifier(identifier);

  }

  public ECDSASignature(String identifier, BigInteger r, BigInteger s) {
    this();
    setIdentifier(identifier);
    m_r.setValue(r); // ! use AsnInteger now
    m_s.setValue(s); // ! use AsnInteger now
  }

  /**
   * Signum 1 reads each array as an unsigned magnitude, so a first byte of 0x80 or more still
   * gives a positive value.
   */
  public ECDSASignature(String identifier, byte[] rBytes, byte[] sBytes) {
    this();
    setIdentifier(identifier);
    m_r.setValue(new BigInteger(1, rBytes)); // ! use AsnInteger now
    m_s.setValue(new BigInteger(1, sBytes)); // ! use AsnInteger now
  }

  /**
   * Returns the live component, so setting its value changes what this signature encodes.
   */
  public AsnInteger getR() {
    return m_r;
  }

  public AsnInteger getS() {
    return m_s;
  }

}
