package kl.security.pki.x509;

import kl.security.asn1.AsnObject;
import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.OctetString;
import kl.security.asn1.Sequence;

/**
 * An ASN1 construct that represents something that is signed. This class can be
 * extended [specialized] for any object that needs to be signed [usually a sequence, but can be
 * anything] such as a Certificate.
 *
 * The structure is shown below.
 *
 * <pre>
 *    SIGNED[V] ::= SEQUENCE { V, AlgorithmIdentifier, OCTET STRING }</pre>
 *
 * In the case of a certificate [or the certificate request], this looks like.
 *
 * <pre>
 *    Certificate ::= SIGNED[ ToBeSigned ]
 *
 *    ToBeSigned  ::= SEQUENCE { version, serialNumber, signature, [etc.] }
 * </pre>
 */
public class GBSIGNED extends Sequence {

// ATTRIBUTES

   /**
    * This is what got signed or needs to be signed [ie specified by a subclass] such as a
    * "ToBeSigned" for a Certificate [or CertificateRequest]. Refer to the comments for the
    * Certificate class to understand how this class used.
    */
   private AsnObject mToBeSigned = null; // this got signed
   /**
    * The algorithm identifier used to sign.
    */
   private SignatureAlgorithmIdentifier mAlgorithmIdentifier;
   /**
    * The encoded signature of the other parts of this signed object.
    */
   private OctetString mSignature;

// CONSTRUCTORS

   /**
    * Constructor for the GBSIGNED class.
    */
   public GBSIGNED() {
      // Slot 0 is reserved here with a null placeholder. setToBeSigned later fills it in place, so
      // the algorithm identifier and signature stay at positions 1 and 2.
      addComponent(mToBeSigned);
      mAlgorithmIdentifier = new SignatureAlgorithmIdentifier("algorithmIdentifier");
      addComponent(mAlgorithmIdentifier);
      mSignature = new OctetString("signature");
      addComponent(mSignature);
   }

   /**
    * Constructor for the GBSIGNED class.
    *
    * @param identifier Identifier for this object.
    */
   public GBSIGNED(final String identifier) {
      this();
      setIdentifier(identifier);
   }

   /**
    * Constructor for the GBSIGNED class.
    *
    * @param toBeSigned To be signed AsnObject.
    */
   public GBSIGNED(final AsnObject toBeSigned) {
      this();
      // This must run after this(), because it replaces the slot 0 placeholder that the
      // no-argument constructor creates.
      setToBeSigned(toBeSigned);
   }

   /**
    * Constructor for the GBSIGNED class.
    *
    * @param toBeSigned To be signed AsnObject.
    * @param identifier Identifier for this object.
    */
   public GBSIGNED(final AsnObject toBeSigned, final String identifier) {
      this(toBeSigned);
      setIdentifier(identifier);
   }

// METHODS

   /**
    * Returns what has been signed in this object.
    *
    * @return What has been signed in this object.
    */
   public AsnObject getToBeSigned() {
      return (mToBeSigned);
   }

   /**
    * Sets what has been signed in this object.
    *
    * @param toBeSigned What has been signed in this object.
    */
   protected void setToBeSigned(final AsnObject toBeSigned) {
      // The field and component 0 are set together so that getToBeSigned() returns the same object
      // that is encoded.
      mToBeSigned = toBeSigned;
      setComponent(toBeSigned, 0);
   }

   /**
    * Returns the AlgorithmIdentifier object for this SIGNED object.
    *
    * @return The AlgorithmIdentifier object for this SIGNED object.
    */
   public AlgorithmIdentifier getAlgorithmIdentifier() {
      return mAlgorithmIdentifier;
   }

   /**
    * Sets the values of signature algorithm identifiers for this SIGNED object.
    *
    * @param algid Algorithm identifier for the signature algorithm.
    * @param params Algorithm parameters for the signature algorithm.
    */
   public void setAlgorithmIdentifierValues(final ObjectIdentifier algid, final AsnObject params) {
      mAlgorithmIdentifier.getAlgorithm().copy(algid);
      // params is stored as given, including null. Unlike Certificate's override, there is no
      // substitution with NULL here.
      mAlgorithmIdentifier.getParameters().setActual(params);
   }

   /**
    * Returns the actual signature for this SIGNED object.
    *
    * @return The actual signature for this SIGNED object.
    */
   public OctetString getSignature() {
      return mSignature;
   }

} // end of class
