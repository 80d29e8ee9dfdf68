/*
 * Wraps an int index as a PrivateKey handle: it holds no key material, and its encoded form is the
 * index as four big-endian bytes.
 */
package koal.common.emengine.impl.sjk1014;

import java.security.PrivateKey;

public class SPrivateKey implements PrivateKey {
	private static final long serialVersionUID = -3174612644226641590L;

	@Override
	public String getAlgorithm() {
		return "PublicKey";
	}

	@Override
	public String getFormat() {
		return "Handle";
	}

	@Override
	public byte[] getEncoded() {
		int value = index;
		byte[] ret = new byte[4];
		// Example: index 258 encodes as {0, 0, 1, 2}.
		ret[0] = (byte) ((value >> 0x18) & 0xff);
		ret[1] = (byte) ((value >> 0x10) & 0xff);
		ret[2] = (byte) ((value >> 0x08) & 0xff);
		ret[3] = (byte) (value & 0xff);
		return ret;
	}

	private int index;

	public SPrivateKey(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

}
