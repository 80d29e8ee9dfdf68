/*
 * Pads and strips data for BlockCipher. Under PKCS5, pad always adds at least one byte, so data
 * that is already aligned gains a full block. unpadLength checks every padding byte before it
 * gives the shorter length.
 */
package com.dalverio.jce.provider.cipher;

import javax.crypto.BadPaddingException;
import javax.crypto.NoSuchPaddingException;

/**
 * Padding of a BlockCipher: PKCS5Padding (n bytes of value n, 1..blockSize) or NoPadding.
 */
public final class Padding
{
	private final boolean pkcs5;
	private final int blockSize;

	public Padding(String name, int blockSize) throws NoSuchPaddingException
	{
		if ("PKCS5Padding".equalsIgnoreCase(name))
		{
			pkcs5 = true;
		} else if ("NoPadding".equalsIgnoreCase(name))
		{
			pkcs5 = false;
		} else
		{
			throw new NoSuchPaddingException("Unsupported padding: " + name);
		}
		this.blockSize = blockSize;
	}

	/** Length of the padded data. */
	public int paddedLength(int len)
	{
		// e.g. blockSize 8 and len 13 give (1+1)*8 = 16, padded with three bytes of 3; len 16
		// gives 24.
		return pkcs5 ? (len / blockSize + 1) * blockSize : len;
	}

	public byte[] pad(byte[] data)
	{
		byte[] out = new byte[paddedLength(data.length)];
		System.arraycopy(data, 0, out, 0, data.length);
		for (int i = data.length; i < out.length; i++)
		{
			out[i] = (byte) (out.length - data.length);
		}
		return out;
	}

	/** Length of data without its padding. */
	public int unpadLength(byte[] data) throws BadPaddingException
	{
		if (!pkcs5)
		{
			return data.length;
		}
		if (data.length == 0 || data.length % blockSize != 0)
		{
			throw new BadPaddingException("Invalid padding");
		}
		// The last byte gives the pad count, and each of that many trailing bytes must equal it,
		// or BadPaddingException is thrown.
		int padlen = data[data.length - 1] & 0xff;
		if (padlen < 1 || padlen > blockSize)
		{
			throw new BadPaddingException("Invalid padding");
		}
		for (int i = 1; i <= padlen; i++)
		{
			if ((data[data.length - i] & 0xff) != padlen)
			{
				throw new BadPaddingException("Invalid padding");
			}
		}
		return data.length - padlen;
	}
}
