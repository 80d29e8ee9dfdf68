package koal.common.emengine.rsa;

import java.util.Arrays;

import javax.crypto.BadPaddingException;

/**
 * PKCS#1 v1.5 加密填充（块类型 02）：02 PS 00 || 数据，PS 为非零随机字节。
 * 编码结果不含最前面的 00 字节；解码时可带或不带该字节。填充由 kl.security.provider.rsa.PKCS1Padding 完成。
 */
public class PKCS1Padding extends kl.security.provider.rsa.PKCS1Padding implements Padding {

	/**
	 * 去掉加密填充，返回原始数据。
	 */
	public byte[] decode(byte[] block) throws BadPaddingException {
		if (block.length > 0 && block[0] == 0x00) {
			block = Arrays.copyOfRange(block, 1, block.length);
		}
		return super.decode(block);
	}
}
