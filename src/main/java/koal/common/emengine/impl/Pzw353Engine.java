package koal.common.emengine.impl;

import kl.security.pki.pkcs7.SignedAndEnvelopedData;

import koal.common.emengine.EMException;
import koal.common.emengine.impl.pzw353.PzwAlgoId;
import koal.common.emengine.impl.pzw353.ServerSymKeyType;

/**
 * 签名服务器操作
 *
 */
public interface Pzw353Engine {
	
	/**
	 * 签名服务器对称加密
	 */
	public byte[] serverSymmEncrypt(ServerSymKeyType keyType, 
			PzwAlgoId.Symm algo, 
			byte[] data)
	throws EMException;

	/**
	 * 签名服务器对称解密
	 */
	public byte[] serverSymmDecrypt(ServerSymKeyType keyType, 
			PzwAlgoId.Symm algo, 
			byte[] data)
	throws EMException;

	/**
	 * 服务器对称加密
	 */
	public byte[] me002Encrypt(byte[] data)
	throws EMException;

	/**
	 * 服务器对称加密
	 */
	public byte[] me011Encrypt(byte[] data)
	throws EMException;

	/**
	 * 服务器对称解密
	 */
	public byte[] me002Decrypt(byte[] data)
	throws EMException;

	/**
	 * 服务器对称解密
	 */
	public byte[] me011Decrypt(byte[] data)
	throws EMException;

	/**
	 * 用户私钥换封
	 */
	public SignedAndEnvelopedData userPrvKeyRewrap(byte[] wrappedKey,
			byte[] data,
			PzwAlgoId.Asymm asymmAlgo,
			PzwAlgoId.Symm symmAlgo,
			PzwAlgoId.Hash hashAlgo)
	throws EMException;

}
