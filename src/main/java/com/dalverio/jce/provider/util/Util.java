package com.dalverio.jce.provider.util;

import java.math.BigInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Debug logging and the small DER length and number helpers of the provider.
 */
public class Util
{
	private static final Logger LOG = Logger.getLogger("com.dalverio.jce.provider");

	/**
	 * Logs the message at FINE level on the provider's logger.
	 */
	public static void Debug_Message(String message)
	{
		if (LOG.isLoggable(Level.FINE))
		{
			LOG.fine(message.trim());
		}
	}

	/**
	 * Number of DER length octets at pos: 1 for the short form, 1 + n for the long form 0x8n.
	 */
	public static int lenofLen(byte[] code, int pos)
	{
		int first = code[pos] & 0xFF;
		if ((first & 0x80) == 0)
		{
			return 1;
		}
		return 1 + (first & 0x7F);
	}

	/**
	 * The lenl length octets starting at pos.
	 */
	public static byte[] getLenbuf(byte[] code, int pos, int lenl)
	{
		byte[] lenbuf = new byte[lenl];
		System.arraycopy(code, pos, lenbuf, 0, lenl);
		return lenbuf;
	}

	/**
	 * The length the octets from getLenbuf encode.
	 */
	public static int lenofBuf(byte[] lenbuf)
	{
		if (lenbuf.length == 1)
		{
			return lenbuf[0] & 0xFF;
		}
		int len = 0;
		for (int i = 1; i < lenbuf.length; i++)
		{
			len = (len << 8) | (lenbuf[i] & 0xFF);
		}
		return len;
	}

	/**
	 * The unsigned value right-aligned in len bytes; higher bytes beyond len are dropped.
	 */
	public static byte[] toFixedLenByteArrayEcc(BigInteger value, int len)
	{
		byte[] raw = value.toByteArray();
		byte[] out = new byte[len];
		if (raw.length >= len)
		{
			System.arraycopy(raw, raw.length - len, out, 0, len);
		} else
		{
			System.arraycopy(raw, 0, out, len - raw.length, raw.length);
		}
		return out;
	}
}
