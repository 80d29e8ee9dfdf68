/*
 * Collects static helpers around a cryptographic engine: hex parsing and dumping, mapping
 * signature-algorithm names to digests and OIDs, building secret keys, RSA signing, verification
 * and key encryption through the engine's RSA classes, JCA digests, building PKCS#10 requests,
 * wrapping digests in DigestInfo, and symmetric encryption. All methods are static. The data they
 * share is the alias table NAMED_SIG_ALGO and the two DigestInfo templates; each is read here and
 * never written. The symmetric path runs through genSecretKey, which picks the key class from the
 * algorithm name, and then symmetric, which sends EMSecretKey and Sm4SecretKey keys to a software
 * SM4 routine and every other key to a JCA Cipher.
 */
package koal.common.emengine.util;

import kl.security.asn1.EncodeException;
import kl.security.asn1.Null;
import kl.security.asn1.ObjectIdentifier;
import kl.security.pki.pkcs10.CertificationRequest;
import kl.security.pki.x509.AlgorithmIdentifier;
import kl.security.provider.PKCS5Padding;

import java.security.Key;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import koal.common.emengine.EMException;
import koal.common.emengine.EMSecretKey;
import koal.common.emengine.Engine;
import koal.common.emengine.ErrorCode;
import koal.common.emengine.HashAlgo;
import koal.common.emengine.KeyType;
import koal.common.emengine.SigAlgo;
import koal.common.emengine.Sm4SecretKey;
import koal.common.emengine.SymmAlgo;
import koal.common.emengine.constant.PaddingMode;
import koal.common.emengine.constant.SymEncryptMode;
import koal.common.emengine.rsa.RSACipher;
import koal.common.emengine.rsa.RSASignature;
import koal.common.emengine.rsa.SHA1WithRSASignature;
import koal.common.emengine.rsa.SHA256WithRSASignature;
import kl.crypto.gb.sm4.Sm4;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 引擎辅助类，实现引擎使用中的一些辅助方法
 *
 */
public class EngineHelper {
	/**
	 * Used only by the two verify methods, which log failures here instead of throwing.
	 */
	private static final Logger mLog = LoggerFactory.getLogger(EngineHelper.class);
	
	/**
	 * 生成密码机声明支持的算法类型描述字符串
	 * 
	 * @param types
	 *            支持的算法类型
	 * 
	 * @return 算法类型描述字符串
	 */
	public static String genEMTypeDesc(KeyType[] types) {
		// Each description is followed by "; ", so a non-empty result always ends with that
		// separator. An empty array gives "", and a null array throws NullPointerException.
		StringBuffer sb = new StringBuffer();
		for (int n = 0; n < types.length; n++) {
			KeyType type = types[n];
			sb.append(type.getDesc());
			sb.append("; ");
		}
		return sb.toString();
	}
	
	/**
	 * 算法类型是否被支持
	 * 
	 * @param types
	 *            支持的算法类型
	 * @param type
	 *            要检查的算法类型
	 * 
	 * @return true: 支持; false: 不支持
	 */
	public static boolean isKeyTypeSupported(KeyType[] types, KeyType type) {
		// Compares by identity with ==, not equals. A null array throws NullPointerException.
		for (int n = 0; n < types.length; n++) {
			if (types[n] == type)
				return true;
		}
		return false;
	}
	
	/**
	 * 根据签名算法名称确定摘要算法。
	 * 名称为空、为 _NO_HASH_ 或含 NONE 时不需要摘要；
	 * 否则按名称中的 SHA(224/256/384/512)、SM3、MD5 选择摘要算法，都不匹配时不需要摘要。
	 */
	public static HashAlgo getDigestMethod(String sigAlgName) {
		HashAlgo hashAlgo = null;
		// A null, empty or whitespace-only name returns NONE before any upper-casing, so the
		// checks below never see null.
		if (StringUtils.isBlank(sigAlgName))
			return HashAlgo.NONE;
		else
			sigAlgName = sigAlgName.toUpperCase();
		
		// Both tests run on the upper-cased name, so "rsawithnone" also yields NONE.
		if (sigAlgName.equalsIgnoreCase("_NO_HASH_") || (sigAlgName.indexOf("NONE") != -1)) {
			hashAlgo = HashAlgo.NONE;
		} else {
			// Every branch below overwrites this value.
			hashAlgo = HashAlgo.SHA1;
			if (sigAlgName.toUpperCase().indexOf("SHA") != -1) {
				// Sizes are tested in the order 224, 256, 384, 512, and a SHA name with none of
				// them gives SHA1. For example, "SM2WithSHA256" gives SHA256 and "SHA1WithSM2"
				// gives SHA1. SHA is tested before SM3 and MD5.
				if (sigAlgName.indexOf("224") != -1)
					hashAlgo = HashAlgo.SHA224;
				else if (sigAlgName.indexOf("256") != -1)
					hashAlgo = HashAlgo.SHA256;
				else if (sigAlgName.indexOf("384") != -1)
					hashAlgo = HashAlgo.SHA384;
				else if (sigAlgName.indexOf("512") != -1)
					hashAlgo = HashAlgo.SHA512;
				else
					hashAlgo = HashAlgo.SHA1;
			} else if (sigAlgName.toUpperCase().indexOf("SM3") != -1) {
				hashAlgo = HashAlgo.SM3;
			} else if (sigAlgName.toUpperCase().indexOf("MD5") != -1) {
				hashAlgo = HashAlgo.MD5;
			} else {
				// A name with no known digest token, such as plain "RSA", needs no digest.
				hashAlgo = HashAlgo.NONE;
			}
		}
		return hashAlgo;
	}
	
	/**
	 * 二进制原始数据格式化输出
	 * 
	 * @param desc
	 *            描述
	 * @param data
	 *            二进制原始数据
	 * @param offset
	 *            数据偏移
	 * @param len
	 *            数据长度
	 */
	public static void hexDump(String desc, byte[] data, int offset, int len) {
		int n = 0;
		
		System.out.println();
		System.out.println(desc + "[" + len + "]");
		// Prints len bytes from data[offset], each as two upper-case hex digits and a space, and
		// breaks the line after every 16 bytes. If offset + len runs past the array, it throws
		// ArrayIndexOutOfBoundsException partway through the output.
		for (int i = 0; i < len; i++) {
			if (i > 0 && i % 16 == 0)
				System.out.println();
			
			// 高4位
			n = (data[i + offset] & 0xf0) >> 4;
			// Nibble values 10 to 15 map to 'A' to 'F', so the byte 0xA7 prints as "A7 ".
			if (n >= 10)
				System.out.print((char) (n + 'A' - 10));
			else
				System.out.print((char) (n + '0'));
			
			// 低4位
			n = data[i + offset] & 0x0f;
			if (n >= 10)
				System.out.print((char) (n + 'A' - 10));
			else
				System.out.print((char) (n + '0'));
			
			System.out.print(' ');
		}
		System.out.println();
	}
	
	/**
	 * 解析16进制字符串,返回1个字节数组
	 * 
	 * @param szHexValue
	 *            16进制字符串
	 * 
	 * @return 1个字节数组
	 */
	public static byte[] hexStr2byteArray(String szHexValue) {
		int nLen;
		byte[] valueBytes;
		int n;
		char c1;
		char c2;
		
		nLen = szHexValue.length();
		// An odd length cannot form whole bytes, so the method returns an empty array instead of
		// throwing. A null string throws NullPointerException one line earlier.
		if (nLen % 2 != 0)
			return new byte[0];
		
		valueBytes = new byte[nLen / 2];
		
		for (n = 0; n < valueBytes.length; n++) {
			c1 = szHexValue.charAt(n * 2);
			c2 = szHexValue.charAt(n * 2 + 1);
			
			// Each character of the pair must be 0-9, a-f or A-F. Any other character makes the
			// whole result an empty array, the same result an empty input string gives.
			if ((c1 >= '0' && c1 <= '9') || (c1 >= 'a' && c1 <= 'f') || (c1 >= 'A' && c1 <= 'F')) {
			} else {
				return new byte[0];
			}
			
			if ((c2 >= '0' && c2 <= '9') || (c2 >= 'a' && c2 <= 'f') || (c2 >= 'A' && c2 <= 'F')) {
			} else {
				return new byte[0];
			}
			
			String val = c1 + "" + c2;
			// parseInt yields 0..255, and the cast keeps the low 8 bits. For example, "0aFF" gives
			// {0x0A, (byte) 0xFF}, and the second byte is -1 as a Java byte.
			valueBytes[n] = (byte) (Integer.parseInt(val, 16));
		}
		
		return valueBytes;
	}
	
	/**
	 * 是否为密码机算法
	 * 
	 * @param algoId
	 *            算法标识
	 * 
	 * @return true: 是; false: 否
	 */
	public static boolean isHardwareAlgo(String algoId) {
		// Each test is a case-insensitive substring match, so "sm2withsm3" returns true while
		// "SM4/ECB" returns false. A null id throws NullPointerException.
		if (algoId.toUpperCase().indexOf("SSF33") != -1)
			return true;
		if (algoId.toUpperCase().indexOf("SM1") != -1)
			return true;
		if (algoId.toUpperCase().indexOf("SCB2") != -1)
			return true;
		if (algoId.toUpperCase().indexOf("SM3") != -1)
			return true;
		if (algoId.toUpperCase().indexOf("SM2") != -1)
			return true;
		return false;
	}
	
	/**
	 * 生成算法对应的密钥
	 */
	public static SecretKey genSecretKey(byte[] keydata, String symmAlgoName) throws Exception {
		// The SymmAlgo constant picks the key class. For DES and DESEDE, its toString also serves
		// as the JCA factory name.
		SymmAlgo symmAlgo = SymmAlgo.algoNameOf(symmAlgoName);
		switch(symmAlgo) {
			case DES:
				//--- DES算法
				try {
					SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(symmAlgo.toString());
					// DESKeySpec reads the first 8 bytes and throws for shorter input. Any failure
					// here is printed, and control falls through to the final null return.
					DESKeySpec ks = new DESKeySpec(keydata);
					return keyFactory.generateSecret(ks);
				} catch(Exception e) {
					e.printStackTrace();
				}
				break;
			case DESEDE:
				//--- 3DES算法
				try {
					SecretKeyFactory keyFactoryDesede = SecretKeyFactory.getInstance(symmAlgo.toString());
					// DESedeKeySpec needs at least 24 bytes. As with DES, a failure is printed and
					// the method returns null instead of throwing.
					DESedeKeySpec ksDesede = new DESedeKeySpec(keydata);
					return keyFactoryDesede.generateSecret(ksDesede);
				} catch(Exception e) {
					e.printStackTrace();
				}
				break;
			case SSF33:
			// SSF33 and SM1 share the EMSecretKey wrapper, and SM4 gets Sm4SecretKey. symmetric
			// accepts both of these key classes only together with the SM4 algorithm.
			case SM1:
				return new EMSecretKey(keydata);
			case SM4:
				return new Sm4SecretKey(keydata);
			default :
				throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();
		}
		return null;
	}
	
	/**
	 * 使用Java方法进行SHA1WithRSA签名计算
	 * 
	 * @param prvKey
	 *            私钥
	 * @param beSigBytes
	 *            被签名数据字节数组
	 * 
	 * @return SHA1WithRSA签名结果字节数组
	 * 
	 * @throws EMException
	 */
	public static byte[] sha1RSASignature(PrivateKey prvKey, byte[] beSigBytes) throws EMException {
		// A new signer is made per call. Init, one update over the whole array, then sign must run
		// in that order. Any exception, including one from a null key or null data, becomes an
		// EMException with code -1 that carries the cause's message.
		try {
			RSASignature signer = new SHA1WithRSASignature();

			signer.engineInitSign(prvKey);
			signer.engineUpdate(beSigBytes, 0, beSigBytes.length);
			return signer.engineSign();
		} catch (Exception e) {
			throw new EMException("进行SHA1WithRSA签名时失败: " + e.getMessage(), -1);
		}
	}

	/**
	 * 使用Java方法进行SHA256WithRSA签名计算
	 * 
	 * @param prvKey
	 *            私钥
	 * @param beSigBytes
	 *            被签名数据字节数组
	 * 
	 * @return SHA256WithRSA签名结果字节数组
	 * 
	 * @throws EMException
	 */
	public static byte[] sha256RSASignature(PrivateKey prvKey, byte[] beSigBytes) throws EMException {
		// Runs the same sequence as the SHA1 variant with SHA256WithRSASignature and wraps
		// failures the same way.
		try {
			RSASignature signer = new SHA256WithRSASignature();

			signer.engineInitSign(prvKey);
			signer.engineUpdate(beSigBytes, 0, beSigBytes.length);
			return signer.engineSign();
		} catch (Exception e) {
			throw new EMException("进行SHA256WithRSA签名时失败: " + e.getMessage(), -1);
		}
	}

	/**
	 * 使用Java方法进行SHA1WithRSA签名验证
	 * 
	 * @param pubKey
	 *            公钥
	 * @param beSigBytes
	 *            被签名数据字节数组
	 * @param sigBytes
	 *            签名结果字节数组
	 * 
	 * @return true - 签名验证成功; false - 签名验证失败
	 */
	public static boolean sha1RSAVerify(PublicKey pubKey, byte[] beSigBytes, byte[] sigBytes) {
		// Returns false both for a signature that does not match and for any exception, which is
		// only logged. A caller therefore cannot tell a bad signature from a bad key or malformed
		// input.
		try {
			SHA1WithRSASignature verifier = new SHA1WithRSASignature();

			// 初始化验证上下文
			verifier.engineInitVerify(pubKey);
			verifier.engineUpdate(beSigBytes, 0, beSigBytes.length);
			return verifier.engineVerify(sigBytes);
		} catch (Exception e) {
			mLog.error("进行SHA1WithRSA签名验证时失败: " + e.getMessage());
			return false;
		}
	}

	/**
	 * 使用Java方法进行SHA256WithRSA签名验证
	 * 
	 * @param pubKey
	 *            公钥
	 * @param beSigBytes
	 *            被签名数据字节数组
	 * @param sigBytes
	 *            签名结果字节数组
	 * 
	 * @return true - 签名验证成功; false - 签名验证失败
	 */
	public static boolean sha256RSAVerify(PublicKey pubKey, byte[] beSigBytes, byte[] sigBytes) {
		// Like the SHA1 verifier, it logs any exception and turns it into false.
		try {
			SHA256WithRSASignature verifier = new SHA256WithRSASignature();

			// 初始化验证上下文
			verifier.engineInitVerify(pubKey);
			verifier.engineUpdate(beSigBytes, 0, beSigBytes.length);
			return verifier.engineVerify(sigBytes);
		} catch (Exception e) {
			mLog.error("进行SHA256WithRSA签名验证时失败: " + e.getMessage());
			return false;
		}
	}

	/**
	 * 使用RSA非对称密钥加密数据
	 * 
	 * @param cipherMode
	 *            加密模式
	 * 
	 *            <pre>
	 * 加解密模式：(Cipher.ENCRYPT_MODE 或者 Cipher.DECRYPT_MODE)
	 * </pre>
	 * 
	 * @param pk
	 *            密钥
	 * @param data
	 *            数据
	 * 
	 * @return 加/解密数据
	 * 
	 * @throws EMException
	 */
	public static byte[] keyCipher(int cipherMode, Key pk, byte[] data) throws EMException {
		// A new SecureRandom goes to each init, and the whole array is processed in a single
		// engineDoFinal call.
		try {
			RSACipher cipher = new RSACipher();
			SecureRandom secrand = new SecureRandom();

			cipher.engineInit(cipherMode, pk, secrand);
			return cipher.engineDoFinal(data, 0, data.length);
		} catch (Exception ex) {
			// Any mode other than ENCRYPT_MODE is reported as decryption in the message. The error
			// code is always -1.
			String szErr = (cipherMode == Cipher.ENCRYPT_MODE) ? "进行RSA加密" : "进行RSA解密";

			throw new EMException(szErr + "时失败: " + ex.getMessage(), -1);
		}
	}

	/**
	 * 使用java方法计算数据摘要（MD5、SHA1、SHA256、SHA512等）
	 * 
	 * @param dataBytes
	 *            数据字节数组
	 * @param hashAlgo
	 *            摘要算法（MD5、SHA1、SHA256、SHA512等）
	 * 
	 * @throws EMException
	 */
	public static byte[] digest(byte[] dataBytes, String hashAlgo) throws EMException {
		try {
			// hashAlgo must be a name MessageDigest.getInstance accepts. An unknown name or null
			// data is wrapped into EMException with code -1.
			MessageDigest md = MessageDigest.getInstance(hashAlgo);
			md.update(dataBytes);
			return md.digest();
		} catch (Exception e) {
			throw new EMException("进行数据摘要计算时失败: " + e.getMessage(), -1);
		}
	}

	/**
	 * 制作PKCS#10证书申请
	 * 
	 * <pre>
	 * CertificationRequest ::= SEQUENCE {
	 *   certificationRequestInfo    CertificationRequestInfo,
	 *   signatureAlgorithm          AlgorithmIdentifier,
	 *   signature BIT STRING}
	 * 
	 * CertificationRequestInfo ::= SEQUENCE {
	 *   version Version,
	 *   subject [0] Name,
	 *   subjectPublicKeyInfo SubjectPublicKeyInfo,
	 *   attributes [1] IMPLICIT Attributes}
	 * 
	 * SubjectPublicKeyInfo ::= SEQUENCE {
	 *   algorithm AlgorithmIdentifier,
	 *   subjectPublicKey BIT STRING}
	 * 
	 * AlgorithmIdentifier ::= SEQUENCE {
	 *   algorithm Algorithm,
	 *   parameters Parameters}
	 * 
	 * Attributes ::= SET OF Attribute
	 * </pre>
	 * 
	 * @param engine
	 *            密码引擎
	 * @param keyPair
	 *            密钥对
	 * @param subjectDN
	 *            主体DN项
	 * @param sigAlgName
	 *            签名算法
	 * 
	 * @return DER编码的证书申请
	 * 
	 */
	public static byte[] genPKCS10Req(Engine engine, KeyPair keyPair, String subjectDN, String sigAlgName) throws EMException {
		byte[] tobeSig;
		byte[] sig;

		// The request is built in place. Attributes and subject are cleared so that only the given
		// DN and public key end up in CertificationRequestInfo, and that part must be complete
		// before it is encoded and signed.
		CertificationRequest pkcs10 = new CertificationRequest();

		pkcs10.getAttributes().clearComponents(); // 置attributes为空
		pkcs10.getSubject().clearComponents(); // 置subject为空
		pkcs10.getSubject().addRDNs(subjectDN);
		pkcs10.getSubjectPublicKeyInfo().setPublicKeyValue(keyPair.getPublic());

		// 进行P10签名和签名算法填写
		sig = null;
		try {
			// The engine signs with sigAlgName. An EMException it raises propagates unchanged,
			// because only EncodeException is caught below.
			tobeSig = pkcs10.getCertificationRequestInfo().encode();
			sig = engine.sign(keyPair.getPrivate(), tobeSig, sigAlgName);

			pkcs10.getSignature().setValue(sig);

			AlgorithmIdentifier sigAlg = new AlgorithmIdentifier("SigningAlg");
			
			// The name is resolved only after signing, so an unknown name still runs engine.sign
			// before it fails with EM_NO_SUCH_ALGO.
			SigAlgo sigAlgo = SigAlgo.valueOfName(sigAlgName);
			if (null == sigAlgo) {
				throw ErrorCode.EM_NO_SUCH_ALGO.toEmException(sigAlgName);
			}
			ObjectIdentifier sigAlgOid = sigAlgo.oid();
			
			sigAlg.getAlgorithm().copy(sigAlgOid);
			// Parameters are set to ASN.1 NULL whatever the signature algorithm is.
			sigAlg.getParameters().setActual(new Null("null"));
			pkcs10.getSignatureAlgorithm().copy(sigAlg);
			
			return pkcs10.encode();
		} catch (EncodeException e) {
			e.printStackTrace();
			throw ErrorCode.EM_UNKNOWN_ERROR.toEmException(e);
		}
	}
	
	/**
	 * Each row pairs an alias with a dotted OID string. Every OID except the last appears under
	 * two aliases. Lookups compare input against either column, ignoring case, and the first
	 * matching row wins.
	 */
	private static String[][] NAMED_SIG_ALGO = {
		{ "SHA1WithRSA",        "1.2.840.113549.1.1.5"     },       	
		{ "RSAWithSHA1",        "1.2.840.113549.1.1.5"     },		
		{ "SHA1WithECDSA",      "1.2.840.10045.4.1"        },		
		{ "ECDSAWithSHA1",      "1.2.840.10045.4.1"        },		
		{ "SHA256WithRSA",      "1.2.840.113549.1.1.11"    },		
		{ "RSAWithSHA256",      "1.2.840.113549.1.1.11"    }, 	
		{ "SHA256WithECDSA",    "1.2.840.10045.4.3.2"      },		
		{ "ECDSAWithSHA256",    "1.2.840.10045.4.3.2"      }, 	
		{ "SM3WithSM2",         "1.2.156.10197.1.501"      },
		{ "SM2WithSM3",         "1.2.156.10197.1.501"      },
		{ "SHA1WithSM2",        "1.2.156.10197.1.502"      },
		{ "SM2WithSHA1",        "1.2.156.10197.1.502"      },
		{ "SHA256WithSM2",      "1.2.156.10197.1.503"      },
		{ "SM2WithSHA256",      "1.2.156.10197.1.503"      },
		{ "PZMS7WithPMECC",     "1.2.156.10197.1.1000.11"  }  	
	};

	/**
	 * Accepts either an alias or an OID and returns the stored OID string. For example,
	 * "sha256withrsa" and "1.2.840.113549.1.1.11" both return "1.2.840.113549.1.1.11". Null or
	 * unknown input returns null.
	 */
	public static String getSigAlgoOidByAlias(String alias) {
		if (alias != null) {
			for (int n = 0; n < NAMED_SIG_ALGO.length; n++) {
				if (NAMED_SIG_ALGO[n][0].equalsIgnoreCase(alias) || NAMED_SIG_ALGO[n][1].equalsIgnoreCase(alias)) {
					return NAMED_SIG_ALGO[n][1];
				}
			}
		}
		return null;
	}
	
	/**
	 * Runs the same lookup as getSigAlgoOidByAlias but returns a new ObjectIdentifier, labelled
	 * "SigAlgoOID", built from the matched dotted string on each call.
	 */
	public static ObjectIdentifier getSigAlgoOidByAlias2(String alias) {
		if (alias != null) {
			for (int n = 0; n < NAMED_SIG_ALGO.length; n++) {
				if (NAMED_SIG_ALGO[n][0].equalsIgnoreCase(alias) || NAMED_SIG_ALGO[n][1].equalsIgnoreCase(alias)) {
					String oidName = NAMED_SIG_ALGO[n][1];
					ObjectIdentifier oid = new ObjectIdentifier("SigAlgoOID");
					oid.setValue(oidName);
					return oid;
				}
			}
		}
		return null;
	}
	
	/**
	 * Delegates with oid.toString(), so a null oid throws NullPointerException here instead of
	 * returning null.
	 */
	public static String getSigAlgoAliasByOid(ObjectIdentifier oid) {
		return getSigAlgoAliasByOid(oid.toString());
	}
	
	/**
	 * Returns the alias of the first matching row, so both aliases of a pair map back to the first
	 * one. For example, "RSAWithSHA1" or its OID returns "SHA1WithRSA".
	 */
	public static String getSigAlgoAliasByOid(String oid) {
		if (oid != null) {
			for (int n = 0; n < NAMED_SIG_ALGO.length; n++) {
				if (NAMED_SIG_ALGO[n][0].equalsIgnoreCase(oid) || NAMED_SIG_ALGO[n][1].equalsIgnoreCase(oid))
					return NAMED_SIG_ALGO[n][0];
			}
		}
		return null;
	}

	// DigestInfo 模板：ASN.1 头部后为摘要值的占位
	private static final byte[] SHA1_DIGEST_INFO = { 0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2B, 0x0E, 0x03, 0x02, 0x1a,
			0x05, 0x00, 0x04, 0x14,

			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00 };

	/**
	 * As in the SHA1 template, the leading bytes are a fixed header and the trailing zeros are
	 * overwritten by the digest. The SHA1 template is 15 + 20 bytes and the MD5 template is 18 +
	 * 16 bytes.
	 */
	private static final byte[] MD5_DIGEST_INFO = { 0x30, 0x20, 0x30, 0x0C, 0x06, 0x08, 0x2A, (byte) 0x86, 0x48,
			(byte) 0x86, (byte) 0xF7, 0x0D, 0x02, 0x05, 0x05, 0x00,

			0x04, 0x10,

			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	/**
	 * The number of trailing template bytes that the digest replaces. It must equal the zero tail
	 * of its template.
	 */
	private static final int SHA1_MD_LEN = 20;

	private static final int MD5_MD_LEN = 16;

	/**
	 * 在SHA1数据摘要加上15字节的头部 <br>
	 * 
	 * <pre>
	 * md-data ::= SEQUENCE {
	 *   digestAlgorithm AlgorithmIdentifier, 含算法OID
	 *   digest Digest}不含参数
	 *   
	 * Digest ::= OCTET STRING
	 * 
	 * </pre>
	 * 
	 * @param messageDigest
	 *            须包装的数据摘要
	 * 
	 */
	public static byte[] sha1DigestWithASNHeader(byte[] messageDigest) {
		byte[] all = new byte[SHA1_DIGEST_INFO.length];
		System.arraycopy(SHA1_DIGEST_INFO, 0, all, 0, SHA1_DIGEST_INFO.length);
		// The template is copied first, so the shared static array stays unchanged. The first 20
		// digest bytes then fill the tail at offset 15, giving 35 bytes. A shorter digest throws
		// ArrayIndexOutOfBoundsException, and any extra bytes are ignored.
		System.arraycopy(messageDigest, 0, all, SHA1_DIGEST_INFO.length - SHA1_MD_LEN, SHA1_MD_LEN);
		return all;
	}

	/**
	 * 在MD5数据摘要加上18字节的头部 <br>
	 * 
	 * @param messageDigest
	 *            须包装的数据摘要
	 * 
	 */
	public static byte[] md5MessageDigestWithASN1Heading(byte[] messageDigest) {
		byte[] all = new byte[MD5_DIGEST_INFO.length];
		System.arraycopy(MD5_DIGEST_INFO, 0, all, 0, MD5_DIGEST_INFO.length);
		// Uses the same scheme to give 34 bytes, with the 16 digest bytes written at offset 18.
		System.arraycopy(messageDigest, 0, all, MD5_DIGEST_INFO.length - MD5_MD_LEN, MD5_MD_LEN);
		return all;
	}
	
 
	/**
	 * 检查是否为分组算法数据块整数倍
	 * 
	 * @param data
	 *            输入数据
	 * @param BlockSize
	 *            算法块大小
	 * @throws EMException 
	 * 
	 * @see {@link ErrorCode#KE_EM_UNREC_BLOCK}
	 */
	public static void CheckBlockNSize(byte[] data, int BlockSize) throws EMException {
		// Empty data passes. With BlockSize 16, 32 bytes leave 0 and pass, while 33 bytes leave 1
		// and throw KE_EM_UNREC_BLOCK. A BlockSize of 0 throws ArithmeticException.
		int i = data.length % BlockSize;
		if (i > 0) {
			throw ErrorCode.KE_EM_UNREC_BLOCK.toEmException();
		}
	}

	/**
	 * 执行PKCS5Padding填充
	 * 
	 * @param data
	 *            数据
	 * @param BlockSize
	 *            算法块大小
	 * 
	 * @return 填充数据
	 * @throws EMException 
	 * 
	 */
	public static byte[] doPadding(byte[] data, int BlockSize) throws EMException {
		PKCS5Padding padding = new PKCS5Padding();
		try {
			// Only IllegalBlockSizeException is mapped to EM_PADDING_ERROR. Other runtime
			// exceptions pass through unchanged.
			return padding.encode(data, BlockSize);
		} catch (IllegalBlockSizeException e) {
			throw ErrorCode.EM_PADDING_ERROR.toEmException();
		}
	}
	
	/**
	 * 进行对称加密/解密操作
	 * 
	 * @param mode
	 *            加解密模式
	 * @param key
	 *            密钥对象
	 * @param data
	 *            原始数据
	 * @param symmAlgoName
	 *            对称算法id
	 * @param iv
	 *            初始化向量
	 * 
	 * @return 结果数据
	 * @throws EMException
	 */
	public static byte[] symmetric(int mode, SecretKey key, byte[] data, String symmAlgoName, byte[] iv) throws EMException {
		// Engine and SM4 key objects take the software SM4 path, and all other keys use a JCA
		// Cipher in the else branch.
		if (key instanceof EMSecretKey || key instanceof Sm4SecretKey) { // 密码机密钥或SM4密钥，仅支持SM4算法
			SymmAlgo algo = SymmAlgo.algoNameOf(symmAlgoName);
			if (algo != SymmAlgo.SM4) {
				String appendMessage = "文件加密机无法支持的算法[" + symmAlgoName + "]";
				throw ErrorCode.EM_UNKNOWN_ERROR.toEmException(appendMessage);
			}
			// Mode and padding are both parsed from the same name string, so that string carries
			// the algorithm, mode and padding together.
			SymEncryptMode seMode = SymEncryptMode.modeNameOf(symmAlgoName);
			PaddingMode paddingMode = PaddingMode.modeNameOf(symmAlgoName);
			byte[] keyValue = null;
			if (key instanceof Sm4SecretKey) {
				Sm4SecretKey sm4Key = (Sm4SecretKey) key;
				// The key bytes come from getKeyValue or from getEncoded and reach Sm4 with no
				// length check here.
				keyValue = sm4Key.getKeyValue();
			} else {
				EMSecretKey sm4Key = (EMSecretKey) key;
				keyValue = sm4Key.getEncoded();
			}

			// SM4算法部分
			byte[] IV = null;
			switch (seMode) {
			case ECB:
				break;
			default:// CBC or OFB or CFB
				if (iv == null) {
					throw ErrorCode.KE_EM_NOT_IV.toEmException();
				}
				if (iv != null) {
					byte[] tmpIV = iv;
					// An 8-byte IV is doubled to fill the 16-byte block, so bytes b0..b7 become
					// b0..b7 b0..b7. A 16-byte IV is used as it is, and any other length throws
					// EM_CBC_NOT_OR_BAD_IV.
					if (tmpIV.length == 8) {
						byte[] tmp = new byte[16];
						System.arraycopy(tmpIV, 0, tmp, 0, 8);
						System.arraycopy(tmpIV, 0, tmp, 8, 8);
						IV = tmp;
					} else if (tmpIV.length == 16) {
						IV = tmpIV;
					} else {
						throw ErrorCode.EM_CBC_NOT_OR_BAD_IV.toEmException();
					}
				}
				break;
			}

			byte[] TmpIn = null; // 数据块16字节对齐
			// Only encryption pads or checks alignment. With PKCS5Padding the data is padded to a
			// multiple of 16; otherwise it must already be a multiple of 16.
			if (mode == Cipher.ENCRYPT_MODE) { // 加密时，数据块16字节对齐
				switch (paddingMode) {
				case PKCS5Padding:
					TmpIn = doPadding(data, 16);
					break;
				default:
					// 检查是否为分组算法数据块整数倍，否则，抛出“数据不是分组算法的整数倍”异常
					CheckBlockNSize(data, 16);

					TmpIn = new byte[data.length];
					System.arraycopy(data, 0, TmpIn, 0, data.length);
					break;
				}
			} else { // 解密时
				// Ciphertext length is not checked before decryption.
				TmpIn = new byte[data.length];
				System.arraycopy(data, 0, TmpIn, 0, data.length);
			}

			boolean doEncrypt = true;
			switch (mode) {
			case Cipher.ENCRYPT_MODE:
				doEncrypt = true;
				break;
			case Cipher.DECRYPT_MODE:
				doEncrypt = false;
				break;
			}
			Sm4 sm4 = new Sm4();
			byte[] result = null;
			// A null IV, which only ECB leaves, selects sm4Ecb. Any other mode calls sm4Cbc with
			// the 16-byte IV.
			if (IV == null) {
				result = sm4.sm4Ecb(keyValue, TmpIn, doEncrypt);
			} else {
				result = sm4.sm4Cbc(keyValue, TmpIn, IV, doEncrypt);
			}
			
			// ------ 对填充的解码 ------
			if (mode == Cipher.DECRYPT_MODE) {
				// Padding is removed only after decryption and only for PKCS5Padding, and a bad
				// pad maps to EM_PADDING_ERROR. Without padding, the decrypted blocks are returned
				// whole.
				switch (paddingMode) {
				case PKCS5Padding:
					PKCS5Padding padding = new PKCS5Padding();
					try {
						result = padding.decode(result);
					} catch (BadPaddingException e) {
						throw ErrorCode.EM_PADDING_ERROR.toEmException();
					}
					break;
				default:
					break;
				}
			}

			return result;
		} else {// 其它算法（直接通过jdk中带有的方法来实现）
			// Other keys use the JCA provider with the full transformation name, such as
			// "DESede/CBC/PKCS5Padding".
			SecureRandom sr = new SecureRandom();
			byte[] result = null;
			try {
				// 创建密码器
				Cipher cipher = Cipher.getInstance(symmAlgoName);
				// A name containing CBC builds an IvParameterSpec from iv, so a null iv throws
				// inside the try and is reported as EM_UNKNOWN_ERROR. For other names, iv is not
				// used.
				if (symmAlgoName.indexOf("CBC") != -1) {
					IvParameterSpec param = new IvParameterSpec(iv);
					cipher.init(mode, key, param, sr);
				} else {
					cipher.init(mode, key, sr);
				}
				result = cipher.doFinal(data);
				return result;
			} catch (Exception ex) {
				// Every JCA failure, whether from the key, padding or data length, is wrapped with
				// its message and the algorithm name.
				String appendMessage = "对称加密运算失败：" + ex.getMessage() + "(algoid: " + symmAlgoName + ")";
				throw ErrorCode.EM_UNKNOWN_ERROR.toEmException(appendMessage);
			}
		}
	}

}
