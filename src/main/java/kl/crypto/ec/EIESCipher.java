package kl.crypto.ec;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;

import kl.crypto.ec.KeyDerivationFunction.KDF2BytesGenerator;
import kl.crypto.ec.MAC.Mac;
import kl.crypto.ec.ParameterSpec.IESParameterSpec;
import kl.crypto.ec.Parameters.KeyParameter;
import kl.crypto.ec.agreement.ECDHBasicAgreement;
import kl.security.ec.asn1.x962.X9Converter;

/**
 * ECIES in the IES form: the ECDH shared x-coordinate goes through the KDF to give a key stream
 * that is XORed with the message, followed by a MAC key. The output is the ciphertext followed by
 * the MAC over ciphertext || encoding value.
 */
public class EIESCipher {
	private ECDHBasicAgreement agreement;
	private KDF2BytesGenerator kdf;
	private Mac mac;

	private boolean forEncryption;
	private ECPrivateKeySpec privateKey;
	private ECPublicKeySpec publicKey;
	private IESParameterSpec param;

	public EIESCipher(ECDHBasicAgreement agreement, KDF2BytesGenerator kdf, Mac mac) {
		this.agreement = agreement;
		this.kdf = kdf;
		this.mac = mac;
	}

	/**
	 * @param forEncryption true to encrypt, false to decrypt
	 * @param privateKey own private key (the ephemeral one when encrypting)
	 * @param publicKey the other side's public key
	 * @param param derivation and encoding values and the MAC key size
	 */
	public void init(boolean forEncryption, ECPrivateKeySpec privateKey,
			ECPublicKeySpec publicKey, IESParameterSpec param) {
		this.forEncryption = forEncryption;
		this.privateKey = privateKey;
		this.publicKey = publicKey;
		this.param = param;
	}

	/**
	 * Encrypts or decrypts in[inOff..inOff+inLen). Decryption throws IllegalArgumentException when
	 * the input is shorter than a MAC or the MAC does not match.
	 */
	public byte[] processBlock(byte[] in, int inOff, int inLen) {
		agreement.init(privateKey);
		BigInteger z = agreement.calculateAgreement(publicKey);
		byte[] zBytes = X9Converter.integerToBytes(z,
				X9Converter.getByteLength(privateKey.getParams().getCurve()));

		kdf.init(zBytes, param.getDerivationV());

		if (forEncryption) {
			return encryptBlock(in, inOff, inLen);
		}
		return decryptBlock(in, inOff, inLen);
	}

	private byte[] encryptBlock(byte[] in, int inOff, int inLen) {
		int macKeyLength = param.getMacKeySize() / 8;
		byte[] keyStream = new byte[inLen + macKeyLength];
		kdf.generateBytes(keyStream, 0, keyStream.length);

		byte[] out = new byte[inLen + mac.getMacSize()];
		for (int i = 0; i < inLen; i++) {
			out[i] = (byte) (in[inOff + i] ^ keyStream[i]);
		}

		computeMac(keyStream, inLen, macKeyLength, out, 0, inLen, out, inLen);
		return out;
	}

	private byte[] decryptBlock(byte[] in, int inOff, int inLen) {
		int macSize = mac.getMacSize();
		if (inLen < macSize) {
			throw new IllegalArgumentException("ciphertext shorter than the MAC");
		}
		int textLength = inLen - macSize;

		int macKeyLength = param.getMacKeySize() / 8;
		byte[] keyStream = new byte[textLength + macKeyLength];
		kdf.generateBytes(keyStream, 0, keyStream.length);

		byte[] expected = new byte[macSize];
		computeMac(keyStream, textLength, macKeyLength, in, inOff, textLength, expected, 0);

		byte[] received = new byte[macSize];
		System.arraycopy(in, inOff + textLength, received, 0, macSize);
		if (!MessageDigest.isEqual(expected, received)) {
			throw new IllegalArgumentException("invalid MAC");
		}

		byte[] out = new byte[textLength];
		for (int i = 0; i < textLength; i++) {
			out[i] = (byte) (in[inOff + i] ^ keyStream[i]);
		}
		return out;
	}

	private void computeMac(byte[] keyStream, int keyOff, int keyLength,
			byte[] text, int textOff, int textLength, byte[] out, int outOff) {
		byte[] macKey = new byte[keyLength];
		System.arraycopy(keyStream, keyOff, macKey, 0, keyLength);
		byte[] encoding = param.getEncodingV();

		mac.init(new KeyParameter(macKey));
		mac.update(text, textOff, textLength);
		mac.update(encoding, 0, encoding.length);
		mac.doFinal(out, outOff);
	}
}
