package koal.security.scemock;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.Sequence;
import kl.security.pki.x509.GeneralName;

/**
 * Header of an SCE message: protocol version, sender and recipient.
 * <p/>
 * <pre>
 *      SCEHeader ::= SEQUENCE {
 *          pvno             INTEGER,
 *          sender           GeneralName,
 *          recipient        GeneralName }
 * </pre>
 */
public class SCEHeader extends Sequence {

    /**
     * pvno             INTEGER
     */
    private AsnInteger m_pvno;

    /**
     * sender           GeneralName
     */
    private GeneralName m_sender;

    /**
     * recipient        GeneralName
     */
    private GeneralName m_recipient;

    /**
     * Standard Constructor
     */
    public SCEHeader() {
        super();

        m_pvno = new AsnInteger("pvno");
        addComponent(m_pvno);

        m_sender = new GeneralName("sender");
        addComponent(m_sender);

        m_recipient = new GeneralName("recipient");
        addComponent(m_recipient);
    }

    /**
     * Alternative constructor, also setIdentifier
     *
     * @param s_ Identifier
     */
    public SCEHeader(String s_) {
        this();
        setIdentifier(s_);
    }

    /**
     * Get the Pvno component
     *
     * @return AsnInteger
     */
    public AsnInteger getPvno() {
        return m_pvno;
    }

    /**
     * Get the Sender component
     *
     * @return GeneralName
     */
    public GeneralName getSender() {
        return m_sender;
    }

    /**
     * Get the Recipient component
     *
     * @return GeneralName
     */
    public GeneralName getRecipient() {
        return m_recipient;
    }
}
