/*
 * Builds RFC 3161 responses with TimeStampRespCreator and checks them against BouncyCastle. Each
 * granted case decodes a BouncyCastle request into TimeStampReq and encodes a TSTInfo. It then
 * puts the TSTInfo's SHA-1 into signed attributes, signs those attributes with the test TSA key,
 * and wraps everything in a TimeStampToken and TimeStampResp. BouncyCastle then validates the
 * reply against the original request and the TSA certificate. Other cases cover updating a token
 * in place, refusals that carry no token, decoding BouncyCastle's TSTInfo, and the encoding of the
 * ESS SigningCertificate.
 */
package kl.pki.platform.tsa.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.GenTimeAccuracy;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.tsp.TimeStampTokenInfo;
import org.junit.Test;

import kl.pki.platform.TestCerts;
import kl.pki.platform.tsa.asn.TSTInfo;
import kl.pki.platform.tsa.asn.TimeStampReq;
import kl.pki.platform.tsa.asn.TimeStampResp;
import kl.pki.platform.tsa.asn.TimeStampToken;
import kl.security.asn1.AsnObject;
import kl.security.asn1.OctetString;
import kl.pki.platform.tsa.asn.PKIFailureInfo;
import kl.pki.platform.tsa.asn.PKIStatus;
import kl.security.pki.ess.ESSCertID;
import kl.security.pki.ess.ESSCertIDs;
import kl.security.pki.ess.PolicyInformations;
import kl.security.pki.ess.SigningCertificate;
import kl.security.pki.pkcs1.Identifiers;
import kl.security.pki.pkcs7.Attributes;
import kl.security.pki.pkcs7.SignedData;
import kl.security.pki.pkcs7.SignerInfo;
import kl.security.pki.x509.Certificate;
import kl.security.pki.x509.PolicyInformation;

public class TimeStampRespCreatorTest {

	/**
	 * Rounded down to a whole second, so comparing it with the genTime read back from a token does
	 * not depend on sub-second digits.
	 */
	private static final Date GEN_TIME = new Date(System.currentTimeMillis() / 1000 * 1000);

	private static byte[] sha1(byte[] data) throws Exception {
		return MessageDigest.getInstance("SHA-1").digest(data);
	}

	/**
	 * Converts through DER bytes, so both libraries are given the very same request.
	 */
	private static TimeStampReq kl(TimeStampRequest bcReq) throws Exception {
		TimeStampReq req = new TimeStampReq();
		req.decode(bcReq.getEncoded());
		return req;
	}

	/**
	 * Parses the encoded response with BouncyCastle and returns it only after both checks pass;
	 * any mismatch surfaces as an exception that fails the calling test.
	 */
	private static TimeStampResponse checkedByBouncyCastle(TimeStampResp resp, TimeStampRequest bcReq) throws Exception {
		TimeStampResponse bc = new TimeStampResponse(resp.encode());
		// status granted, imprint and nonce echoed; then signature, messageDigest and the ESS
		// signing certificate of the TSA
		bc.validate(bcReq);
		bc.getTimeStampToken().validate(new JcaSimpleSignerInfoVerifierBuilder().build(TestCerts.tsa));
		return bc;
	}

	/**
	 * Re-decodes the encoding of the first value of the attribute of the given type into the
	 * supplied object, giving callers a typed value; the attribute is expected to be present.
	 */
	private static AsnObject attributeValue(Attributes attrs, kl.security.asn1.ObjectIdentifier type, AsnObject into)
			throws Exception {
		into.decode(attrs.findAttribute(type).getAttributeValue(0).getEncoded());
		return into;
	}

	@Test
	public void grantedReplyVerifiesAndDecodesBack() throws Exception {
		TimeStampRequestGenerator g = new TimeStampRequestGenerator();
		g.setCertReq(true);
		// certReq asks for the TSA certificate to be included, and nonce 99 must come back in
		// TSTInfo, which is checked at the end.
		TimeStampRequest bcReq = g.generate(TSPAlgorithms.SHA256, new byte[32], BigInteger.valueOf(99));
		TimeStampReq req = kl(bcReq);

		// The last three numbers are the accuracy in seconds, milliseconds and microseconds (1,
		// 500, 0), read back from BouncyCastle below along with serial 42.
		byte[] tst = TimeStampRespCreator.createTSTInfo(req, BigInteger.valueOf(42), GEN_TIME, 1, 500, 0).encode();
		Certificate tsa = TestCerts.kl(TestCerts.tsa);
		// The signed attributes carry the SHA-1 of the encoded TSTInfo as messageDigest and
		// reference the TSA certificate; the signature is made over their encoding with the
		// matching SHA1withRSA.
		Attributes attrs = TimeStampRespCreator.createSignedAttribute(tsa, sha1(tst));
		byte[] sig = TestCerts.sign("SHA1withRSA", TestCerts.tsaKeys.getPrivate(), attrs.encode());
		// Both the TSA and the CA certificate go into the token, which is why the decoded
		// SignedData holds two certificates.
		TimeStampToken token = TimeStampRespCreator.createTimeStampToken(tsa, TestCerts.kl(TestCerts.ca), tst,
				Identifiers.id_SHA1, attrs, Identifiers.rsaEncryption, sig);
		// A null fail info and a null text leave both fields out of the status.
		TimeStampResp resp = TimeStampRespCreator.createTimeStampResp(PKIStatus.status.granted, token, null, null);

		TimeStampTokenInfo info = checkedByBouncyCastle(resp, bcReq).getTimeStampToken().getTimeStampInfo();
		assertEquals(BigInteger.valueOf(42), info.getSerialNumber());
		assertEquals(GEN_TIME, info.getGenTime());
		// The test sets no policy, so this value comes from createTSTInfo itself.
		assertEquals("2.16.840.1.114412.7.1", info.getPolicy().getId());
		GenTimeAccuracy acc = info.getGenTimeAccuracy();
		assertEquals(1, acc.getSeconds());
		assertEquals(500, acc.getMillis());
		assertEquals(0, acc.getMicros());

		// Decoding the same bytes with this library checks its own reading of the status,
		// certificates, attributes and TSTInfo.
		TimeStampResp back = new TimeStampResp();
		back.decode(resp.encode());
		// Status 0 is granted.
		assertEquals(BigInteger.ZERO, back.getStatus().getStatus().getValue());
		SignedData sd = (SignedData) back.getTimeStampToken().getContent().getActual();
		assertEquals(2, sd.getCertificates().getComponentCount());
		Attributes signed = ((SignerInfo) sd.getSignerInfos().getComponent(0)).getAuthenticatedAttributes();
		OctetString digest = (OctetString) attributeValue(signed, kl.security.pki.pkcs9.Identifiers.messageDigest,
				new OctetString());
		assertArrayEquals(sha1(tst), (byte[]) digest.getValue());
		SigningCertificate sc = (SigningCertificate) attributeValue(signed,
				kl.security.pki.ess.Identifiers.id_aa_signingCertificate, new SigningCertificate());
		// The first ESSCertID must hold the SHA-1 of the TSA certificate's DER.
		assertArrayEquals(sha1(TestCerts.tsa.getEncoded()),
				(byte[]) ((ESSCertID) sc.getCerts().getComponent(0)).getM_certHash().getValue());
		TSTInfo tstInfo = new TSTInfo();
		// The encapsulated content is an OCTET STRING holding the TSTInfo DER, which is decoded on
		// its own.
		tstInfo.decode((byte[]) ((OctetString) sd.getContentInfo().getContent().getActual()).getValue());
		assertEquals(BigInteger.valueOf(99), tstInfo.getNonce().getValue());
	}

	@Test
	public void updatedTokenVerifiesAgain() throws Exception {
		// This request has no nonce and no certReq; the imprint is 20 bytes for SHA-1.
		TimeStampRequest bcReq = new TimeStampRequestGenerator().generate(TSPAlgorithms.SHA1, new byte[20]);
		TimeStampReq req = kl(bcReq);
		Certificate tsa = TestCerts.kl(TestCerts.tsa);
		byte[] tst = TimeStampRespCreator.createTSTInfo(req, BigInteger.ONE, GEN_TIME, 0, 0, 0).encode();
		Attributes attrs = TimeStampRespCreator.createSignedAttribute(tsa, sha1(tst));
		TimeStampToken token = TimeStampRespCreator.createTimeStampToken(tsa, TestCerts.kl(TestCerts.ca), tst,
				Identifiers.id_SHA1, attrs, Identifiers.rsaEncryption,
				TestCerts.sign("SHA1withRSA", TestCerts.tsaKeys.getPrivate(), attrs.encode()));

		// A second TSTInfo with serial 10 replaces the first: the messageDigest is updated to its
		// hash, the attributes are signed again, and the existing token takes the new content,
		// attributes and signature.
		tst = TimeStampRespCreator.createTSTInfo(req, BigInteger.TEN, GEN_TIME, 0, 0, 0).encode();
		TimeStampRespCreator.updateSignedAttribute(attrs, sha1(tst));
		TimeStampRespCreator.updateTimeStampToken(token, tst, attrs,
				TestCerts.sign("SHA1withRSA", TestCerts.tsaKeys.getPrivate(), attrs.encode()));
		TimeStampResp resp = TimeStampRespCreator.createTimeStampResp(PKIStatus.status.granted, token, null, null);
		TimeStampTokenInfo info = checkedByBouncyCastle(resp, bcReq).getTimeStampToken().getTimeStampInfo();
		assertEquals(BigInteger.TEN, info.getSerialNumber());
		// Accuracy given as 0, 0, 0 is left out of TSTInfo, so BouncyCastle reports none.
		assertNull(info.getGenTimeAccuracy());
	}

	@Test
	public void refusalsCarryFailInfoAndTextButNoToken() throws Exception {
		// The empty token passed with the rejection is not written out, as the null token read
		// back below shows.
		TimeStampResp resp = TimeStampRespCreator.createTimeStampResp(PKIStatus.status.rejection, new TimeStampToken(),
				PKIFailureInfo.Info.badAlg, "unsupported digest");
		TimeStampResponse bc = new TimeStampResponse(resp.encode());
		assertEquals(PKIStatus.status.rejection.getId(), bc.getStatus());
		assertEquals(org.bouncycastle.asn1.cmp.PKIFailureInfo.badAlg, bc.getFailInfo().intValue());
		assertEquals("unsupported digest", bc.getStatusString());
		assertNull(bc.getTimeStampToken());

		TimeStampResp back = new TimeStampResp();
		back.decode(resp.encode());
		// badAlg is bit 0 of the PKIFailureInfo BIT STRING.
		assertTrue(back.getStatus().getFailInfo().getBit(0));

		// no reason and no text: status only
		resp = TimeStampRespCreator.createTimeStampResp(PKIStatus.status.waiting, null, null, null);
		// An outer SEQUENCE of 5 bytes holds a PKIStatusInfo SEQUENCE of 3 bytes, which holds only
		// INTEGER 3, the waiting status.
		assertArrayEquals(new byte[] { 0x30, 0x05, 0x30, 0x03, 0x02, 0x01, 0x03 }, resp.encode());
	}

	@Test
	public void tstInfoWithExtensionsButNoOrderingDecodes() throws Exception {
		// extensions [1] IMPLICIT must not be taken for the absent ordering BOOLEAN (UNIVERSAL 1)
		TimeStampTokenGenerator gen = new TimeStampTokenGenerator(
				new JcaSimpleSignerInfoGeneratorBuilder().build("SHA1withRSA", TestCerts.tsaKeys.getPrivate(), TestCerts.tsa),
				new JcaDigestCalculatorProviderBuilder().build().get(
						new org.bouncycastle.asn1.x509.AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)),
				new ASN1ObjectIdentifier("1.2.3.4.1"));
		TimeStampRequest bcReq = new TimeStampRequestGenerator().generate(TSPAlgorithms.SHA1, new byte[20]);
		Extensions ext = new Extensions(new Extension(new ASN1ObjectIdentifier("1.2.3.4.9"), false, DERNull.INSTANCE.getEncoded()));
		TimeStampResponse bc = new TimeStampResponseGenerator(gen, TSPAlgorithms.ALLOWED).generateGrantedResponse(bcReq,
				BigInteger.valueOf(3), GEN_TIME, null, ext);
		// The TSTInfo DER is the signed content of BouncyCastle's token.
		byte[] tst = bc.getTimeStampToken().toCMSSignedData().getSignedContent().getContent() instanceof byte[]
				? (byte[]) bc.getTimeStampToken().toCMSSignedData().getSignedContent().getContent() : null;

		TimeStampResp resp = new TimeStampResp();
		// The whole response, whose token carries an extension, must decode as well.
		resp.decode(bc.getEncoded());
		TSTInfo info = new TSTInfo();
		info.decode(tst);
		assertEquals("1.2.3.4.1", info.getTSAPolicyId().toString());
		// With ordering absent, its DEFAULT FALSE is reported.
		assertEquals(Boolean.FALSE, info.getOrdering().getValue());
		assertEquals(1, info.getExtensions().getComponentCount());
		// Re-encoding matches, so the absent default ordering is not written out and the extension
		// keeps its place.
		assertArrayEquals(tst, info.encode());
	}

	/** The cert IDs and policies given to a SigningCertificate are the ones it encodes. */
	@Test
	public void signingCertificateEncodesTheListsItIsGiven() throws Exception {
		ESSCertID id = new ESSCertID();
		// Only certHash is set; the optional issuerSerial stays absent.
		id.getM_certHash().setValue(sha1(TestCerts.tsa.getEncoded()));
		ESSCertIDs certs = new ESSCertIDs("certs");
		certs.addComponent(id);
		PolicyInformation policy = new PolicyInformation();
		policy.getPolicyIdentifier().setValue("1.2.3.4");
		PolicyInformations policies = new PolicyInformations("policies");
		policies.addComponent(policy);
		SigningCertificate sc = new SigningCertificate();
		sc.setCerts(certs);
		sc.setPolicies(policies);

		// BouncyCastle's parse confirms that both lists are present and in the right positions.
		org.bouncycastle.asn1.ess.SigningCertificate bc = org.bouncycastle.asn1.ess.SigningCertificate.getInstance(sc.encode());
		assertArrayEquals(sha1(TestCerts.tsa.getEncoded()), bc.getCerts()[0].getCertHash());
		assertEquals("1.2.3.4", bc.getPolicies()[0].getPolicyIdentifier().getId());
	}
}
