package kl.security.provider.symmetric;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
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

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kl.security.provider.NoPadding;
import kl.security.provider.PKCS5Padding;
import kl.security.provider.Padding;

/**
 * Adapts a BlockCipherAlgorithm to the JCE CipherSpi contract. Modes ECB, CBC, CFB (full block)
 * and CFBn (n bits, a multiple of 8); paddings PKCS5Padding and NoPadding, the latter being the
 * only choice for CFB. The default is ECB with PKCS5Padding.
 */
public class SymmetricBlockCipher extends CipherSpi {

	protected BlockCipherAlgorithm mCipher;
	private String mModeName = "ECB";
	private int mChunkingSize;
	private Padding mPadding = new PKCS5Padding();
	private Mode mMode;
	private boolean mDecrypting;
	private byte[] mIV;
	/** ciphertext held back from the mode so that the padded last block reaches doFinal */
	private byte[] mHeld = new byte[0];

	public SymmetricBlockCipher(BlockCipherAlgorithm cipher) {
		mCipher = cipher;
	}

	protected void engineSetMode(String mode)
	throws NoSuchAlgorithmException {
		String name = mode.toUpperCase();
		if (name.equals("ECB") || name.equals("CBC")) {
			mModeName = name;
		} else if (name.equals("CFB")) {
			mModeName = name;
			mChunkingSize = mCipher.getBlockSize();
		} else if (name.startsWith("CFB")) {
			int bits;
			try {
				bits = Integer.parseInt(name.substring(3));
			} catch (NumberFormatException e) {
				throw new NoSuchAlgorithmException("Unsupported mode " + mode);
			}
			if (bits <= 0 || bits % 8 != 0 || bits > mCipher.getBlockSize() * 8)
				throw new NoSuchAlgorithmException("CFB feedback must be a multiple of 8 bits up to the block size");
			mModeName = "CFB";
			mChunkingSize = bits / 8;
		} else {
			throw new NoSuchAlgorithmException("Unsupported mode " + mode);
		}
	}

	protected void engineSetPadding(String padding)
	throws NoSuchPaddingException {
		if (padding.equalsIgnoreCase("NoPadding"))
			mPadding = new NoPadding();
		else if (padding.equalsIgnoreCase("PKCS5Padding"))
			mPadding = new PKCS5Padding();
		else
			throw new NoSuchPaddingException("Unsupported padding " + padding);
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameterSpec paramSpec, SecureRandom random)
	throws InvalidKeyException, InvalidAlgorithmParameterException {
		// As with the stream ciphers, the key must be one for this algorithm.
		if (!key.getAlgorithm().equalsIgnoreCase(mCipher.getAlgorithm()))
			throw new InvalidKeyException("Cannot use a " + key.getAlgorithm() + " key with a " + mCipher.getAlgorithm() + " algorithm");

		// Wrapping is encryption and unwrapping decryption.
		mDecrypting = (opmode == Cipher.DECRYPT_MODE) || (opmode == Cipher.UNWRAP_MODE);

		byte[] iv = null;
		if (paramSpec instanceof IvParameterSpec) {
			iv = ((IvParameterSpec) paramSpec).getIV();
		} else if (paramSpec != null) {
			throw new InvalidAlgorithmParameterException("Only an IvParameterSpec is accepted");
		}

		if (mModeName.equals("ECB")) {
			if (iv != null)
				throw new InvalidAlgorithmParameterException("ECB mode does not use an IV");
		} else if (iv == null) {
			// An encrypting cipher makes its own IV, which engineGetIV then returns; a decrypting
			// one cannot guess it.
			if (mDecrypting)
				throw new InvalidAlgorithmParameterException(mModeName + " decryption needs an IV");
			iv = new byte[mCipher.getBlockSize()];
			(random != null ? random : new SecureRandom()).nextBytes(iv);
		}

		if (iv != null) {
			if (iv.length != mCipher.getBlockSize())
				throw new InvalidAlgorithmParameterException("The IV must be the same length as the block size of the cipher");
			if (mModeName.equals("CFB") && !(mPadding instanceof NoPadding))
				throw new InvalidAlgorithmParameterException("CFB mode takes NoPadding");
		}

		mCipher.setKey(key.getEncoded());
		mIV = iv;
		startMode();
	}

	/**
	 * A fresh mode object, for init and after every doFinal: the modes' own reset does not clear
	 * buffered input in every mode (ECB).
	 */
	private void startMode() {
		int operation = mDecrypting ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE;
		try {
			if (mModeName.equals("ECB"))
				mMode = new ECBMode(operation, mCipher, mPadding);
			else if (mModeName.equals("CBC"))
				mMode = new CBCMode(operation, mCipher, mPadding, mIV);
			else
				mMode = new CFBMode(operation, mCipher, mChunkingSize, mIV);
		} catch (InvalidAlgorithmParameterException e) {
			// the IV length was checked in engineInit
			throw new IllegalStateException(e.getMessage());
		}
		mHeld = new byte[0];
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
	throws InvalidKeyException, InvalidAlgorithmParameterException {
		AlgorithmParameterSpec spec = null;
		if (params != null) {
			try {
				spec = params.getParameterSpec(IvParameterSpec.class);
			} catch (InvalidParameterSpecException e) {
				throw new InvalidAlgorithmParameterException(e.getMessage());
			}
		}
		engineInit(opmode, key, spec, random);
	}

	protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
		try {
			engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
		} catch (InvalidAlgorithmParameterException e) {
			// per the CipherSpi contract, parameters that cannot be made up are a key error
			throw new InvalidKeyException(e.getMessage());
		}
	}

	/**
	 * The IV wrapped as AlgorithmParameters of the cipher's algorithm, null in ECB mode.
	 */
	protected AlgorithmParameters engineGetParameters() {
		byte[] iv = engineGetIV();
		if (iv == null)
			return null;
		try {
			AlgorithmParameters params = AlgorithmParameters.getInstance(mCipher.getAlgorithm());
			params.init(new IvParameterSpec(iv));
			return params;
		} catch (GeneralSecurityException e) {
			return null;
		}
	}

	protected int engineGetBlockSize() {
		return mCipher.getBlockSize();
	}

	protected int engineGetOutputSize(int length) {
		if (mMode == null)
			return length + mCipher.getBlockSize();
		return mMode.getOutputSize(length + mHeld.length);
	}

	protected byte[] engineGetIV() {
		return (mMode == null) ? null : mMode.getIV();
	}

	protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
		checkInitialised();
		byte[] data = join(mHeld, input, inputOffset, inputLen);

		// A padded mode only finds its padding in the last block, so while decrypting the last
		// block (or the partial tail) stays here until doFinal.
		int keep = 0;
		if (mDecrypting && (mMode instanceof AbstractBasicMode)) {
			int blockSize = mCipher.getBlockSize();
			keep = data.length % blockSize;
			if (keep == 0)
				keep = Math.min(blockSize, data.length);
		}

		mHeld = new byte[keep];
		System.arraycopy(data, data.length - keep, mHeld, 0, keep);
		byte[] pass = new byte[data.length - keep];
		System.arraycopy(data, 0, pass, 0, pass.length);
		return mMode.update(pass);
	}

	protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
	throws ShortBufferException {
		checkInitialised();
		if (output.length - outputOffset < mMode.getUpdateOutputSize(inputLen + mHeld.length))
			throw new ShortBufferException("Output buffer too short");
		byte[] outputBuffer = engineUpdate(input, inputOffset, inputLen);
		System.arraycopy(outputBuffer, 0, output, outputOffset, outputBuffer.length);
		return outputBuffer.length;
	}

	/**
	 * Ends the message and puts the mode back to its state right after init.
	 */
	protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
	throws IllegalBlockSizeException, BadPaddingException {
		checkInitialised();
		byte[] data = join(mHeld, input, inputOffset, inputLen);
		try {
			return mMode.doFinal(data);
		} finally {
			startMode();
		}
	}

	protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
	throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
		// The room is checked against the actual result: removing padding makes it shorter than
		// engineGetOutputSize promises. A room below the least possible result is refused before
		// any input is consumed.
		checkInitialised();
		int least = engineGetOutputSize(inputLen);
		// a padded decryption's size counts a block of padding more, and unpadding takes up to
		// one block off the data
		if (mDecrypting && !(mPadding instanceof NoPadding))
			least -= 2 * mCipher.getBlockSize();
		if (output.length - outputOffset < least)
			throw new ShortBufferException("Need at least " + least + " bytes, had only " + (output.length - outputOffset));
		byte[] result = engineDoFinal(input, inputOffset, inputLen);
		if (output.length - outputOffset < result.length)
			throw new ShortBufferException("Need " + result.length + " bytes, had only " + (output.length - outputOffset));
		System.arraycopy(result, 0, output, outputOffset, result.length);
		return result.length;
	}

	protected byte[] engineWrap(Key key) throws IllegalBlockSizeException, InvalidKeyException {
		byte[] keyEncoding = key.getEncoded();
		if (keyEncoding == null)
			throw new InvalidKeyException("The key has no encoding");
		try {
			return engineDoFinal(keyEncoding, 0, keyEncoding.length);
		} catch (BadPaddingException e) {
			// encryption never checks padding
			throw new IllegalBlockSizeException(e.getMessage());
		}
	}

	protected Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm, int wrappedKeyType)
	throws InvalidKeyException, NoSuchAlgorithmException {
		byte[] keyEncoding;
		try {
			keyEncoding = engineDoFinal(wrappedKey, 0, wrappedKey.length);
		} catch (GeneralSecurityException e) {
			throw new InvalidKeyException("Cannot unwrap key: " + e.getMessage());
		}

		// Same rebuilding as SymmetricStreamCipher: raw secret key bytes, X.509 public keys,
		// PKCS#8 private keys.
		if (wrappedKeyType == Cipher.SECRET_KEY)
			return new SecretKeySpec(keyEncoding, wrappedKeyAlgorithm);
		KeyFactory kf = KeyFactory.getInstance(wrappedKeyAlgorithm);
		try {
			if (wrappedKeyType == Cipher.PUBLIC_KEY)
				return kf.generatePublic(new X509EncodedKeySpec(keyEncoding));
			return kf.generatePrivate(new PKCS8EncodedKeySpec(keyEncoding));
		} catch (InvalidKeySpecException e) {
			throw new InvalidKeyException(e.getMessage());
		}
	}

	protected int engineGetKeySize(Key key) throws InvalidKeyException {
		byte[] encoded = key.getEncoded();
		if (encoded == null)
			throw new InvalidKeyException("The key has no encoding");
		return encoded.length * 8;
	}

	private void checkInitialised() {
		if (mMode == null)
			throw new IllegalStateException("Cipher not initialized");
	}

	private static byte[] join(byte[] head, byte[] input, int inputOffset, int inputLen) {
		int length = (input == null) ? 0 : inputLen;
		byte[] data = new byte[head.length + length];
		System.arraycopy(head, 0, data, 0, head.length);
		if (length > 0)
			System.arraycopy(input, inputOffset, data, head.length, length);
		return data;
	}
}
