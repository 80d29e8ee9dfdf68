/*
 * Builds and checks PKCS#1 type 01 signature blocks for a digest algorithm fixed at construction.
 * The constructor picks a DigestInfo prefix. encode prepends that prefix to the hash and passes
 * the result to encodeWithoutASNHeader, which does the padding. decode only validates the layout
 * and returns its input unchanged.
 */
package koal.common.emengine.rsa;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * PKCS#1 v1.5 签名填充（EMSA-PKCS1-v1_5，块类型 01）：01 FF..FF 00 || DigestInfo(摘要)。
 * 输出不含最前面的 00 字节，长度为模长字节数减 1，调用方自行补 00。
 */
public class PKCS1SignaturePadding implements Padding {

	/** DigestInfo 中摘要值之前的 DER 头部：SHA-1 */
	private static final byte[] SHA1_HEADER = { 0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2B, 0x0E, 0x03, 0x02,
			0x1A, 0x05, 0x00, 0x04, 0x14 };

	/** DigestInfo 中摘要值之前的 DER 头部：MD5 */
	private static final byte[] MD5_HEADER = { 0x30, 0x20, 0x30, 0x0C, 0x06, 0x08, 0x2A, (byte) 0x86, 0x48,
			(byte) 0x86, (byte) 0xF7, 0x0D, 0x02, 0x05, 0x05, 0x00, 0x04, 0x10 };

	/** DigestInfo 中摘要值之前的 DER 头部：SHA-256 */
	private static final byte[] SHA256_HEADER = { 0x30, 0x31, 0x30, 0x0D, 0x06, 0x09, 0x60, (byte) 0x86, 0x48,
			0x01, 0x65, 0x03, 0x04, 0x02, 0x01, 0x05, 0x00, 0x04, 0x20 };

	/** 填充串 PS 的最小长度 */
	private static final int MIN_PS_LEN = 8;

	private byte[] header;

	/**
	 * @param hashId
	 *            摘要算法：1 - SHA1，2 - MD5，4 - SHA256
	 */
	public PKCS1SignaturePadding(int hashId) {
		// Only identifiers 1, 2 and 4 are accepted. Any other value, such as 3, throws
		// IllegalArgumentException.
		switch (hashId) {
		case 1:
			header = SHA1_HEADER;
			break;
		case 2:
			header = MD5_HEADER;
			break;
		case 4:
			header = SHA256_HEADER;
			break;
		default:
			throw new IllegalArgumentException("不支持的摘要算法标识: " + hashId);
		}
	}

	/**
	 * 将摘要值编码为 DigestInfo 后填充为 len 字节的签名块。
	 */
	public byte[] encode(byte[] hash, int len) throws IllegalBlockSizeException {
		byte[] digestInfo = new byte[header.length + hash.length];
		System.arraycopy(header, 0, digestInfo, 0, header.length);
		System.arraycopy(hash, 0, digestInfo, header.length, hash.length);
		return encodeWithoutASNHeader(digestInfo, len);
	}

	/**
	 * 不加 DigestInfo 头部，直接将数据填充为 len 字节的签名块。
	 */
	public byte[] encodeWithoutASNHeader(byte[] data, int len) throws IllegalBlockSizeException {
		// Example: len 127 with a SHA-1 DigestInfo of 15 + 20 = 35 bytes gives psLen 90. Bytes 1
		// to 90 are FF, byte 91 is 00 and the data fills 92 to 126. Data longer than len - 10 is
		// rejected.
		int psLen = len - 2 - data.length;
		if (psLen < MIN_PS_LEN) {
			throw new IllegalBlockSizeException("待签名数据过长(" + data.length + ")，无法填充为 " + len + " 字节");
		}
		byte[] block = new byte[len];
		block[0] = 0x01;
		for (int i = 1; i <= psLen; i++) {
			block[i] = (byte) 0xFF;
		}
		block[psLen + 1] = 0x00;
		System.arraycopy(data, 0, block, psLen + 2, data.length);
		return block;
	}

	/**
	 * 检查签名块格式（可带最前面的 00 字节），格式正确时原样返回，以便与重新编码的块比较。
	 */
	public byte[] decode(byte[] block) throws BadPaddingException {
		int pos = (block.length > 0 && block[0] == 0x00) ? 1 : 0;
		if (block.length - pos < 2 || block[pos] != 0x01) {
			throw new BadPaddingException("不是 PKCS#1 签名填充块");
		}
		int i = pos + 1;
		while (i < block.length && block[i] == (byte) 0xFF) {
			i++;
		}
		// The 00 separator must come after at least eight FF bytes. Bytes after the separator are
		// not checked here.
		if (i >= block.length || block[i] != 0x00 || i - pos - 1 < MIN_PS_LEN) {
			throw new BadPaddingException("PKCS#1 签名填充错误");
		}
		return block;
	}
}
