package kl.pki.platform.tsa.asn;

import kl.security.pki.pkcs7.ContentInfo;

/**
 * Time-stamp token: a ContentInfo of type signedData whose SignedData carries a TSTInfo as
 * eContent of type id-ct-TSTInfo.
 *
 * <pre>
 *     TimeStampToken ::= ContentInfo
 * </pre>
 */
public class TimeStampToken extends ContentInfo
{
	public TimeStampToken()
	{
	}

	public TimeStampToken(String identifier)
	{
		this();
		setIdentifier(identifier);
	}
}
