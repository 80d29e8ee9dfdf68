package kl.security.provider.symmetric;

import java.security.InvalidKeyException;

import javax.crypto.IllegalBlockSizeException;

/**
 * A block cipher algorithm that encrypts and decrypts
 * single blocks of getBlockSize() bytes
 */
public interface BlockCipherAlgorithm
{
	public void setKey(final byte[] keyBytes) throws InvalidKeyException;

	/*
	   Modes using padding rely on decrypt returning an output array of exactly the
	   same size as the input given to encrypt, matching the original plaintext with
	   no extraneous end bytes. An input of the wrong size throws instead.
	 */

	/**
	 * @exception IllegalBlockSizeException - if the input is not a valid block
	 */
	public byte[] encrypt(final byte[] plaintextBytes) throws IllegalBlockSizeException;

	/**
	 * @exception IllegalBlockSizeException - if the input is not a valid block
	 */
	public byte[] decrypt(final byte[] ciphertextBytes) throws IllegalBlockSizeException;

	/**
	 * Modes size their buffer from this value, and CBC requires an IV of exactly this length.
	 */
	public int getBlockSize();

	public String getAlgorithm();
}
