/*
 * AsnInteger subtype that adds only a constructor setting its identifier.
 */
package kl.security.pki.gb.km;

import kl.security.asn1.AsnInteger;

public class TaskTag extends AsnInteger
{
    public TaskTag()
    {
    }

    public TaskTag(String identifier)
    {
        this();
        setIdentifier(identifier);
    }
}
