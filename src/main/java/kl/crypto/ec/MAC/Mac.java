/*
 * Declares a message authentication code engine: init with a key, feed bytes through update, then
 * doFinal writes the tag into out starting at outOff.
 */
package kl.crypto.ec.MAC;

import kl.crypto.ec.Parameters.KeyParameter;

public interface Mac {
	public void init(KeyParameter params) throws IllegalArgumentException;

	public String getAlgorithmName();

	public int getMacSize();

	public void update(byte in) throws IllegalStateException;

	public void update(byte[] in, int inOff, int len)
			throws IllegalStateException;

	public int doFinal(byte[] out, int outOff) throws IllegalStateException;

	public void reset();
}
