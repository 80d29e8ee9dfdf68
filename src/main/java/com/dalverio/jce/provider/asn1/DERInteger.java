/*
 * Wraps BigInteger's minimal two's-complement bytes in tag 0x02; e.g. 5 encodes as 02 01 05.
 */
package com.dalverio.jce.provider.asn1;

import java.math.BigInteger;

/**
 * ASN.1 INTEGER.
 */
public class DERInteger extends DERObject
{
	private final BigInteger value;

	public DERInteger(int value)
	{
		this.value = BigInteger.valueOf(value);
	}

	public byte[] getEncoded()
	{
		return encode(0x02, value.toByteArray());
	}
}
