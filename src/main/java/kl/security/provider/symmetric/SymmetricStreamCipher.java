/*
 * Adapts a StreamCipherAlgorithm to the JCE CipherSpi contract, with no modes or padding and
 * output the same length as the input. engineInit checks the key's algorithm, stores the operation
 * mode in mCipher and passes it the key bytes plus any IV. Every update and doFinal call funnels
 * into the byte-array engineUpdate, which runs only while mCipher is in ENCRYPT_MODE or
 * DECRYPT_MODE. Wrap and unwrap reuse doFinal by switching that mode for the duration of the call.
 */
package kl.security.provider.symmetric;

import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SymmetricStreamCipher extends CipherSpi {

	protected StreamCipherAlgorithm mCipher;
	/**
	 * IV from the last init that supplied an IvParameterSpec; it stays null until one does, and it
	 * is what engineGetIV returns.
	 */
	private byte[] mIV;
	
	/** Creates a new instance of SymmetricStreamCipher */
	public SymmetricStreamCipher(StreamCipherAlgorithm cipher) {
		mCipher = cipher;
	}

	protected void engineSetMode(String mode)
	throws NoSuchAlgorithmException {
		throw new NoSuchAlgorithmException("Stream Ciphers do not allow modes");
	}

	protected void engineSetPadding(String padding)
	throws NoSuchPaddingException {
		throw new NoSuchPaddingException("Stream Ciphers do not allow padding");
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameterSpec paramSpec, SecureRandom random) throws InvalidKeyException {
		// The algorithm names are compared ignoring case, and a mismatch throws before the mode or
		// key of mCipher is touched.
		if (!key.getAlgorithm().equalsIgnoreCase(mCipher.getAlgorithm()))
			throw new InvalidKeyException("Cannot use a " + key.getAlgorithm() + " key with a " + mCipher.getAlgorithm() + " algorithm");

		mCipher.setOpMode(opmode);
		
		// Only an IvParameterSpec supplies an IV; any other spec type, or null, takes the key-only
		// setKey path and ignores the spec.
		if(paramSpec instanceof IvParameterSpec){
			mIV =((IvParameterSpec)paramSpec).getIV();
			mCipher.setKey(key.getEncoded(), mIV);
		}else{
			mCipher.setKey(key.getEncoded());
		}
		
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws InvalidKeyException {
		// An IV carried by the AlgorithmParameters is used; otherwise this takes the key-only path.
		AlgorithmParameterSpec spec = null;
		if (params != null) {
			try {
				spec = params.getParameterSpec(IvParameterSpec.class);
			} catch (InvalidParameterSpecException e) {
				spec = null;
			}
		}
		engineInit(opmode, key, spec, random);
	}

	protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
		engineInit(opmode, key, (AlgorithmParameterSpec)null, random);
	}

	protected AlgorithmParameters engineGetParameters() {
		return null;
	}

	protected int engineGetBlockSize() {
		return 8;
	}

	protected int engineGetOutputSize(int length) {
		return length;
	}

	protected byte[] engineGetIV() {
		return mIV;
	}

	/**
	 * This is the only place the mode is checked, so every update and doFinal call throws
	 * IllegalStateException unless mCipher is in ENCRYPT_MODE or DECRYPT_MODE.
	 */
	protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
		if ((mCipher.getOpMode() != Cipher.ENCRYPT_MODE) && (mCipher.getOpMode() != Cipher.DECRYPT_MODE))
			throw new IllegalStateException("Cipher not initialized");
		byte[] buffer = input;
		// The caller's array is passed straight through when the range covers all of it; otherwise
		// the range is copied, e.g. offset 2 and length 5 in a 10-byte array give a new 5-byte
		// buffer.
		if ((inputOffset != 0) || (inputLen != input.length)) {
			buffer = new byte[inputLen];
			System.arraycopy(input, inputOffset, buffer, 0, inputLen);
		}
		return mCipher.update(buffer);
	}

	protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
	throws ShortBufferException {
		// For example, a 16-byte output with offset 10 has 6 bytes free, so 8 input bytes throw
		// before any data is processed.
		if (output.length - outputOffset < engineGetOutputSize(inputLen))
			throw new ShortBufferException("Need " + inputLen + " bytes, had only " + (output.length - outputOffset));
		byte[] outputBuffer = engineUpdate(input, inputOffset, inputLen);
		System.arraycopy(outputBuffer, 0, output, outputOffset, outputBuffer.length);
		return outputBuffer.length;
	}

	protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) {
		byte[] result = engineUpdate(input, inputOffset, inputLen);
		mCipher.reset();
		return result;
	}

	protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
	throws ShortBufferException {
		int outputSize = engineUpdate(input, inputOffset, inputLen, output, outputOffset);
		mCipher.reset();
		return outputSize;
	}

	protected byte[] engineWrap(Key key) {
		byte[] keyEncoding = key.getEncoded();
		// engineUpdate accepts only encrypt or decrypt modes, so the mode is switched to
		// ENCRYPT_MODE for the doFinal call and then set to WRAP_MODE.
		mCipher.setOpMode(Cipher.ENCRYPT_MODE);
		byte[] result = engineDoFinal(keyEncoding, 0, keyEncoding.length);
		mCipher.setOpMode(Cipher.WRAP_MODE);
		return result;
	}

	protected Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm, int wrappedKeyType)
	throws InvalidKeyException, NoSuchAlgorithmException {
		mCipher.setOpMode(Cipher.DECRYPT_MODE);
		byte[] keyEncoding = engineDoFinal(wrappedKey, 0, wrappedKey.length);
		mCipher.setOpMode(Cipher.UNWRAP_MODE);

		// SECRET_KEY yields a SecretKeySpec directly; PUBLIC_KEY is parsed as an X.509 encoding
		// and every other type value as PKCS#8, both through a KeyFactory for wrappedKeyAlgorithm,
		// with spec errors rethrown as InvalidKeyException carrying the same message.
		if(wrappedKeyType == Cipher.SECRET_KEY)
			return new SecretKeySpec(keyEncoding, wrappedKeyAlgorithm);
		else if(wrappedKeyType == Cipher.PUBLIC_KEY) {
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyEncoding);
			KeyFactory kf = KeyFactory.getInstance(wrappedKeyAlgorithm);
			try {
				return kf.generatePublic(keySpec);
			} catch (InvalidKeySpecException e) {
				throw new InvalidKeyException(e.getMessage());
			}
		} else {
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyEncoding);
			KeyFactory kf = KeyFactory.getInstance(wrappedKeyAlgorithm);
			try {
				return kf.generatePrivate(keySpec);
			} catch (InvalidKeySpecException e) {
				throw new InvalidKeyException(e.getMessage());
			}
		}
	}

	protected int engineGetKeySize(Key key) throws InvalidKeyException {
		// The size is the length of the encoding in bits.
		return key.getEncoded().length * 8;
	}
}
