package kl.security.pki.cms;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.Sequence;

/**
 * Parameters of the RC2-CBC content encryption algorithm (RFC 3370).
 *
 * <pre>
 *     RC2CBCParameter ::= SEQUENCE {
 *         rc2ParameterVersion  INTEGER (1..256),
 *         iv                   OCTET STRING  -- exactly 8 octets
 *     }
 * </pre>
 */
public class RC2CBCParameter extends Sequence {

	private AsnInteger mRC2ParameterVersion;
	private IV mIV;

	public RC2CBCParameter() {
		mRC2ParameterVersion = new AsnInteger("rc2ParameterVersion");
		addComponent(mRC2ParameterVersion);

		mIV = new IV("iv");
		addComponent(mIV);
	}

	public RC2CBCParameter(String identifier) {
		this();
		setIdentifier(identifier);
	}

	public AsnInteger getRC2ParameterVersion() {
		return mRC2ParameterVersion;
	}

	public IV getIV() {
		return mIV;
	}
}
