package kl.security.pki.pkcs9;

import kl.security.asn1.Set;

public class ExtensionRequestSet extends Set
{

    /**
     * Create an ExtensionRequestSet.
     */
    public ExtensionRequestSet()
    {
        // The set starts with exactly one ExtensionRequest, created by the field initializer
        // before this body runs.
        addComponent(m_extensionRequest);
    }

    /**
     * Create a ExtensionRequestSet.
     * 
     * @param name The AsnObject identifier name.
     */
    public ExtensionRequestSet(String name)
    {
        this();
        setIdentifier(name);
    }

    // Private Attributes
    private ExtensionRequest m_extensionRequest = new ExtensionRequest("certOrEncCert");

}
