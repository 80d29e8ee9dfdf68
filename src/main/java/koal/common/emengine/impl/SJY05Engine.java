/*
 * Provides a single shared engine for the SJY05 device. Every device-side call throws the same
 * EM_UNKNOW_DEVICE error: initialization, key-pair export, private-key signing and decryption, key
 * generation, and symmetric encryption and decryption. Calls it does not override keep the
 * inherited RSADefaultEngine behaviour.
 */
package koal.common.emengine.impl;

import java.security.KeyPair;

import javax.crypto.SecretKey;

import koal.common.emengine.EMException;
import koal.common.emengine.EMRSAPrivateKey;
import koal.common.emengine.Engine;
import koal.common.emengine.EngineType;
import koal.common.emengine.ErrorCode;
import koal.common.emengine.InitParams;
import koal.common.emengine.KeyType;
import koal.common.emengine.SymmAlgo;

/**
 * SJY05 加密机引擎：该设备的通讯协议不在本库中，初始化及所有设备运算均报告不支持的加密设备
 * （EM_UNKNOW_DEVICE）；不涉及设备的公钥运算由 RSADefaultEngine 以软件完成。
 */
public class SJY05Engine extends RSADefaultEngine {

	/**
	 * Created eagerly when the class loads. getInstance returns this object, although the
	 * protected constructor still lets subclasses create more instances.
	 */
	private static final SJY05Engine engine = new SJY05Engine();

	protected SJY05Engine() {
	}

	public static Engine getInstance() {
		return engine;
	}

	private EMException unknownDevice() {
		// A new exception is built on every call, and the engine description is appended, so the
		// message suffix reads ": SJY05加密机".
		return ErrorCode.EM_UNKNOW_DEVICE.toEmException(": " + getEngineDesc());
	}

	@Override
	protected void initializeImpl(InitParams params) throws Exception {
		throw unknownDevice();
	}

	@Override
	protected KeyPair exportKeyPair(int index) throws Exception {
		throw unknownDevice();
	}

	@Override
	protected byte[] internalSign(EMRSAPrivateKey prvKey, byte[] toBeSigned, String sigAlgName)
			throws EMException {
		throw unknownDevice();
	}

	@Override
	protected byte[] internalPrvKeyDecrypt(EMRSAPrivateKey prvKey, byte[] cipherValue) throws EMException {
		throw unknownDevice();
	}

	public KeyPair genKeyPair(int bits) throws EMException {
		throw unknownDevice();
	}

	public byte[] symmetricEnc(SecretKey key, byte[] data, String algo) throws EMException {
		throw unknownDevice();
	}

	public byte[] symmetricDec(SecretKey key, byte[] data, String algo) throws EMException {
		throw unknownDevice();
	}

	public EngineType getType() {
		return EngineType.SJY05;
	}

	public String getEngineDesc() {
		return "SJY05加密机";
	}

	public KeyType[] enumKeyType() {
		return new KeyType[] { KeyType.RSA_1024 };
	}

	/**
	 * The empty array matches symmetricEnc and symmetricDec, both of which always throw.
	 */
	public SymmAlgo[] enumSymmAlgo() {
		return new SymmAlgo[0];
	}
}
