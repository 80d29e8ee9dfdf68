/*
 * Implements the SM4 key schedule and round function, plus the two block modes. roundKeys expands
 * the 16-byte key into 32 round keys and stores them reversed for decryption. crypt then runs one
 * 16-byte block through 32 rounds with those keys. sm4Ecb and sm4Cbc check the key and the data
 * length, then call crypt once per block. Both return a new array the same length as the input and
 * write nothing into the input.
 */
package kl.crypto.gb.sm4;

/**
 * SM4 block cipher (GB/T 32907-2016): 128-bit key, 16-byte blocks, 32 rounds. ECB and CBC over
 * data the caller has already padded to a multiple of 16 bytes.
 */
public class Sm4 {
	private static final int BLOCK_SIZE = 16;

	/**
	 * Substitution table indexed by an unsigned byte value. tau applies it to each of the four
	 * bytes of a word.
	 */
	private static final byte[] SBOX = {
		(byte)0xd6, (byte)0x90, (byte)0xe9, (byte)0xfe, (byte)0xcc, (byte)0xe1, (byte)0x3d, (byte)0xb7, (byte)0x16, (byte)0xb6, (byte)0x14, (byte)0xc2, (byte)0x28, (byte)0xfb, (byte)0x2c, (byte)0x05,
		(byte)0x2b, (byte)0x67, (byte)0x9a, (byte)0x76, (byte)0x2a, (byte)0xbe, (byte)0x04, (byte)0xc3, (byte)0xaa, (byte)0x44, (byte)0x13, (byte)0x26, (byte)0x49, (byte)0x86, (byte)0x06, (byte)0x99,
		(byte)0x9c, (byte)0x42, (byte)0x50, (byte)0xf4, (byte)0x91, (byte)0xef, (byte)0x98, (byte)0x7a, (byte)0x33, (byte)0x54, (byte)0x0b, (byte)0x43, (byte)0xed, (byte)0xcf, (byte)0xac, (byte)0x62,
		(byte)0xe4, (byte)0xb3, (byte)0x1c, (byte)0xa9, (byte)0xc9, (byte)0x08, (byte)0xe8, (byte)0x95, (byte)0x80, (byte)0xdf, (byte)0x94, (byte)0xfa, (byte)0x75, (byte)0x8f, (byte)0x3f, (byte)0xa6,
		(byte)0x47, (byte)0x07, (byte)0xa7, (byte)0xfc, (byte)0xf3, (byte)0x73, (byte)0x17, (byte)0xba, (byte)0x83, (byte)0x59, (byte)0x3c, (byte)0x19, (byte)0xe6, (byte)0x85, (byte)0x4f, (byte)0xa8,
		(byte)0x68, (byte)0x6b, (byte)0x81, (byte)0xb2, (byte)0x71, (byte)0x64, (byte)0xda, (byte)0x8b, (byte)0xf8, (byte)0xeb, (byte)0x0f, (byte)0x4b, (byte)0x70, (byte)0x56, (byte)0x9d, (byte)0x35,
		(byte)0x1e, (byte)0x24, (byte)0x0e, (byte)0x5e, (byte)0x63, (byte)0x58, (byte)0xd1, (byte)0xa2, (byte)0x25, (byte)0x22, (byte)0x7c, (byte)0x3b, (byte)0x01, (byte)0x21, (byte)0x78, (byte)0x87,
		(byte)0xd4, (byte)0x00, (byte)0x46, (byte)0x57, (byte)0x9f, (byte)0xd3, (byte)0x27, (byte)0x52, (byte)0x4c, (byte)0x36, (byte)0x02, (byte)0xe7, (byte)0xa0, (byte)0xc4, (byte)0xc8, (byte)0x9e,
		(byte)0xea, (byte)0xbf, (byte)0x8a, (byte)0xd2, (byte)0x40, (byte)0xc7, (byte)0x38, (byte)0xb5, (byte)0xa3, (byte)0xf7, (byte)0xf2, (byte)0xce, (byte)0xf9, (byte)0x61, (byte)0x15, (byte)0xa1,
		(byte)0xe0, (byte)0xae, (byte)0x5d, (byte)0xa4, (byte)0x9b, (byte)0x34, (byte)0x1a, (byte)0x55, (byte)0xad, (byte)0x93, (byte)0x32, (byte)0x30, (byte)0xf5, (byte)0x8c, (byte)0xb1, (byte)0xe3,
		(byte)0x1d, (byte)0xf6, (byte)0xe2, (byte)0x2e, (byte)0x82, (byte)0x66, (byte)0xca, (byte)0x60, (byte)0xc0, (byte)0x29, (byte)0x23, (byte)0xab, (byte)0x0d, (byte)0x53, (byte)0x4e, (byte)0x6f,
		(byte)0xd5, (byte)0xdb, (byte)0x37, (byte)0x45, (byte)0xde, (byte)0xfd, (byte)0x8e, (byte)0x2f, (byte)0x03, (byte)0xff, (byte)0x6a, (byte)0x72, (byte)0x6d, (byte)0x6c, (byte)0x5b, (byte)0x51,
		(byte)0x8d, (byte)0x1b, (byte)0xaf, (byte)0x92, (byte)0xbb, (byte)0xdd, (byte)0xbc, (byte)0x7f, (byte)0x11, (byte)0xd9, (byte)0x5c, (byte)0x41, (byte)0x1f, (byte)0x10, (byte)0x5a, (byte)0xd8,
		(byte)0x0a, (byte)0xc1, (byte)0x31, (byte)0x88, (byte)0xa5, (byte)0xcd, (byte)0x7b, (byte)0xbd, (byte)0x2d, (byte)0x74, (byte)0xd0, (byte)0x12, (byte)0xb8, (byte)0xe5, (byte)0xb4, (byte)0xb0,
		(byte)0x89, (byte)0x69, (byte)0x97, (byte)0x4a, (byte)0x0c, (byte)0x96, (byte)0x77, (byte)0x7e, (byte)0x65, (byte)0xb9, (byte)0xf1, (byte)0x09, (byte)0xc5, (byte)0x6e, (byte)0xc6, (byte)0x84,
		(byte)0x18, (byte)0xf0, (byte)0x7d, (byte)0xec, (byte)0x3a, (byte)0xdc, (byte)0x4d, (byte)0x20, (byte)0x79, (byte)0xee, (byte)0x5f, (byte)0x3e, (byte)0xd7, (byte)0xcb, (byte)0x39, (byte)0x48
	};

	/**
	 * These four words are XORed into the four key words before the key expansion starts.
	 */
	private static final int[] FK = { 0xa3b1bac6, 0x56aa3350, 0x677d9197, 0xb27022dc };

	// CK[i] byte j is (4i + j) * 7 mod 256
	private static final int[] CK = new int[32];

	static {
		for (int i = 0; i < 32; i++) {
			int ck = 0;
			for (int j = 0; j < 4; j++) {
				// Each step shifts in one byte, and & 0xff keeps it below 256. For i = 1 the bytes
				// are 28, 35, 42 and 49, so CK[1] = 0x1c232a31. For i = 10, j = 0, 280 & 0xff
				// gives 24.
				ck = (ck << 8) | (((4 * i + j) * 7) & 0xff);
			}
			CK[i] = ck;
		}
	}

	/**
	 * ECB over in, whose length must be a multiple of 16.
	 *
	 * @param key 16-byte key
	 * @param in data, already padded
	 * @param enc true to encrypt, false to decrypt
	 */
	public byte[] sm4Ecb(byte[] key, byte[] in, boolean enc) {
		int[] rk = roundKeys(key, enc);
		// The key is checked before the length, so a bad key throws first even when the data is
		// also bad.
		checkLength(in);

		byte[] out = new byte[in.length];
		// Each block is handled on its own at the same offset in the input and the output. Empty
		// input passes the length check and returns an empty array.
		for (int off = 0; off < in.length; off += BLOCK_SIZE) {
			crypt(rk, in, off, out, off);
		}
		return out;
	}

	/**
	 * CBC over in, whose length must be a multiple of 16. The iv array is not changed.
	 *
	 * @param key 16-byte key
	 * @param in data, already padded
	 * @param iv 16-byte initial vector
	 * @param enc true to encrypt, false to decrypt
	 */
	public byte[] sm4Cbc(byte[] key, byte[] in, byte[] iv, boolean enc) {
		int[] rk = roundKeys(key, enc);
		checkLength(in);
		if (iv == null || iv.length != BLOCK_SIZE) {
			throw new IllegalArgumentException("SM4 IV must be 16 bytes");
		}

		byte[] out = new byte[in.length];
		// chain holds the previous ciphertext block and starts from the IV.
		byte[] chain = iv.clone();
		byte[] block = new byte[BLOCK_SIZE];
		for (int off = 0; off < in.length; off += BLOCK_SIZE) {
			if (enc) {
				// Encryption XORs the plaintext with chain before the cipher. The ciphertext just
				// written then becomes the next chain.
				for (int i = 0; i < BLOCK_SIZE; i++) {
					block[i] = (byte) (in[off + i] ^ chain[i]);
				}
				crypt(rk, block, 0, out, off);
				System.arraycopy(out, off, chain, 0, BLOCK_SIZE);
			} else {
				// Decryption runs the cipher first and then XORs with chain. The next chain is
				// copied from the input ciphertext, not from out, because out now holds plaintext.
				crypt(rk, in, off, block, 0);
				for (int i = 0; i < BLOCK_SIZE; i++) {
					out[off + i] = (byte) (block[i] ^ chain[i]);
				}
				System.arraycopy(in, off, chain, 0, BLOCK_SIZE);
			}
		}
		return out;
	}

	private static void checkLength(byte[] in) {
		// A null input is reported as IllegalArgumentException here rather than as a
		// NullPointerException later.
		if (in == null || in.length % BLOCK_SIZE != 0) {
			throw new IllegalArgumentException("SM4 data length must be a multiple of 16");
		}
	}

	/**
	 * The 32 round keys; decryption uses them in reverse order.
	 */
	private static int[] roundKeys(byte[] key, boolean enc) {
		if (key == null || key.length != BLOCK_SIZE) {
			throw new IllegalArgumentException("SM4 key must be 16 bytes");
		}
		// k holds K0..K35. The first four are the key words XOR FK, and each later word depends on
		// the four before it.
		int[] k = new int[36];
		for (int i = 0; i < 4; i++) {
			k[i] = getInt(key, i * 4) ^ FK[i];
		}
		int[] rk = new int[32];
		for (int i = 0; i < 32; i++) {
			int b = tau(k[i + 1] ^ k[i + 2] ^ k[i + 3] ^ CK[i]);
			k[i + 4] = k[i] ^ b ^ Integer.rotateLeft(b, 13) ^ Integer.rotateLeft(b, 23);
			// When decrypting, the key is stored at 31 - i, which reverses the order. crypt can
			// then undo encryption with no other change.
			rk[enc ? i : 31 - i] = k[i + 4];
		}
		return rk;
	}

	private static void crypt(int[] rk, byte[] in, int inOff, byte[] out, int outOff) {
		int x0 = getInt(in, inOff);
		int x1 = getInt(in, inOff + 4);
		int x2 = getInt(in, inOff + 8);
		int x3 = getInt(in, inOff + 12);
		// Each round computes x4 from x0, the other three words and the round key. The window then
		// slides forward by one word.
		for (int i = 0; i < 32; i++) {
			int b = tau(x1 ^ x2 ^ x3 ^ rk[i]);
			int x4 = x0 ^ b ^ Integer.rotateLeft(b, 2) ^ Integer.rotateLeft(b, 10)
					^ Integer.rotateLeft(b, 18) ^ Integer.rotateLeft(b, 24);
			x0 = x1;
			x1 = x2;
			x2 = x3;
			x3 = x4;
		}
		// the output is the last four words in reverse order
		putInt(x3, out, outOff);
		putInt(x2, out, outOff + 4);
		putInt(x1, out, outOff + 8);
		putInt(x0, out, outOff + 12);
	}

	// S-box applied to each byte of a word
	private static int tau(int a) {
		// Each byte is masked with 0xff before the lookup so the index stays in 0..255. Masking
		// the result undoes the sign extension of the signed byte entry.
		return ((SBOX[(a >>> 24) & 0xff] & 0xff) << 24)
				| ((SBOX[(a >>> 16) & 0xff] & 0xff) << 16)
				| ((SBOX[(a >>> 8) & 0xff] & 0xff) << 8)
				| (SBOX[a & 0xff] & 0xff);
	}

	private static int getInt(byte[] b, int off) {
		// Reads four bytes as a big-endian int.
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16)
				| ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	private static void putInt(int n, byte[] b, int off) {
		// Writes the int big-endian. The (byte) cast keeps the low eight bits of each shift.
		b[off] = (byte) (n >>> 24);
		b[off + 1] = (byte) (n >>> 16);
		b[off + 2] = (byte) (n >>> 8);
		b[off + 3] = (byte) n;
	}
}
