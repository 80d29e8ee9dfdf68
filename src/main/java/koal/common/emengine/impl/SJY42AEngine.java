/*
 * Connects to the hardware module and runs its symmetric ciphers. Algorithms the module does not
 * implement are sent to the parent. initializeImpl must run first: it builds the socket and calls
 * Init, and every other call goes through that socket. For a hardware algorithm, the key is
 * imported to get a key handle, and a cipher session is opened to get a device handle. The data is
 * then streamed in chunks, and symmFinal releases both handles. PKCS5 padding is removed after
 * decryption.
 */
package koal.common.emengine.impl;

import java.nio.ByteBuffer;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import koal.common.emengine.EMException;
import koal.common.emengine.EMSecretKey;
import koal.common.emengine.InitParams;
import koal.common.emengine.SymmBlockType;
import koal.common.emengine.SymmPadding;
import koal.common.emengine.impl.sjy42socket.SJY42ASocket;
import koal.common.emengine.impl.sjy42socket.SymmAlgo;
import koal.common.emengine.impl.sjy42socket.connpool.SJY42HemType;
import koal.common.emengine.util.ArraysEx;
import koal.common.emengine.util.DataBlock;

/**
 * 江南计算所生产的加密机(SJY42-C)<br/>
 * 提供对称算法的硬件实现
 */
public abstract class SJY42AEngine extends SJY42EngineSocket {

	private static final long serialVersionUID = 1490965103009219000L;
	/**
	 * This is the maximum number of bytes sent in one symmCipherUpdate call. DataBlock splits
	 * larger inputs, so 10000 bytes needs at least three calls.
	 */
	protected final static int MAX_SYMM_BLOCK_SIZE = 4096; // Block Size

	@Override
	protected abstract SJY42HemType getHemType();

	@Override
	protected void initializeImpl(InitParams initParams) throws EMException {

		/*
		 * 使用SJY42A的连接池来管理
		 */
		sockSJY42 = new SJY42ASocket(     initParams.getEMIp(),
									      initParams.getEMPort(),
									      5,
									      getHemType());

		sockSJY42.Init(	initParams.getEMConfigFile(),
								initParams.getEMUser(),
								initParams.getEMPasswd(),
								Integer.parseInt(initParams.getEMSlot()));
	}

	//---------- 对称加密 部分
	// 外界传入的KEY被导入加密机中后，返回句柄，使用句柄完成加解密
	// see symmetric(...)
	@Override
	public synchronized byte[] symmetricEnc(byte[] keyValue, byte[] data,
													 String algoId) throws EMException {

		// Calls are serialized on the engine. Non-hardware algorithms go to the parent, and
		// hardware ones wrap the raw key bytes in EMSecretKey and share symmetric.
		SymmAlgo symmAlgo = SymmAlgo.algoNameOf(algoId);
		if(!symmAlgo.isHardwareAlgo())
			return super.symmetricEnc(keyValue, data, algoId);

		return symmetric(	Cipher.ENCRYPT_MODE,
										new EMSecretKey(keyValue),
										data,
										algoId);
	}

	@Override
	public synchronized byte[] symmetricDec(byte[] keyValue, byte[] data,
													 String algoId) throws EMException {

		SymmAlgo symmAlgo = SymmAlgo.algoNameOf(algoId);
		if(!symmAlgo.isHardwareAlgo())
			return super.symmetricDec(keyValue, data, algoId);

		return symmetric(	Cipher.DECRYPT_MODE,
										new EMSecretKey(keyValue),
										data,
										algoId);
	}

	@Override
	protected byte[] symmetric(int cipherMode, SecretKey key,
									 byte[] beCipheredBytes, String symmAlgoName) throws EMException {
		// symmetric repeats the hardware check because it can also be reached without going
		// through symmetricEnc or symmetricDec.
		SymmAlgo symmAlgo = SymmAlgo.algoNameOf(symmAlgoName);

		if(!symmAlgo.isHardwareAlgo())
			return super.symmetric(cipherMode, key, beCipheredBytes, symmAlgoName);

		byte[] symmKeyHandle = null; // 密钥句柄

		SymmPadding padding = SymmPadding.algoNameOf(symmAlgoName);
		SymmBlockType blockType = SymmBlockType.algoNameOf(symmAlgoName);

		// CBC takes its IV from the init params and fails early if none is set. Other modes pass a
		// null IV to the key import.
		if(blockType == SymmBlockType.CBC && initParams.getCbcIV() == null)
			throw new EMException("没有设置初始化向量(SymmAlgo: "
										+ symmAlgoName + ")");

		byte[] iv = (blockType == SymmBlockType.CBC)
					? initParams.getCbcIV() :
					null;

		// 将要对称加密的密钥导入到加密机，然后得到句柄
		try {
			symmKeyHandle = ((SJY42ASocket) sockSJY42).importSymmKey(symmAlgo,
					key.getEncoded(), iv, true);

		} catch (Exception e) {
			throw new EMException("无法导入对称密钥到加密机: " + e.getMessage(), e);
		}

		// 使用：symmCipherInit -- 获取加密时初始化数据句柄
		// symmCipherUpdate -- 加密
		// symmCipherFinal -- 关闭加密初始化数据句柄

		// 对称加密初始化
		byte[] deviceHandle = null;
		try {
			deviceHandle = ((SJY42ASocket) sockSJY42).symmCipherInit(symmAlgo,
					symmKeyHandle, cipherMode == Cipher.ENCRYPT_MODE);

		} catch (Exception e) {
			// The session could not be opened, so deviceHandle is still null, but the imported key
			// handle is still released.
			symmFinal(symmAlgo, symmKeyHandle, deviceHandle, cipherMode);
			throw new EMException("无法导入对称密钥到加密机: " + e.getMessage(), e);
		}

		/*
		 * 对数据进行分块，每次调用 Update 时，
		 * 数据长度最多为 MAX_SYMM_BLOCK_SIZE
		 */

		// 加密后一般比原数据长，所以预留一个密钥长度给最终结果
		ByteBuffer resultBytes = ByteBuffer.allocate(beCipheredBytes.length
				+ symmAlgo.keyLength());

		int resultLength = 0;
		try {
			// DataBlock receives the mode, the chunk cap, the key length as block size and whether
			// PKCS5 padding applies. It returns null once the input is exhausted.
			DataBlock symmBlock = new DataBlock(cipherMode, beCipheredBytes,
					MAX_SYMM_BLOCK_SIZE, symmAlgo.keyLength(),
					padding == SymmPadding.PKCS5Padding);

			byte[] blockBytes = null;
			while ((blockBytes = symmBlock.nextBlock()) != null) {
				blockBytes = ((SJY42ASocket) sockSJY42).symmCipherUpdate(
						symmAlgo, deviceHandle, blockBytes, cipherMode == Cipher.ENCRYPT_MODE);

				resultBytes.put(blockBytes);

				resultLength += blockBytes.length;
			}

		} catch (Exception e) {
			throw new EMException("进行对称加密时出现错误: " + e.getMessage(), e);
		} finally {
			// The session is always closed, whether the loop succeeds or fails. symmFinal only
			// prints its own errors, so a cleanup failure never replaces the exception thrown
			// above.
			symmFinal(symmAlgo, symmKeyHandle, deviceHandle, cipherMode);
		}
		
		if(cipherMode == Cipher.DECRYPT_MODE
				&& padding == SymmPadding.PKCS5Padding) {
			// 如果是解密，则需要返回真正的数据长度：
			// 最后一个字节的值即为PKCS#5填充的字节数
			int paddingLen = resultBytes.array()[resultLength - 1];
			resultLength -= paddingLen;
		}

		return ArraysEx.copyOfRange(resultBytes.array(), 0, resultLength);
	}

	/**
	 * Closes the cipher session and key handle on the module, reporting failures only to standard
	 * error so callers in cleanup paths are not interrupted.
	 */
	private void symmFinal(SymmAlgo symmAlgo, byte[] symmKeyHandle,
							byte[] deviceHandle, int cipherMode) {
		try {
			((SJY42ASocket) sockSJY42).symmCipherFinal(symmAlgo,
					symmKeyHandle,
					deviceHandle, cipherMode == Cipher.ENCRYPT_MODE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
