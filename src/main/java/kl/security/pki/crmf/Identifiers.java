package kl.security.pki.crmf;

import kl.security.asn1.ObjectIdentifier;

/**
 * CRMF registration control OIDs (RFC 4211); the name passed to each constructor is only a label,
 * and the number is set in the static block.
 */
public class Identifiers
{
	/**
	 * {id-regCtrl.5}
	 */
	public static final ObjectIdentifier id_regCtrl_oldCertID = new ObjectIdentifier("id-regCtrl-oldCertID");

	/**
	 * {id-regCtrl.6}
	 */
	public static final ObjectIdentifier id_regCtrl_protocolEncrKey = new ObjectIdentifier("id-regCtrl-protocolEncrKey");

	static
	{
		// id-regCtrl is 1.3.6.1.5.5.7.5.1, held by the custom package's Identifiers.
		id_regCtrl_oldCertID.setValue(kl.security.pki.custom.Identifiers.id_regCtrl, "5");
		id_regCtrl_protocolEncrKey.setValue(kl.security.pki.custom.Identifiers.id_regCtrl, "6");
	}
}
