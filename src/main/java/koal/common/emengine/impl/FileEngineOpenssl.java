/*
 * Reuses the 2048-bit file keystore and changes only how its private keys sign. sign passes
 * EMRSAPrivateKey instances to prvKeyFile, which writes that key once as a PKCS#8 PEM file in the
 * keystore directory. sign then loads the native library on first use, loads the key from that
 * path into a native handle, signs, and frees the handle. Every other private key goes to the
 * inherited sign.
 */
package koal.common.emengine.impl;

import java.io.File;
import java.io.FileOutputStream;
import java.security.PrivateKey;

import koal.common.emengine.EMException;
import koal.common.emengine.EMRSAPrivateKey;
import koal.common.emengine.Engine;
import koal.common.emengine.EngineType;
import koal.common.emengine.ErrorCode;
import koal.common.emengine.util.Base64;
import koal.common.emengine.util.IOStreamUtils;
import koal.common.emengine.util.IntByteArrayTrans;
import koal.common.emengine.util.NativeLibLoader;
import koal.common.emengine.util.OpenSSLUtil;
import koal.common.emengine.util.PEMFormatter;
import koal.common.jni.utils.ReturnByteArray;

/**
 * 文件密钥库引擎（RSA-2048，OpenSSL 签名）：使用 FileEngine2048 的密钥库，密钥库私钥的签名交给
 * OpenSSL 本地库（OpenSSLUtil）按私钥文件完成；私钥文件为密钥库目录中的 PKCS#8 PEM 文件，首次签名时写出。
 * 首次签名时加载 OpenSSLUtil 的本地库，无法加载时签名报错。其余运算与 FileEngine2048 相同。
 */
public class FileEngineOpenssl extends FileEngine2048 {

	/** OpenSSL 的 RSA_PKCS1_PADDING */
	private static final int RSA_PKCS1_PADDING = 1;

	/** 本地私钥句柄长度 */
	private static final int KEY_HANDLE_LEN = 8;

	private static final String LIBRARY_NAME = "OpenSSLUtil";

	/**
	 * This flag is set only after NativeLibLoader.load returns, so a failed load is tried again on
	 * the next signing call.
	 */
	private static boolean libraryLoaded = false;

	private static final FileEngineOpenssl engine = new FileEngineOpenssl();

	protected FileEngineOpenssl() {
	}

	public static Engine getInstance() {
		return engine;
	}

	@Override
	public EngineType getType() {
		return EngineType.FILE2048OPENSSL;
	}

	@Override
	public String getEngineDesc() {
		return "文件加密机(RSA" + getKeySize() + ", OpenSSL)";
	}

	/**
	 * 密钥库私钥由 OpenSSL 签名，其它私钥以软件签名。
	 */
	@Override
	public byte[] sign(PrivateKey prvKey, byte[] data, String sigAlgName) throws EMException {
		if (!(prvKey instanceof EMRSAPrivateKey)) {
			return super.sign(prvKey, data, sigAlgName);
		}
		// The PEM file has to exist before the native call, because the native loader takes a file
		// path rather than key bytes.
		String keyPath = prvKeyFile((EMRSAPrivateKey) prvKey);
		try {
			if (!libraryLoaded) {
				NativeLibLoader.load("koal/common/emengine/util", LIBRARY_NAME);
				libraryLoaded = true;
			}
			ReturnByteArray handle = new ReturnByteArray(KEY_HANDLE_LEN);
			OpenSSLUtil._jni_LoadPrvKey(keyPath, handle);
			byte[] keyHandle = handle.valuesWithCopy();
			try {
				// The output buffer holds one RSA block: 2048 / 8 = 256 bytes.
				ReturnByteArray signature = new ReturnByteArray(getKeySize() / 8);
				int ret = OpenSSLUtil._jni_FastSign(keyHandle, data, sigAlgName, RSA_PKCS1_PADDING, signature);
				if (ret != 0) {
					throw ErrorCode.EM_SIGN_FAIL.toEmException(": OpenSSL 返回 " + ret);
				}
				return signature.valuesWithCopy();
			} finally {
				// Runs in finally, so the native handle is released even when signing returns a
				// nonzero code or throws.
				OpenSSLUtil._jni_FreePrvKey(keyHandle);
			}
		} catch (UnsatisfiedLinkError e) {
			// A native library that cannot be linked surfaces as this error and is reported as
			// EM_LACK_PROVIDER.
			throw ErrorCode.EM_LACK_PROVIDER.toEmException(": OpenSSL 本地库未加载(" + e.getMessage() + ")", e);
		}
	}

	/**
	 * 密钥库第 n 对私钥的 PEM 文件路径，文件不存在时写出，仅当前用户可读写。
	 */
	private synchronized String prvKeyFile(EMRSAPrivateKey emPrvKey) throws EMException {
		// The method is synchronized so two threads cannot write the same file at once. The name
		// joins the runtime class name and the key id read as an int; for example, id 3 on this
		// class gives FileEngineOpenssl_3.pem under filepath. A file that already exists is reused
		// without being rewritten.
		int index = IntByteArrayTrans.byteArrayToInt(emPrvKey.getKeyId());
		File keyFile = new File(filepath, getClass().getSimpleName() + "_" + index + ".pem");
		if (!keyFile.exists()) {
			PrivateKey prvKey = softPrivateKey(emPrvKey);
			String pem = PEMFormatter.string2PEM(new String(Base64.encode(prvKey.getEncoded())), "PRIVATE KEY");
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(keyFile);
				// 私钥文件仅当前用户可读写，在写入私钥之前设置
				keyFile.setReadable(false, false);
				keyFile.setWritable(false, false);
				keyFile.setReadable(true, true);
				keyFile.setWritable(true, true);
				fos.write(pem.getBytes());
			} catch (Exception e) {
				throw new EMException("无法写出私钥文件 '" + keyFile + "': " + e.getMessage(), e);
			} finally {
				IOStreamUtils.oStreamClose(fos);
			}
		}
		return keyFile.getAbsolutePath();
	}
}
