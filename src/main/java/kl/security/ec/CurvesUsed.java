/*
 * Looks up elliptic-curve domain parameters by curve OID for secp192r1, secp256r1, secp384r1,
 * secp521r1, the SM2 curve, the SM2 test curve and the curve under
 * Identifiers.id_bwips_crypto_ecc_curve_curve. Each ECParameterSpec is built from hex constants on
 * its first request and kept in a static field, so later calls for the same OID return that same
 * object. fromHex turns the hex into unsigned BigIntegers. The field and curve are built with the
 * java.security.spec types, and X9Converter decodes the base point against the field.
 */
package kl.security.ec;

import java.math.BigInteger;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

import kl.security.ErrorCode;
import kl.security.KoalSecurityException;
import kl.security.asn1.ObjectIdentifier;
import kl.security.ec.asn1.x962.X9Converter;
import kl.security.ec.asn1.x962.X9ObjectIdentifier;
import kl.security.gb.Identifiers;
import kl.security.gb.OldIdentifiers;
import kl.security.util.Hex;

public class CurvesUsed {
	/**
	 * Caches, one per supported curve. Each stays null until getCurveParamSpecByOid first sees a
	 * matching OID, and is then reused for the life of the class. They are package-private, so
	 * other code in kl.security.ec can read or replace them directly.
	 */
	static ECParameterSpec secp192r1ParamSpec;
	static ECParameterSpec secp256r1ParamSpec;
	static ECParameterSpec secp384r1ParamSpec;
	static ECParameterSpec secp521r1ParamSpec;
	static ECParameterSpec gb256ParamSpec;
	static ECParameterSpec gb256TestParamSpec;
	static ECParameterSpec wapi2ParamSpec;
	/**
	 * Maps a curve OID to its parameters. SM2 and the SM2 test curve match both the current and
	 * the old OID. Any other OID throws KoalSecurityException with ErrorCode.UNSUPPORTED_CURVE_ID.
	 * A null OID throws NullPointerException at the first equals call.
	 */
	public static ECParameterSpec getCurveParamSpecByOid(ObjectIdentifier curveOid) throws KoalSecurityException {
		ObjectIdentifier oid = curveOid;
		if(oid.equals(X9ObjectIdentifier.id_secp192r1)){
			// Built only on the first secp192r1 request. The constants are the field prime p, the
			// coefficients a and b, the seed S, the order n and the cofactor h.
			if(CurvesUsed.secp192r1ParamSpec==null){
				BigInteger p = fromHex("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFFFFFFFFFF");
				BigInteger a = fromHex("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFFFFFFFFFC");
				BigInteger b = fromHex("64210519E59C80E70FA7E9AB72243049FEB8DEECC146B9B1");
				byte[] S = Hex.string2hexbytes("3045AE6FC8422F64ED579528D38120EAE12196D5");
				BigInteger n = fromHex("FFFFFFFFFFFFFFFFFFFFFFFF99DEF836146BC9B1B4D22831");
				// 01 is an octal int literal equal to 1; every branch uses a cofactor of 1.
				int h = 01;
				
				ECFieldFp field = new ECFieldFp(p);
				// The four-argument EllipticCurve keeps S as the curve seed. The SM2, SM2 test and
				// last branches use the three-argument form, which has no seed.
				java.security.spec.EllipticCurve secp192r1 = new java.security.spec.EllipticCurve(field,a,b,S);
				// The leading 04 byte marks an X9.62 uncompressed point, followed by X and then Y
				// at the field's byte length. For this 192-bit curve that is 1 + 24 + 24 = 49
				// bytes, or 98 hex digits.
				ECPoint G = X9Converter.decodePoint(field, Hex.string2hexbytes("04188DA80EB03090F67CBF20EB43A18800F4FF0AFD82FF101207192B95FFC8DA78631011ED6B24CDD573F977A11E794811"));
				// The cache is assigned only after every part is built, so an exception from
				// decodePoint leaves it null and the next call tries again.
				CurvesUsed.secp192r1ParamSpec = new ECParameterSpec(secp192r1,G,n,h);
			}
			return CurvesUsed.secp192r1ParamSpec;
		}else if(oid.equals(X9ObjectIdentifier.id_secp256r1)){
			// Same construction as secp192r1; only the constants differ.
			if(CurvesUsed.secp256r1ParamSpec==null){
				BigInteger p = fromHex("FFFFFFFF00000001000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFF");
				BigInteger a = fromHex("FFFFFFFF00000001000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFC");
				BigInteger b = fromHex("5AC635D8AA3A93E7B3EBBD55769886BC651D06B0CC53B0F63BCE3C3E27D2604B");
				byte[] S = Hex.string2hexbytes("C49D360886E704936A6678E1139D26B7819F7E90");
				BigInteger n = fromHex("FFFFFFFF00000000FFFFFFFFFFFFFFFFBCE6FAADA7179E84F3B9CAC2FC632551");
				int h = 01;
				
				ECFieldFp field = new ECFieldFp(p);
				EllipticCurve secp256r1 = new EllipticCurve(field,a,b,S);
				ECPoint G = X9Converter.decodePoint(field, Hex.string2hexbytes("046B17D1F2E12C4247F8BCE6E563A440F277037D812DEB33A0F4A13945D898C2964FE342E2FE1A7F9B8EE7EB4A7C0F9E162BCE33576B315ECECBB6406837BF51F5"));
				CurvesUsed.secp256r1ParamSpec = new ECParameterSpec(secp256r1,G,n,h);
			}
			return CurvesUsed.secp256r1ParamSpec;
		}else if(oid.equals(X9ObjectIdentifier.id_secp384r1)){
			if(CurvesUsed.secp384r1ParamSpec==null){
				BigInteger p = fromHex("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFF0000000000000000FFFFFFFF");
				BigInteger a = fromHex("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFF0000000000000000FFFFFFFC");
				BigInteger b = fromHex("B3312FA7E23EE7E4988E056BE3F82D19181D9C6EFE8141120314088F5013875AC656398D8A2ED19D2A85C8EDD3EC2AEF");
				byte[] S = Hex.string2hexbytes("A335926AA319A27A1D00896A6773A4827ACDAC73");
				BigInteger n = fromHex("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFC7634D81F4372DDF581A0DB248B0A77AECEC196ACCC52973");
				int h = 01;
				
				ECFieldFp field = new ECFieldFp(p);
				EllipticCurve secp384r1 = new EllipticCurve(field,a,b,S);
				ECPoint G = X9Converter.decodePoint(field, Hex.string2hexbytes("04AA87CA22BE8B05378EB1C71EF320AD746E1D3B628BA79B9859F741E082542A385502F25DBF55296C3A545E3872760AB73617DE4A96262C6F5D9E98BF9292DC29F8F41DBD289A147CE9DA3113B5F0B8C00A60B1CE1D7E819D7A431D7C90EA0E5F"));
				CurvesUsed.secp384r1ParamSpec = new ECParameterSpec(secp384r1,G,n,h);
			}
			return CurvesUsed.secp384r1ParamSpec;
		}else if(oid.equals(X9ObjectIdentifier.id_secp521r1)){
			if(CurvesUsed.secp521r1ParamSpec==null){
				// A 521-bit prime needs 66 bytes, so the hex starts with a 01 byte that carries
				// the top bit. The base point below is therefore 1 + 66 + 66 = 133 bytes.
				BigInteger p = fromHex("01FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
				BigInteger a = fromHex("01FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFC");
				BigInteger b = fromHex("0051953EB9618E1C9A1F929A21A0B68540EEA2DA725B99B315F3B8B489918EF109E156193951EC7E937B1652C0BD3BB1BF073573DF883D2C34F1EF451FD46B503F00");
				byte[] S = Hex.string2hexbytes("D09E8800291CB85396CC6717393284AAA0DA64BA");
				BigInteger n = fromHex("01FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFA51868783BF2F966B7FCC0148F709A5D03BB5C9B8899C47AEBB6FB71E91386409");
				int h = 01;
				
				ECFieldFp field = new ECFieldFp(p);
				EllipticCurve secp521r1 = new EllipticCurve(field,a,b,S);
				ECPoint G = X9Converter.decodePoint(field, Hex.string2hexbytes("0400C6858E06B70404E9CD9E3ECB662395B4429C648139053FB521F828AF606B4D3DBAA14B5E77EFE75928FE1DC127A2FFA8DE3348B3C1856A429BF97E7E31C2E5BD66011839296A789A3BC0045C8A5FB42C7D1BD998F54449579B446817AFBD17273E662C97EE72995EF42640C550B9013FAD0761353C7086A272C24088BE94769FD16650"));
				CurvesUsed.secp521r1ParamSpec = new ECParameterSpec(secp521r1,G,n,h);
			}
			return CurvesUsed.secp521r1ParamSpec;
			
		}else if(oid.equals(Identifiers.id_cn_gmj_algo_sm2)||oid.equals(OldIdentifiers.id_cn_gmj_algo_sm2)){
			if(CurvesUsed.gb256ParamSpec==null){
				BigInteger p = fromHex("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFF");
				BigInteger a = fromHex("FFFFFFFE FFFFFFFF FFFFFFFF FFFFFFFF FFFFFFFF 00000000 FFFFFFFF FFFFFFFC");
				BigInteger b = fromHex("28E9FA9E9D9F5E344D5A9E4BCF6509A7F39789F515AB8F92DDBCBD414D940E93");
				BigInteger n = fromHex("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123");
				int h = 01;
				
				ECFieldFp field = new ECFieldFp(p);
				// No seed is given, so getSeed on this curve returns null.
				EllipticCurve  gb256 = new EllipticCurve(field,a,b);
				ECPoint G = X9Converter.decodePoint(field, Hex.string2hexbytes("0432C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0"));
				CurvesUsed.gb256ParamSpec = new ECParameterSpec(gb256,G,n,h);
			}
			return CurvesUsed.gb256ParamSpec;
		}else if(oid.equals(Identifiers.id_cn_gmj_algo_sm2_test)||oid.equals(OldIdentifiers.id_cn_gmj_algo_sm2_test)){
			if(CurvesUsed.gb256TestParamSpec==null){
				BigInteger p = fromHex("8542D69E 4C044F18 E8B92435 BF6FF7DE 45728391 5C45517D 722EDB8B 08F1DFC3");
				BigInteger a = fromHex("787968B4 FA32C3FD 2417842E 73BBFEFF 2F3C848B 6831D7E0 EC65228B 3937E498");
				BigInteger b = fromHex("63E4C6D3 B23B0C84 9CF84241 484BFE48 F61D59A5 B16BA06E 6E12D1DA 27C5249A");
				BigInteger n = fromHex("8542D69E 4C044F18 E8B92435 BF6FF7DD 29772063 0485628D 5AE74EE7 C32E79B7");
				int h = 01;
				
				ECFieldFp field = new ECFieldFp(p);
				EllipticCurve  gb256test = new EllipticCurve(field,a,b);
				ECPoint G = X9Converter.decodePoint(field, Hex.string2hexbytes("04421DEBD6 1B62EAB6 746434EB C3CC315E 32220B3B ADD50BDC 4C4E6C14 7FEDD43D0680512B CBB42C07 D47349D2 153B70C4 E5D7FDFC BFA36EA1 A85841B9 E46E09A2"));
				CurvesUsed.gb256TestParamSpec = new ECParameterSpec(gb256test,G,n,h);
			}
			return CurvesUsed.gb256TestParamSpec;
		}else if(oid.equals(Identifiers.id_bwips_crypto_ecc_curve_curve)){
			if(CurvesUsed.wapi2ParamSpec==null){
				BigInteger p = fromHex("BDB6F4FE3E8B1D9E0DA8C0D46F4C318CEFE4AFE3B6B8551F");
				BigInteger a = fromHex("BB8E5E8FBC115E139FE6A814FE48AAA6F0ADA1AA5DF91985");
				BigInteger b = fromHex("1854BEBDC31B21B7AEFC80AB0ECD10D5B1B3308E6DBF11C1");
				BigInteger n = fromHex("BDB6F4FE3E8B1D9E0DA8C0D40FC962195DFAE76F56564677");
				int h = 01;
				
				ECFieldFp field = new ECFieldFp(p);
				EllipticCurve  wapi2ecdsa = new EllipticCurve( field,a,b);
				ECPoint G = X9Converter.decodePoint(field, Hex.string2hexbytes("044AD5F7048DE709AD51236DE65E4D4B482C836DC6E410664002BB3A02D4AAADACAE24817A4CA3A1B014B5270432DB27D2"));
				CurvesUsed.wapi2ParamSpec = new ECParameterSpec(wapi2ecdsa,G,n,h);
			}
			return CurvesUsed.wapi2ParamSpec;
		}
		// Reached for any OID not matched above, such as id_cn_gmj_algo_sm2_sign or
		// id_cn_gmj_pm_ecc.
		throw new KoalSecurityException("Not Support the oid:"+oid,ErrorCode.UNSUPPORTED_CURVE_ID);
	}
	/**
	 * Reads the bytes as an unsigned magnitude (signum 1), so a top byte of FF still gives a
	 * positive value; for example "FF" gives 255, not -1.
	 */
	private static BigInteger fromHex(String s) {
		return new BigInteger(1,Hex.string2hexbytes(s));
	}
	
}
