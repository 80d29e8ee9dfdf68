/*
 * Lists symmetric cipher and mode pairs, each carrying its protocol byte code. It maps a SymmAlgo
 * plus IV to the matching pair.
 */
package koal.common.emengine.socket.helper.sjy42cv2;

import koal.common.emengine.SymmAlgo;

/**
 * 
 * @module 对称算法机制标识
 *
 */
public enum MechanismSymmetric {
	DES_ECB(new byte[]{}),
	DES_CBC(new byte[]{}),
	DESEDE_ECB(new byte[]{}),
	DESEDE_CBC(new byte[]{}),
	SSF33_ECB(new byte[]{}),
	SSF33_CBC(new byte[]{}),
	SM1_ECB(new byte[]{0x00,0x00,0x01,0x01}),
	SM1_CBC(new byte[]{0x00,0x00,0x01,0x02})
	;
	
	private byte[] bytesContent;
	private MechanismSymmetric(byte[] bytesContent){
		this.bytesContent = bytesContent;
	}
	
	/**
	 * 获得（request/response）协议编码字节码
	 * @return
	 */
	public byte[] encode(){
		return bytesContent;
	}
	
	/**
	 * Builds the constant name from the algorithm name plus "_CBC" when IV is non-empty, or "_ECB"
	 * otherwise. For example, SM1 with a 16-byte IV gives SM1_CBC, which encodes 00 00 01 02.
	 * Algorithms outside these four fall back to DES_ECB. A toString that matches no constant
	 * makes valueOf(String) throw IllegalArgumentException.
	 */
	public static MechanismSymmetric valueOf(SymmAlgo algo,byte[] IV){
		MechanismSymmetric mechanism = MechanismSymmetric.DES_ECB;
		switch (algo) {
		case DES:
		case DESEDE:
		case SSF33:
		case SM1:
			String mode = algo.toString()+"_";
			if(IV!=null&&IV.length>0){
				mode+= "CBC";
			}else{
				mode+= "ECB";
			}
			mechanism = MechanismSymmetric.valueOf(mode);
			break;
		default:
			break;
		}
		return mechanism;
		
	}
}
