/*
 * Enumerates symmetric algorithms, each with a key length in bits, an SPKM algorithm code and an
 * OID, and maps OIDs or transformation strings such as "SM4/CBC/PKCS5Padding" back to constants.
 * Several constants share an OID, so the OID lookup decides which constant an OID stands for.
 */
package koal.common.emengine;

import kl.security.asn1.ObjectIdentifier;

import kl.security.gb.Identifiers;
import kl.security.gb.OldIdentifiers;

public enum SymmAlgo {

	NONE(0, 1, Identifiers.id_cn_gmj_algo_fz_null), 
	/**
	 * DES, TRIPLEDES and DESEDE carry the same OID, and SM1 and SCB2 share both OID and SPKM code
	 * 4; valueOf(ObjectIdentifier) returns DES and SM1 for these.
	 */
	DES(64,	2, kl.security.pki.custom.Identifiers.id_koal_pki_3des), 
	SSF33(128, 3, Identifiers.id_cn_gmj_algo_ssf33), 
	SM1(128, 4, Identifiers.id_cn_gmj_algo_sm1), 
	SCB2(128, 4, Identifiers.id_cn_gmj_algo_sm1), 
	SM4(128, 5, Identifiers.id_cn_gmj_algo_sm4_ecb), 
	AES(128, 6, kl.security.pki.cms.Identifiers.id_aes_128_cbc), 
	
	TRIPLEDES(192, 8, kl.security.pki.custom.Identifiers.id_koal_pki_3des), 
	DESEDE(192, 7, kl.security.pki.custom.Identifiers.id_koal_pki_3des), 
	
	;
	
	private int	bits;
	private int spkmCode;
	private ObjectIdentifier oid;
	
	
	/**返回SPKM规范中使用的算法编码*/
	public int spkmCode() {
		return this.spkmCode;
	}
	
	SymmAlgo(int bits, int spkmCode, ObjectIdentifier oid) {
		this.bits = bits;
		this.spkmCode = spkmCode;
		this.oid = oid;
	}
	
	public static SymmAlgo valueOf(ObjectIdentifier type) throws EMException {
		// Tests run in order and the first match wins; SM4 accepts its generic, CBC and ECB OIDs,
		// and SSF33 and SM1 also accept the older identifier set.
		if(kl.security.pki.custom.Identifiers.id_koal_pki_3des.equals(type)) {
			return SymmAlgo.DES;
		}
		if(Identifiers.id_cn_gmj_algo_ssf33.equals(type)) {
			return SymmAlgo.SSF33;
		}
		if(OldIdentifiers.id_cn_gmj_algo_ssf33.equals(type)) {
			return SymmAlgo.SSF33;
		}
		if(kl.security.pki.custom.Identifiers.id_koal_pki_SSF33.equals(type)) {
			return SymmAlgo.SSF33;
		}
		if(Identifiers.id_cn_gmj_algo_fz_null.equals(type)) {
			return SymmAlgo.NONE;
		}
		if(Identifiers.id_cn_gmj_algo_sm1.equals(type)) {
			return SymmAlgo.SM1;
		}
		if(OldIdentifiers.id_cn_gmj_algo_sm1.equals(type)) {
			return SymmAlgo.SM1;
		}
		if(Identifiers.id_cn_gmj_algo_sm4.equals(type) ||
		   Identifiers.id_cn_gmj_algo_sm4_cbc.equals(type) ||
		   Identifiers.id_cn_gmj_algo_sm4_ecb.equals(type)) {
			return SymmAlgo.SM4;
		}
		if(OldIdentifiers.id_cn_gmj_algo_sm4.equals(type)) {
			return SymmAlgo.SM4;
		}
		if(kl.security.pki.cms.Identifiers.id_aes_128_cbc.equals(type)) {
			return SymmAlgo.AES;
		}
		
		// An unrecognised OID throws.
		throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();
	}
	
	public static SymmAlgo algoNameOf(String symmAlgo) throws EMException {
		// Only the text before the first "/" is compared with constant names ignoring case, so
		// "sm4/ecb/nopadding" gives SM4 and "3DES/CBC" throws.
		for(int n=0; n<SymmAlgo.values().length; n++) {
			SymmAlgo algo = SymmAlgo.values()[n];
			String algoName = algo.name();
			String[] names = symmAlgo.split("/");
			if(names[0].equalsIgnoreCase(algoName)) {
				return algo;
			}
		}
		throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();
	}
	
	/**返回密钥长度(单位：比特)*/
	public int bits() {
		return this.bits;
	}
	
	public ObjectIdentifier oid() {
		return this.oid;
	}
	
}
