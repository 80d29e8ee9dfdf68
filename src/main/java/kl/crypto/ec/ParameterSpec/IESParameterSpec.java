package kl.crypto.ec.ParameterSpec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Parameters of the IES scheme: the derivation value fed to the KDF after the shared secret, the
 * encoding value MACed after the ciphertext, and the MAC key size in bits.
 */
public class IESParameterSpec implements AlgorithmParameterSpec {
	private byte[] derivation;
	private byte[] encoding;
	private int macKeySize;

	public IESParameterSpec(byte[] derivation, byte[] encoding, int macKeySize) {
		this.derivation = derivation.clone();
		this.encoding = encoding.clone();
		this.macKeySize = macKeySize;
	}

	public byte[] getDerivationV() {
		return derivation.clone();
	}

	public byte[] getEncodingV() {
		return encoding.clone();
	}

	public int getMacKeySize() {
		return macKeySize;
	}
}
