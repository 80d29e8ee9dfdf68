/*
 * ASN.1 SEQUENCE of a required certs list at index 0 and an optional policies list at index 1,
 * matching the order the constructor adds them. Each setter replaces both the field and the
 * sequence slot at that index, so the getter and the sequence keep pointing at the same object.
 */
package kl.security.pki.ess;

import kl.security.asn1.Sequence;

public class SigningCertificate extends Sequence {

    private ESSCertIDs m_certs = new ESSCertIDs("certs");
    private PolicyInformations m_policies;

    public SigningCertificate(){
        addComponent(m_certs);
        m_policies = new PolicyInformations("policies");
        m_policies.setOptional(true);
        addComponent(m_policies);
	}	

    public SigningCertificate(String identifier)
	{
		this();
		setIdentifier(identifier);
	}	

    public ESSCertIDs getCerts() {
        return m_certs;
    }

    public void setCerts(ESSCertIDs m_certs) {
        this.m_certs = m_certs;
        setComponent(m_certs, 0);
    }

    public PolicyInformations getPolicies() {
        return m_policies;
    }

    public void setPolicies(PolicyInformations m_policies) {
        this.m_policies = m_policies;
        setComponent(m_policies, 1);
    }
    
}
