package kl.security.pki.acrmf;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.Sequence;
import kl.security.asn1.SequenceOf;

/**
 * Publication method and a sequence of PubInfo entries
 */
public class PMIPubInfo extends Sequence {

    /**
     * INTEGER pubMethod
     */
    private AsnInteger m_action;

    /**
     * SequenceOf (PubInfo)       PubInfos
     */
    private SequenceOf m_pubInfos;

    /**
     * Standard Constructor
     */
    public PMIPubInfo() {
        // This is a plain AsnInteger named pubMethod, not a PublicationMethod, so its text form
        // shows only the number.
        m_action = new AsnInteger("pubMethod");
        addComponent(m_action);

        m_pubInfos = new SequenceOf("PubInfos");
        // Each entry is created as a PubInfo. Encoding order is pubMethod, then the list.
        m_pubInfos.setComponentClass(PubInfo.class);
        addComponent(m_pubInfos);
    }

    /**
     * Standard Constructor with set Identifier
     *
     * @param s_ Identifier
     */
    public PMIPubInfo(String s_) {
        this();
        setIdentifier(s_);
    }
}
