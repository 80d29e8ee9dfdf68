package com.quatetix.crypto.swxa;

/**
 * RSA私钥结构接口定义
 * 
 */
public interface IRSAPrivateKey extends IPrivateKey {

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
	 * 返回公钥参数e
	 * 
	 * @return 公钥参数e
	 */
	public byte[] getE();

	/**
	 * 返回私钥参数d
	 * 
	 * @return 私钥参数d
	 */
	public byte[] getD();

	/**
	 * 返回p的加密结果
	 * 
	 * @return p的加密结果
	 */
	public byte[] getP1();

	/**
	 * 返回q的加密结果
	 * 
	 * @return q的加密结果
	 */
	public byte[] getP2();

	/**
	 * 返回dp的加密结果
	 * 
	 * @return dp的加密结果
	 */
	public byte[] getQ1();

	/**
	 * 返回dq的加密结果
	 * 
	 * @return dq的加密结果
	 */
	public byte[] getQ2();

	/**
	 * 返回q^-1的加密结果
	 * 
	 * @return q^-1的加密结果
	 */
	public byte[] getCoef();

	/**
	 * 设置模数n
	 * 
	 * @param n
	 *            模数n
	 * @return 设置是否成功
	 */
	public boolean setN(byte[] n);

	/**
	 * 设置公钥参数e
	 * 
	 * @param e
	 *            公钥参数e
	 * @return 设置是否成功
	 */
	public boolean setE(byte[] e);

	/**
	 * 设置私钥参数d
	 * 
	 * @param d
	 *            私钥参数d
	 * @return 设置是否成功
	 */
	public boolean setD(byte[] d);

	/**
	 * 设置p的加密结果
	 * 
	 * @param p1
	 *            p的加密结果
	 * @return 设置是否成功
	 */
	public boolean setP1(byte[] p1);

	/**
	 * 设置q的加密结果
	 * 
	 * @param p2
	 *            q的加密结果
	 * @return 设置是否成功
	 */
	public boolean setP2(byte[] p2);

	/**
	 * 设置dp的加密结果
	 * 
	 * @param q1
	 *            dp的加密结果
	 * @return 设置是否成功
	 */
	public boolean setQ1(byte[] q1);

	/**
	 * 设置dq的加密结果
	 * 
	 * @param q2
	 *            dq的加密结果
	 * @return 设置是否成功
	 */
	public boolean setQ2(byte[] q2);

	/**
	 * 设置q^-1的加密结果
	 * 
	 * @param coef
	 *            q^-1的加密结果
	 * @return 设置是否成功
	 */
	public boolean setCoef(byte[] coef);
}
