package com.dalverio.jce.provider.util;

/**
 * Hex dump in the classic layout: per 16 bytes a line "oooo: hh hh ...  text", where text shows
 * printable characters and '.' for the others.
 */
public class HexDumpEncoder
{
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public String encode(byte[] data)
	{
		StringBuilder sb = new StringBuilder();
		for (int off = 0; off < data.length; off += 16)
		{
			int len = Math.min(16, data.length - off);
			hex(sb, off >>> 8);
			hex(sb, off);
			sb.append(": ");
			for (int i = 0; i < 16; i++)
			{
				if (i < len)
				{
					hex(sb, data[off + i]);
					sb.append(' ');
				} else
				{
					sb.append("   ");
				}
				if (i == 7)
				{
					sb.append(' ');
				}
			}
			sb.append(' ');
			for (int i = 0; i < len; i++)
			{
				char c = (char) (data[off + i] & 0xFF);
				sb.append(c < ' ' || c > 'z' ? '.' : c);
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	private static void hex(StringBuilder sb, int b)
	{
		sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
	}
}
