package com.dalverio.jce.provider.asn1.pkcs;

import com.dalverio.jce.provider.asn1.DERObjectIdentifier;

/**
 * Object identifiers used by the provider's keys.
 */
public interface PKCSObjectIdentifiers
{
	/** Elliptic-curve public key (id-ecPublicKey, X9.62). */
	DERObjectIdentifier ecEncryption = new DERObjectIdentifier("1.2.840.10045.2.1");
}
