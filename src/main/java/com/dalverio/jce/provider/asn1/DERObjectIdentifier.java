package com.dalverio.jce.provider.asn1;

import java.io.ByteArrayOutputStream;

/**
 * ASN.1 OBJECT IDENTIFIER given in dotted form, e.g. "1.2.840.10045.2.1".
 */
public class DERObjectIdentifier extends DERObject
{
	private final String id;

	public DERObjectIdentifier(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return id;
	}

	public byte[] getEncoded()
	{
		String[] arcs = id.split("\\.");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeArc(out, Long.parseLong(arcs[0]) * 40 + Long.parseLong(arcs[1]));
		for (int i = 2; i < arcs.length; i++)
		{
			writeArc(out, Long.parseLong(arcs[i]));
		}
		return encode(0x06, out.toByteArray());
	}

	/** Base-128 digits, high first, with the continuation bit on all but the last. */
	private static void writeArc(ByteArrayOutputStream out, long arc)
	{
		int n = 1;
		for (long a = arc >>> 7; a > 0; a >>>= 7)
		{
			n++;
		}
		for (int i = n - 1; i >= 0; i--)
		{
			int digit = (int) ((arc >>> (7 * i)) & 0x7F);
			out.write(i > 0 ? digit | 0x80 : digit);
		}
	}
}
