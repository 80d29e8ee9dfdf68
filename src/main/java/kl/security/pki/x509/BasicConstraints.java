/*
 * Sequence of a cA boolean followed by an optional path length integer. The getters return the
 * live components, and pathLenConstraint may be left unset because it is optional.
 */
package kl.security.pki.x509;

import kl.security.asn1.AsnBoolean;
import kl.security.asn1.AsnInteger;
import kl.security.asn1.Sequence;

public class BasicConstraints extends Sequence {

	private AsnBoolean m_cA;

	private AsnInteger m_pathLenConstraint;

	public BasicConstraints() {

		m_cA = new AsnBoolean("cA");

		addComponent(m_cA);
		m_pathLenConstraint = new AsnInteger("pathLenConstraint");
		m_pathLenConstraint.setOptional(true);
		addComponent(m_pathLenConstraint);

	}

	public BasicConstraints(String identifier) {
		this();
		setIdentifier(identifier);
	}

	public AsnBoolean getCA() {
		return m_cA;
	}

	public AsnInteger getPathLenConstraint() {
		return m_pathLenConstraint;
	}

}
