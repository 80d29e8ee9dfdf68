package com.dalverio.jce.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.net.ServerSocket;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.ProviderException;
import java.security.Security;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.EllipticCurve;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.security.interfaces.ECPublicKey;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.junit.After;
import org.junit.Test;

import com.dalverio.jce.provider.ecc.EcPublicKey;
import com.dalverio.jce.provider.ecc.Field;
import com.dalverio.jce.provider.hsmcsp.CipherService;
import com.dalverio.jce.provider.hsmcsp.DASocketService;
import com.dalverio.jce.provider.hsmcsp.GeneralException;
import com.dalverio.jce.provider.key.RawSecretKey;
import com.dalverio.jce.provider.util.DaGenRsaKey;

public class DAJCETest {

	@After
	public void clearAddress() {
		System.clearProperty(DASocketService.HOST_PROPERTY);
		System.clearProperty(DASocketService.PORT_PROPERTY);
	}

	private static void pointAtClosedLoopbackPort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		System.setProperty(DASocketService.HOST_PROPERTY, "127.0.0.1");
		System.setProperty(DASocketService.PORT_PROPERTY, String.valueOf(port));
	}

	@Test
	public void cipherAndKeyGeneratorOfTheProviderReachTheDevice() throws Exception {
		Security.addProvider(new DAJCE());
		assertTrue(Security.getProvider("DAJCE") instanceof DAJCE);
		pointAtClosedLoopbackPort();

		Cipher cipher = Cipher.getInstance("SSF33", "DAJCE");
		cipher.init(Cipher.ENCRYPT_MODE, new RawSecretKey("SSF33", new byte[16]));
		try {
			cipher.doFinal("plain text".getBytes());
			fail("encrypted without a device");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Cannot connect to the cipher device 127.0.0.1:"));
		}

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
			CipherService.GenRandomBytes(16);
			fail("sent without an address");
		} catch (GeneralException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(DASocketService.HOST_PROPERTY));
		}
	}

	@Test
	public void rsaKeyFactoryReadsX509AndPkcs8() throws Exception {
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
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
		kpg.initialize(new ECGenParameterSpec("secp256r1"));
		ECPublicKey jdk = (ECPublicKey) kpg.generateKeyPair().getPublic();
		ECParameterSpec p = jdk.getParams();
		BigInteger prime = ((ECFieldFp) p.getCurve().getField()).getP();
		ECParameterSpec spec = new ECParameterSpec(new EllipticCurve(new Field(prime, 7), p.getCurve().getA(),
				p.getCurve().getB()), p.getGenerator(), p.getOrder(), p.getCofactor());
		EcPublicKey key = new EcPublicKey(spec, jdk.getW().getAffineX(), jdk.getW().getAffineY());

		SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(key.getEncoded());
		assertEquals("1.2.840.10045.2.1", info.getAlgorithm().getAlgorithm().getId());
		assertEquals(7, ASN1Integer.getInstance(info.getAlgorithm().getParameters()).intValueExact());
		byte[] point = info.getPublicKeyData().getBytes();
		assertEquals(65, point.length);
		assertEquals(4, point[0]);
		assertEquals(jdk.getW().getAffineX(), new BigInteger(1, java.util.Arrays.copyOfRange(point, 1, 33)));
	}

	@Test
	public void rsaKeyBlobsConvertToTheDeviceStructureAndBack() {
		byte[] key = new byte[4 + 128 + 128];
		key[1] = 4;
		for (int i = 4; i < key.length; i++) {
			key[i] = (byte) i;
		}
		byte[] struct = DaGenRsaKey.PublicKey2Struct(key);
		assertEquals(516, struct.length);
		assertEquals(key[4], struct[4 + 128]);
		assertEquals(0, struct[4]);
		assertArrayEquals(key, DaGenRsaKey.Struct2PublicKey(struct));
		assertNull(DaGenRsaKey.Struct2PrivateKey(null));
	}
}
