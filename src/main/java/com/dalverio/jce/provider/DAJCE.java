package com.dalverio.jce.provider;

import java.security.Provider;

/**
 * The JCE provider "DAJCE": ciphers, key generators, secret-key factories, the RSA key factory,
 * the EC signatures and the true random generator, all working through the cipher device.
 */
public final class DAJCE extends Provider
{
	private static final long serialVersionUID = 1L;

	/** Name the provider is registered under. */
	public static final String PROVIDER_NAME = "DAJCE";

	/** Working mode (upper case) last set on an SSF33 cipher; ECB until one is set. */
	public static String AllmodeName = "ECB";

	private static final String PKG = "com.dalverio.jce.provider.";

	public DAJCE()
	{
		super(PROVIDER_NAME, "1.0", "DAJCE provider (SCB2, SSF33, RSA, ECC and true random on the cipher device)");

		put("Cipher.SCB2", PKG + "cipher.SCB2");
		put("Cipher.SSF33", PKG + "cipher.SSF33");
		put("Cipher.SCB2CBCMode", PKG + "cipher.SCB2CBCMode");
		put("Cipher.SSF33AllMode", PKG + "cipher.SSF33AllMode");

		put("KeyGenerator.SCB2", PKG + "key.SCB2KeyGenerator");
		put("KeyGenerator.SSF33", PKG + "key.SSF33KeyGenerator");
		put("KeyGenerator.SDBI", PKG + "key.SDBIKeyGenerator");
		put("KeyGenerator.MainKey", PKG + "key.MAINKeyGenerator");
		put("KeyGenerator.AES", PKG + "key.AESKeyGenerator");
		put("KeyGenerator.IDEA", PKG + "key.IDEAKeyGenerator");
		put("KeyGenerator.RC2", PKG + "key.RC2KeyGenerator");
		put("KeyGenerator.RC4", PKG + "key.RC4KeyGenerator");
		put("KeyGenerator.RC6", PKG + "key.RC6KeyGenerator");
		put("KeyGenerator.HMAC", PKG + "key.HMACKeyGenerator");

		put("SecretKeyFactory.SSF33", PKG + "keyfactory.SSF33KeyFactory");
		put("SecretKeyFactory.SDBI", PKG + "keyfactory.SDBIKeyFactory");
		put("SecretKeyFactory.AES", PKG + "keyfactory.AESKeyFactory");
		put("SecretKeyFactory.IDEA", PKG + "keyfactory.IDEAKeyFactory");
		put("SecretKeyFactory.DESede", PKG + "keyfactory.DESedeKeyFactory");

		put("KeyFactory.RSA", PKG + "rsa.RSAKeyFactory");

		put("Signature.SHA256withECC", PKG + "ecc.ECSignature_PKCS1_SHA256");
		put("Signature.SM3withECC", PKG + "ecc.ECSignature_PKCS1_SM3");

		put("SecureRandom.TrueRandom", PKG + "random.TrueRandom");
	}
}
