/*
 * Checks that a request built by TimeStampReqCreator is read by BouncyCastle as a plain RFC 3161
 * request. It also checks that a fully populated BouncyCastle request decodes into TimeStampReq
 * and encodes back to the same bytes.
 */
package kl.pki.platform.tsa.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.junit.Test;

import kl.pki.platform.tsa.asn.TimeStampReq;
import kl.security.pki.pkcs1.Identifiers;

public class TimeStampReqCreatorTest {

	@Test
	public void simpleRequestIsReadAsRfc3161() throws Exception {
		// Any SHA-1 digest serves here; its bytes only need to come back unchanged as the message
		// imprint.
		byte[] hash = MessageDigest.getInstance("SHA-1").digest("data".getBytes());
		TimeStampReq req = TimeStampReqCreator.createSimpleTimeStampReq(
				TimeStampReqCreator.createMessageImprint(Identifiers.id_SHA1, hash));
		TimeStampRequest bc = new TimeStampRequest(req.encode());
		assertEquals(1, bc.getVersion());
		assertEquals(TSPAlgorithms.SHA1, bc.getMessageImprintAlgOID());
		// The digest algorithm must carry an explicit NULL parameter rather than leave the
		// parameters out.
		assertEquals(DERNull.INSTANCE, bc.getMessageImprintAlgID().getParameters());
		assertArrayEquals(hash, bc.getMessageImprintDigest());
		// A simple request sets no certReq, nonce or policy, and certReq reads as false when left
		// at its DEFAULT.
		assertFalse(bc.getCertReq());
		assertNull(bc.getNonce());
		assertNull(bc.getReqPolicy());
	}

	@Test
	public void fullRequestDecodes() throws Exception {
		TimeStampRequestGenerator g = new TimeStampRequestGenerator();
		g.setCertReq(true);
		g.setReqPolicy(new org.bouncycastle.asn1.ASN1ObjectIdentifier("1.2.3.4.1"));
		g.addExtension(new org.bouncycastle.asn1.ASN1ObjectIdentifier("1.2.3.4.9"), false, DERNull.INSTANCE);
		// The negative nonce -7 checks that the INTEGER sign survives decoding, and the imprint is
		// 20 bytes, the size of a SHA-1 digest.
		byte[] der = g.generate(TSPAlgorithms.SHA1, new byte[20], BigInteger.valueOf(-7)).getEncoded();
		TimeStampReq req = new TimeStampReq();
		req.decode(der);
		assertEquals("1.2.3.4.1", req.getTsaPolicyId().toString());
		assertEquals(BigInteger.valueOf(-7), req.getNonce().getValue());
		assertEquals(Boolean.TRUE, req.getCertReq().getValue());
		assertEquals(1, req.getExtensions().getComponentCount());
		// Byte equality shows that the policy, nonce, certReq and extension are all kept in their
		// order and encoding.
		assertArrayEquals(der, req.encode());
	}
}
