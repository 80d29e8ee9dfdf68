package koal.common.emengine.rsa;

import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * PKCS#1 v1.5 加密填充（块类型 02）：02 PS 00 || 数据，PS 为非零随机字节。
 * 编码结果不含最前面的 00 字节；解码时可带或不带该字节。
 */
public class PKCS1Padding implements Padding {

	/** 填充串 PS 的最小长度 */
	private static final int MIN_PS_LEN = 8;

	private SecureRandom random = new SecureRandom();

	/**
	 * 将数据填充为 len 字节的加密块。
	 */
	public byte[] encode(byte[] data, int len) throws IllegalBlockSizeException {
		int psLen = len - 2 - data.length;
		if (psLen < MIN_PS_LEN) {
			throw new IllegalBlockSizeException("待加密数据过长(" + data.length + ")，无法填充为 " + len + " 字节");
		}
		byte[] block = new byte[len];
		block[0] = 0x02;
		byte[] b = new byte[1];
		for (int i = 1; i <= psLen; i++) {
			do {
				random.nextBytes(b);
			} while (b[0] == 0);
			block[i] = b[0];
		}
		block[psLen + 1] = 0x00;
		System.arraycopy(data, 0, block, psLen + 2, data.length);
		return block;
	}

	/**
	 * 去掉加密填充，返回原始数据。
	 */
	public byte[] decode(byte[] block) throws BadPaddingException {
		int pos = (block.length > 0 && block[0] == 0x00) ? 1 : 0;
		if (block.length - pos < 2 || block[pos] != 0x02) {
			throw new BadPaddingException("不是 PKCS#1 加密填充块");
		}
		int i = pos + 1;
		while (i < block.length && block[i] != 0x00) {
			i++;
		}
		if (i >= block.length || i - pos - 1 < MIN_PS_LEN) {
			throw new BadPaddingException("PKCS#1 加密填充错误");
		}
		byte[] data = new byte[block.length - i - 1];
		System.arraycopy(block, i + 1, data, 0, data.length);
		return data;
	}
}
