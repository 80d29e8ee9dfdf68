package kl.security.provider.symmetric;

import java.math.BigInteger;
import java.security.InvalidKeyException;

import javax.crypto.IllegalBlockSizeException;

/**
 * Schneier's Blowfish: 16-round Feistel cipher on 8-byte blocks with a 32 to 448 bit key.
 */
public class Blowfish implements BlockCipherAlgorithm
{
	/** Constructs an empty Blowfish */
	public Blowfish()
	{
	}

	public String getAlgorithm()
	{
		return "Blowfish";
	}

	/**
	 * Starts from the pi tables, XORs the key into the P-array and then replaces P and the
	 * S-boxes by successive encryptions of the all-zero block.
	 */
	public void setKey(final byte[] keyBytes) throws InvalidKeyException
	{
		if (keyBytes == null || keyBytes.length < 4 || keyBytes.length > 56)
			throw new InvalidKeyException("Blowfish keys must be between 32 and 448 bits in length");

		System.arraycopy(PI_WORDS, 0, mP, 0, ROUNDS + 2);
		for (int i = 0; i < 4; i++)
		{
			System.arraycopy(PI_WORDS, ROUNDS + 2 + i * 256, mS[i], 0, 256);
		}

		// the key bytes are taken cyclically, four to a word, big-endian
		int keyIndex = 0;
		for (int i = 0; i < ROUNDS + 2; i++)
		{
			int data = 0;
			for (int j = 0; j < 4; j++)
			{
				data = (data << 8) | (keyBytes[keyIndex] & 0xFF);
				keyIndex = (keyIndex + 1) % keyBytes.length;
			}
			mP[i] ^= data;
		}

		final int[] lr = new int[2];
		for (int i = 0; i < ROUNDS + 2; i += 2)
		{
			encryptBlock(lr);
			mP[i] = lr[0];
			mP[i + 1] = lr[1];
		}
		for (int box = 0; box < 4; box++)
		{
			for (int i = 0; i < 256; i += 2)
			{
				encryptBlock(lr);
				mS[box][i] = lr[0];
				mS[box][i + 1] = lr[1];
			}
		}
		mKeySet = true;
	}

	public byte[] encrypt(final byte[] plaintextBytes) throws IllegalBlockSizeException
	{
		final int[] lr = toWords(plaintextBytes);
		encryptBlock(lr);
		return toBytes(lr);
	}

	public byte[] decrypt(final byte[] ciphertextBytes) throws IllegalBlockSizeException
	{
		final int[] lr = toWords(ciphertextBytes);
		decryptBlock(lr);
		return toBytes(lr);
	}

	public int getBlockSize()
	{
		return BLOCK_SIZE;
	}

	private void encryptBlock(final int[] lr)
	{
		int l = lr[0];
		int r = lr[1];
		for (int i = 0; i < ROUNDS; i += 2)
		{
			l ^= mP[i];
			r ^= f(l);
			r ^= mP[i + 1];
			l ^= f(r);
		}
		lr[0] = r ^ mP[ROUNDS + 1];
		lr[1] = l ^ mP[ROUNDS];
	}

	private void decryptBlock(final int[] lr)
	{
		int l = lr[0];
		int r = lr[1];
		for (int i = ROUNDS + 1; i > 1; i -= 2)
		{
			l ^= mP[i];
			r ^= f(l);
			r ^= mP[i - 1];
			l ^= f(r);
		}
		lr[0] = r ^ mP[0];
		lr[1] = l ^ mP[1];
	}

	private int f(final int x)
	{
		return ((mS[0][x >>> 24] + mS[1][(x >>> 16) & 0xFF]) ^ mS[2][(x >>> 8) & 0xFF]) + mS[3][x & 0xFF];
	}

	private int[] toWords(final byte[] block) throws IllegalBlockSizeException
	{
		if (block.length != BLOCK_SIZE)
			throw new IllegalBlockSizeException("Blowfish operates on 64 bit blocks");
		if (!mKeySet)
			throw new IllegalStateException("Blowfish key not set");

		final int[] lr = new int[2];
		for (int i = 0; i < BLOCK_SIZE; i++)
		{
			lr[i / 4] = (lr[i / 4] << 8) | (block[i] & 0xFF);
		}
		return lr;
	}

	private static byte[] toBytes(final int[] lr)
	{
		final byte[] block = new byte[BLOCK_SIZE];
		for (int i = 0; i < BLOCK_SIZE; i++)
		{
			block[i] = (byte)(lr[i / 4] >>> (24 - 8 * (i % 4)));
		}
		return block;
	}

	/**
	 * The initial P-array and S-boxes are, in order, the hexadecimal digits of the fractional part
	 * of pi: 18 + 4 * 256 words, starting 0x243F6A88. They are computed once with Machin's formula
	 * pi = 16 atan(1/5) - 4 atan(1/239) in fixed point, with 64 guard bits.
	 */
	private static int[] piWords(final int count)
	{
		final int bits = count * 32;
		final int scale = bits + 64;
		final BigInteger pi = arctanInverse(5, scale).shiftLeft(4).subtract(arctanInverse(239, scale).shiftLeft(2));
		// drop the guard bits and the integer part 3
		final BigInteger fraction = pi.shiftRight(64).subtract(BigInteger.valueOf(3).shiftLeft(bits));

		final int[] words = new int[count];
		for (int i = 0; i < count; i++)
		{
			words[i] = fraction.shiftRight(bits - 32 * (i + 1)).intValue();
		}
		return words;
	}

	// atan(1/x) * 2^scale = sum of (-1)^k / ((2k+1) x^(2k+1)), truncated
	private static BigInteger arctanInverse(final int x, final int scale)
	{
		final BigInteger xSquared = BigInteger.valueOf((long)x * x);
		BigInteger power = BigInteger.ONE.shiftLeft(scale).divide(BigInteger.valueOf(x));
		BigInteger sum = power;
		for (int k = 1; power.signum() != 0; k++)
		{
			power = power.divide(xSquared);
			final BigInteger term = power.divide(BigInteger.valueOf(2L * k + 1));
			sum = (k % 2 == 0) ? sum.add(term) : sum.subtract(term);
		}
		return sum;
	}

	private static final int ROUNDS = 16;
	private static final int BLOCK_SIZE = 8;
	private static final int[] PI_WORDS = piWords(ROUNDS + 2 + 4 * 256);

	private final int[] mP = new int[ROUNDS + 2];
	private final int[][] mS = new int[4][256];
	private boolean mKeySet;
}
