/*
 * Maps hash algorithm names and digest OIDs used by the TSA clients, and builds unsigned
 * TimeStampReq structures from raw text. createSimpleTimeStampReq hashes the text, looks up the
 * OID with getHashAlgorithm and wraps both in a version 1 request. getSignAlgo goes the other way,
 * from a signer's digest OID to the signature algorithm name used for verification.
 */
package koal.pki.platform.api.util;

import java.math.BigInteger;
import java.security.MessageDigest;

import kl.crypto.gb.sm3.Sm3DigestHS;
import kl.pki.platform.tsa.asn.MessageImprint;
import kl.pki.platform.tsa.asn.TimeStampReq;
import kl.pki.platform.tsa.helper.TimeStampReqCreator;
import kl.security.asn1.ObjectIdentifier;
import kl.security.pki.nist.NistIdentifiers;
import kl.security.pki.pkcs1.Identifiers;
import kl.security.utils.SignAlgo;

public class TsaUtil {

	public static ObjectIdentifier getHashAlgorithm(String hashAlgorithm) throws Exception {
		// Names must match exactly and are case sensitive; e.g. "sha1" or "SHA-512" throws.
		if (hashAlgorithm.equals("SHA1")) {
			return Identifiers.id_SHA1;
		} else if (hashAlgorithm.equals("MD5")) {
			return Identifiers.md5;
		} else if (hashAlgorithm.equals("MD2")) {
			return Identifiers.md2;
		} else if (hashAlgorithm.equals("SHA-256")) {
			return NistIdentifiers.id_sha256;
		} else if (hashAlgorithm.equals("SM3")) {
			return kl.security.gb.Identifiers.id_cn_gmj_algo_sm3;
		}
		throw new Exception("The TSA does not recognize the hash algorithm");
	}

	public static TimeStampReq createSimpleTimeStampReq(String algorithm, String message) throws Exception {
		byte[] hashedMessage = new byte[0];

		ObjectIdentifier hashAlgorithm = null;
		// SM3 is matched case-insensitively and hashed with the library's own SM3 digest instead
		// of MessageDigest.
		if ("SM3".equalsIgnoreCase(algorithm)) {
			Sm3DigestHS sm3DigestHS = new Sm3DigestHS();
			sm3DigestHS.init();
			sm3DigestHS.update(message.getBytes());
			hashedMessage = sm3DigestHS.dofinal();
			hashAlgorithm = kl.security.gb.Identifiers.id_cn_gmj_algo_sm3;
		} else {
			// Other names go to MessageDigest first, so a name the JCA accepts but
			// getHashAlgorithm does not, such as lowercase sha1, is hashed and then rejected; text
			// is converted with the platform default charset, so the digest depends on it.
			MessageDigest mDigest = MessageDigest.getInstance(algorithm);
			mDigest.reset();
			hashedMessage = mDigest.digest(message.getBytes());
			hashAlgorithm = getHashAlgorithm(algorithm);
		}

		MessageImprint messageImprint = TimeStampReqCreator.createMessageImprint(hashAlgorithm, hashedMessage);

		TimeStampReq tsareq = new TimeStampReq("timeStampReq");
		tsareq.getVersion().setValue(BigInteger.valueOf(1L));
		tsareq.getMessageImprint().copy(messageImprint);
		// certReq false asks the TSA not to include its certificate in the token.
		tsareq.getCertReq().setValue(false);

		return tsareq;
	}

	/**
	 * 根据摘要算法获取签名算法名称
	 */
	public static String getSignAlgo(ObjectIdentifier digestOid) {
		// MD5, SHA-1 and SHA-256 map to RSA names and SM3 maps to SM2; any other OID, MD2
		// included, yields null.
		if (digestOid.equals(Identifiers.md5)) {
			return SignAlgo.MD5WithRSA.name();
		} else if (digestOid.equals(Identifiers.id_SHA1)) {
			return SignAlgo.SHA1WithRSA.name();
		} else if (digestOid.equals(NistIdentifiers.id_sha256)) {
			return SignAlgo.SHA256WithRSA.name();
		} else if (digestOid.equals(kl.security.gb.Identifiers.id_cn_gmj_algo_sm3)) {
			return SignAlgo.SM3WithSM2.name();
		}

		return null;
	}
}
