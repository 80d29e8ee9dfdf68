package kl.crypto.ec.MAC;

import kl.crypto.ec.Digest.Digest;
import kl.crypto.ec.Parameters.KeyParameter;

/**
 * HMAC (RFC 2104) over a Digest: H((K ^ opad) || H((K ^ ipad) || text)).
 */
public class HMac implements Mac {
	private static final byte IPAD = (byte) 0x36;
	private static final byte OPAD = (byte) 0x5C;

	private Digest digest;
	private int digestSize;
	private int blockLength;
	private byte[] inputPad;
	private byte[] outputPad;
	private boolean initialised;

	public HMac(Digest digest) {
		this.digest = digest;
		this.digestSize = digest.getDigestSize();
		// The key is padded to the digest's input block: 64 bytes for MD5, SHA-1, SHA-256 and SM3,
		// 128 bytes for SHA-384 and SHA-512.
		this.blockLength = digestSize > 32 ? 128 : 64;
		this.inputPad = new byte[blockLength];
		this.outputPad = new byte[blockLength];
	}

	/**
	 * A key longer than the block is hashed first; a shorter one is padded with zeros.
	 */
	public void init(KeyParameter params) throws IllegalArgumentException {
		if (params == null) {
			throw new IllegalArgumentException("HMac needs a key");
		}
		byte[] key = params.getKey();

		digest.reset();
		byte[] k = new byte[blockLength];
		if (key.length > blockLength) {
			digest.update(key, 0, key.length);
			digest.doFinal(k, 0);
		} else {
			System.arraycopy(key, 0, k, 0, key.length);
		}

		for (int i = 0; i < blockLength; i++) {
			inputPad[i] = (byte) (k[i] ^ IPAD);
			outputPad[i] = (byte) (k[i] ^ OPAD);
		}

		initialised = true;
		reset();
	}

	public String getAlgorithmName() {
		return digest.getAlgorithmName() + "/HMAC";
	}

	public int getMacSize() {
		return digestSize;
	}

	public void update(byte in) throws IllegalStateException {
		checkInitialised();
		digest.update(in);
	}

	public void update(byte[] in, int inOff, int len)
			throws IllegalStateException {
		checkInitialised();
		digest.update(in, inOff, len);
	}

	/**
	 * Writes getMacSize() bytes at out[outOff] and starts a new MAC under the same key.
	 */
	public int doFinal(byte[] out, int outOff) throws IllegalStateException {
		checkInitialised();
		byte[] inner = new byte[digestSize];
		digest.doFinal(inner, 0);

		digest.update(outputPad, 0, outputPad.length);
		digest.update(inner, 0, inner.length);
		int len = digest.doFinal(out, outOff);

		reset();
		return len;
	}

	/**
	 * Drops the input so far; the key stays.
	 */
	public void reset() {
		digest.reset();
		if (initialised) {
			digest.update(inputPad, 0, inputPad.length);
		}
	}

	private void checkInitialised() {
		if (!initialised) {
			throw new IllegalStateException("HMac not initialised");
		}
	}
}
