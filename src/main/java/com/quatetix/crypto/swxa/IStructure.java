package com.quatetix.crypto.swxa;

/**
 * 结构接口定义
 * 
 */
public interface IStructure {

	/**
	 * 字节数组化函数
	 * 
	 * @return 返回结构序列化的结果
	 */
	public byte[] toByte();

	/**
	 * 返回结构体所占字节数
	 * 
	 * @return 结构体所占字节数
	 */
	public int sizeof();

	/**
	 * 将字节数组转换成结构定义
	 * 
	 * @param structByte
	 *            结构序列化的结果
	 */
	public void parse(byte[] structByte);

}
