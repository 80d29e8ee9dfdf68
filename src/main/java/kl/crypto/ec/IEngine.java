package kl.crypto.ec;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * ECC算法引擎
 *
 */
public interface IEngine {

	/**
	 * 生产符合ECC算法的密钥对，默认256
	 * 
	 * @return 密钥对对象
	 * @throws Exception
	 */
	public KeyPair genKeyPair() throws Exception;

	/**
	 * 生产符合ECC算法的密钥对
	 * @param length
	 * @return 密钥对对象
	 * @throws Exception
	 */
	public KeyPair genKeyPair(int length) throws Exception;

	/**
	 * 根据ECC算法的私钥对消息签名
	 * @param prikey
	 * @param data
	 * @return 签名后数据
	 * @throws Exception
	 */
	public byte[] sign(PrivateKey prikey, byte[] data) throws Exception;

	/**
	 * 根据ECC算法的公钥验证签名的正确性
	 * @param pubKey
	 * @param data
	 * @param sigBytes
	 * @return 是否通过验证
	 * @throws Exception
	 */
	public boolean verify(PublicKey pubKey, byte[] data, byte[] sigBytes)
			throws Exception;

	/**
	 * 根据ECC算法的公钥对对数据加密
	 * @param pkey
	 * @param data
	 * @return 加密后的数据
	 * @throws Exception
	 */
	public byte[] pubEnc(PublicKey pkey, byte[] data) throws Exception;

	/**
	 * 根据ECC算法的私钥对加密数据解密
	 * @param prikey
	 * @param data
	 * @return 解密后的数据
	 * @throws Exception
	 */
	public byte[] priDec(PrivateKey prikey, byte[] data) throws Exception;

}
