package kl.crypto.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.Test;

import kl.security.ec.KoalEcPrivateKey;
import kl.security.pki.pkcs8.EncryptedPrivateKeyInfo;

/**
 * Encrypted PKCS#8 keys made by OpenSSL 3.0 (password "test1234"):
 * <pre>
 * openssl genpkey -algorithm RSA -pkeyopt rsa_keygen_bits:1024 -out rsa.pem
 * openssl pkcs8 -topk8 -v1 PBE-SHA1-3DES -in rsa.pem -passout pass:test1234 -out rsa-pbe-sha1-3des.pem
 * openssl genpkey -algorithm SM2 -out sm2.pem
 * openssl pkcs8 -topk8 -v1 PBE-SHA1-3DES -in sm2.pem -passout pass:test1234 -out sm2-pbe-sha1-3des.pem
 * </pre>
 */
public class EncryptedPrivateKeyInfoDecoderTest {

	private static final char[] PASSWORD = "test1234".toCharArray();

	private static byte[] pem(String name) throws Exception {
		try (InputStream in = EncryptedPrivateKeyInfoDecoderTest.class.getResourceAsStream(name)) {
			String text = new String(in.readAllBytes(), "US-ASCII");
			return Base64.getMimeDecoder().decode(text.replaceAll("-----[A-Z ]+-----", ""));
		}
	}

	private static EncryptedPrivateKeyInfo epki(String name) throws Exception {
		EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo();
		epki.decode(pem(name));
		return epki;
	}

	@Test
	public void rsaKeyIsTheOneTheJdkDecrypts() throws Exception {
		byte[] der = pem("rsa-pbe-sha1-3des.pem");
		javax.crypto.EncryptedPrivateKeyInfo jdk = new javax.crypto.EncryptedPrivateKeyInfo(der);
		PrivateKey expected = KeyFactory.getInstance("RSA").generatePrivate(jdk.getKeySpec(
				SecretKeyFactory.getInstance("PBEWithSHA1AndDESede").generateSecret(new PBEKeySpec(PASSWORD))));

		PrivateKey key = new EncryptedPrivateKeyInfoDecoder().getPrivateKey(epki("rsa-pbe-sha1-3des.pem"), PASSWORD);
		assertEquals("RSA", key.getAlgorithm());
		assertArrayEquals(expected.getEncoded(), key.getEncoded());
	}

	@Test
	public void sm2KeyComesOutAsAnSm2PrivateKey() throws Exception {
		PrivateKey key = new EncryptedPrivateKeyInfoDecoder().getPrivateKey(epki("sm2-pbe-sha1-3des.pem"), PASSWORD);
		KoalEcPrivateKey sm2 = (KoalEcPrivateKey) key;
		// "priv" of: openssl pkey -in sm2.pem -text -noout
		assertEquals(new BigInteger("f9683e1df321bd15aa929426017e0a2fcf98e9713be34dfad460e7c795cbf45e", 16), sm2.getS());
		assertEquals(org.bouncycastle.asn1.gm.GMNamedCurves.getByName("sm2p256v1").getN(), sm2.getParams().getOrder());
	}

	@Test
	public void wrongPasswordFails() throws Exception {
		try {
			new EncryptedPrivateKeyInfoDecoder().getPrivateKey(epki("rsa-pbe-sha1-3des.pem"), "test1235".toCharArray());
			fail("decrypted with the wrong password");
		} catch (Exception expected) {
		}
	}
}
