/*
 * Encodes CMP and CRMF structures with BouncyCastle and decodes them with this library's classes.
 * Tests check field values and, where the whole structure is decoded, that re-encoding gives the
 * same bytes. Shared helpers build a certificate from ee.pem, an EncryptedValue with distinct
 * bytes in each field, and a certificate template. The last test switches the static AsnVersion of
 * RevDetails and KeyRecRepContent to V1_0_X to read the RFC 2510 layouts. It restores the setting
 * in a finally block because the setting is shared by later tests.
 */
package kl.security.pki.cmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.cmp.CMPCertificate;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.crmf.AttributeTypeAndValue;
import org.bouncycastle.asn1.crmf.CertTemplateBuilder;
import org.bouncycastle.asn1.crmf.Controls;
import org.bouncycastle.asn1.crmf.CRMFObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.Time;
import org.junit.Test;

import kl.security.AsnVersion;
import kl.security.asn1.DecodeException;
import kl.security.pki.TestFiles;
import kl.security.pki.crmf.CertReqMsg;
import kl.security.pki.crmf.CertTemplate;
import kl.security.pki.crmf.EncryptedValue;
import kl.security.pki.crmf.POPOSigningKey;
import kl.security.pki.x509.ReasonFlags;

/**
 * The CMP (RFC 4210) and CRMF (RFC 4211) structures against encodings made by BouncyCastle.
 */
public class CmpCrmfStructuresTest {

	static Certificate bcCert() throws Exception {
		// The first test expects this certificate's subject common name to be Test User.
		return Certificate.getInstance(TestFiles.pem("ee.pem"));
	}

	static org.bouncycastle.asn1.crmf.EncryptedValue bcEncryptedValue() {
		// RSA with an explicit NULL parameter, used for two of the algorithm fields below.
		AlgorithmIdentifier rsa = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.113549.1.1.1"), DERNull.INSTANCE);
		// This algorithm's parameter is an 8-byte OCTET STRING, read back as symmAlg in the first
		// test.
		AlgorithmIdentifier tripleDes = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.113549.3.7"),
				new DEROctetString(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }));
		// Distinct bytes in each field ({9,9} for encSymmKey, {7}, {5,6,7} for encValue) let every
		// field be told apart after decoding.
		return new org.bouncycastle.asn1.crmf.EncryptedValue(rsa, tripleDes, new DERBitString(new byte[] { 9, 9 }),
				rsa, new DEROctetString(new byte[] { 7 }), new DERBitString(new byte[] { 5, 6, 7 }));
	}

	static CertTemplateBuilder template() throws Exception {
		Certificate cert = bcCert();
		// Version 2, serial 7, an issuer, a two-RDN subject, the certificate's key and extensions,
		// and a validity with only notBefore, at epoch millisecond 0.
		return new CertTemplateBuilder().setVersion(2).setSerialNumber(new ASN1Integer(7))
				.setIssuer(new X500Name("CN=Test CA")).setSubject(new X500Name("CN=Someone,O=Org"))
				.setPublicKey(cert.getSubjectPublicKeyInfo())
				.setValidity(new org.bouncycastle.asn1.crmf.OptionalValidity(new Time(new Date(0)), null))
				.setExtensions(cert.getTBSCertificate().getExtensions());
	}

	@Test
	public void certifiedKeyPairWithEncryptedValueMatchesRfc4210() throws Exception {
		byte[] der = new org.bouncycastle.asn1.cmp.CertifiedKeyPair(
				new org.bouncycastle.asn1.cmp.CertOrEncCert(new CMPCertificate(bcCert())), bcEncryptedValue(), null).getEncoded();
		// CertifiedKeyPairOld reads the RFC 4210 form, whose private key is an EncryptedValue.
		CertifiedKeyPairOld pair = new CertifiedKeyPairOld("pair");
		pair.decode(der);

		assertEquals("Test User", pair.getCertOrEncCert().getCertificate().getSubjectCommonName());
		EncryptedValue key = pair.getPrivateKey();
		assertEquals("1.2.840.113549.3.7", key.getSymmAlg().getAlgorithm().toString());
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, (byte[]) key.getSymmAlg().getParameters().getActual().getValue());
		assertEquals("1.2.840.113549.1.1.1", key.getKeyAlg().getAlgorithm().toString());
		assertArrayEquals(new byte[] { 9, 9 }, (byte[]) key.getEncSymmKey().getValue());
		assertArrayEquals(new byte[] { 5, 6, 7 }, (byte[]) key.getEncValue().getValue());
		assertArrayEquals(der, pair.encode());
	}

	@Test
	public void certReqMsgMatchesRfc4211() throws Exception {
		org.bouncycastle.asn1.crmf.CertRequest request = new org.bouncycastle.asn1.crmf.CertRequest(
				new ASN1Integer(5), template().build(), null);
		// The message has certReqId 5 and no controls, POP or regInfo.
		byte[] der = new org.bouncycastle.asn1.crmf.CertReqMsg(request, null, null).getEncoded();
		CertReqMsg msg = new CertReqMsg("msg");
		msg.decode(der);

		assertEquals(5, msg.getCertReq().getCertReqId().getIntValue());
		CertTemplate t = msg.getCertReq().getCertTemplate();
		assertEquals(BigInteger.valueOf(2), t.getVersion().getValue());
		assertEquals(7, t.getSerialNumber().getIntValue());
		assertEquals("Test CA", t.getIssuer().getRDNValue("CN"));
		assertEquals("Someone", t.getSubject().getRDNValue("CN"));
		assertEquals(new Date(0), t.getValidity().getNotBefore().getValue());
		assertArrayEquals(bcCert().getSubjectPublicKeyInfo().getPublicKeyData().getBytes(), (byte[]) t.getPublicKey().getPublicKeyValue());
		// These seven extensions are copied from ee.pem by template().
		assertEquals(7, t.getExtensions().getComponentCount());
		assertArrayEquals(der, msg.encode());

		// a registration control whose type has no structure here is refused
		Controls controls = new Controls(new AttributeTypeAndValue(CRMFObjectIdentifiers.id_regCtrl_regToken, new DERUTF8String("t")));
		byte[] withToken = new org.bouncycastle.asn1.crmf.CertReqMsg(new org.bouncycastle.asn1.crmf.CertRequest(
				new ASN1Integer(5), template().build(), controls), null, null).getEncoded();
		try {
			new CertReqMsg("msg").decode(withToken);
			fail("unknown control decoded");
		} catch (DecodeException expected) {
		}
	}

	/** poposkInput is [0] IMPLICIT and optional: both forms decode and encode back to the same bytes. */
	@Test
	public void popoSigningKeyMatchesRfc4211() throws Exception {
		AlgorithmIdentifier sha1Rsa = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.113549.1.1.5"), DERNull.INSTANCE);
		org.bouncycastle.asn1.crmf.POPOSigningKeyInput input = new org.bouncycastle.asn1.crmf.POPOSigningKeyInput(
				new GeneralName(new X500Name("CN=Sender")), bcCert().getSubjectPublicKeyInfo());
		// The null pass yields a POPOSigningKey without poposkInput; the second pass includes it.
		for (org.bouncycastle.asn1.crmf.POPOSigningKeyInput in : new org.bouncycastle.asn1.crmf.POPOSigningKeyInput[] { null, input }) {
			byte[] der = new org.bouncycastle.asn1.crmf.POPOSigningKey(in, sha1Rsa, new DERBitString(new byte[] { 1, 2, 3 })).getEncoded();
			POPOSigningKey pop = new POPOSigningKey("pop");
			pop.decode(der);
			assertEquals("1.2.840.113549.1.1.5", pop.getAlgorithmIdentifier().getAlgorithm().toString());
			assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) pop.getSignature().getValue());
			assertArrayEquals(der, pop.encode());
		}
	}

	@Test
	public void statusInfoDecodesStatusTextAndFailBits() throws Exception {
		byte[] der = new org.bouncycastle.asn1.cmp.PKIStatusInfo(PKIStatus.rejection,
				new org.bouncycastle.asn1.cmp.PKIFreeText(new String[] { "bad", "request" }),
				new PKIFailureInfo(PKIFailureInfo.badAlg | PKIFailureInfo.badPOP)).getEncoded();
		PKIStatusInfo status = new PKIStatusInfo("status");
		status.decode(der);
		assertEquals(PKIStatus.REJECTION, status.getStatus().getIntValue());
		// PKIFreeText keeps both strings in order, so index 1 holds the second one.
		assertEquals("request", status.getStatusString().getComponent(1).toString());
		assertTrue(status.getFailInfo().getBit(0));            // badAlg
		assertTrue(status.getFailInfo().getBit(9));            // badPOP
		assertFalse(status.getFailInfo().getBit(1));

		// the optional text survives a re-encode
		byte[] textOnly = new org.bouncycastle.asn1.cmp.PKIStatusInfo(PKIStatus.granted,
				new org.bouncycastle.asn1.cmp.PKIFreeText("ok")).getEncoded();
		PKIStatusInfo granted = new PKIStatusInfo("granted");
		granted.decode(textOnly);
		assertArrayEquals(textOnly, granted.encode());
	}

	@Test
	public void revDetailsAndKeyRecRepContentFollowAsnVersion() throws Exception {
		// Given only a template, the RevDetails encoding holds certDetails alone, and the layout
		// in force at the start must give the same bytes.
		byte[] rfc4210 = new org.bouncycastle.asn1.cmp.RevDetails(template().build()).getEncoded();
		RevDetails details = new RevDetails("details");
		details.decode(rfc4210);
		assertArrayEquals(rfc4210, details.encode());

		byte[] keyPair = new org.bouncycastle.asn1.cmp.CertifiedKeyPair(
				new org.bouncycastle.asn1.cmp.CertOrEncCert(new CMPCertificate(bcCert())), bcEncryptedValue(), null).getEncoded();
		// Status granted plus keyPairHist as EXPLICIT [2]: a SEQUENCE of one CertifiedKeyPair
		// whose private key is an EncryptedValue.
		byte[] keyRecRep = new DERSequence(new ASN1Encodable[] {
				new org.bouncycastle.asn1.cmp.PKIStatusInfo(PKIStatus.granted),
				new DERTaggedObject(true, 2, new DERSequence(org.bouncycastle.asn1.cmp.CertifiedKeyPair.getInstance(keyPair))) })
				.getEncoded();
		try {
			new KeyRecRepContent("rep").decode(keyRecRep);
			fail("EncryptedValue key pair decoded in the V1_5_X layout");
		} catch (DecodeException expected) {
		}

		// Both classes switch layout through static setters, so every step below reads the V1_0_X
		// forms.
		RevDetails.setKoalAsnVersion(AsnVersion.V1_0_X);
		KeyRecRepContent.setKoalAsnVersion(AsnVersion.V1_0_X);
		try {
			// RFC 2510 layout: certDetails, revocationReason, badSinceDate
			byte[] rfc2510 = new DERSequence(new ASN1Encodable[] { template().build(),
					new DERBitString(new byte[] { 0x40 }, 6), new DERGeneralizedTime("20240101000000Z") }).getEncoded();
			RevDetails old = new RevDetails("old");
			old.decode(rfc2510);
			assertTrue(old.getRevocationReason().getBit(ReasonFlags.KEYCOMPROMISE));
			assertEquals(new DERGeneralizedTime("20240101000000Z").getDate(), old.getBadSinceDate().getValue());
			assertEquals("Someone", old.getCertDetails().getSubject().getRDNValue("CN"));

			KeyRecRepContent rep = new KeyRecRepContent("rep");
			rep.decode(keyRecRep);
			// In V1_0_X the history holds CertifiedKeyPairOld, whose EncryptedValue decodes with
			// encValue {5,6,7}.
			CertifiedKeyPairOld hist = (CertifiedKeyPairOld) rep.getKeyPairHist().getComponent(0);
			assertArrayEquals(new byte[] { 5, 6, 7 }, (byte[]) hist.getPrivateKey().getEncValue().getValue());
			assertArrayEquals(keyRecRep, rep.encode());
		} finally {
			// Restores V1_5_X even when an assertion fails, since the setting is static and later
			// tests depend on it.
			RevDetails.setKoalAsnVersion(AsnVersion.V1_5_X);
			KeyRecRepContent.setKoalAsnVersion(AsnVersion.V1_5_X);
		}
	}
}
