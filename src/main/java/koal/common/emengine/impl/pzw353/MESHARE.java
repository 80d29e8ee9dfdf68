/*
 * Appends and strips the 4-byte CRC32 trailer that checks private keys, while work keys pass
 * through addCRC32 unchanged.
 */
package koal.common.emengine.impl.pzw353;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.zip.CRC32;

import koal.common.emengine.EMException;
import koal.common.emengine.util.ArraysEx;
import koal.common.emengine.util.IntByteArrayTrans;

/**
 * 工作密钥与私钥的CRC32校验值处理
 */

public class MESHARE {
	// 工作密钥不追加CRC校验值，原样返回
	public static byte[] addCRC32(byte[] workKeyNoCRC) {
		
		return workKeyNoCRC;
	}

	public static byte[] addPrivateKeyCRC32(byte[] privateKeyNoCRC) {
		CRC32 crc32 = new CRC32();
		crc32.update(privateKeyNoCRC);
		long crc = crc32.getValue();
		// CRC32.getValue holds an unsigned 32-bit value in a long, and the int cast keeps exactly
		// those 32 bits before they become bytes.
		byte[] bcrc = IntByteArrayTrans.intToByteArray((int) crc);
		ByteBuffer bb = ByteBuffer.allocate(privateKeyNoCRC.length + bcrc.length);
		bb.put(privateKeyNoCRC);
		bb.put(bcrc);
		return bb.array();
	}

	public static byte[] removeCRC32(byte[] workKeyWithCRC) {
		// A 32-byte work key is returned as is, and any other length loses its last 4 bytes, so 36
		// becomes 32. Input shorter than 4 bytes gives a negative array size and throws
		// NegativeArraySizeException.
		if(workKeyWithCRC.length==32){
			return workKeyWithCRC;
		}
		byte[] workKey = new byte[workKeyWithCRC.length - 4];
		System.arraycopy(workKeyWithCRC, 0, workKey, 0, workKey.length);
		return workKey;
	}

	public static byte[] removePrivateKeyCRC32(byte[] pirvateKeyWithCRC) throws EMException {
		byte[] privateKeyNoCRC = ArraysEx.copyOfRange(pirvateKeyWithCRC, 0, pirvateKeyWithCRC.length-4);
		byte[] rcrc = ArraysEx.copyOfRange(pirvateKeyWithCRC, pirvateKeyWithCRC.length-4, 4);
		CRC32 crc32 = new CRC32();
		crc32.update(privateKeyNoCRC);
	    long crc=crc32.getValue();
		// The check recomputes the CRC with the same intToByteArray encoding that
		// addPrivateKeyCRC32 uses, so the trailers match only while both methods share it.
		byte[] bcrc = IntByteArrayTrans.intToByteArray((int)crc);
		if(!Arrays.equals(rcrc,bcrc)){
			throw new EMException("对KMI传回的私钥进行CRC校验时出错");
		}
		return privateKeyNoCRC;
	}
    
}
