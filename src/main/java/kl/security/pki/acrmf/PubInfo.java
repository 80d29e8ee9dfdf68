package kl.security.pki.acrmf;

import kl.security.asn1.Sequence;
import kl.security.pki.x509.GeneralName;

/**
 * Publication method with an optional publication location
 */
public class PubInfo extends Sequence {

    /**
     * PublicationMethod pubMethod
     */
    private PublicationMethod m_pubMethod;

    /**
     * GeneralName      pubLocation  OPTIONAL -> location for particular publication service
     */
    private GeneralName m_pubLocation;

    /**
     * Standard Constructor
     */
    public PubInfo() {
        m_pubMethod = new PublicationMethod("PublicationMethod");
        addComponent(m_pubMethod);

        // The identifier string is "controls". Because the location is optional, a PubInfo may
        // carry only a method. The method is added first, so it is encoded first.
        m_pubLocation = new GeneralName("controls");
        m_pubLocation.setOptional(true);
        addComponent(m_pubLocation);

    }


    /**
     * Standard Constructor
     *
     * @param s_ Identifier
     */
    public PubInfo(String s_) {
        this();
        setIdentifier(s_);
    }
}
