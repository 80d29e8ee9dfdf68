package koal.common.emengine.pool;

import java.net.SocketException;

/**
 * 完整性检查器
 * 该接口主要用于和SDSE进行通讯时，保证通讯包完整性，并获取到响应包的长度
 */
public interface IIntergrityChecker {

	/**
	 * 返回响应包大小的字节长度
	 * @return int 返回计算好的值，
	 */
	int getResponseLenBytesLength();
	/**
	 * 根据响应包前N个字节，计算出整个通讯包的长度
	 * @param responseData 已经接收过可以确定长度所需要几个字节
	 * @return int 返回计算好的值，
	 */
	public int getResponseLength(byte[] responseData) throws SocketException;

	/**
	 * 确定验证链接时是否无需发送紧急数据探测
	 * @return boolean true表明无需探测，false表明验证链接时发送紧急数据探测
	 */
	public boolean validConnPattern();

}
