/*
 * Names message-digest algorithms, each paired with its ASN.1 object identifier, taken either from
 * shared identifier constants or built from a dotted string.
 */
package kl.security.utils;

import kl.security.asn1.ObjectIdentifier;

public enum HashAlgo implements AlgoId{
	UNKNOW(""), /** 未知 */
	NONE(""),   /** 无 */

	MD2	(kl.security.pki.pkcs1.Identifiers.md2),
	MD5(kl.security.pki.pkcs1.Identifiers.md5),
	SHA1(kl.security.pki.pkcs1.Identifiers.id_SHA1),
	SHA224("2.16.840.1.101.3.4.2.4"),
	SHA256(kl.security.pki.nist.NistIdentifiers.id_sha256),
	SHA384("2.16.840.1.101.3.4.2.2"),
	SHA512("2.16.840.1.101.3.4.2.3"),

	SM3(kl.security.gb.Identifiers.id_cn_gmj_algo_sm3)
	
	;
	private ObjectIdentifier algoOid;
	
	/**
	 * Builds a fresh identifier from the dotted-string form passed by the constant.
	 */
	HashAlgo(String oid){
		this.algoOid = new ObjectIdentifier("hashAlgoOid");
		algoOid.setValue(oid);
	}
	/**
	 * Keeps the shared identifier object itself, so oid() hands callers that same instance and any
	 * change they make to it affects this constant too.
	 */
	HashAlgo(ObjectIdentifier oid){
		this.algoOid = oid;
	}
	
	public ObjectIdentifier oid() {
		return algoOid;
	}

	/**
	 * Returns null for every constant.
	 */
	public String desc() {
		return null;
	}
}
