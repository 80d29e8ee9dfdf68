/*
 * Builds OCSP responses for TestCerts.ee with OCSPResponseCreator and reads each one back two
 * ways: with BouncyCastle, which also checks the signature, and with the project's own decoders.
 * respond follows the order the response needs: a SingleResponse, then ResponseData naming the CA
 * as responder, then a SHA256withRSA signature over that ResponseData's DER, and last the wrapped
 * response with the algorithm, signature and CA certificate. A non-successful status, or data that
 * cannot be encoded, yields a response carrying only a status.
 */
package kl.pki.platform.ocsp.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.junit.Test;

import kl.pki.platform.TestCerts;
import kl.pki.platform.ocsp.asn.BasicOCSPResponse;
import kl.pki.platform.ocsp.asn.CertID;
import kl.pki.platform.ocsp.asn.CertStatus;
import kl.pki.platform.ocsp.asn.OCSPResponse;
import kl.pki.platform.ocsp.asn.OCSPResponseStatus;
import kl.pki.platform.ocsp.asn.Request;
import kl.pki.platform.ocsp.asn.ResponderID;
import kl.pki.platform.ocsp.asn.ResponseData;
import kl.pki.platform.ocsp.asn.SingleResponse;
import kl.security.asn1.Null;
import kl.security.pki.x509.AlgorithmIdentifier;

public class OCSPResponseCreatorTest {

	/**
	 * One day ahead, rounded down to a whole second: 1700000000123 becomes 1700000000000 before
	 * the day is added. This keeps the equality check on the decoded nextUpdate from depending on
	 * milliseconds.
	 */
	private static final Date NEXT = new Date(System.currentTimeMillis() / 1000 * 1000 + 86400000L);

	private static CertID eeCertId() throws Exception {
		// Reuses the request creator's CertID for ee, so the serial and hashes match those of a
		// real request.
		return ((Request) OCSPRequestCreator.constructOCSPRequest(TestCerts.kl(TestCerts.ee)).getTbsRequest()
				.getRequestList().getComponent(0)).getReqCert();
	}

	private static AlgorithmIdentifier sha256WithRSA() {
		// sha256WithRSAEncryption with NULL parameters, matching the JDK signature that respond
		// makes.
		AlgorithmIdentifier alg = new AlgorithmIdentifier("signatureAlgorithm");
		alg.getAlgorithm().setValue(kl.security.pki.pkcs1.Identifiers.sha256WithRSAEncryption);
		alg.getParameters().setActual(new Null());
		return alg;
	}

	private static OCSPResponse respond(CertStatus.Status status, Timestamp revoked, Integer reason) throws Exception {
		SingleResponse sr = OCSPResponseCreator.constructSingleResponse(eeCertId(), status, revoked, reason, NEXT);
		ResponseData rd = OCSPResponseCreator.constructResponseData(sr, caById());
		// The signature covers rd.encode(), so rd must not change after this point or the
		// signature will no longer verify.
		byte[] sig = TestCerts.sign("SHA256withRSA", TestCerts.caKeys.getPrivate(), rd.encode());
		return OCSPResponseCreator.constructOCSPResponse(OCSPResponseStatus.Status.successful, rd, sha256WithRSA(), sig,
				TestCerts.kl(TestCerts.ca));
	}

	private static ResponderID caById() throws Exception {
		// Given the CA certificate in Base64, this yields an ID by key; checkedByBouncyCastle
		// checks that key hash.
		return OCSPResponseCreator.constructResponderID(Base64.getEncoder().encodeToString(TestCerts.ca.getEncoded()));
	}

	private static SingleResp checkedByBouncyCastle(OCSPResponse resp) throws Exception {
		OCSPResp bc = new OCSPResp(resp.encode());
		assertEquals(OCSPResp.SUCCESSFUL, bc.getStatus());
		BasicOCSPResp basic = (BasicOCSPResp) bc.getResponseObject();
		assertTrue(basic.isSignatureValid(new JcaContentVerifierProviderBuilder().build(TestCerts.ca)));
		// The expected key hash is SHA-1 over the bits of the CA's subjectPublicKey, without the
		// algorithm identifier that wraps them.
		assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(
				org.bouncycastle.asn1.x509.SubjectPublicKeyInfo.getInstance(TestCerts.caKeys.getPublic().getEncoded())
						.getPublicKeyData().getBytes()), basic.getResponderId().toASN1Primitive().getKeyHash());
		// Exactly one certificate travels with the response: the CA certificate passed to
		// constructOCSPResponse.
		assertEquals(1, basic.getCerts().length);
		SingleResp single = basic.getResponses()[0];
		assertEquals(TestCerts.EE_SERIAL, single.getCertID().getSerialNumber());
		assertEquals(NEXT, single.getNextUpdate());
		return single;
	}

	private static SingleResponse decodedBack(OCSPResponse resp) throws Exception {
		OCSPResponse back = new OCSPResponse();
		back.decode(resp.encode());
		// Zero is the successful status.
		assertEquals(BigInteger.ZERO, back.getResponseStatus().getValue());
		BasicOCSPResponse bor = new BasicOCSPResponse();
		// The response bytes carry the BasicOCSPResponse inside an OCTET STRING, so it is decoded
		// in a separate step.
		bor.decode((byte[]) back.getResponseBytes().getResponse().getValue());
		return (SingleResponse) bor.getTbsResponseData().getResponses().getComponent(0);
	}

	@Test
	public void goodRevokedAndUnknownResponsesVerifyAndDecodeBack() throws Exception {
		OCSPResponse good = respond(CertStatus.Status.GOOD, null, null);
		// BouncyCastle reports a good status as null.
		assertNull(checkedByBouncyCastle(good).getCertStatus());
		SingleResponse sr = decodedBack(good);
		// assertSame checks that the decoded CHOICE selected its good alternative, not merely an
		// equal value.
		assertSame(sr.getCertStatus().getGood(), sr.getCertStatus().getActual());

		// 1700000000000 ms is a whole second, so it survives encoding; reason 1 must come back as
		// 1 from both decoders.
		OCSPResponse revoked = respond(CertStatus.Status.REVOKED, new Timestamp(1700000000000L), 1);
		RevokedStatus rs = (RevokedStatus) checkedByBouncyCastle(revoked).getCertStatus();
		assertEquals(new Date(1700000000000L), rs.getRevocationTime());
		assertEquals(1, rs.getRevocationReason());
		sr = decodedBack(revoked);
		assertSame(sr.getCertStatus().getRevoked(), sr.getCertStatus().getActual());
		assertEquals(BigInteger.ONE, sr.getCertStatus().getRevoked().getRevocationReason().getValue());

		OCSPResponse unknown = respond(CertStatus.Status.UNKOWN, null, null);
		assertTrue(checkedByBouncyCastle(unknown).getCertStatus() instanceof UnknownStatus);
		sr = decodedBack(unknown);
		assertSame(sr.getCertStatus().getUnknown(), sr.getCertStatus().getActual());
	}

	@Test
	public void revokedWithoutTimeIsRevokedNowAndThisUpdateAMinuteAgo() throws Exception {
		long now = System.currentTimeMillis();
		// With no time and no reason, the revocation time becomes now, thisUpdate becomes one
		// minute earlier, and no reason is written; the 5000 ms slack covers the time the call
		// takes.
		SingleResp single = checkedByBouncyCastle(respond(CertStatus.Status.REVOKED, null, null));
		RevokedStatus rs = (RevokedStatus) single.getCertStatus();
		assertFalse(rs.hasRevocationReason());
		assertTrue(Math.abs(rs.getRevocationTime().getTime() - now) < 5000);
		assertTrue(Math.abs(single.getThisUpdate().getTime() - (now - 60000)) < 5000);
	}

	@Test
	public void otherStatusesCarryNoResponseBytes() throws Exception {
		// With tryLater, the data, algorithm, signature and certificate arguments may all be null.
		OCSPResponse resp = OCSPResponseCreator.constructOCSPResponse(OCSPResponseStatus.Status.tryLater, null, null,
				null, null);
		// The whole response is a status alone, which BouncyCastle reads as TRY_LATER with no
		// response object.
		assertArrayEquals(new byte[] { 0x30, 0x03, 0x0A, 0x01, 0x03 }, resp.encode());
		OCSPResp bc = new OCSPResp(resp.encode());
		assertEquals(OCSPResp.TRY_LATER, bc.getStatus());
		assertNull(bc.getResponseObject());
		// Status constants can also be looked up by number, as valueOf(5) shows.
		assertEquals(OCSPResponseStatus.Status.sigRequired, OCSPResponseStatus.Status.valueOf(5));
	}

	@Test
	public void encodeFailureBecomesInternalError() throws Exception {
		// a responder named by an empty Name cannot be encoded
		ResponderID byEmptyName = new ResponderID("responderId");
		byEmptyName.setActual(byEmptyName.getByName());
		ResponseData rd = OCSPResponseCreator.constructResponseData(
				OCSPResponseCreator.constructSingleResponse(eeCertId(), CertStatus.Status.GOOD, null, null, null),
				byEmptyName);
		// Encoding fails on the responder name, so instead of throwing, constructOCSPResponse
		// returns a response with only the internal error status; its bytes match the tryLater
		// reply except for the status value.
		OCSPResponse resp = OCSPResponseCreator.constructOCSPResponse(OCSPResponseStatus.Status.successful, rd,
				sha256WithRSA(), new byte[1], TestCerts.kl(TestCerts.ca));
		assertArrayEquals(new byte[] { 0x30, 0x03, 0x0A, 0x01, 0x02 }, resp.encode());
	}
}
