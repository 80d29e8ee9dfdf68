/*
 * Builds the ObjectDigestInfo sequence by registering its four components in the order of the
 * ASN.1 definition above, which is the order they are encoded and decoded in. The getters return
 * the component objects themselves, so callers set or read values on them directly, since there
 * are no setters.
 */
package kl.security.pki.x509;

import kl.security.asn1.BitString;
import kl.security.asn1.Enumerated;
import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.Sequence;
import kl.security.pki.pkcs7.DigestAlgorithmIdentifier;

// @formatter:off
/**
 * <pre>
 * -- Object Digest Info
 * --     ObjectDigestInfo ::= SEQUENCE {
 * --		  digestedObjectType  ENUMERATED
 * --		    {
 * --          publicKey            (0),
 * --          publicKeyCert        (1),
 * --          otherObjectTypes     (2)
 * --           },
 * --		 otherObjectTypeID   OBJECT IDENTIFIER OPTIONAL,
 * --		 digestAlgorithm     DigestAlgorithmIdentifier,
 * --		 objectDigest        BIT STRING
 * --		}
 * </pre>
 */
//@formatter:on
public class ObjectDigestInfo extends Sequence
{
  private Enumerated m_digestedObjectType = new Enumerated("Enumerated");

  private ObjectIdentifier m_otherObjectTypeID;

  private DigestAlgorithmIdentifier m_digestAlgorithm;

  private BitString m_objectDigest;

  public ObjectDigestInfo()
  {
    addComponent(m_digestedObjectType);
    m_otherObjectTypeID = new ObjectIdentifier("ObjectIdentifier");
    // Only the type OID is marked optional, matching the OPTIONAL in the definition; the other
    // three components are left required.
    m_otherObjectTypeID.setOptional(true);
    addComponent(m_otherObjectTypeID);
    m_digestAlgorithm = new DigestAlgorithmIdentifier("AlgorithmIdentifier");
    addComponent(m_digestAlgorithm);
    m_objectDigest = new BitString("BitString");
    addComponent(m_objectDigest);
  }

  public ObjectDigestInfo(final String identifier)
  {
    this();
    setIdentifier(identifier);
  }

  /**
   * @return the m_digestAlgorithm
   */
  public AlgorithmIdentifier getDigestAlgorithm()
  {
    // The field is declared as DigestAlgorithmIdentifier but is returned under its
    // AlgorithmIdentifier supertype.
    return m_digestAlgorithm;
  }

  /**
   * @return the m_digestedObjectType
   */
  public Enumerated getDigestedObjectType()
  {
    return m_digestedObjectType;
  }

  /**
   * @return the m_objectDigest
   */
  public BitString getObjectDigest()
  {
    return m_objectDigest;
  }

  /**
   * @return the m_otherObjectTypeID
   */
  public ObjectIdentifier getOtherObjectTypeID()
  {
    return m_otherObjectTypeID;
  }
}
