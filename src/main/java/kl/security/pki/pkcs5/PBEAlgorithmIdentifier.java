/*
 * Algorithm identifier whose parameters field is typed by the algorithm it names. Once the
 * algorithm OID is decoded, a listener puts PBES2, PBKDF2 or PKCS#12-style PBE parameters into the
 * parameters slot.
 */
package kl.security.pki.pkcs5;

import kl.security.asn1.AsnObject;
import kl.security.asn1.DecodeListener;
import kl.security.pki.pkcs12.PKCS12PBEParams;
import kl.security.pki.x509.AlgorithmIdentifier;

public class PBEAlgorithmIdentifier extends AlgorithmIdentifier {
	public PBEAlgorithmIdentifier() {
		super.getAlgorithm().addDecodeListener(new DecodeListener() {

			@Override
			public void objectDecoded(AsnObject object) {
				PBEAlgorithmIdentifier.this.chooseParameters();
			}
		});
	}
	public PBEAlgorithmIdentifier(String identifier) {
		this();
		setIdentifier(identifier);
	}
	public void chooseParameters() {
		if(getAlgorithm().equals(Identifiers.pbes2)) {
			super.getParameters().setActual(new PBES2Params("PBES2Params"));
		}
		else if(getAlgorithm().equals(Identifiers.pbkdf2)) {
			super.getParameters().setActual(new PBKDF2Params("PBKDF2Params"));
		}
		else {
			// Any OID other than PBES2 or PBKDF2 falls back to the PKCS#12 PBE parameter type.
			super.getParameters().setActual(new PKCS12PBEParams("pbeparam"));
		}
	}
}
