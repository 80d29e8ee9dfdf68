/*
 * Algorithm identifier for symmetric ciphers, whose parameter type depends on the algorithm OID. A
 * decode listener on the OID calls chooseParameters as soon as the OID has been decoded, so the
 * parameters field then holds an IV or an RC2CBCParameter matching that algorithm.
 */
package kl.security.pki.x509;

import kl.security.asn1.AsnObject;
import kl.security.asn1.DecodeListener;
import kl.security.pki.cms.IV;
import kl.security.pki.cms.RC2CBCParameter;

public class SymmetricKeyAlgorithmIdentifier
	extends AlgorithmIdentifier {
	/**
	 * Construct a SymmetricKeyAlgorithmIdentifier object.
	 * The parameters are chosen once the algorithm has been decoded.
	 */
	public SymmetricKeyAlgorithmIdentifier() {
		super.getAlgorithm().addDecodeListener(new DecodeListener() {
			public void objectDecoded(AsnObject object) {
				chooseParameters();
			}
		});
	}
	
	public SymmetricKeyAlgorithmIdentifier(String identifier) {
		this();
		setIdentifier(identifier);
	}

	/**
	 * The listed DES, AES and SM4 OIDs get an IV, and rc2_cbc gets an RC2CBCParameter. For any
	 * other OID the parameters are left untouched, so they keep whatever was set before.
	 */
	public void chooseParameters() {
		if (getAlgorithm().equals(kl.security.pki.cms.Identifiers.des_ede3_cbc) ||
			getAlgorithm().equals(kl.security.pki.cms.Identifiers.des_cbc)||
			getAlgorithm().equals(kl.security.pki.cms.Identifiers.id_aes_128_cbc) ||
			getAlgorithm().equals(kl.security.gb.Identifiers.id_cn_gmj_algo_sm4_cbc) ||
			getAlgorithm().equals(kl.security.gb.Identifiers.id_cn_gmj_algo_sm4) ||
		    getAlgorithm().equals(kl.security.pki.cms.Identifiers.id_aes_256_cbc)	
		) {
			super.getParameters().setActual(new IV("iv"));
		}
		else if (getAlgorithm().equals(kl.security.pki.cms.Identifiers.rc2_cbc)) {
			super.getParameters().setActual(new RC2CBCParameter("rc2cbcParameter"));
		}
	}
}
