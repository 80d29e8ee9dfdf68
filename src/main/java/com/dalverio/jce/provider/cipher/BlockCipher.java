/*
 * Implements the JCE CipherSpi contract on top of Mode and Padding. init fixes the direction and
 * IV, resets the buffer and calls coreInit. Update calls only buffer input and produce no output.
 * doFinal pads or unpads around a single coreCrypt call. doFinal empties the buffer but does not
 * call coreInit again, so the next operation runs on whatever state the subclass kept from the
 * last init.
 */
package com.dalverio.jce.provider.cipher;

import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

/**
 * Base of the device block ciphers. It collects the input until doFinal, applies the padding and
 * hands the whole block-aligned data to coreCrypt in one array (offset 0), whose length is the
 * data length. The key, direction and IV reach the subclass through coreInit; in CBC mode an
 * encryption without a given IV gets a random one (see engineGetIV).
 */
public abstract class BlockCipher extends CipherSpi
{
	private final String name;
	private final int blockSize;
	private Mode mode;
	private Padding padding;
	private boolean decrypt;
	private byte[] iv;
	/**
	 * Input collected by update since init or the last doFinal; its size counts toward
	 * engineGetOutputSize.
	 */
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	protected BlockCipher(String name, int blockSize)
	{
		// Without explicit names the cipher runs in ECB with PKCS5Padding.
		this(name, blockSize, "ECB", "PKCS5Padding");
	}

	protected BlockCipher(String name, int blockSize, String mode, String padding)
	{
		this.name = name;
		this.blockSize = blockSize;
		try
		{
			this.mode = new Mode(mode);
			this.padding = new Padding(padding, blockSize);
		} catch (Exception e)
		{
			// Mode and Padding reject unknown names with checked exceptions; here that failure
			// becomes an unchecked IllegalArgumentException carrying the cipher name.
			throw new IllegalArgumentException(name + ": " + e.getMessage());
		}
	}

	/** Starts an operation with the key; decrypt tells the direction. */
	protected abstract void coreInit(Key key, boolean decrypt);

	/** Same with the IV (null when there is none); by default the IV is not used. */
	protected void coreInit(Key key, boolean decrypt, byte[] iv)
	{
		coreInit(key, decrypt);
	}

	/** Encrypts or decrypts the whole of input into output at outputOffset. */
	protected abstract void coreCrypt(byte[] input, int inputOffset, byte[] output, int outputOffset);

	protected void engineSetMode(String mode) throws NoSuchAlgorithmException
	{
		this.mode = new Mode(mode);
	}

	protected void engineSetPadding(String padding) throws NoSuchPaddingException
	{
		this.padding = new Padding(padding, blockSize);
	}

	protected int engineGetBlockSize()
	{
		return blockSize;
	}

	protected int engineGetOutputSize(int inputLen)
	{
		int len = buffer.size() + inputLen;
		// For encryption the count includes padding, e.g. PKCS5 with 8-byte blocks, 5 buffered and
		// 3 new bytes gives 16; for decryption it is the full input length, an upper bound because
		// padding is removed only in doFinal.
		return decrypt ? len : padding.paddedLength(len);
	}

	protected byte[] engineGetIV()
	{
		// A copy is returned, so changes to the returned array do not reach the stored IV.
		return iv == null ? null : iv.clone();
	}

	protected AlgorithmParameters engineGetParameters()
	{
		// No AlgorithmParameters are produced; a generated IV is available only through
		// engineGetIV.
		return null;
	}

	protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException
	{
		init(opmode, key, null, random);
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
	        throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		// Only an IvParameterSpec is accepted; null means no IV was given.
		if (params != null && !(params instanceof IvParameterSpec))
		{
			throw new InvalidAlgorithmParameterException(name + " takes only an IvParameterSpec.");
		}
		init(opmode, key, params == null ? null : ((IvParameterSpec) params).getIV(), random);
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
	        throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		try
		{
			// The parameters are converted to an IvParameterSpec, and a failed conversion becomes
			// InvalidAlgorithmParameterException.
			engineInit(opmode, key, params == null ? null : params.getParameterSpec(IvParameterSpec.class), random);
		} catch (InvalidParameterSpecException e)
		{
			throw new InvalidAlgorithmParameterException(e.getMessage());
		}
	}

	private void init(int opmode, Key key, byte[] givenIv, SecureRandom random) throws InvalidKeyException
	{
		if (key == null)
		{
			throw new InvalidKeyException("No key given.");
		}
		// WRAP_MODE and ENCRYPT_MODE both count as encryption.
		decrypt = opmode == Cipher.DECRYPT_MODE || opmode == Cipher.UNWRAP_MODE;
		iv = givenIv;
		// A CBC decryption cannot create its IV, so it fails; a CBC encryption fills blockSize
		// random bytes. In ECB a given IV is still stored and passed to coreInit.
		if (iv == null && mode.needsIV())
		{
			if (decrypt)
			{
				throw new InvalidKeyException("Parameters missing!");
			}
			iv = new byte[blockSize];
			(random == null ? new SecureRandom() : random).nextBytes(iv);
		}
		// Drops input left over from an unfinished operation before the subclass is initialised.
		buffer.reset();
		coreInit(key, decrypt, iv);
	}

	protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen)
	{
		buffer.write(input, inputOffset, inputLen);
		return new byte[0];
	}

	protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
	{
		buffer.write(input, inputOffset, inputLen);
		return 0;
	}

	protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
	        throws IllegalBlockSizeException, BadPaddingException
	{
		if (input != null)
		{
			buffer.write(input, inputOffset, inputLen);
		}
		// The buffer is reset before coreCrypt, so the next operation starts empty even if this
		// one throws.
		byte[] data = buffer.toByteArray();
		buffer.reset();
		if (!decrypt)
		{
			data = padding.pad(data);
		}
		// Input that is not block-aligned is rejected here, before coreCrypt, for NoPadding
		// encryption and for every decryption.
		if (data.length % blockSize != 0)
		{
			throw new IllegalBlockSizeException(name + ": data length " + data.length
			        + " is not a multiple of " + blockSize);
		}
		byte[] out = new byte[data.length];
		coreCrypt(data, 0, out, 0);
		if (!decrypt)
		{
			return out;
		}
		// Padding is stripped only after decryption; unpadLength throws BadPaddingException when
		// the padding bytes do not check out.
		byte[] plain = new byte[padding.unpadLength(out)];
		System.arraycopy(out, 0, plain, 0, plain.length);
		return plain;
	}

	protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
	        throws ShortBufferException, IllegalBlockSizeException, BadPaddingException
	{
		// The check uses engineGetOutputSize, so for decryption the output must have room for the
		// whole padded length even though fewer bytes are written.
		if (output.length - outputOffset < engineGetOutputSize(inputLen))
		{
			throw new ShortBufferException();
		}
		byte[] out = engineDoFinal(input, inputOffset, inputLen);
		System.arraycopy(out, 0, output, outputOffset, out.length);
		return out.length;
	}
}
