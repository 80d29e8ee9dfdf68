/*
 * Builds SCEP response messages with a ScepMsgGenerator subclass and reads them back two ways.
 * Generator supplies the primitives the generator calls: a SHA-256 digest, RSA PKCS#1 key
 * transport or 3DES-CBC encryption, and SHA256withRSA signing with the key given at construction.
 * The tests call the generator in order. genPkcsPKIEnvelop builds the enveloped content,
 * genSignerInfo signs its encoding with the SCEP attributes, and genSCEPpkiMessage wraps both into
 * the final DER. BouncyCastle's CMS checks the signature and opens the envelope, while
 * signerInfo() and attribute() decode the attributes through kl.security.pki. A last test checks
 * that three SM2 ciphertext layouts become one encoded SM2CipherStruct.
 */
package com.zentafen.security.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.Test;

import kl.security.asn1.AsnObject;
import kl.security.asn1.ObjectIdentifier;
import kl.security.pki.nist.NistIdentifiers;
import kl.security.pki.pem2.CertificateRevocationList;
import kl.security.pki.pkcs7.ContentInfo;
import kl.security.pki.pkcs7.SignedData;
import kl.security.pki.pkcs7.SignerInfo;
import kl.security.pki.pkcs7.SignerInfoTypeMapper;
import kl.security.pki.scep.FailInfo;
import kl.security.pki.scep.Identifiers;
import kl.security.pki.scep.MessageType;
import kl.security.pki.scep.PKIStatus;
import kl.security.pki.scep.RecipientNonce;
import kl.security.pki.scep.ScepSignedData;
import kl.security.pki.scep.SenderNonce;
import kl.security.pki.scep.TransactionID;
import kl.security.pki.x509.Certificate;
import kl.security.util.SM2CipherStruct;

/**
 * SCEP messages built for the OpenSSL-made ee.p12 key and certificate, read back through
 * kl.security.pki.scep and checked by BouncyCastle's CMS.
 */
public class ScepMsgGeneratorTest {

	/**
	 * The two nonces differ, reversed byte for byte, so an exchanged sender and recipient nonce
	 * would fail the attribute checks.
	 */
	static final byte[] SENDER_NONCE = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 };
	static final byte[] RECIPIENT_NONCE = { 16, 15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1 };
	static final ObjectIdentifier RSA = kl.security.pki.pkcs1.Identifiers.rsaEncryption;
	static final ObjectIdentifier DES_EDE3_CBC = kl.security.pki.cms.Identifiers.des_ede3_cbc;

	/** RSA key transport, 3DES-CBC content encryption, SHA-256 with RSA signatures. */
	static class Generator extends ScepMsgGenerator {
		private static final long serialVersionUID = 1L;
		/**
		 * The private key behind every signature; null in the SM2 test, which never signs.
		 */
		final PrivateKey mKey;

		Generator(boolean isSM2, PrivateKey key) {
			super(isSM2);
			mKey = key;
		}

		public List<CertificateRevocationList> getCRLs() {
			return new ArrayList<CertificateRevocationList>();
		}

		/**
		 * digestAlgo is ignored and SHA-256 is always used; the tests only pass id_sha256, so the
		 * two agree.
		 */
		public byte[] digestData(byte[] data, ObjectIdentifier digestAlgo) throws Exception {
			return MessageDigest.getInstance("SHA-256").digest(data);
		}

		public byte[] encryptData(byte[] data, byte[] key, byte[] keyParam, ObjectIdentifier encryptAlgo) throws Exception {
			// With the RSA identifier, key is parsed as an X.509 public key encoding and data is
			// encrypted under it with PKCS#1 v1.5 padding.
			if (encryptAlgo.equals(RSA)) {
				Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				c.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key)));
				return c.doFinal(data);
			}
			// Any other identifier, DES_EDE3_CBC included, takes this path: key is the 24-byte
			// DESede key and keyParam the 8-byte CBC IV.
			Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(keyParam));
			return c.doFinal(data);
		}

		public byte[] signData(byte[] data, PublicKey signerKey, ObjectIdentifier digestAlgo,
				ObjectIdentifier digestEncryptAlgo) throws Exception {
			// signerKey and both identifiers are ignored; every signature is SHA256withRSA under
			// mKey.
			Signature s = Signature.getInstance("SHA256withRSA");
			s.initSign(mKey);
			s.update(data);
			return s.sign();
		}
	}

	static KeyStore.PrivateKeyEntry ee() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = ScepMsgGeneratorTest.class.getResourceAsStream("/kl/security/pki/ee.p12")) {
			ks.load(in, "test1234".toCharArray());
		}
		return (KeyStore.PrivateKeyEntry) ks.getEntry("test user", new KeyStore.PasswordProtection("test1234".toCharArray()));
	}

	/**
	 * Re-decodes the JDK certificate's DER into the kl.security.pki Certificate type that the
	 * generator takes.
	 */
	static Certificate klCertificate(X509Certificate cert) throws Exception {
		Certificate c = new Certificate();
		c.decode(cert.getEncoded());
		return c;
	}

	/** Decodes a pkiMessage through kl.security.pki and returns its signer info. */
	static SignerInfo signerInfo(byte[] message) throws Exception {
		ContentInfo ci = new ContentInfo();
		ci.setAuthenticatedTypeMapper(new SignerInfoTypeMapper());
		ci.decode(message);
		// Only the first signer is read; the messages built here carry exactly one.
		return ((SignedData) ci.getContent().getActual()).getSignerInfo(0);
	}

	static AsnObject attribute(SignerInfo si, ObjectIdentifier type) {
		// findAttribute returns null for a missing type, as the failInfo check relies on, so
		// calling this for an absent attribute throws NullPointerException.
		return si.getAuthenticatedAttributes().findAttribute(type).getAttributeValue(0);
	}

	@Test
	public void certRepDecodesBackAndVerifies() throws Exception {
		KeyStore.PrivateKeyEntry ee = ee();
		X509Certificate x509 = (X509Certificate) ee.getCertificate();
		Certificate cert = klCertificate(x509);
		Generator gen = new Generator(false, ee.getPrivateKey());
		byte[] protectKey = new byte[24];
		// A fixed seed makes the 24-byte 3DES key the same on every run.
		new Random(2).nextBytes(protectKey);

		// Message type 19 is the SCEP CertRep and status 0 is success, so failInfo is null; the
		// eight zero bytes are the CBC IV, and the singleton list is the certificate set carried
		// inside.
		ContentInfo envelope = gen.genPkcsPKIEnvelop("tid-1", "19", "0", null, SENDER_NONCE, RECIPIENT_NONCE,
				protectKey, new byte[8], cert, Collections.singletonList(cert), null, RSA, DES_EDE3_CBC);
		// The signer info is computed over the encoded envelope, whose digest becomes the
		// messageDigest attribute that BouncyCastle checks below.
		SignerInfo si = gen.genSignerInfo(envelope.encode(), "tid-1", "19", "0", null, SENDER_NONCE, RECIPIENT_NONCE,
				cert, NistIdentifiers.id_sha256, RSA);
		// Joins digest algorithm, signer certificate, envelope and signer info into the DER
		// pkiMessage.
		byte[] message = gen.genSCEPpkiMessage(NistIdentifiers.id_sha256, cert, envelope, si);

		// signature and messageDigest hold
		CMSSignedData signed = new CMSSignedData(message);
		SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
		// verify checks both the RSA signature over the signed attributes and that messageDigest
		// equals the digest of the signed content.
		assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(x509)));

		si = signerInfo(message);
		assertEquals("tid-1", ((TransactionID) attribute(si, Identifiers.transId)).getValue());
		assertEquals("19", ((MessageType) attribute(si, Identifiers.messageType)).getValue());
		assertEquals("0", ((PKIStatus) attribute(si, Identifiers.pkiStatus)).getValue());
		assertArrayEquals(SENDER_NONCE, (byte[]) ((SenderNonce) attribute(si, Identifiers.senderNonce)).getValue());
		assertArrayEquals(RECIPIENT_NONCE, (byte[]) ((RecipientNonce) attribute(si, Identifiers.recipientNonce)).getValue());
		// A success response carries no failInfo attribute.
		assertNull(si.getAuthenticatedAttributes().findAttribute(Identifiers.failInfo));

		// the envelope opens with the certificate's key and holds the SCEP SignedData with the certificate
		RecipientInformation ri = new CMSEnvelopedData((byte[]) signed.getSignedContent().getContent())
				.getRecipientInfos().getRecipients().iterator().next();
		// The recipient unwraps the 3DES key with the RSA private key, then decrypts the content
		// into an inner ContentInfo.
		byte[] inner = ri.getContent(new JceKeyTransEnvelopedRecipient(ee.getPrivateKey()));
		ScepSignedData rep = new ScepSignedData("rep");
		// ScepSignedData decodes the bare SignedData, so the ContentInfo wrapper is stripped and
		// its content re-encoded first.
		rep.decode(org.bouncycastle.asn1.cms.ContentInfo.getInstance(inner).getContent().toASN1Primitive().getEncoded());
		assertEquals(BigInteger.ONE, rep.getVersion().getValue());
		// The single certificate is the one passed in the singleton list.
		assertEquals(1, rep.getCertificates().getComponentCount());
	}

	@Test
	public void failureHasNoEnvelopeAndCarriesFailInfo() throws Exception {
		KeyStore.PrivateKeyEntry ee = ee();
		Certificate cert = klCertificate((X509Certificate) ee.getCertificate());
		Generator gen = new Generator(false, ee.getPrivateKey());

		ContentInfo envelope = gen.genPkcsPKIEnvelop("tid-2", "3", "2", "1", SENDER_NONCE, RECIPIENT_NONCE,
				new byte[24], new byte[8], cert, null, null, RSA, DES_EDE3_CBC);
		// Status 2 is the SCEP failure; the envelope then holds the data content type with no
		// value, so nothing is encrypted.
		assertEquals(kl.security.pki.pkcs7.Identifiers.data, envelope.getContentType());
		assertFalse(envelope.getContent().isValueSetted());

		SignerInfo si = signerInfo(gen.genSCEPpkiMessage(NistIdentifiers.id_sha256, cert, envelope,
				gen.genSignerInfo(envelope.encode(), "tid-2", "3", "2", "1", SENDER_NONCE, RECIPIENT_NONCE, cert,
						NistIdentifiers.id_sha256, RSA)));
		assertEquals("2", ((PKIStatus) attribute(si, Identifiers.pkiStatus)).getValue());
		assertEquals("1", ((FailInfo) attribute(si, Identifiers.failInfo)).getValue());
	}

	@Test
	public void sm2CiphertextLayoutsGiveOneCipherStruct() throws Exception {
		// A fixed seed keeps the coordinates, ciphertext and hash the same across runs.
		Random r = new Random(3);
		byte[] x = new byte[32], y = new byte[32], c = new byte[32], hash = new byte[32];
		r.nextBytes(x);
		r.nextBytes(y);
		r.nextBytes(c);
		r.nextBytes(hash);
		x[0] = (byte) 0x80; // a coordinate with its top bit set stays positive
		// isSM2 is true and no key is needed, since only parsing is tested.
		Generator gen = new Generator(true, null);

		// 129 bytes: the 04 point prefix, then x, y, ciphertext and hash at 32 bytes each.
		byte[] fromRaw = gen.parseEncryptedData2SM2CipherData(
				ByteBuffer.allocate(129).put((byte) 4).put(x).put(y).put(c).put(hash).array());
		// 132 bytes: a big-endian 4-byte ciphertext length from putInt, then x, y, ciphertext and
		// hash.
		byte[] fromEM = gen.parseEncryptedData2SM2CipherData(
				ByteBuffer.allocate(132).putInt(32).put(x).put(y).put(c).put(hash).array());
		// 196 bytes: x and y each in a 64-byte field with 32 leading zeros, then the hash, a
		// 4-byte little-endian length of 32, then the ciphertext.
		byte[] fromOscca = gen.parseEncryptedData2SM2CipherData(ByteBuffer.allocate(196).put(new byte[32]).put(x)
				.put(new byte[32]).put(y).put(hash).put(new byte[] { 32, 0, 0, 0 }).put(c).array());

		assertArrayEquals(fromRaw, fromEM);
		assertArrayEquals(fromRaw, fromOscca);
		SM2CipherStruct s = new SM2CipherStruct();
		s.decode(fromRaw);
		// BigInteger(1, x) reads x as unsigned, so the parsed coordinate must be positive despite
		// its top bit.
		assertEquals(new BigInteger(1, x), s.getX().getValue());
		assertArrayEquals(c, (byte[]) s.getCipher().getValue());
		assertArrayEquals(hash, (byte[]) s.getHash().getValue());

		// the 132-byte layout pads a 16-byte ciphertext to 32 bytes and gives its length first
		byte[] c16 = Arrays.copyOf(c, 16);
		// 113 bytes is 1 + 32 + 32 + 16 + 32; the padded 132-byte form must parse to the same
		// struct, the 16 padding bytes being dropped by the given length.
		assertArrayEquals(
				gen.parseEncryptedData2SM2CipherData(
						ByteBuffer.allocate(113).put((byte) 4).put(x).put(y).put(c16).put(hash).array()),
				gen.parseEncryptedData2SM2CipherData(
						ByteBuffer.allocate(132).putInt(16).put(x).put(y).put(c16).put(new byte[16]).put(hash).array()));
	}
}
