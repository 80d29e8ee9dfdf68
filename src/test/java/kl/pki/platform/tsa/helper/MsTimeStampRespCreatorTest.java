/*
 * Builds a time-stamp reply with MsTimeStampRespCreator and checks it with BouncyCastle CMS and
 * with the project's own decoder. The signed attributes are made first and signed with the TSA
 * key. Both are then passed to createTimeStampResp, which embeds the stamped bytes and the
 * certificates in a SignedData.
 */
package kl.pki.platform.tsa.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.security.MessageDigest;
import java.sql.Timestamp;
import java.util.Base64;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.Test;

import kl.pki.platform.TestCerts;
import kl.security.asn1.OctetString;
import kl.security.pki.pkcs1.Identifiers;
import kl.security.pki.pkcs7.Attributes;
import kl.security.pki.pkcs7.ContentInfo;
import kl.security.pki.pkcs7.SignedData;
import kl.security.pki.pkcs7.SignerInfo;

public class MsTimeStampRespCreatorTest {

	@Test
	public void authenticodeReplyVerifiesAndDecodesBack() throws Exception {
		byte[] stamped = "signature to be time-stamped".getBytes();
		byte[] hash = MessageDigest.getInstance("SHA-1").digest(stamped);
		// Cut to whole seconds so that the signingTime read back from UTCTime can equal it.
		Timestamp time = new Timestamp(System.currentTimeMillis() / 1000 * 1000);
		Attributes attrs = MsTimeStampRespCreator.createAttributes(hash, time);
		// BouncyCastle verifies the signature over the DER SET of signed attributes, so the check
		// passes only if attrs.encode() yields exactly those bytes.
		byte[] sig = TestCerts.sign("SHA1withRSA", TestCerts.tsaKeys.getPrivate(), attrs.encode());
		// entries of 100 characters or fewer are skipped
		String[] chain = { Base64.getEncoder().encodeToString(TestCerts.ca.getEncoded()), "short", null };
		SignedData sd = MsTimeStampRespCreator.createTimeStampResp(TestCerts.kl(TestCerts.tsa), Identifiers.id_SHA1,
				Identifiers.rsaEncryption, stamped, chain, attrs, sig);

		ContentInfo ci = new ContentInfo("contentInfo");
		ci.getContentType().copy(kl.security.pki.pkcs7.Identifiers.signedData);
		// Wraps the SignedData in a ContentInfo of type signedData, the form that CMSSignedData
		// parses.
		ci.getContent().setActual(sd);
		byte[] der = ci.encode();

		CMSSignedData cms = new CMSSignedData(der);
		assertEquals(1, cms.getVersion());
		// The stamped bytes are embedded as the signed content rather than detached.
		assertArrayEquals(stamped, (byte[]) cms.getSignedContent().getContent());
		// Two certificates are expected: the TSA certificate and the CA from the chain; "short"
		// and null add none.
		assertEquals(2, cms.getCertificates().getMatches(null).size());
		SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
		// checks the signature over the attributes and messageDigest against the content
		assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(TestCerts.tsa)));
		// Reads the first signingTime value; any type other than UTCTime becomes null and fails
		// the comparison.
		assertEquals(time, signer.getSignedAttributes().get(
				org.bouncycastle.asn1.cms.CMSAttributes.signingTime).getAttrValues().getObjectAt(0)
				instanceof org.bouncycastle.asn1.ASN1UTCTime
						? new Timestamp(((org.bouncycastle.asn1.ASN1UTCTime) signer.getSignedAttributes().get(
								org.bouncycastle.asn1.cms.CMSAttributes.signingTime).getAttrValues().getObjectAt(0))
										.getAdjustedDate().getTime())
						: null);

		ContentInfo back = new ContentInfo();
		back.decode(der);
		SignerInfo si = (SignerInfo) ((SignedData) back.getContent().getActual()).getSignerInfos().getComponent(0);
		Attributes signed = si.getAuthenticatedAttributes();
		// Three authenticated attributes come back, the ones createAttributes made.
		assertEquals(3, signed.getComponentCount());
		OctetString digest = new OctetString();
		// The attribute value is re-encoded and decoded as an OCTET STRING to reach the raw digest
		// bytes.
		digest.decode(signed.findAttribute(kl.security.pki.pkcs9.Identifiers.messageDigest).getAttributeValue(0).getEncoded());
		assertArrayEquals(hash, (byte[]) digest.getValue());
	}
}
