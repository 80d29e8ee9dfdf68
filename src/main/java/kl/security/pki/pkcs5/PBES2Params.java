/*
 * Holds the two algorithm identifiers of a PBES2 parameter block and runs AES-CBC with a password.
 * enc derives key bytes through the PBKDF2 parameters inside the key-derivation identifier, trims
 * them to the AES key size, takes the IV from the encryption-scheme parameters and runs the
 * cipher. Both identifiers must be decoded or filled in before enc is called.
 */
package kl.security.pki.pkcs5;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kl.security.asn1.Sequence;
import kl.security.pki.cms.IV;
import kl.security.pki.x509.AlgorithmIdentifier;
import kl.security.pki.x509.SymmetricKeyAlgorithmIdentifier;

public class PBES2Params extends Sequence {
	private PBEAlgorithmIdentifier mKeyDerivationFunc;
	private SymmetricKeyAlgorithmIdentifier mEncryptionScheme;
	public PBES2Params() {
		mKeyDerivationFunc=new PBEAlgorithmIdentifier("keyDerivationFunc");
		addComponent(mKeyDerivationFunc);
		mEncryptionScheme=new SymmetricKeyAlgorithmIdentifier("encryptionScheme");
		addComponent(mEncryptionScheme);
	}
	public PBES2Params(String name) {
		this();
		setIdentifier(name);
	}
	public AlgorithmIdentifier getKeyDerivationFunc() {
		return mKeyDerivationFunc;
	}
	public AlgorithmIdentifier getEncryptionScheme() {
		return mEncryptionScheme;
	}
	
	/**
	 * opmod goes straight to Cipher.init, so callers pass Cipher.ENCRYPT_MODE or
	 * Cipher.DECRYPT_MODE. The cast below needs the key-derivation parameters to be PBKDF2Params,
	 * which is what the PBKDF2 OID selects.
	 */
	public byte[] enc(byte[] pass, byte[] data, int opmod) throws Exception {
		byte[] key=null;
		byte[] derivedkey=((PBKDF2Params)mKeyDerivationFunc.getParameters().getActual()).derive(pass);
		if(mEncryptionScheme.getAlgorithm().equals(kl.security.pki.cms.Identifiers.id_aes_128_cbc)) {
			// derive always returns 64 bytes, so AES-128 keeps the first 16 and AES-256 (below)
			// the first 32.
			key=new byte[16];
			System.arraycopy(derivedkey, 0, key, 0, 16);
		}
		else if(mEncryptionScheme.getAlgorithm().equals(kl.security.pki.cms.Identifiers.id_aes_256_cbc)) {
			key=new byte[32];
			System.arraycopy(derivedkey, 0, key, 0, 32);
		}
		byte[] iv=(byte[])((IV)mEncryptionScheme.getParameters().getActual()).getValue();
		Cipher cipher=null;
		SecretKeySpec keySpec=null;
		IvParameterSpec param=new IvParameterSpec(iv);
		if(mEncryptionScheme.getAlgorithm().equals(kl.security.pki.cms.Identifiers.id_aes_128_cbc)
				|| mEncryptionScheme.getAlgorithm().equals(kl.security.pki.cms.Identifiers.id_aes_256_cbc)) {
			cipher=Cipher.getInstance("AES/CBC/PKCS5Padding");
			keySpec=new SecretKeySpec(key, "AES");
		}
		else {
			throw new Exception("Unsupported PBES2 encryption scheme: " + mEncryptionScheme.getAlgorithm());
		}
		cipher.init(opmod, keySpec, param);
		return cipher.doFinal(data);
	}
}
