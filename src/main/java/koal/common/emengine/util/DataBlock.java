/*
 * Splits input bytes into chunks of at most maxBlockSize bytes so a symmetric cipher can process
 * them piece by piece, first appending PKCS#5 padding when encrypting with isPadding set. The
 * constructor does all the work: it validates the sizes, pads the data and fills blockTable.
 * Callers then pull chunks in order with nextBlock until it returns null.
 */
package koal.common.emengine.util;

import kl.security.provider.PKCS5Padding;

import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class DataBlock {
	/**
	 * Chunks are kept in input order. Each one is a fresh copy made through ArraysEx, so later
	 * changes to the caller's array do not reach them.
	 */
	private Vector<byte[]> blockTable = new Vector<byte[]>();
	// 最大分块数
	private int maxBlockSize;
	// 对称运算块大小
	private int blockSize;
	// 密码运算模式，值为Cipher.ENCRYPT_MODE时为加密，否则为解密
	private int cipherMode;
	// 是否需要加PKCS#5填充
	private boolean isPadding;

	/**
	 * 计算块游标
	 */
	private int blockIndex = 0;

	public DataBlock(int cipherMode, byte[] dataBytes, int maxBlockSize,
			int blockSize, boolean isPadding) {
		this.cipherMode = cipherMode;
		this.maxBlockSize = maxBlockSize;
		this.blockSize = blockSize;
		this.isPadding = isPadding;

		// 检查参数合理性
		if (this.maxBlockSize < this.blockSize) {
			throw new IllegalArgumentException("参数不合法，最大分块数不能比对称运算块小("
					+ maxBlockSize + "<" + blockSize + ")");
		}

		// Divisibility makes every full chunk hold whole cipher blocks, so only the last chunk can
		// end partway through a block.
		if (this.maxBlockSize % this.blockSize != 0) {
			throw new IllegalArgumentException("参数不合法，最大分块数必须是对称运算块的倍数");
		}
		
		// 如果进行加密运算并且需要使用PKCS5填充时，处理原数据
		byte[] dataWithPaddingBytes = dataBytes;
		if (this.isPadding && this.cipherMode == Cipher.ENCRYPT_MODE) { 
			// With a blockSize of 16, 17 bytes give bePaddingLen 1 and 15 pad bytes, for 32 in
			// total. An exact multiple gives 0, and a whole extra block of padding is added.
			int bePaddingLen = dataBytes.length % blockSize;
			byte[] bePaddingBytes = new byte[bePaddingLen];
			
			PKCS5Padding padding = new PKCS5Padding();
			try{
				byte[] paddingBytes = padding.encode(bePaddingBytes, this.blockSize);
				dataWithPaddingBytes = new byte[dataBytes.length + (blockSize - bePaddingLen)];
				System.arraycopy(dataBytes, 0, dataWithPaddingBytes, 0, dataBytes.length);
				// Copies blockSize - bePaddingLen bytes of the encoded result, starting at offset
				// bePaddingLen, to just after the original data.
				System.arraycopy(paddingBytes, bePaddingLen, dataWithPaddingBytes, dataBytes.length, blockSize - bePaddingLen);
			}catch(IllegalBlockSizeException e){
				throw new IllegalArgumentException("无法进行PKCS5Padding: " + e.getMessage(),e);
			}	
		}

		// 计算是否需要分块
		int dataLen = dataWithPaddingBytes.length;
		// This is ceiling division. With a maxBlockSize of 1024, 2049 bytes give 3 chunks (1024,
		// 1024, 1). Empty input gives 0 chunks, so nextBlock returns null at once.
		int blockCount = dataLen / this.maxBlockSize
				+ (dataLen % this.maxBlockSize == 0 ? 0 : 1);

		int nOff = 0;
		for (int n = 0; n < blockCount; n++) {
			// The strict less-than sends an exactly fitting final chunk to the else branch. For
			// example, with 2048 bytes the second chunk starts at 1024, and 1024 + 1024 is not
			// less than 2048.
			if (nOff + this.maxBlockSize < dataLen) {

				// 将数据复制进分块储存器中
				blockTable.add(ArraysEx.copyOfRange(dataWithPaddingBytes, nOff,
						this.maxBlockSize));
				nOff += this.maxBlockSize;
								
			} else {
				byte[] lastBlockBytes = ArraysEx.copyOfRange(
						dataWithPaddingBytes, nOff, dataLen - nOff);
				blockTable.add(lastBlockBytes);
				nOff += dataLen - nOff;
			}
		}

	}

	/**
	 * 返回下一输入数据块
	 * @return 下一数据块，已遍历完时返回null
	 */
	public byte[] nextBlock() {
		// 如果分块已遍历完，返回空
		if (blockIndex >= blockTable.size()) {
			return null;
		}

		// The post-increment moves the cursor on, so each chunk is returned only once. There is no
		// reset, so a second pass needs a new instance.
		return blockTable.get(blockIndex++);
	}

	/**
	 * 以字符串方式显示分块情况，数据以十六进制展示
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("BlockSize: " + blockSize + "; ");
		sb.append("MaxBlockSize: " + maxBlockSize + "; ");
		sb.append("IsPadding: " + isPadding + "; ");
		// Prints TRUE for encryption mode and FALSE for any other mode value.
		sb.append("CipherMode: "
				+ (cipherMode == Cipher.ENCRYPT_MODE ? "TRUE" : "FALSE")
				+ "; \r\n\r\n");
		for (int n = 0; n < blockTable.size(); n++) {
			sb.append("[Block" + (n + 1) + "]: \r\n");
			sb.append(IntByteArrayTrans.toHexString(blockTable.get(n)));
			sb.append("\r\n");
		}
		return sb.toString();
	}

	/**
	 * Builds dataLen bytes that cycle through 0 to 255 and prints how they split with 16-byte
	 * cipher blocks and 1024-byte chunks.
	 */
	public static void test(int cipherMode, int dataLen, boolean isPadding) {
		// 假定对称运算块为16字节
		int blockSize = 16;

		// 假定最大分块数为64块
		int maxBlockSize = blockSize * 64;

		byte[] data1 = new byte[dataLen];
		for (int n = 0; n < data1.length; n++) {
			data1[n] = (byte) (n % 256);
		}

		DataBlock dataBlock = new DataBlock(cipherMode, data1, maxBlockSize,
				blockSize, isPadding);

		System.out.println(dataBlock.toString());
	}
	
	public static void test2(int dataLen) {
		test(Cipher.ENCRYPT_MODE, dataLen, false);
		test(Cipher.ENCRYPT_MODE, dataLen, true);
	}

	/**
	 * The lengths fall on both sides of the 16-byte block and 1024-byte chunk boundaries, showing
	 * each splitting and padding case.
	 */
	public static void main(String[] args) {
		test2(3);
		test2(16);
		test2(17);
		test2(1024);
		test2(1025);
		test2(2048);
		test2(2049);
		test2(5120);
		test2(5121);
	}
}
