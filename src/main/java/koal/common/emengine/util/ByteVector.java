/*
 * Appends bytes to a caller-supplied ByteBuffer and copies out what has been written so far.
 */
package koal.common.emengine.util;

import java.nio.ByteBuffer;

/**
 * 命令数据缓冲：在给定的 ByteBuffer 中依次写入字节，array() 取出已写入的部分。
 */
public class ByteVector {
	private ByteBuffer buffer;

	public ByteVector(ByteBuffer buffer) {
		this.buffer = buffer;
	}

	public void put(byte b) {
		buffer.put(b);
	}

	public void put(byte[] bytes) {
		buffer.put(bytes);
	}

	/**
	 * 返回已写入字节的副本。
	 */
	public byte[] array() {
		byte[] data = new byte[buffer.position()];
		// Needs an array-backed buffer; the copied bytes run from arrayOffset up to the current
		// position.
		System.arraycopy(buffer.array(), buffer.arrayOffset(), data, 0, data.length);
		return data;
	}
}
