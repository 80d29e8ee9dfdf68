package kl.security.ec.asn1.x962;

import kl.security.asn1.ObjectIdentifier;

/**
 * The implementation of X9 object identifiers in ASN.1 codes, <br>
 * with elliptic curve features for ECC algorithms only. <br>
 */
public class X9ObjectIdentifier {

	// 1.2.840.10045 - ANSI X9.62 ECC CONTSTRUCTIONS
	public static final ObjectIdentifier id_ansi_X9_62=new ObjectIdentifier("id_ansi_X9_62");

	// 1.2.840.10045.1 - ECC Algorithm/Parameteric and characteristic.
	public static final ObjectIdentifier id_fieldType=new ObjectIdentifier("id_fieldType");

	// 1.2.840.10045.1.1 - Prime field elements.
	public static final ObjectIdentifier id_fieldType_prime_field=new ObjectIdentifier("id_fieldType_prime_field");

	// 1.2.840.10045.2 - public key type.[Domain parmeterized by field]
	public static final ObjectIdentifier id_publicKeyType=new ObjectIdentifier("id_publicKeyType");

	// 1.2.840.10045.2.1 - public key type: Elliptic Curve Public Key Type.
	public static final ObjectIdentifier id_ecPublicKey=new ObjectIdentifier("id_ecPublicKey");

	// 1.2.840.10045.4 - Signature Algorithm.
	public static final ObjectIdentifier id_ecSigType=new ObjectIdentifier("id_ecSigType");

	// 1.2.840.10045.4.1 - Signatures algorithm. With SHA-1 corresponding hash function.
	public static final ObjectIdentifier id_ecdsa_with_SHA1=new ObjectIdentifier("id_ecdsa_with_SHA1");

	// 1.2.840.10045.4.3 - Signatures algorithm. Using SHA-2 as hash function.
	public static final ObjectIdentifier id_ecdsa_with_SHA2=new ObjectIdentifier("id_ecdsa_with_SHA2");

	// 1.2.840.10045.4.3.2 - Signatures algorithm. Using SHA-256 as hash function.
	public static final ObjectIdentifier id_ecdsa_with_SHA256=new ObjectIdentifier("id_ecdsa_with_SHA256");

	// 1.2.840.10045.3 - Elliptic curves.
	public static final ObjectIdentifier id_ellipticCurve=new ObjectIdentifier("id_ellipticCurve");

	// 1.2.840.10045.3.1 - Elliptic curves on prime field.
	public static final ObjectIdentifier id_primeCurve=new ObjectIdentifier("id_primeCurve");

	// 1.2.840.10045.3.1.1 - Elliptic curve with 192-bit prime field.
	public static final ObjectIdentifier id_prime192v1=new ObjectIdentifier("id_prime192v1");

	// 1.2.840.10045.3.1.7 - Elliptic curve with 256-bit prime field.
	public static final ObjectIdentifier id_prime256v1=new ObjectIdentifier("id_prime256v1");

	// same identifier as prime192v1
	public static final ObjectIdentifier id_secp192r1=X9ObjectIdentifier.id_prime192v1;

	// same identifier as prime256v1
	public static final ObjectIdentifier id_secp256r1=X9ObjectIdentifier.id_prime256v1;

	public static final ObjectIdentifier id_secp=new ObjectIdentifier("id_secp");

	/* 1.3.132.0.34 - P-384. */
	public static final ObjectIdentifier id_secp384r1=new ObjectIdentifier("id_secp384r1");

	/* 1.3.132.0.35 - P-521. */
	public static final ObjectIdentifier id_secp521r1=new ObjectIdentifier("id_secp521r1");

	static {
		// Each parent must get its value before any child is built from it, e.g.
		// id_ecdsa_with_SHA256 is 1.2.840.10045 + 4 + 3 + 2 = 1.2.840.10045.4.3.2. The constants
		// are shared public objects, so setValue on one changes it for every user, including the
		// secp aliases that point at the same objects.
		id_ansi_X9_62.setValue("1.2.840.10045");

		id_fieldType.setValue(id_ansi_X9_62, "1");
		id_fieldType_prime_field.setValue(id_fieldType, "1");

		id_publicKeyType.setValue(id_ansi_X9_62, "2");
		id_ecPublicKey.setValue(id_publicKeyType, "1");

		id_ecSigType.setValue(id_ansi_X9_62, "4");
		id_ecdsa_with_SHA1.setValue(id_ecSigType, "1");
		id_ecdsa_with_SHA2.setValue(id_ecSigType, "3");
		id_ecdsa_with_SHA256.setValue(id_ecdsa_with_SHA2, "2");

		id_ellipticCurve.setValue(id_ansi_X9_62, "3");
		id_primeCurve.setValue(id_ellipticCurve, "1");
		id_prime192v1.setValue(id_primeCurve, "1");
		id_prime256v1.setValue(id_primeCurve, "7");

		id_secp.setValue("1.3.132.0");
		id_secp384r1.setValue(id_secp, "34");
		id_secp521r1.setValue(id_secp, "35");
	}

	/**
	 * Calling any static method triggers class initialization, so this makes the static block run
	 * and the constants get their values before use.
	 */
	public static void touch(){
		// do nothing
	}

}
