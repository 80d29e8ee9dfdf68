package com.dalverio.jce.provider.util;

/**
 * Converts RSA key blobs between the key form and the device structure. Both start with the bit
 * count (4 bytes, low byte first) followed by n, e (public) and d, p, q, dp, dq, coef (private),
 * each big-endian. In the key form every field is as wide as the key needs (n, e, d: bits/8; the
 * others bits/16); in the device structure n, e, d take 256 bytes and the others 128, the values
 * right-aligned. A 2048-bit key has the same bytes in both forms.
 */
public class DaGenRsaKey
{
	private static final int STRUCT_LEN = 256;

	public static byte[] PublicKey2Struct(byte[] key)
	{
		return convert(key, 2, true);
	}

	public static byte[] Struct2PublicKey(byte[] struct)
	{
		return convert(struct, 2, false);
	}

	public static byte[] PrivateKey2Struct(byte[] key)
	{
		return convert(key, 8, true);
	}

	/**
	 * Null (a failed device reply) gives null.
	 */
	public static byte[] Struct2PrivateKey(byte[] struct)
	{
		return convert(struct, 8, false);
	}

	/**
	 * Copies the first fields of blob: n, e and d at the full width, the rest at half width.
	 */
	private static byte[] convert(byte[] blob, int fields, boolean toStruct)
	{
		if (blob == null || blob.length < 4)
		{
			return null;
		}
		int bits = (blob[0] & 0xFF) | ((blob[1] & 0xFF) << 8) | ((blob[2] & 0xFF) << 16) | ((blob[3] & 0xFF) << 24);
		int keyLen = (bits + 7) / 8;
		if (keyLen <= 0 || keyLen > STRUCT_LEN)
		{
			return null;
		}
		int from = 4;
		int to = 4;
		int outLen = 4;
		for (int i = 0; i < fields; i++)
		{
			int keyWidth = i < 3 ? keyLen : keyLen / 2;
			int structWidth = i < 3 ? STRUCT_LEN : STRUCT_LEN / 2;
			outLen += toStruct ? structWidth : keyWidth;
		}
		byte[] out = new byte[outLen];
		System.arraycopy(blob, 0, out, 0, 4);
		for (int i = 0; i < fields; i++)
		{
			int keyWidth = i < 3 ? keyLen : keyLen / 2;
			int structWidth = i < 3 ? STRUCT_LEN : STRUCT_LEN / 2;
			int inWidth = toStruct ? keyWidth : structWidth;
			int outWidth = toStruct ? structWidth : keyWidth;
			if (from + inWidth > blob.length)
			{
				return null;
			}
			if (toStruct)
			{
				System.arraycopy(blob, from, out, to + outWidth - inWidth, inWidth);
			} else
			{
				System.arraycopy(blob, from + inWidth - outWidth, out, to, outWidth);
			}
			from += inWidth;
			to += outWidth;
		}
		return out;
	}
}
