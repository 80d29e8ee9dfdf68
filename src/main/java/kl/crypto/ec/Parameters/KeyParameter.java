package kl.crypto.ec.Parameters;

/**
 * Key bytes handed to a Mac. The array is copied in and out.
 */
public class KeyParameter {
	private byte[] key;

	public KeyParameter(byte[] key) {
		this.key = key.clone();
	}

	public byte[] getKey() {
		return key.clone();
	}
}
