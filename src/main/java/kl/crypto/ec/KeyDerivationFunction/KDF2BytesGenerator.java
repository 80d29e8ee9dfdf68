package kl.crypto.ec.KeyDerivationFunction;

import kl.crypto.ec.Digest.Digest;

/**
 * KDF2 of ISO 18033-2 (the ANSI X9.63 KDF): output is H(Z || counter || iv) for counter =
 * counterStart, counterStart+1, ..., the counter as a 32-bit big-endian integer. KDF2 starts the
 * counter at 1.
 */
public class KDF2BytesGenerator implements DerivationFunction {
	private int counterStart;
	private Digest digest;
	private byte[] shared;
	private byte[] iv;

	public KDF2BytesGenerator(int counterStart, Digest digest) {
		this.counterStart = counterStart;
		this.digest = digest;
	}

	/**
	 * @param shared the shared secret Z
	 * @param iv the optional shared info, may be null
	 */
	public void init(byte[] shared, byte[] iv) {
		this.shared = shared.clone();
		this.iv = iv == null ? new byte[0] : iv.clone();
	}

	/**
	 * Fills out[outOff..outOff+len) with key material and returns len.
	 */
	public int generateBytes(byte[] out, int outOff, int len) {
		if (shared == null) {
			throw new IllegalStateException("KDF2BytesGenerator not initialised");
		}
		if (len < 0 || out.length - outOff < len) {
			throw new IllegalArgumentException("output buffer too small");
		}

		byte[] hash = new byte[digest.getDigestSize()];
		int counter = counterStart;
		int done = 0;

		digest.reset();
		while (done < len) {
			digest.update(shared, 0, shared.length);
			digest.update((byte) (counter >>> 24));
			digest.update((byte) (counter >>> 16));
			digest.update((byte) (counter >>> 8));
			digest.update((byte) counter);
			digest.update(iv, 0, iv.length);
			digest.doFinal(hash, 0);

			int n = Math.min(hash.length, len - done);
			System.arraycopy(hash, 0, out, outOff + done, n);
			done += n;
			counter++;
		}

		return len;
	}
}
