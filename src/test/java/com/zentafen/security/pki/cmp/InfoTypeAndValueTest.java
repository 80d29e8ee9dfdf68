/*
 * Compares the library's CMP InfoTypeAndValue with BouncyCastle on one old-cert-ID value, building
 * it both ways and checking the encodings match, then decodes the reference bytes. An info type
 * without a mapping must fail the decode.
 */
package com.zentafen.security.pki.cmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.crmf.CRMFObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.GeneralName;
import org.junit.Test;

import kl.security.asn1.DecodeException;
import kl.security.pki.crmf.CertId;
import kl.security.pki.crmf.Identifiers;

/**
 * CMP InfoTypeAndValue against encodings made by BouncyCastle.
 */
public class InfoTypeAndValueTest {

	@Test
	public void oldCertIdEncodesAndDecodes() throws Exception {
		// The BouncyCastle CertId and its wrapper provide the reference DER.
		org.bouncycastle.asn1.crmf.CertId bcId = new org.bouncycastle.asn1.crmf.CertId(
				new GeneralName(new X500Name("CN=Test CA")), BigInteger.valueOf(0x1A2B3C4D));
		byte[] der = new org.bouncycastle.asn1.cmp.InfoTypeAndValue(CRMFObjectIdentifiers.id_regCtrl_oldCertID, bcId).getEncoded();

		CertId certId = new CertId("certId");
		// The library CertId is filled by decoding BouncyCastle's bytes, so both sides hold the
		// same issuer and serial.
		certId.decode(bcId.getEncoded());
		InfoTypeAndValue itv = new InfoTypeAndValue("itv");
		itv.getInfoType().copy(Identifiers.id_regCtrl_oldCertID);
		// Setting the type OID and the actual value by hand must produce the same bytes as
		// BouncyCastle.
		itv.getInfoValue().setActual(certId);
		assertArrayEquals(der, itv.encode());

		InfoTypeAndValue back = new InfoTypeAndValue("itv");
		back.decode(der);
		assertEquals("1.3.6.1.5.5.7.5.1.5", back.getInfoType().toString());
		// The decoder picks the CertId type from the info-type OID.
		assertTrue(back.getInfoValue().getActual() instanceof CertId);
		assertArrayEquals(bcId.getEncoded(), back.getInfoValue().getActual().encode());
	}

	@Test
	public void unknownInfoTypeFailsTheDecode() throws Exception {
		byte[] der = new org.bouncycastle.asn1.cmp.InfoTypeAndValue(new ASN1ObjectIdentifier("1.2.3.4"), new DERUTF8String("x"))
				.getEncoded();
		try {
			// This OID has no mapped value type, so decoding fails with a message that names it as
			// unimplemented.
			new InfoTypeAndValue().decode(der);
			fail();
		} catch (DecodeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("unimplemented ContentType"));
		}
	}
}
