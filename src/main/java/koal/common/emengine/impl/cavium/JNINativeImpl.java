/*
 * Static JNI bindings to the Cavium driver library. The single Java wrapper validates its enum
 * arguments and calls the private native routine with a result holder sized 1024. It converts the
 * integer return code into an EMException.
 */
package koal.common.emengine.impl.cavium;

import koal.common.emengine.EMException;

public class JNINativeImpl {

	private static final int ERR_NO = 0;
	private static final int ERR_BUFFER_DEVICE_NOT_INIT = -101;
	private static final int ERR_BUFFER_SIZE_NOT_ENOUGH = -102;

	private static void checkResult(String action, int retCode) throws EMException
	{
		// -101 gets a device-missing message; any other nonzero code is shown as hex, e.g. -102
		// prints as 0xffffff9a.
		if (retCode == ERR_BUFFER_DEVICE_NOT_INIT)
		{
			throw new EMException("加密卡尚不存在或未初始化，请检查设备。", retCode);
		}
		else if (retCode != ERR_NO)
		{
			throw new EMException("\'"+action+"\'操作失败，加密卡返回错误代码: " + String.format("0x%08x", retCode), retCode);
		}
	}
	
	public static native long nativeInitDriver ();

	public static native long deactivateDriver ();
	
	public static native long nativeAllocContext();
	public static native long nativeFreeContext( double context );
	public static native String _jni_getVersion();
	
	private static native int _jni_Csp1Pkcs1v15CrtEnc(int requestType, int blockType, short modLength,
			short dataLength, byte[] qBytes, byte[] eqBytes, byte[] pBytes, byte[] epBytes,
			byte[] iqmpBytes, byte[] dataBytes, ReturnByteArray result, int flags);
	
	public static byte[] Csp1Pkcs1v15CrtEnc(N1RequestType requestType, RsaBlockType blockType, short modLength,
			short dataLength, byte[] qBytes, byte[] eqBytes, byte[] pBytes, byte[] epBytes,
			byte[] iqmpBytes, byte[] dataBytes) throws Exception
	{
		// CAVIUM_SIGNAL and CAVIUM_SPEED are rejected; only the two plain modes reach native code.
		if (requestType != N1RequestType.CAVIUM_BLOCKING && requestType != N1RequestType.CAVIUM_NON_BLOCKING)
		{
			throw new IllegalArgumentException("参数不正确: " + requestType.name());
		}
		if (blockType != RsaBlockType.BT1)
		{
			throw new IllegalArgumentException("参数不正确: " + blockType.name());
		}
		ReturnByteArray objResult = new ReturnByteArray( 1024 );
		int errRet = _jni_Csp1Pkcs1v15CrtEnc(requestType.n1RequestType(), blockType.rsaBlockType(), modLength, dataLength, qBytes,
			eqBytes, pBytes, epBytes, iqmpBytes, dataBytes, objResult, 0);
		// Throws on a nonzero code, so the result is read only after success.
		checkResult("PKCS1数据加密", errRet);
		
		return objResult.valuesWithCopy();
	}

}
