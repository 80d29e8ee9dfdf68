/*
 * Integer codes for the algorithm types and algorithm ids of the native interface. Each id's top
 * byte repeats its type, as ALG_ID_SCB2 0x05000001 does with ALG_TYPE_SCB2 0x05.
 */
package koal.common.emengine.jni.sjk1219;

/**
 * 1219接口常量类
 */
public class SJK1219Constant {
	
	public static final int ALG_TYPE_BSES = 0x03;
	/** SCB2 */
	public static final int ALG_TYPE_SCB2 = 0x05;
	/** 对称算法（加解密） */
	public static final int ALG_TYPE_BXES = 0x06;
	
	/** SHA1 */
	public static final int ALG_TYPE_SHA1 = 0x81;
	/** SM3 */
	public static final int ALG_TYPE_SM3 = 0x87;
	
	/**
	 * The three BSES ids share type 0x03 and differ only in their low byte, 1, 2 or 3.
	 */
	public static final int ALG_ID_BSES_PUB =  0x03000001;
	public static final int ALG_ID_BSES_PRI =  0x03000002;
	public static final int ALG_ID_BSES_SYS =  0x03000003;
	
	/** PBOC应用用SCB2密钥算法 */
	public static final int ALG_ID_SCB2 =  0x05000001;
	
	/** Ｈash算法 */
	public static final int ALG_ID_SHA1     =  0x81000001;
	/**
	 * This value and 0x81000001 exceed Integer.MAX_VALUE, so as Java ints they are negative.
	 */
	public static final int ALG_ID_SM3      =  0x87000001;
	
	/** 对称算法（加解密） */
	public static final int ALG_ID_SF33 	=  0x06000001;
}
