/*
 * Enumerates the command types a request can carry, covering device open and close, random
 * generation, key generation, import and destruction, internal RSA operations and symmetric
 * encryption. RequestCmd writes each type's stored bytes after the length header through encode.
 */
package koal.common.emengine.socket.helper.sjy42cv2;

/**
 * 
 * @module request命令类型
 *
 */
public enum RequestCmdType {
	OPEN_DEVICE(new byte[]{}),
	CLOSE_DEVICE(new byte[]{}),
	GET_PRIVATEKEY_ACCESS_RIGHT(new byte[]{}),
	GEN_RANDOM(new byte[]{}),
	EXPORT_SIGN_PUBLICKEY(new byte[]{}),
	GEN_KEYPAIR(new byte[]{}),
	GEN_KEY_WITH_IPK(new byte[]{}),
	GEN_KEY_WITH_EPK(new byte[]{}),
	GEN_KEY_WITH_KEK(new byte[]{}),
	IMPORT_KEY_WITH_ISK(new byte[]{}),
	IMPORT_KEY_WITH_KEK(new byte[]{}),
	IMPORT_KEY(new byte[]{}),
	DESTORY_KEY(new byte[]{}),
	INTERNAL_PUBLICKEY_OPERATION_RSA(new byte[]{}),
	INTERNAL_PRIVATEKEY_OPERATION_RSA(new byte[]{}),
	SYMMETRIC_ENCRYPT(new byte[]{}),
	SYMMETRIC_DECRYPT(new byte[]{})
	;
	
	private byte[] bytesContent;
	private RequestCmdType(byte[] bytesContent){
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
