/*
 * SEQUENCE OF PolicyInformation entries with a minimum size of 1; SigningCertificate uses it as
 * its optional policies component.
 */
package kl.security.pki.ess;

import kl.security.asn1.SequenceOf;
import kl.security.pki.x509.PolicyInformation;

public class PolicyInformations extends SequenceOf {

    public PolicyInformations()
	{
		setComponentClass(PolicyInformation.class);
		setMinimumSize(1);
	}	

    public PolicyInformations(String identifier)
	{
		this();
		setIdentifier(identifier);
	}
}
