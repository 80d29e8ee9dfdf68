package koal.security.scemock;

import kl.security.asn1.OctetString;
import kl.security.asn1.Sequence;

/**
 * A key pair as the SCE service sends it: the encoded public key and, when it leaves the service,
 * the encoded private key.
 * <p/>
 * <pre>
 *      SCEKeyPair ::= SEQUENCE {
 *          publicKey     OCTET STRING,
 *          privateKey    OCTET STRING  OPTIONAL }
 * </pre>
 */
public class SCEKeyPair extends Sequence {

    /**
     * publicKey     OCTET STRING
     */
    private OctetString m_publicKey;

    /**
     * privateKey    OCTET STRING  OPTIONAL
     */
    private OctetString m_privateKey;

    /**
     * Standard Constructor
     */
    public SCEKeyPair() {
        super();

        m_publicKey = new OctetString("publicKey");
        addComponent(m_publicKey);

        m_privateKey = new OctetString("privateKey");
        m_privateKey.setOptional(true);
        addComponent(m_privateKey);
    }

    /**
     * Alternative constructor, also setIdentifier
     *
     * @param s_ Identifier
     */
    public SCEKeyPair(String s_) {
        this();
        setIdentifier(s_);
    }

    /**
     * Get the PublicKey component
     *
     * @return OctetString
     */
    public OctetString getPublicKey() {
        return m_publicKey;
    }

    /**
     * Get the PrivateKey component
     *
     * @return OctetString
     */
    public OctetString getPrivateKey() {
        return m_privateKey;
    }
}
