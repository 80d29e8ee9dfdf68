/*
 * Checks that CRMF registration controls decode from BouncyCastle encodings into the library's
 * typed values and encode back to the same bytes, and that a control whose type has no mapping
 * fails to decode.
 */
package com.zentafen.security.pki.crmf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.KeyPairGenerator;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.crmf.CRMFObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.GeneralName;
import org.junit.Test;

import kl.security.asn1.DecodeException;
import kl.security.pki.crmf.CertId;
import kl.security.pki.x509.SubjectPublicKeyInfo;

/**
 * CRMF registration controls (RFC 4211) against encodings made by BouncyCastle.
 */
public class AttributeTypeAndValueTest {

	/**
	 * The helper decodes and then requires the re-encoding to match exactly, so each use checks
	 * both directions.
	 */
	static AttributeTypeAndValue decode(org.bouncycastle.asn1.crmf.AttributeTypeAndValue bc) throws Exception {
		AttributeTypeAndValue atv = new AttributeTypeAndValue("control");
		atv.decode(bc.getEncoded());
		assertArrayEquals(bc.getEncoded(), atv.encode());
		return atv;
	}

	@Test
	public void oldCertIdAndProtocolEncrKeyDecodeAndEncodeBack() throws Exception {
		AttributeTypeAndValue atv = decode(new org.bouncycastle.asn1.crmf.AttributeTypeAndValue(
				CRMFObjectIdentifiers.id_regCtrl_oldCertID,
				new org.bouncycastle.asn1.crmf.CertId(new GeneralName(new X500Name("CN=Test CA")), BigInteger.valueOf(77))));
		// The old-cert-ID control decodes its value as a CertId.
		assertTrue(atv.getAttributeValue().getActual() instanceof CertId);

		// A freshly generated RSA public key supplies a real SubjectPublicKeyInfo encoding.
		byte[] spki = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded();
		atv = decode(new org.bouncycastle.asn1.crmf.AttributeTypeAndValue(CRMFObjectIdentifiers.id_regCtrl_protocolEncrKey,
				org.bouncycastle.asn1.x509.SubjectPublicKeyInfo.getInstance(spki)));
		// The protocol-encryption-key control decodes as SubjectPublicKeyInfo with its bytes
		// unchanged.
		assertArrayEquals(spki, ((SubjectPublicKeyInfo) atv.getAttributeValue().getActual()).encode());
	}

	@Test
	public void unlistedControlFailsTheDecode() throws Exception {
		try {
			// id-regCtrl-regToken, which this class does not type
			decode(new org.bouncycastle.asn1.crmf.AttributeTypeAndValue(new ASN1ObjectIdentifier("1.3.6.1.5.5.7.5.1.1"),
					new DERUTF8String("token")));
			// Reaching this line means the decode accepted a type it should have refused.
			fail();
		} catch (DecodeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("unimplemented ContentType"));
		}
	}
}
