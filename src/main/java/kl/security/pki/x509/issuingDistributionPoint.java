/*
 * Models the issuing distribution point extension value as a sequence of six fields: a
 * distribution point name, four boolean scope flags and a set of reason flags. Each field gets its
 * own context-specific tag, numbered 0 to 5. The booleans use implicit tags, default to FALSE and
 * are optional, so the tag number is what tells them apart when some are left out.
 */
package kl.security.pki.x509;

import kl.security.asn1.AsnBoolean;
import kl.security.asn1.Sequence;

public class issuingDistributionPoint extends Sequence {
	private DistributionPointName distributionPoint = new DistributionPointName(
			"distributionPoint");
	private AsnBoolean onlyContainsUserCerts;
	private AsnBoolean onlyContainsCACerts;
	private ReasonFlags onlySomeReasons;
	private AsnBoolean indirectCRL;
	private AsnBoolean onlyContainsAttributeCerts;

	public issuingDistributionPoint() {
		// Explicitly tagged [0], so its own encoding stays inside the context tag; this call and
		// the one for onlySomeReasons pass true as the last setTag argument, and neither field is
		// marked optional.
		distributionPoint.setTag(CONTEXT, 0, EXPLICIT, true);
		addComponent(distributionPoint);

		onlyContainsUserCerts = new AsnBoolean("onlyContainsUserCerts");
		// Implicit [1] replaces the BOOLEAN tag; the same pattern follows for the other flags with
		// tags 2, 4 and 5, each defaulting to FALSE.
		onlyContainsUserCerts.setTag(CONTEXT, 1, IMPLICIT, false);
		onlyContainsUserCerts.setDefaultValue(Boolean.FALSE);
		onlyContainsUserCerts.setOptional(true);
		addComponent(onlyContainsUserCerts);

		onlyContainsCACerts = new AsnBoolean("onlyContainsCACerts");
		onlyContainsCACerts.setTag(CONTEXT, 2, IMPLICIT, false);
		onlyContainsCACerts.setDefaultValue(Boolean.FALSE);
		onlyContainsCACerts.setOptional(true);
		addComponent(onlyContainsCACerts);

		onlySomeReasons = new ReasonFlags("onlySomeReasons");
		// Implicit [3] tag on the reason flags, placed between the CA flag and indirectCRL.
		onlySomeReasons.setTag(CONTEXT, 3, IMPLICIT, true);
		addComponent(onlySomeReasons);

		indirectCRL = new AsnBoolean("indirectCRL");
		indirectCRL.setTag(CONTEXT, 4, IMPLICIT, false);
		indirectCRL.setDefaultValue(Boolean.FALSE);
		indirectCRL.setOptional(true);
		addComponent(indirectCRL);

		onlyContainsAttributeCerts = new AsnBoolean(
				"onlyContainsAttributeCerts");
		onlyContainsAttributeCerts.setTag(CONTEXT, 5, IMPLICIT,
				false);
		onlyContainsAttributeCerts.setDefaultValue(Boolean.FALSE);
		onlyContainsAttributeCerts.setOptional(true);
		addComponent(onlyContainsAttributeCerts);
	}

	public issuingDistributionPoint(String identifier) {
		this();
		setIdentifier(identifier);
	}

	/**
     * @return Returns the distributionPoint.
     */
    public DistributionPointName getDistributionPoint() {
        return distributionPoint;
    }
    /**
     * @return Returns the indirectCRL.
     */
    public AsnBoolean getIndirectCRL() {
        return indirectCRL;
    }
    /**
     * @return Returns the onlyContainsAttributeCerts.
     */
    public AsnBoolean getOnlyContainsAttributeCerts() {
        return onlyContainsAttributeCerts;
    }
    /**
     * @return Returns the onlyContainsCACerts.
     */
    public AsnBoolean getOnlyContainsCACerts() {
        return onlyContainsCACerts;
    }
    /**
     * @return Returns the onlyContainsUserCerts.
     */
    public AsnBoolean getOnlyContainsUserCerts() {
        return onlyContainsUserCerts;
    }
    /**
     * @return Returns the onlySomeReasons.
     */
    public ReasonFlags getOnlySomeReasons() {
        return onlySomeReasons;
    }
}
