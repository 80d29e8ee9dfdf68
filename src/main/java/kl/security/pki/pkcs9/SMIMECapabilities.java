/*
 * SEQUENCE OF SMIMECapability elements, with a minimum size of one set on every instance.
 */
package kl.security.pki.pkcs9;

import kl.security.asn1.SequenceOf;

public class SMIMECapabilities extends SequenceOf
{
    public SMIMECapabilities()
    {
        setComponentClass(SMIMECapability.class);
        setMinimumSize(1);
    }

    public SMIMECapabilities(String name)
    {
        this();
        setIdentifier(name);
    }
}
