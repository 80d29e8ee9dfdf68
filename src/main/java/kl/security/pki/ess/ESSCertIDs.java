/*
 * SEQUENCE OF ESSCertID elements, with a minimum size of 1 so it must hold at least one element.
 */
package kl.security.pki.ess;

import kl.security.asn1.SequenceOf;

public class ESSCertIDs extends SequenceOf {

    public ESSCertIDs()
	{
		setComponentClass(ESSCertID.class);
		setMinimumSize(1);
	}	

    public ESSCertIDs(String identifier)
	{
		this();
		setIdentifier(identifier);
	}
}
