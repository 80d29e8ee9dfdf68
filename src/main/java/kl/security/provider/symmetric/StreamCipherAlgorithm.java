package kl.security.provider.symmetric;

import java.security.InvalidKeyException;

/**
 * A stream cipher algorithm that turns input bytes into the same number of output bytes.
 */
public interface StreamCipherAlgorithm
{
	public String getAlgorithm();

	public int getOpMode();

	public void setOpMode(int opmode);

	/**
	 * Restarts the key stream from the key last set.
	 */
	public void reset();

	public void setKey(byte[] keyBytes) throws InvalidKeyException;

	public void setKey(byte[] keyBytes, byte[] iv) throws InvalidKeyException;

	public byte[] update(byte[] input);
}
