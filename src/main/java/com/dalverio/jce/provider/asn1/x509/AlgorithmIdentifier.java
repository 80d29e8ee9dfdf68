/*
 * Builds the DER AlgorithmIdentifier by joining the OID encoding and the parameters encoding, then
 * wrapping both in a SEQUENCE (tag 0x30) whose length encode works out from the joined contents.
 */
package com.dalverio.jce.provider.asn1.x509;

import com.dalverio.jce.provider.asn1.DERObject;
import com.dalverio.jce.provider.asn1.DERObjectIdentifier;

/**
 * AlgorithmIdentifier ::= SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY }.
 */
public class AlgorithmIdentifier extends DERObject
{
	private final DERObjectIdentifier algorithm;
	private final DERObject parameters;

	public AlgorithmIdentifier(DERObjectIdentifier algorithm, DERObject parameters)
	{
		this.algorithm = algorithm;
		this.parameters = parameters;
	}

	public byte[] getEncoded()
	{
		byte[] oid = algorithm.getEncoded();
		// parameters is encoded unconditionally, so it must be non-null.
		byte[] params = parameters.getEncoded();
		byte[] contents = new byte[oid.length + params.length];
		System.arraycopy(oid, 0, contents, 0, oid.length);
		System.arraycopy(params, 0, contents, oid.length, params.length);
		return encode(0x30, contents);
	}
}
