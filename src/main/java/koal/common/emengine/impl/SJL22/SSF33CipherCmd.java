/*
 * Builds the request body for command E3, SSF33 encryption or decryption with a clear key.
 * encodeData writes the constructor's values in a fixed order as one-wide text fields and raw byte
 * arrays. It adds the padding fields and the IV only for the segment and cipher modes that need
 * them. The byte arrays are written exactly as given, so callers must supply them already in the
 * device's field layout.
 */
package koal.common.emengine.impl.SJL22;

import java.nio.ByteBuffer;

import koal.common.emengine.util.ByteVector;
import koal.common.emengine.util.MemUtil;

/**
 * SSF33算法加解密
 */
public class SSF33CipherCmd extends BaseCmd{
	private int messageBlockNum;
	private int mode;
	private int cipherMode;
	private int keyLen;
	private byte[] clearKey;
	
	private int padMode;
	private byte[] padChar;
	private int padFlag;
	
	private byte[] iv;/*IV*/
	private byte[] messageLen;
	private byte[] data;/*ClearText*/
	
	/**
	 * constructor 
	 */
	public SSF33CipherCmd(int messageBlockNum, int mode,int cipherMode
			              ,int keyLen,byte[] clearKey
			              ,int padMode, byte[] padChar, int padFlag
			              ,byte[] iv,byte[] messageLen,byte[] data){
		this.messageBlockNum = messageBlockNum;
		this.mode = mode;
		this.cipherMode = cipherMode;
		this.keyLen = keyLen;
		this.clearKey = clearKey;
		this.padMode = padMode;
		this.padChar = padChar;
		this.padFlag = padFlag;
		this.iv = iv;
		this.messageLen = messageLen;
		this.data = data;
	}
	@Override
	protected byte[] encodeData() {
		ByteVector cmdData = new ByteVector(ByteBuffer.allocate(MAX_CMD_DATA_SIZE));
		cmdData.put((byte)0x50);//算法标识
		// The user-data and key-scheme fields are sent with value 1 whatever the constructor
		// arguments are.
		cmdData.put(MemUtil.int2strWithZeroPrefix(1, 1).getBytes());//用户数据
		cmdData.put(MemUtil.int2strWithZeroPrefix(1, 1).getBytes());//密钥方案
		cmdData.put(MemUtil.int2strWithZeroPrefix(messageBlockNum, 1).getBytes());//消息段标识
		cmdData.put(MemUtil.int2strWithZeroPrefix(mode, 1).getBytes());//密钥模式
		cmdData.put(MemUtil.int2strWithZeroPrefix(cipherMode, 1).getBytes());//密文模式
		cmdData.put(MemUtil.int2strWithZeroPrefix(keyLen, 1).getBytes());//密钥长度
		cmdData.put(clearKey);//密钥
		// Example: messageBlockNum 0 with cipherMode 1 writes the flags, key, padMode, padChar,
		// padFlag, messageLen and data with no IV; messageBlockNum 1 with cipherMode 2 omits the
		// padding fields but writes iv.
		if( messageBlockNum == 0x00 || messageBlockNum == 0x03){
			//当信息段标识为0或3时有参数BlockFlag
			cmdData.put(MemUtil.int2strWithZeroPrefix(padMode, 1).getBytes());
			cmdData.put(padChar);
			cmdData.put(MemUtil.int2strWithZeroPrefix(padFlag, 1).getBytes());
		}
		
		// For any other cipher mode the iv argument is not read, so it may be null there.
		if(cipherMode == 0x02 || cipherMode == 0x03 || cipherMode == 0x04){
			cmdData.put(iv);
		}
		cmdData.put(messageLen);
		cmdData.put(data);
		
		return cmdData.array();
	}

	@Override
	public String getCmdCode() {
		return "E3";
	}

	@Override
	public String getFunction() {
		return "33算法加解密";
	}
}
