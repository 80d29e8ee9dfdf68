package koal.security.scemock;

import kl.security.asn1.Sequence;

/**
 * Reply to ApplyKeyRequest: the generated key pair.
 * <p/>
 * <pre>
 *      ApplyKeyResponse ::= SEQUENCE {
 *          keypair    SCEKeyPair }
 * </pre>
 */
public class ApplyKeyResponse extends Sequence {

    /**
     * keypair    SCEKeyPair
     */
    private SCEKeyPair m_keypair;

    /**
     * Standard Constructor
     */
    public ApplyKeyResponse() {
        super();

        m_keypair = new SCEKeyPair("keypair");
        addComponent(m_keypair);
    }

    /**
     * Alternative constructor, also setIdentifier
     *
     * @param s_ Identifier
     */
    public ApplyKeyResponse(String s_) {
        this();
        setIdentifier(s_);
    }

    /**
     * Get the Keypair component
     *
     * @return SCEKeyPair
     */
    public SCEKeyPair getKeypair() {
        return m_keypair;
    }
}
