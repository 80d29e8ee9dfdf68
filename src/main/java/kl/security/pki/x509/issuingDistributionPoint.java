package kl.security.pki.x509;

import kl.security.asn1.AsnBoolean;
import kl.security.asn1.Sequence;

/**
 * Value of the issuing distribution point CRL extension. Components follow the standard's field
 * order, so keep the addComponent sequence.
 */
public class issuingDistributionPoint extends Sequence {
	private DistributionPointName distributionPoint = new DistributionPointName(
			"distributionPoint");
	private AsnBoolean onlyContainsUserCerts;
	private AsnBoolean onlyContainsCACerts;
	private ReasonFlags onlySomeReasons;
	private AsnBoolean indirectCRL;
	private AsnBoolean onlyContainsAttributeCerts;

	public issuingDistributionPoint() {
		distributionPoint.setTag(128, 0, 2, true);
		addComponent(distributionPoint);

		onlyContainsUserCerts = new AsnBoolean("onlyContainsUserCerts");
		onlyContainsUserCerts.setTag(128, 1, 1, false);
		// The boolean flags use DEFAULT FALSE, as in the standard. An absent flag means false, and
		// under DER a false flag is left out of the encoding.
		onlyContainsUserCerts.setDefaultValue(Boolean.FALSE);
		onlyContainsUserCerts.setOptional(true);
		addComponent(onlyContainsUserCerts);

		onlyContainsCACerts = new AsnBoolean("onlyContainsCACerts");
		onlyContainsCACerts.setTag(128, 2, 1, false);
		onlyContainsCACerts.setDefaultValue(Boolean.FALSE);
		onlyContainsCACerts.setOptional(true);
		addComponent(onlyContainsCACerts);

		onlySomeReasons = new ReasonFlags("onlySomeReasons");
		onlySomeReasons.setTag(128, 3, 1, true);
		addComponent(onlySomeReasons);

		indirectCRL = new AsnBoolean("indirectCRL");
		indirectCRL.setTag(128, 4, 1, false);
		indirectCRL.setDefaultValue(Boolean.FALSE);
		indirectCRL.setOptional(true);
		addComponent(indirectCRL);

		onlyContainsAttributeCerts = new AsnBoolean(
				"onlyContainsAttributeCerts");
		onlyContainsAttributeCerts.setTag(128, 5, 1,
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
