package koal.security.scemock;

import kl.security.asn1.Sequence;

/**
 * Reply to ExportKeyRequest: the stored key pair (its public key only).
 * <p/>
 * <pre>
 *      ExportKeyResponse ::= SEQUENCE {
 *          keypair    SCEKeyPair }
 * </pre>
 */
public class ExportKeyResponse extends Sequence {

    /**
     * keypair    SCEKeyPair
     */
    private SCEKeyPair m_keypair;

    /**
     * Standard Constructor
     */
    public ExportKeyResponse() {
        super();

        m_keypair = new SCEKeyPair("keypair");
        addComponent(m_keypair);
    }

    /**
     * Alternative constructor, also setIdentifier
     *
     * @param s_ Identifier
     */
    public ExportKeyResponse(String s_) {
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
