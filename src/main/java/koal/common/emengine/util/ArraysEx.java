package koal.common.emengine.util;

import java.nio.ByteBuffer;

public class ArraysEx {

	/**
	 * 根据给定字节长度, 返回截取后的数组
	 * @param original  原数组
	 * @param offset  开始位置
	 * @param len   字节长度
	 * @return byte[]  返回的数组
	 */
	public static byte[] copyOfRange(byte[] original, int offset, int len) {
		// Always returns a new array of exactly len bytes; ByteBuffer.put throws if offset+len
		// exceeds original.
		ByteBuffer buffer = ByteBuffer.allocate(len);

		buffer.put(original, offset, len);
		
		return buffer.array();

	}

}
