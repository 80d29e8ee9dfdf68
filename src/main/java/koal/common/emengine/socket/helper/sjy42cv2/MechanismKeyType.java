/*
 * Names the asymmetric key types and hands out, through encode, the byte code stored with each
 * constant. The stored array itself is returned, not a copy.
 */
package koal.common.emengine.socket.helper.sjy42cv2;

/**
 * 
 * @module 密钥Type算法标识
 *
 */
public enum MechanismKeyType {
	RSA(new byte[]{}),
	ECC(new byte[]{}),
	SM2(new byte[]{})
	;
	
	private byte[] bytesContent;
	private MechanismKeyType(byte[] bytesContent){
		this.bytesContent = bytesContent;
	}
	
	/**
	 * 获得（request/response）协议编码字节码
	 * @return
	 */
	public byte[] encode(){
		return bytesContent;
	}
}
