/*
 * Drives a Cavium crypto card through JNI using one shared instance. That instance is registered
 * as a JVM shutdown hook when the class loads, so run deactivates the driver at exit. initialize
 * loads the native library and starts the driver once; sign then sends RSA private-key CRT
 * components and data to JNINativeImpl for PKCS#1 block-type-1 processing. Any sign call made
 * before a successful initialize throws EMException.
 */
package koal.common.emengine.impl.cavium;

import kl.security.pki.x509.RSAPrivateKey;

import java.math.BigInteger;
import java.security.PrivateKey;

import koal.common.emengine.EMException;
import koal.common.emengine.EMUtils;
import koal.common.emengine.util.BlobUtil;
import koal.common.emengine.util.NativeLibLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cavium Manager
 */
public class CaviumManager extends Thread {
	
	private final static Logger mLog = LoggerFactory.getLogger(CaviumManager.class);
	
	private final static String LIBRARY_NAME = "CaviumN20Engine";
	private final static String HELPER_VERSION = "v1.0.2 build018 20100409";

	private final static CaviumManager mngr = new CaviumManager();
	
	private long err;
	
	private boolean bInitialized = false;
	
	static {
		// The manager extends Thread so it can serve as the shutdown hook; its run method executes
		// when the JVM exits.
		Runtime.getRuntime().addShutdownHook( mngr );
	}
	
	protected CaviumManager(){
	}
	
	/**
	 * err keeps its default 0 until nativeInitDriver returns. Deactivation is therefore only
	 * attempted once the driver was initialized successfully.
	 */
	public void run() {
		if (bInitialized && err == 0) {
			System.out.println( "Deactivating Cavium Driver." );
			try {
				JNINativeImpl.deactivateDriver();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static CaviumManager getInstance(){
		return mngr;
	}

	public void initialize() throws EMException
	{
		// Cheap check without the lock; initDevice checks again under synchronization so
		// concurrent first calls load and start the driver only once.
		if (!bInitialized)
		{
			initDevice();
		}
	}
	
	private synchronized void initDevice() throws EMException
	{
		if (bInitialized)
		{
			return;
		}
		
		NativeLibLoader.load("koal/common/emengine/impl/cavium", LIBRARY_NAME);
		System.out.println("Cavium JNI Impl   Version: " + JNINativeImpl._jni_getVersion() );
		System.out.println("Cavium JNI Helper Version: " + HELPER_VERSION );

		System.out.println("Initializing Cavium Driver ... ");
		try {
			// A nonzero err raises an error below and bInitialized stays false.
			err = JNINativeImpl.nativeInitDriver();
		} catch (Exception e) {
			// A thrown native failure becomes an EMException, and bInitialized stays false so a
			// later initialize tries again.
			mLog.error( "FATAL ERROR : Failed to load native Cavium Driver : " + e.getMessage() );
			throw new EMException("Cavium卡初始化失败: "+ e.getMessage());
		}
		if (err != 0) {
			mLog.error( "FATAL ERROR : Failed to initialize native Cavium Driver : " + err );
			throw new EMException("Cavium卡初始化失败: "+ err);
		}
		
		// Set only after the driver returned 0, which is also what run requires before
		// deactivating.
		bInitialized = true;
	}
	
	private void initCheck() throws EMException
	{
		if (!bInitialized) {
			throw new EMException("加密卡设备未初始化，在进行任何操作前请先调用initialize函数。", -1);
		}
	}
	
	// Signs with the given RSA CRT components on the card.
	public byte[] sign(byte[] qBytes, byte[] eqBytes, byte[] pBytes, byte[] epBytes, byte[] iqmpBytes,
		byte[] moduleBytes, byte[] beSigBytes) throws EMException
	{
		// Throws before touching native code if initialize has not succeeded.
		initCheck();

		// Lengths are narrowed to short; a 256-byte modulus gives 256, while arrays over 32767
		// bytes would wrap to a negative value.
		short modLength = (short) moduleBytes.length;
		short dataLength = (short) beSigBytes.length;
		try {
			// Always uses blocking mode and block type 1, the only block type JNINativeImpl
			// accepts, and passes the q components before the p components.
			return JNINativeImpl.Csp1Pkcs1v15CrtEnc(N1RequestType.CAVIUM_BLOCKING, RsaBlockType.BT1,
					modLength, dataLength,
					qBytes, eqBytes,
					pBytes, epBytes,
					iqmpBytes,
					beSigBytes);
		} catch (Exception e) {
			// Both argument errors and card errors from checkResult are rewrapped here, keeping
			// only their message.
			throw new EMException("Cavium卡签名失败: "+ e.getMessage());
		}
	}
	
	/**
	 * Sign use RSA private key.
	 * 
	 * @param prvKey RSA private key
	 * @param beSigBytes data to sign
	 * @return RSA signed data.
	 */
	public byte[] sign(PrivateKey prvKey, byte[] beSigBytes) throws EMException
	{
		initCheck();
		
		// Converts the generic key to the PKI RSAPrivateKey whose CRT fields are read below.
		RSAPrivateKey rsaPrvKey = EMUtils.getRSAPrivateKey(prvKey);
		
		// BigInteger.toByteArray prepends a 0x00 sign byte when the top bit is set, so a 2048-bit
		// value yields 257 bytes. Each value goes through BlobUtil.firstZeroByteTrim first, and
		// the trimmed modulus length becomes modLength.
		byte[] qBytes = BlobUtil.firstZeroByteTrim( ((BigInteger)rsaPrvKey.getPrime2().getValue()).toByteArray() );
		byte[] eqBytes = BlobUtil.firstZeroByteTrim( ((BigInteger)rsaPrvKey.getExponent2().getValue()).toByteArray() );
		byte[] pBytes = BlobUtil.firstZeroByteTrim( ((BigInteger)rsaPrvKey.getPrime1().getValue()).toByteArray() );
		byte[] epBytes = BlobUtil.firstZeroByteTrim( ((BigInteger)rsaPrvKey.getExponent1().getValue()).toByteArray() );
		byte[] iqmpBytes = BlobUtil.firstZeroByteTrim( ((BigInteger)rsaPrvKey.getCoefficient().getValue()).toByteArray() );
		byte[] moduleBytes = BlobUtil.firstZeroByteTrim( ((BigInteger)rsaPrvKey.getModulus().getValue()).toByteArray() );
		
		return sign(qBytes,eqBytes,pBytes,epBytes,iqmpBytes,moduleBytes,beSigBytes);
	}
	
	public synchronized String getVersion() {
		return JNINativeImpl._jni_getVersion();
	}
}
