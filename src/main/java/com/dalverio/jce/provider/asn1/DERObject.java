package com.dalverio.jce.provider.asn1;

import java.io.ByteArrayOutputStream;

/**
 * An ASN.1 value that can write its DER encoding.
 */
public abstract class DERObject
{
	/** The full DER encoding: tag, length and contents. */
	public abstract byte[] getEncoded();

	/**
	 * DER encoding of a value with the given tag and contents.
	 */
	protected static byte[] encode(int tag, byte[] contents)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		int len = contents.length;
		if (len < 0x80)
		{
			out.write(len);
		} else
		{
			int n = 0;
			for (int l = len; l > 0; l >>>= 8)
			{
				n++;
			}
			out.write(0x80 | n);
			for (int i = n - 1; i >= 0; i--)
			{
				out.write(len >>> (8 * i));
			}
		}
		out.write(contents, 0, contents.length);
		return out.toByteArray();
	}
}
