/*
 * Checks the three password-based key convertors against the JDK's own PBE implementations. Each
 * convertor gets the raw password bytes in a SecretKeySpec and a PBEParameterSpec with salt and
 * iteration count. The key and IV it derives feed a plain cipher through encrypt(). The result
 * must equal what jdkPbe gets from the JDK's PBE cipher for the same password, salt and count.
 * Equal ciphertext requires both key and IV to match. The PKCS#12 test also compares MAC key
 * derivation, and the last test checks that an unknown digest name fails at construction.
 */
package com.zentafen.security.provider.pbe;

import static org.junit.Assert.assertArrayEquals;

import java.nio.charset.StandardCharsets;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * The three convertors against the keys and IVs the JDK derives from the same password, salt and
 * count.
 */
public class PBEKeyConvertorTest {

	/**
	 * Eight bytes, the salt length the JDK's PBEWithMD5AndDES cipher accepts; the last byte is
	 * negative as a Java byte.
	 */
	static final byte[] SALT = { 1, 2, 3, 4, 5, 6, 7, (byte) 0x88 };
	/**
	 * Twenty bytes, not a multiple of the 8-byte block, so the padding step is always exercised.
	 */
	static final byte[] DATA = "some data to encrypt".getBytes(StandardCharsets.US_ASCII);

	/** Encrypts DATA with the JDK's PBE cipher, which derives key and IV itself. */
	static byte[] jdkPbe(String algorithm, char[] password, PBEParameterSpec spec) throws Exception {
		Cipher c = Cipher.getInstance(algorithm);
		// The secret carries only the password; salt and count reach the cipher through spec at
		// init.
		c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance(algorithm).generateSecret(new PBEKeySpec(password)), spec);
		return c.doFinal(DATA);
	}

	static byte[] encrypt(String transformation, byte[] key, byte[] iv) throws Exception {
		Cipher c = Cipher.getInstance(transformation);
		// The key algorithm is the part before the first '/', e.g. "DESede/CBC/PKCS5Padding" gives
		// "DESede"; a transformation with no '/' makes indexOf return -1 and substring throw.
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, transformation.substring(0, transformation.indexOf('/'))),
				new IvParameterSpec(iv));
		return c.doFinal(DATA);
	}

	@Test
	public void pkcs5v1MatchesJdkPbeWithMD5AndDES() throws Exception {
		PBEParameterSpec spec = new PBEParameterSpec(SALT, 1000);
		// The convertors take password bytes; for this ASCII password they equal what the JDK
		// derives from the chars.
		Key password = new SecretKeySpec("secret".getBytes(StandardCharsets.US_ASCII), "PBE");
		PKCS5_1KeyConvertor conv = new PKCS5_1KeyConvertor("MD5");

		assertArrayEquals(jdkPbe("PBEWithMD5AndDES", "secret".toCharArray(), spec),
				encrypt("DES/CBC/PKCS5Padding", conv.getKeyBytes(password, spec), conv.getIVBytes(password, spec)));
	}

	@Test
	public void pkcs5v2MatchesJdkPbkdf2OverSeveralBlocks() throws Exception {
		PBEParameterSpec spec = new PBEParameterSpec(SALT, 2048);
		Key password = new SecretKeySpec("secret".getBytes(StandardCharsets.US_ASCII), "PBE");

		// 48 bytes: three SHA-1 blocks, the last one cut
		byte[] jdk = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
				.generateSecret(new PBEKeySpec("secret".toCharArray(), SALT, 2048, 48 * 8)).getEncoded();
		// The convertor's length is in bytes while PBEKeySpec takes bits, hence 48 * 8 = 384 on
		// the JDK side.
		assertArrayEquals(jdk, new PKCS5_2KeyConvertor("SHA1", 48).getKeyBytes(password, spec));

		jdk = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
				.generateSecret(new PBEKeySpec("secret".toCharArray(), SALT, 2048, 32 * 8)).getEncoded();
		// A single 32-byte SHA-256 block; a different digest from the first case shows the name
		// actually selects the HMAC used.
		assertArrayEquals(jdk, new PKCS5_2KeyConvertor("SHA-256", 32).getKeyBytes(password, spec));
	}

	@Test
	public void pkcs12MatchesJdkPbeWithSHA1AndDESedeAndHmacPBESHA1() throws Exception {
		// over 32 characters, so the password fills two 64-byte blocks of I
		String pw = "a password longer than thirty-two characters";
		PBEParameterSpec spec = new PBEParameterSpec(SALT, 2000);
		// PKCS#12 passwords are BMPStrings with two zero bytes at the end (RFC 7292 B.1)
		Key password = new SecretKeySpec((pw + "\0").getBytes(StandardCharsets.UTF_16BE), "PBE");
		// The 24 and 8 match the DESede key size and the 8-byte CBC IV that encrypt() consumes
		// below.
		PKCS12KeyConvertor conv = new PKCS12KeyConvertor("SHA1", 24, 8);

		assertArrayEquals(jdkPbe("PBEWithSHA1AndDESede", pw.toCharArray(), spec),
				encrypt("DESede/CBC/PKCS5Padding", conv.getKeyBytes(password, spec), conv.getIVBytes(password, spec)));

		Mac jdkMac = Mac.getInstance("HmacPBESHA1");
		// HmacPBESHA1 derives its own MAC key from password, salt and count; keying HmacSHA1 with
		// getMACBytes must give the same tag.
		jdkMac.init(SecretKeyFactory.getInstance("PBE").generateSecret(new PBEKeySpec(pw.toCharArray())), spec);
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(conv.getMACBytes(password, spec), "HmacSHA1"));
		assertArrayEquals(jdkMac.doFinal(DATA), mac.doFinal(DATA));
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownHashIsRejected() {
		// The unknown digest name is rejected in the constructor, before any key is derived.
		new PKCS12KeyConvertor("NO-SUCH-HASH", 24, 8);
	}
}
