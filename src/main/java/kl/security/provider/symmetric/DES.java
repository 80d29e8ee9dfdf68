/*
 * Encrypts and decrypts single 8-byte blocks with DES. setKey derives 16 round keys into mSubkeys
 * and sets mKeySet, and encrypt and decrypt then both call crypt, which runs 16 Feistel rounds
 * through f with those keys in forward or reverse order. Every bit rearrangement goes through
 * permute and the tables at the end of the class, on values held in the low bits of a long. setKey
 * must succeed before crypt, and one object holds one key at a time.
 */
package kl.security.provider.symmetric;

import java.security.InvalidKeyException;

import javax.crypto.IllegalBlockSizeException;

/**
 * The Data Encryption Standard (FIPS 46-3) on single 8-byte blocks with an 8-byte key; the
 * parity bits of the key are ignored.
 */
public class DES implements BlockCipherAlgorithm
{
	/** Constructs an empty DES */
	public DES()
	{
	}

	public String getAlgorithm()
	{
		return "DES";
	}

	/**
	 * Builds the 16 round keys. The key array is not kept, so the caller may reuse it.
	 */
	public void setKey(final byte[] keyBytes) throws InvalidKeyException
	{
		// The check comes before any state changes, so a rejected key leaves earlier round keys
		// and mKeySet as they were.
		if (keyBytes == null || keyBytes.length != BLOCK_SIZE)
			throw new InvalidKeyException("DES needs a 64 bit key");

		// PC-1 drops the parity bits, leaving the two 28 bit halves C and D
		final long cd = permute(bytesToLong(keyBytes), PC1, 64);
		// cd is 56 bits wide, so shifting by 28 leaves C and the mask keeps D.
		long c = cd >>> 28;
		long d = cd & 0x0FFFFFFFL;

		for (int i = 0; i < 16; i++)
		{
			// A 28-bit left rotation: bits pushed out at the top come back at the bottom and the
			// mask drops bit 28. For example, c = 0x8000000 rotated by 1 gives 0x10000001, which
			// the mask turns into 1.
			c = ((c << SHIFTS[i]) | (c >>> (28 - SHIFTS[i]))) & 0x0FFFFFFFL;
			d = ((d << SHIFTS[i]) | (d >>> (28 - SHIFTS[i]))) & 0x0FFFFFFFL;
			// c and d carry over between rounds, so each round key sees the sum of the shifts so
			// far; PC2 picks 48 of the 56 bits.
			mSubkeys[i] = permute((c << 28) | d, PC2, 56);
		}
		// Set only after all 16 round keys are written.
		mKeySet = true;
	}

	public byte[] encrypt(final byte[] plaintextBytes) throws IllegalBlockSizeException
	{
		return crypt(plaintextBytes, true);
	}

	public byte[] decrypt(final byte[] ciphertextBytes) throws IllegalBlockSizeException
	{
		return crypt(ciphertextBytes, false);
	}

	public int getBlockSize()
	{
		return BLOCK_SIZE;
	}

	private byte[] crypt(final byte[] input, final boolean encrypt) throws IllegalBlockSizeException
	{
		// Length is checked before key state, so a bad block fails with IllegalBlockSizeException
		// even on an unkeyed object.
		if (input.length != BLOCK_SIZE)
			throw new IllegalBlockSizeException("DES operates on 64 bit blocks");
		if (!mKeySet)
			throw new IllegalStateException("DES key not set");

		final long block = permute(bytesToLong(input), IP, 64);
		long l = block >>> 32;
		long r = block & 0xFFFFFFFFL;

		// decryption runs the same rounds with the round keys in reverse order
		for (int i = 0; i < 16; i++)
		{
			// Decryption round 0 uses mSubkeys[15] and round 15 uses mSubkeys[0].
			final long k = mSubkeys[encrypt ? i : 15 - i];
			final long next = l ^ f(r, k);
			l = r;
			r = next;
		}

		// the halves are swapped once more before the final permutation
		final long output = permute((r << 32) | l, FP, 64);
		final byte[] result = new byte[BLOCK_SIZE];
		for (int i = 0; i < BLOCK_SIZE; i++)
		{
			// Big-endian, the mirror of bytesToLong: i = 0 takes bits 63 to 56 and i = 7 the
			// lowest byte.
			result[i] = (byte)(output >>> (56 - 8 * i));
		}
		return result;
	}

	/**
	 * The round function: expand R to 48 bits, add the round key, substitute through the eight
	 * S-boxes and permute with P.
	 */
	private static long f(final long r, final long k)
	{
		// E repeats edge bits to widen the 32-bit half to 48 bits, matching the round key for the
		// XOR.
		final long e = permute(r, E, 32) ^ k;
		long s = 0;

		for (int box = 0; box < 8; box++)
		{
			// Box 0 reads bits 47 to 42 of e and box 7 bits 5 to 0.
			final int six = (int)(e >>> (42 - 6 * box)) & 0x3F;
			// outer bits pick the row, inner four bits the column
			final int row = ((six & 0x20) >>> 4) | (six & 0x01);
			// For six = 0x25, row = 2 | 1 = 3 and col = 2, giving index 50.
			final int col = (six >>> 1) & 0x0F;
			// Each S-box entry is 4 bits, so the eight lookups build a 32-bit value, box 0 in the
			// top nibble.
			s = (s << 4) | SBOX[box][row * 16 + col];
		}

		return permute(s, P, 32);
	}

	/**
	 * Output bit i is input bit table[i], bits numbered from 1 at the most significant end of an
	 * inputBits wide value, as in the standard.
	 */
	private static long permute(final long input, final int[] table, final int inputBits)
	{
		long output = 0;
		for (int i = 0; i < table.length; i++)
		{
			// Position 1 reads bit inputBits - 1 and position inputBits reads bit 0; the output is
			// as wide as the table.
			output = (output << 1) | ((input >>> (inputBits - table[i])) & 1L);
		}
		return output;
	}

	private static long bytesToLong(final byte[] b)
	{
		long result = 0;
		for (int i = 0; i < 8; i++)
		{
			// The mask stops negative bytes from sign-extending over earlier bytes; only the first
			// 8 bytes are read.
			result = (result << 8) | (b[i] & 0xFF);
		}
		return result;
	}

	private final long[] mSubkeys = new long[16];
	/**
	 * False until a setKey call completes; crypt refuses to run while it is false.
	 */
	private boolean mKeySet;

	private final static int BLOCK_SIZE = 8;

	private static final int[] IP = {
		58, 50, 42, 34, 26, 18, 10, 2,
		60, 52, 44, 36, 28, 20, 12, 4,
		62, 54, 46, 38, 30, 22, 14, 6,
		64, 56, 48, 40, 32, 24, 16, 8,
		57, 49, 41, 33, 25, 17,  9, 1,
		59, 51, 43, 35, 27, 19, 11, 3,
		61, 53, 45, 37, 29, 21, 13, 5,
		63, 55, 47, 39, 31, 23, 15, 7
	};

	private static final int[] FP = {
		40, 8, 48, 16, 56, 24, 64, 32,
		39, 7, 47, 15, 55, 23, 63, 31,
		38, 6, 46, 14, 54, 22, 62, 30,
		37, 5, 45, 13, 53, 21, 61, 29,
		36, 4, 44, 12, 52, 20, 60, 28,
		35, 3, 43, 11, 51, 19, 59, 27,
		34, 2, 42, 10, 50, 18, 58, 26,
		33, 1, 41,  9, 49, 17, 57, 25
	};

	private static final int[] E = {
		32,  1,  2,  3,  4,  5,
		 4,  5,  6,  7,  8,  9,
		 8,  9, 10, 11, 12, 13,
		12, 13, 14, 15, 16, 17,
		16, 17, 18, 19, 20, 21,
		20, 21, 22, 23, 24, 25,
		24, 25, 26, 27, 28, 29,
		28, 29, 30, 31, 32,  1
	};

	private static final int[] P = {
		16,  7, 20, 21, 29, 12, 28, 17,
		 1, 15, 23, 26,  5, 18, 31, 10,
		 2,  8, 24, 14, 32, 27,  3,  9,
		19, 13, 30,  6, 22, 11,  4, 25
	};

	private static final int[] PC1 = {
		57, 49, 41, 33, 25, 17,  9,
		 1, 58, 50, 42, 34, 26, 18,
		10,  2, 59, 51, 43, 35, 27,
		19, 11,  3, 60, 52, 44, 36,
		63, 55, 47, 39, 31, 23, 15,
		 7, 62, 54, 46, 38, 30, 22,
		14,  6, 61, 53, 45, 37, 29,
		21, 13,  5, 28, 20, 12,  4
	};

	private static final int[] PC2 = {
		14, 17, 11, 24,  1,  5,
		 3, 28, 15,  6, 21, 10,
		23, 19, 12,  4, 26,  8,
		16,  7, 27, 20, 13,  2,
		41, 52, 31, 37, 47, 55,
		30, 40, 51, 45, 33, 48,
		44, 49, 39, 56, 34, 53,
		46, 42, 50, 36, 29, 32
	};

	/**
	 * The shifts add up to 28, so after round 16 both halves are back in their PC-1 positions.
	 */
	private static final int[] SHIFTS = { 1, 1, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 1 };

	private static final int[][] SBOX = {
		{
			14,  4, 13,  1,  2, 15, 11,  8,  3, 10,  6, 12,  5,  9,  0,  7,
			 0, 15,  7,  4, 14,  2, 13,  1, 10,  6, 12, 11,  9,  5,  3,  8,
			 4,  1, 14,  8, 13,  6,  2, 11, 15, 12,  9,  7,  3, 10,  5,  0,
			15, 12,  8,  2,  4,  9,  1,  7,  5, 11,  3, 14, 10,  0,  6, 13
		},
		{
			15,  1,  8, 14,  6, 11,  3,  4,  9,  7,  2, 13, 12,  0,  5, 10,
			 3, 13,  4,  7, 15,  2,  8, 14, 12,  0,  1, 10,  6,  9, 11,  5,
			 0, 14,  7, 11, 10,  4, 13,  1,  5,  8, 12,  6,  9,  3,  2, 15,
			13,  8, 10,  1,  3, 15,  4,  2, 11,  6,  7, 12,  0,  5, 14,  9
		},
		{
			10,  0,  9, 14,  6,  3, 15,  5,  1, 13, 12,  7, 11,  4,  2,  8,
			13,  7,  0,  9,  3,  4,  6, 10,  2,  8,  5, 14, 12, 11, 15,  1,
			13,  6,  4,  9,  8, 15,  3,  0, 11,  1,  2, 12,  5, 10, 14,  7,
			 1, 10, 13,  0,  6,  9,  8,  7,  4, 15, 14,  3, 11,  5,  2, 12
		},
		{
			 7, 13, 14,  3,  0,  6,  9, 10,  1,  2,  8,  5, 11, 12,  4, 15,
			13,  8, 11,  5,  6, 15,  0,  3,  4,  7,  2, 12,  1, 10, 14,  9,
			10,  6,  9,  0, 12, 11,  7, 13, 15,  1,  3, 14,  5,  2,  8,  4,
			 3, 15,  0,  6, 10,  1, 13,  8,  9,  4,  5, 11, 12,  7,  2, 14
		},
		{
			 2, 12,  4,  1,  7, 10, 11,  6,  8,  5,  3, 15, 13,  0, 14,  9,
			14, 11,  2, 12,  4,  7, 13,  1,  5,  0, 15, 10,  3,  9,  8,  6,
			 4,  2,  1, 11, 10, 13,  7,  8, 15,  9, 12,  5,  6,  3,  0, 14,
			11,  8, 12,  7,  1, 14,  2, 13,  6, 15,  0,  9, 10,  4,  5,  3
		},
		{
			12,  1, 10, 15,  9,  2,  6,  8,  0, 13,  3,  4, 14,  7,  5, 11,
			10, 15,  4,  2,  7, 12,  9,  5,  6,  1, 13, 14,  0, 11,  3,  8,
			 9, 14, 15,  5,  2,  8, 12,  3,  7,  0,  4, 10,  1, 13, 11,  6,
			 4,  3,  2, 12,  9,  5, 15, 10, 11, 14,  1,  7,  6,  0,  8, 13
		},
		{
			 4, 11,  2, 14, 15,  0,  8, 13,  3, 12,  9,  7,  5, 10,  6,  1,
			13,  0, 11,  7,  4,  9,  1, 10, 14,  3,  5, 12,  2, 15,  8,  6,
			 1,  4, 11, 13, 12,  3,  7, 14, 10, 15,  6,  8,  0,  5,  9,  2,
			 6, 11, 13,  8,  1,  4, 10,  7,  9,  5,  0, 15, 14,  2,  3, 12
		},
		{
			13,  2,  8,  4,  6, 15, 11,  1, 10,  9,  3, 14,  5,  0, 12,  7,
			 1, 15, 13,  8, 10,  3,  7,  4, 12,  5,  6, 11,  0, 14,  9,  2,
			 7, 11,  4,  1,  9, 12, 14,  2,  0,  6, 10, 13, 15,  3,  5,  8,
			 2,  1, 14,  7,  4, 10,  8, 13, 15, 12,  9,  0,  3,  5,  6, 11
		}
	};
}
