/*
 * Names signature algorithms with their ASN.1 object identifiers and maps each to the HashAlgo it
 * digests with. CipherHelper turns the RSA values into signature implementations.
 */
package kl.security.utils;

import kl.security.asn1.ObjectIdentifier;

public enum SignAlgo implements AlgoId{
	UNKNOW(""),
	onlyRSA(kl.security.pki.pkcs1.Identifiers.rsaEncryption),
	SHA1WithRSA(kl.security.pki.pkcs1.Identifiers.sha1WithRSAEncryption),
	SHA256WithRSA("1.2.840.113549.1.1.11"),
	MD5WithRSA(kl.security.pki.pkcs1.Identifiers.md5WithRSAEncryption),
	
	/**
	 * onlyECDSA and onlySM2 get an identifier whose value is never set.
	 */
	onlyECDSA(new ObjectIdentifier()),
	SHA1WithECDSA(kl.security.pki.ecc.Identifiers.id_ecdsa_withSHA1),
	SHA224WithECDSA(kl.security.pki.ecc.Identifiers.id_ecdsa_withSha224),
	SHA256WithECDSA(kl.security.pki.ecc.Identifiers.id_ecdsa_withSha256),
	SHA384WithECDSA(kl.security.pki.ecc.Identifiers.id_ecdsa_withSha384),
	SHA512WithECDSA(kl.security.pki.ecc.Identifiers.id_ecdsa_withSha512),
	
	onlySM2(new ObjectIdentifier()),
	SM3WithSM2(kl.security.gb.Identifiers.id_cn_gmj_algo_sm2_sm3)
	;
	
	private ObjectIdentifier algoOid;
	
	SignAlgo(String oid){
		this.algoOid = new ObjectIdentifier("signAlgoOid");
		algoOid.setValue(oid);
	}
	/**
	 * Keeps the shared identifier instance rather than a copy, as in HashAlgo.
	 */
	SignAlgo(ObjectIdentifier oid){
		this.algoOid = oid;
	}
	
	public ObjectIdentifier oid() {
		return algoOid;
	}
	/**
	 * Bare key algorithms map to NONE; SHA224WithECDSA and UNKNOW have no case and fall through to
	 * UNKNOW.
	 */
	public HashAlgo hashAlgo(){
		switch(this){
			case MD5WithRSA: return HashAlgo.MD5;

			case SHA1WithRSA: return HashAlgo.SHA1;
			case SHA1WithECDSA: return HashAlgo.SHA1;				
			
			case SHA256WithRSA: return HashAlgo.SHA256;
			case SHA256WithECDSA: return HashAlgo.SHA256;
			
			case SHA384WithECDSA: return HashAlgo.SHA384;
			case SHA512WithECDSA: return HashAlgo.SHA512;
			
			case SM3WithSM2: return HashAlgo.SM3;
			case onlyRSA:
			case onlyECDSA:
			case onlySM2:
				return HashAlgo.NONE;
		}
		return HashAlgo.UNKNOW;
	}

	public String desc() {
		return null;
	}
}
