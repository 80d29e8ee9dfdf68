/*
 * OctetString subtype used as the certHash of ESSCertID; it only adds a naming constructor.
 */
package kl.security.pki.ess;

import kl.security.asn1.OctetString;

public class Hash extends OctetString {
    public Hash()
	{
	}	

    public Hash(String identifier)
	{
		this();
		setIdentifier(identifier);
	}	
}
