/*
 * Exercises the DAJCE provider's Cipher, KeyGenerator, SecureRandom, Signature, KeyFactory and
 * SecretKeyFactory services, and its helpers for EC keys, RSA key blobs and the socket transport.
 * Tests that need a device start a DaDeviceStub on a free loopback port and hand its address to
 * the transport through the DASocketService host and port system properties. Others point at a
 * port that was just closed to see connection failures, or need no device at all.
 */
package com.dalverio.jce.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.EllipticCurve;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.junit.After;
import org.junit.Test;

import com.dalverio.jce.provider.cipher.SCB2AllMode;
import com.dalverio.jce.provider.ecc.EcPrivateKey;
import com.dalverio.jce.provider.ecc.EcPublicKey;
import com.dalverio.jce.provider.ecc.Field;
import com.dalverio.jce.provider.hsmcsp.CipherService;
import com.dalverio.jce.provider.hsmcsp.DASocketService;
import com.dalverio.jce.provider.hsmcsp.GeneralException;
import com.dalverio.jce.provider.hsmcsp.GenerateRandomWrongException;
import com.dalverio.jce.provider.key.RawSecretKey;
import com.dalverio.jce.provider.util.DaGenRsaKey;

import stubs.device.da.DaDeviceStub;

public class DAJCETest {

	/**
	 * Runs after every test, even a failing one, so an address set by one test does not reach the
	 * next; transportRefusesWithoutAnAddress depends on starting with no address.
	 */
	@After
	public void clearAddress() {
		System.clearProperty(DASocketService.HOST_PROPERTY);
		System.clearProperty(DASocketService.PORT_PROPERTY);
	}

	/**
	 * Binding port 0 lets the system pick a free port; closing it again leaves nothing listening
	 * there when the provider connects.
	 */
	private static void pointAtClosedLoopbackPort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		System.setProperty(DASocketService.HOST_PROPERTY, "127.0.0.1");
		System.setProperty(DASocketService.PORT_PROPERTY, String.valueOf(port));
	}

	@Test
	public void cipherAndKeyGeneratorOfTheProviderReachTheDevice() throws Exception {
		// addProvider leaves an already installed provider of the same name in place, so repeating
		// it in several tests keeps the first instance.
		Security.addProvider(new DAJCE());
		assertTrue(Security.getProvider("DAJCE") instanceof DAJCE);
		pointAtClosedLoopbackPort();

		// init passes without a device; the failure first shows at doFinal, as a RuntimeException
		// whose message names the host and port.
		Cipher cipher = Cipher.getInstance("SSF33", "DAJCE");
		cipher.init(Cipher.ENCRYPT_MODE, new RawSecretKey("SSF33", new byte[16]));
		try {
			cipher.doFinal("plain text".getBytes());
			fail("encrypted without a device");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Cannot connect to the cipher device 127.0.0.1:"));
		}

		// Key generation reports the transport failure as a ProviderException that wraps the
		// GeneralException, checked through getCause.
		KeyGenerator generator = KeyGenerator.getInstance("SCB2", "DAJCE");
		try {
			generator.generateKey();
			fail("generated a key without a device");
		} catch (ProviderException e) {
			assertTrue(e.getCause() instanceof GeneralException);
		}
	}

	@Test
	public void transportRefusesWithoutAnAddress() throws Exception {
		try {
			// With both properties cleared, no host is known, and the GeneralException message
			// names the missing host property.
			CipherService.GenRandomBytes(16);
			fail("sent without an address");
		} catch (GeneralException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(DASocketService.HOST_PROPERTY));
		}
	}

	@Test
	public void rsaKeyFactoryReadsX509AndPkcs8() throws Exception {
		// A JDK-generated 1024-bit pair supplies the encodings; the provider's KeyFactory must
		// rebuild the same modulus, the exponent 65537 and the CRT fields, and re-encode the
		// private key byte for byte.
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		KeyPair kp = kpg.generateKeyPair();
		KeyFactory kf = KeyFactory.getInstance("RSA", new DAJCE());

		RSAPublicKey pub = (RSAPublicKey) kf.generatePublic(new X509EncodedKeySpec(kp.getPublic().getEncoded()));
		assertEquals(((RSAPublicKey) kp.getPublic()).getModulus(), pub.getModulus());
		assertEquals(BigInteger.valueOf(65537), pub.getPublicExponent());

		RSAPrivateCrtKey jdk = (RSAPrivateCrtKey) kp.getPrivate();
		RSAPrivateCrtKey prv = (RSAPrivateCrtKey) kf.generatePrivate(new PKCS8EncodedKeySpec(jdk.getEncoded()));
		assertEquals(jdk.getPrivateExponent(), prv.getPrivateExponent());
		assertEquals(jdk.getCrtCoefficient(), prv.getCrtCoefficient());
		assertArrayEquals(jdk.getEncoded(), prv.getEncoded());
	}

	@Test
	public void ecPublicKeyIsEncodedAsSubjectPublicKeyInfo() throws Exception {
		ECPublicKey jdk = (ECPublicKey) ecKeyPair().getPublic();
		EcPublicKey key = new EcPublicKey(deviceSpec(jdk), jdk.getW().getAffineX(), jdk.getW().getAffineY());

		SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(key.getEncoded());
		// 1.2.840.10045.2.1 is the id-ecPublicKey algorithm; its parameters hold the INTEGER 7,
		// the curve number of the provider's Field, where a curve OID would otherwise go.
		assertEquals("1.2.840.10045.2.1", info.getAlgorithm().getAlgorithm().getId());
		assertEquals(7, ASN1Integer.getInstance(info.getAlgorithm().getParameters()).intValueExact());
		byte[] point = info.getPublicKeyData().getBytes();
		// An uncompressed point on this 256-bit curve: the byte 4, then 32 bytes of X and 32 of Y,
		// 65 in all; X is read back from bytes 1 to 32.
		assertEquals(65, point.length);
		assertEquals(4, point[0]);
		assertEquals(jdk.getW().getAffineX(), new BigInteger(1, java.util.Arrays.copyOfRange(point, 1, 33)));
		// a key made from the curve alone encodes the same way
		assertArrayEquals(key.getEncoded(),
				new EcPublicKey(deviceSpec(jdk).getCurve(), jdk.getW().getAffineX(), jdk.getW().getAffineY()).getEncoded());
	}

	/** A DA stand-in device on a free port, and the provider pointed at it. */
	private static DaDeviceStub device() throws Exception {
		// Port 0 lets the stub take any free port, whose number is read back through getPort for
		// the property.
		DaDeviceStub device = new DaDeviceStub(0);
		System.setProperty(DASocketService.HOST_PROPERTY, "127.0.0.1");
		System.setProperty(DASocketService.PORT_PROPERTY, String.valueOf(device.getPort()));
		return device;
	}

	private static KeyPair ecKeyPair() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
		// secp256r1 gives the 32-byte coordinates that the 65-byte point check above relies on.
		kpg.initialize(new ECGenParameterSpec("secp256r1"));
		return kpg.generateKeyPair();
	}

	/** The key's curve, with the provider's Field (curve number 7) that the device structures need. */
	private static ECParameterSpec deviceSpec(ECPublicKey jdk) {
		// Keeps the prime, coefficients, generator, order and cofactor of the JDK curve and
		// replaces only the field object.
		ECParameterSpec p = jdk.getParams();
		BigInteger prime = ((ECFieldFp) p.getCurve().getField()).getP();
		return new ECParameterSpec(new EllipticCurve(new Field(prime, 7), p.getCurve().getA(), p.getCurve().getB()),
				p.getGenerator(), p.getOrder(), p.getCofactor());
	}

	@Test(timeout = 60000)
	public void randomKeysCiphersAndSignaturesComeFromTheDevice() throws Exception {
		Security.addProvider(new DAJCE());
		try (DaDeviceStub device = device()) {
			byte[] random = new byte[32];
			// An all-zero result is taken as no data from the device; 32 random bytes all being
			// zero is vanishingly unlikely.
			SecureRandom.getInstance("TrueRandom", "DAJCE").nextBytes(random);
			assertFalse(Arrays.equals(new byte[32], random));

			byte[] plain = "plain text for the cipher device".getBytes();
			SecretKey key = KeyGenerator.getInstance("SSF33", "DAJCE").generateKey();
			Cipher cipher = Cipher.getInstance("SSF33", "DAJCE");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] encrypted = cipher.doFinal(plain);
			// The text is 32 bytes, two full 16-byte blocks, so 48 means a whole block of padding
			// was added, as PKCS5-style padding does for block-aligned input.
			assertEquals(48, encrypted.length);
			cipher.init(Cipher.DECRYPT_MODE, key);
			assertArrayEquals(plain, cipher.doFinal(encrypted));
			key = KeyGenerator.getInstance("SCB2", "DAJCE").generateKey();
			cipher = Cipher.getInstance("SCB2/CBC/PKCS5Padding", "DAJCE");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			encrypted = cipher.doFinal(plain);
			// Decryption is given the IV that the encryption drew, read through getIV before the
			// cipher is re-initialised.
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(cipher.getIV()));
			assertArrayEquals(plain, cipher.doFinal(encrypted));

			KeyPair kp = ecKeyPair();
			ECPublicKey jdk = (ECPublicKey) kp.getPublic();
			BigInteger x = jdk.getW().getAffineX();
			BigInteger y = jdk.getW().getAffineY();
			Signature signature = Signature.getInstance("SM3withECC", "DAJCE");
			// The device key structure carries the public point X, Y along with the private scalar
			// S.
			EcPrivateKey prv = new EcPrivateKey(deviceSpec(jdk), x, y, ((ECPrivateKey) kp.getPrivate()).getS());
			signature.initSign(prv);
			signature.update(plain);
			byte[] sig = signature.sign();
			EcPublicKey pub = new EcPublicKey(deviceSpec(jdk), x, y);
			signature.initVerify(pub);
			signature.update(plain);
			assertTrue(signature.verify(sig));
			// Flipping the lowest bit of the first signature byte must turn verification to false.
			sig[0] ^= 1;
			signature.initVerify(pub);
			signature.update(plain);
			assertFalse(signature.verify(sig));
			// an empty message is signed too
			signature.initSign(prv);
			sig = signature.sign();
			// No update on either side, so signing and verifying both cover the same empty
			// message.
			signature.initVerify(pub);
			assertTrue(signature.verify(sig));
		}
	}

	@Test
	public void aesKeyKeepsEveryRandomBit() throws Exception {
		KeyGenerator generator = KeyGenerator.getInstance("AES", new DAJCE());
		// This SecureRandom fills every byte with 0x02, so the 128-bit key must come out as
		// exactly those 16 bytes, with no bit cleared or changed.
		generator.init(128, new SecureRandom() {
			public void nextBytes(byte[] bytes) {
				Arrays.fill(bytes, (byte) 0x02);
			}
		});
		byte[] drawn = new byte[16];
		Arrays.fill(drawn, (byte) 0x02);
		assertArrayEquals(drawn, generator.generateKey().getEncoded());
	}

	@Test
	public void rsaKeyBlobsConvertToTheDeviceStructureAndBack() {
		// A public key blob: a 4-byte header with key[1] set to 4, then two 128-byte parts whose
		// bytes hold their own index.
		byte[] key = new byte[4 + 128 + 128];
		key[1] = 4;
		for (int i = 4; i < key.length; i++) {
			key[i] = (byte) i;
		}
		// From the asserts, the first 128-byte part sits right-aligned in a 256-byte field: byte 4
		// is zero and byte 4 + 128 holds key[4]; 4 + 256 + 256 gives the 516 bytes.
		byte[] struct = DaGenRsaKey.PublicKey2Struct(key);
		assertEquals(516, struct.length);
		assertEquals(key[4], struct[4 + 128]);
		assertEquals(0, struct[4]);
		assertArrayEquals(key, DaGenRsaKey.Struct2PublicKey(struct));
		// A null private-key structure gives null rather than an exception.
		assertNull(DaGenRsaKey.Struct2PrivateKey(null));
	}

	/** A CBC encryption without a given IV draws a new one at each init. */
	@Test
	public void cbcEncryptionGetsANewIvAtEachInit() throws Exception {
		for (String algorithm : new String[] { "SCB2", "SSF33" }) {
			Cipher cipher = Cipher.getInstance(algorithm + "/CBC/PKCS5Padding", new DAJCE());
			SecretKey key = new RawSecretKey(algorithm, new byte[16]);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// The clone keeps the first IV even if getIV hands out the cipher's own array, which
			// the second init could overwrite.
			byte[] first = cipher.getIV().clone();
			cipher.init(Cipher.ENCRYPT_MODE, key);
			assertFalse(algorithm, Arrays.equals(first, cipher.getIV()));
		}
	}

	/** An SSF33 cipher named without a mode works in ECB, whatever mode another one was given. */
	@Test
	public void ssf33WithoutAModeIsEcbWhenAnotherIsCbc() throws Exception {
		// This CBC instance is built and dropped, only so that one exists before the modeless
		// instance is created.
		Cipher.getInstance("SSF33/CBC/PKCS5Padding", new DAJCE());
		Cipher ecb = Cipher.getInstance("SSF33", new DAJCE());
		// ECB decryption takes no IV
		ecb.init(Cipher.DECRYPT_MODE, new RawSecretKey("SSF33", new byte[16]));
	}

	@Test
	public void desedeKeyFactoryTakesADESedeKeySpec() throws Exception {
		// Key bytes 0 to 23 make any change or reordering of the key visible in the comparison.
		byte[] key = new byte[24];
		for (int i = 0; i < key.length; i++) {
			key[i] = (byte) i;
		}
		SecretKey secret = SecretKeyFactory.getInstance("DESede", new DAJCE()).generateSecret(new DESedeKeySpec(key));
		assertArrayEquals(key, secret.getEncoded());
	}

	/** An error the device answers is no data: the caller gets an exception. */
	@Test(timeout = 60000)
	public void aDeviceErrorIsNoData() throws Exception {
		try (DaDeviceStub device = device()) {
			try {
				// The stub answers a request for zero bytes with an error, which has to surface as
				// GenerateRandomWrongException instead of an empty array.
				CipherService.GenRandomBytes(0);
				fail("the device refuses 0 random bytes");
			} catch (GenerateRandomWrongException e) {
			}
		}
	}

	/** SCB2AllMode in CBC mode decrypts with the IV it encrypted with. */
	@Test(timeout = 60000)
	public void scb2AllModeKeepsTheIv() throws Exception {
		try (DaDeviceStub device = device()) {
			byte[] plain = "plain text for SCB2 in CBC mode".getBytes();
			SecretKey key = new RawSecretKey("SCB2", new byte[16]);
			// Cipher's constructor is protected, so an anonymous subclass wraps the SCB2AllMode
			// spi directly instead of looking it up through getInstance.
			Cipher cipher = new Cipher(new SCB2AllMode("CBC", "PKCS5Padding"), new DAJCE(), "SCB2AllMode") {
			};
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] encrypted = cipher.doFinal(plain);
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(cipher.getIV()));
			assertArrayEquals(plain, cipher.doFinal(encrypted));
		}
	}

	/** Data longer than the chunks sent to the device is one CBC chain: no cipher block repeats. */
	@Test(timeout = 60000)
	public void cbcChainsAcrossTheChunksSentToTheDevice() throws Exception {
		try (DaDeviceStub device = device()) {
			// 3008 zero bytes, twice 1504; with all-zero input, a chain restarted with the same IV
			// at a chunk boundary would repeat cipher blocks and shrink the set below the block
			// count.
			byte[] plain = new byte[2 * 1504];
			for (String algorithm : new String[] { "SCB2", "SSF33", "SCB2CBCMode" }) {
				SecretKey key = new RawSecretKey(algorithm, new byte[16]);
				Cipher cipher = Cipher.getInstance(algorithm + "/CBC/PKCS5Padding", new DAJCE());
				cipher.init(Cipher.ENCRYPT_MODE, key);
				byte[] encrypted = cipher.doFinal(plain);
				Set<ByteBuffer> blocks = new HashSet<ByteBuffer>();
				// slice gives a buffer of just these 16 bytes, so equals and hashCode look at this
				// block alone.
				for (int i = 0; i < encrypted.length; i += 16) {
					blocks.add(ByteBuffer.wrap(encrypted, i, 16).slice());
				}
				// With PKCS5 padding, 3008 bytes become 3024, that is 189 blocks, and all of them
				// must be different.
				assertEquals(algorithm, encrypted.length / 16, blocks.size());
				cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(cipher.getIV()));
				assertArrayEquals(algorithm, plain, cipher.doFinal(encrypted));
			}
		}
	}
}
