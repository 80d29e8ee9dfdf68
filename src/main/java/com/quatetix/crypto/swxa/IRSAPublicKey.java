package com.quatetix.crypto.swxa;

/**
 * RSA公钥结构接口定义
 * 
 */
public interface IRSAPublicKey extends IPublicKey {

	/**
	 * 返回密钥位数
	 * 
	 * @return 密钥位数
	 */
	public int getBits();

	/**
	 * 返回模数n
	 * 
	 * @return 模数n
	 */
	public byte[] getN();

	/**
	 * 设置模数n
	 * 
	 * @param n
	 *            模数n
	 * @return 设置是否成功
	 */
	public boolean setN(byte[] n);

	/**
	 * 返回公钥参数e
	 * 
	 * @return 公钥参数e
	 */
	public byte[] getE();

	/**
	 * 设置公钥参数e
	 * 
	 * @param e
	 *            公钥参数e
	 * @return 设置是否成功
	 */
	public boolean setE(byte[] e);
}
