/*
 * Builds request packets for the cipher device and unpacks its replies, with one get...RequestCmd
 * and one parse method per operation. Each request is assembled by request from 4-byte ints, lv
 * length-prefixed fields and structure bytes. Each reply first passes checkHeader and
 * checkedOutput, which verify size and return code, before block, handle, handleAndKey,
 * handleAndCipher or signature cut the output apart. The class holds no state, so a request and
 * its parse method are paired only by the caller. Symmetric operations take the key handle from an
 * import or generate reply, passed back as keyData.
 */
package com.quatetix.crypto.hsm.cmd;

import com.quatetix.crypto.hsm.AlgrithmType;
import com.quatetix.crypto.hsm.KeyType;
import com.quatetix.crypto.swxa.bean.DeviceInfo;
import com.quatetix.crypto.swxa.bean.LoginRequestHeader;
import com.quatetix.crypto.swxa.bean.RSArefPrivateKey;
import com.quatetix.crypto.swxa.bean.RSArefPublicKey;
import com.quatetix.crypto.swxa.bean.Request;
import com.quatetix.crypto.swxa.bean.SM2refCipher;
import com.quatetix.crypto.swxa.bean.SM2refPrivateKey;
import com.quatetix.crypto.swxa.bean.SM2refPublicKey;
import com.quatetix.crypto.swxa.bean.SM2refSignature;
import com.quatetix.grUtil.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import koal.common.emengine.SymmAlgo;
import koal.common.emengine.gb.HsmException;
import koal.common.emengine.gb.HsmSocketException;
import koal.common.emengine.util.BlobUtil;

/**
 * 命令报文的构造与返回报文的解析（SJJ1012 加密机）。
 * <p>
 * Request: the 12-byte Request header (total length, task serial number, command word) followed
 * by the parameters; the device login is the 60-byte LoginRequestHeader. Response: total length,
 * task serial number, return code (0 = success), then the output. Every int is 4 bytes, low byte
 * first; variable data is sent as its 4-byte length followed by the bytes; key structures are the
 * swxa.bean layouts. Key index 0 means the key travels in the packet (external key).
 */
public class Command implements ICommand {

	/** 返回报文头长度 */
	static final int RESPONSE_HEADER_LEN = 12;

	/** 外部密钥（随报文传送）使用的索引 */
	static final int EXTERNAL_KEY_INDEX = 0;

	/**
	 * Four zero bytes, sent as the two reserved words of the RSA operation requests; the array is
	 * shared by every call, so it must not be written to.
	 */
	final static byte[] ZERO = new byte[4];

	//打开设备（登录）
	public byte[] getOpenDeviceRequestCmd() {
		// Login is built from its own header structure, not through request, so no command word or
		// length-prefixed fields are added here.
		LoginRequestHeader login = new LoginRequestHeader();
		login.setConnectPwd(DEFAULT_LOGIN_PASSWORD);
		return login.toByte();
	}

	public int parseOpenDeviceResponse(byte[] data) throws HsmException {
		byte[] out = checkedOutput(data, "打开设备");
		// The device handle is the first 4 bytes of the output; a shorter output throws rather
		// than reading past its end.
		if (out.length < 4) {
			throw new HsmException("打开设备返回的设备句柄不完整");
		}
		return ByteUtil.bytes2int(out, 0);
	}

	//关闭设备（登出）
	public byte[] getCloseDeviceRequestCmd(int DevHandle) {
		// The handle goes out as a bare 4-byte int, not length-prefixed.
		return request(SWC_LOG_OUT, ByteUtil.int2bytes(DevHandle));
	}

	public void parseCloseDeviceResponse(byte[] data) throws HsmException {
		checkedOutput(data, "关闭设备");
	}

	//设备没有独立的会话：不发送报文
	public byte[] getOpenSessionRequestCmd(int DevHandle) {
		// Null means there is nothing to send; parseOpenSessionResponse likewise answers 0 without
		// reading its data.
		return null;
	}

	public int parseOpenSessionResponse(byte[] data) throws HsmException {
		return 0;
	}

	public byte[] getCloseSessionRequestCmd(int DevHandle, int SessionHandle) {
		return null;
	}

	public void parseCloseSessionResponse(byte[] data) throws HsmException {
	}

	//设备信息
	public byte[] getDeviceInfoRequestCmd() {
		return request(SWC_GET_DEVICE_INFO);
	}

	public String parseDeviceInfoResponsToJson(byte[] data) throws HsmException {
		DeviceInfo info = new DeviceInfo();
		try {
			// An IndexOutOfBoundsException from parsing a short output is turned into
			// HsmException.
			info.parse(checkedOutput(data, "获取设备信息"));
		} catch (IndexOutOfBoundsException e) {
			throw new HsmException("设备信息长度不正确", e);
		}
		return "{\"IssuerName\":\"" + info.getIssuserName() + "\",\"DeviceName\":\"" + info.getDeviceName()
				+ "\",\"DeviceSerial\":\"" + info.getDeviceSerial() + "\",\"DeviceVersion\":\""
				+ info.getDeviceVersion() + "\",\"StandardVersion\":\"" + info.getStandardVersion() + "\"}";
	}

	//随机数
	public byte[] getGenerateRandomRequestCmd(int bits) {
		return request(SWC_GEN_RANDOM, ByteUtil.int2bytes(bits));
	}

	public byte[] parseGenerateRandomResponse(byte[] data) throws HsmException {
		// The random bytes come back as a length-prefixed block, so block checks the stated length
		// against the bytes that arrived.
		return block(checkedOutput(data, "产生随机数"), 0);
	}

	//私钥使用权：isRsa 选择同一索引下的 RSA 或 SM2 密钥
	public byte[] getGetPrivateKeyAccessRightRequestCmd(int index, byte[] password, boolean isRsa) {
		// Fields are the key index, the key algorithm chosen by isRsa, then the password
		// length-prefixed; a null password is sent as length 0.
		return request(SWC_GET_PRI_KEY_ACCESS, ByteUtil.int2bytes(index), ByteUtil.int2bytes(keyAlg(isRsa)),
				lv(password));
	}

	public void parseGetPrivateKeyAccessRightReponse(byte[] data) throws HsmException {
		checkedOutput(data, "获取私钥使用权");
	}

	public byte[] getReleasePrivateKeyAccessRightRequestCmd(int index, boolean isRsa) {
		return request(SWC_REL_PRI_KEY_ACCESS, ByteUtil.int2bytes(index), ByteUtil.int2bytes(keyAlg(isRsa)));
	}

	public void parseReleasePrivateKeyAccessRightReponse(byte[] data) throws HsmException {
		checkedOutput(data, "释放私钥使用权");
	}

	//导出签名公钥
	public byte[] getExportSignPublicKeyRSARequestCmd(int index) {
		return request(SWC_EXP_PUB_KEY, ByteUtil.int2bytes(index), ByteUtil.int2bytes(KeyType.SGD_RSA_SIGN));
	}

	public BigInteger[] parseExportSignPublicKeyRSAReponse(byte[] data) throws HsmException {
		RSArefPublicKey pub = new RSArefPublicKey();
		try {
			pub.parse(checkedOutput(data, "导出RSA签名公钥"));
		} catch (IndexOutOfBoundsException e) {
			throw new HsmException("RSA公钥长度不正确", e);
		}
		// Signum 1 reads N and E as unsigned, so a first byte with its high bit set does not make
		// them negative.
		return new BigInteger[] { new BigInteger(1, pub.getN()), new BigInteger(1, pub.getE()) };
	}

	public byte[] getExportSignPublicKeyECCRequestCmd(int index) {
		return request(SWC_EXP_PUB_KEY, ByteUtil.int2bytes(index), ByteUtil.int2bytes(KeyType.SGD_SM2_1));
	}

	public List<byte[]> parseExportSignPublicKeyECCReponse(byte[] data) throws HsmException {
		SM2refPublicKey pub = new SM2refPublicKey();
		try {
			pub.parse(checkedOutput(data, "导出SM2签名公钥"));
		} catch (IndexOutOfBoundsException e) {
			throw new HsmException("SM2公钥长度不正确", e);
		}
		List<byte[]> list = new ArrayList<byte[]>();
		list.add(pub.getX());
		list.add(pub.getY());
		return list;
	}

	//产生密钥对
	public byte[] getGenerateKeyPairRSARequestCmd(int keyBits) {
		return request(SWC_GEN_KEY_PAIR, ByteUtil.int2bytes(KeyType.SGD_RSA), ByteUtil.int2bytes(keyBits));
	}

	/**
	 * 返回 n、e（公钥）及 n、e、d、p、q、dp、dq、coef（私钥），共 10 个值。
	 */
	public BigInteger[] parseGenerateKeyPairRSAReponse(byte[] data) throws HsmException {
		byte[] out = checkedOutput(data, "产生RSA密钥对");
		RSArefPublicKey pub = new RSArefPublicKey();
		RSArefPrivateKey prv = new RSArefPrivateKey();
		try {
			pub.parse(out);
			// The public structure takes 4 + 2·512 = 1028 bytes for keys above 2048 bits and 4 +
			// 2·256 = 516 otherwise, and the private structure is whatever follows. A reply
			// shorter than that makes the array size negative, which the RuntimeException catch
			// turns into HsmException.
			int pubLen = pub.getBits() > 2048 ? 4 + 2 * 512 : 4 + 2 * 256;
			byte[] prvBytes = new byte[out.length - pubLen];
			System.arraycopy(out, pubLen, prvBytes, 0, prvBytes.length);
			prv.parse(prvBytes);
		} catch (RuntimeException e) {
			throw new HsmException("RSA密钥对长度不正确", e);
		}
		// Ten values in a fixed order: the public n and e, then the private n, e, d, P1, P2, Q1,
		// Q2 and coef. Callers index into this array, so the order must not change.
		return new BigInteger[] { new BigInteger(1, pub.getN()), new BigInteger(1, pub.getE()),
				new BigInteger(1, prv.getN()), new BigInteger(1, prv.getE()), new BigInteger(1, prv.getD()),
				new BigInteger(1, prv.getP1()), new BigInteger(1, prv.getP2()), new BigInteger(1, prv.getQ1()),
				new BigInteger(1, prv.getQ2()), new BigInteger(1, prv.getCoef()) };
	}

	public byte[] getGenerateKeyPairECCRequestCmd(int keyBits) {
		return request(SWC_GEN_KEY_PAIR, ByteUtil.int2bytes(KeyType.SGD_SM2), ByteUtil.int2bytes(keyBits));
	}

	/**
	 * 返回 x、y、d。
	 */
	public List<byte[]> parseGenerateKeyPairECCReponse(byte[] data) throws HsmException {
		byte[] out = checkedOutput(data, "产生SM2密钥对");
		SM2refPublicKey pub = new SM2refPublicKey();
		SM2refPrivateKey prv = new SM2refPrivateKey();
		try {
			pub.parse(out);
			// The private structure starts right after the fixed-size public structure; a reply
			// shorter than that is caught below as a RuntimeException.
			byte[] prvBytes = new byte[out.length - SM2refPublicKey.getSize()];
			System.arraycopy(out, SM2refPublicKey.getSize(), prvBytes, 0, prvBytes.length);
			prv.parse(prvBytes);
		} catch (RuntimeException e) {
			throw new HsmException("SM2密钥对长度不正确", e);
		}
		List<byte[]> list = new ArrayList<byte[]>();
		list.add(pub.getX());
		list.add(pub.getY());
		list.add(prv.getD());
		return list;
	}

	//外部公钥 SM2 加密：x、y 为公钥坐标
	public byte[] getExternalEncryptECCRequestCmd(byte[] x, byte[] y, byte[] plain) {
		// x and y are packed into the public key structure as given. Unlike
		// getGenKeyWithEPKECCRequestCmd, they are not passed through fixedSizeTrimOrPaddingZero
		// here.
		return request(SWC_ECC_ENCRYPT, ByteUtil.int2bytes(KeyType.SGD_SM2_3), new SM2refPublicKey(x, y).toByte(),
				lv(plain));
	}

	/**
	 * 密文按 04|X|Y|C|M 返回。
	 */
	public byte[] parseExternalEncryptECCReponse(byte[] data) throws HsmException {
		SM2refCipher cipher = new SM2refCipher();
		try {
			cipher.parse(checkedOutput(data, "外部公钥SM2加密"));
		} catch (IndexOutOfBoundsException e) {
			throw new HsmException("SM2密文长度不正确", e);
		}
		int cLen = cipher.getCLength();
		// cLength comes from the device, so it is checked against the C field before any copy; a
		// negative or oversized value throws.
		if (cLen < 0 || cLen > cipher.getC().length) {
			throw new HsmException("SM2密文长度不正确: " + cLen);
		}
		// Example: cLen 16 gives 1 + 64 + 16 + 32 = 113 bytes, with X at 1, Y at 33, C at 65 and M
		// at 81.
		byte[] result = new byte[1 + 64 + cLen + 32];
		result[0] = 0x04;
		System.arraycopy(cipher.getX(), 0, result, 1, 32);
		System.arraycopy(cipher.getY(), 0, result, 33, 32);
		System.arraycopy(cipher.getC(), 0, result, 65, cLen);
		System.arraycopy(cipher.getM(), 0, result, 65 + cLen, 32);
		return result;
	}

	//外部私钥 SM2 解密：密文为 04|X|Y|C|M
	public byte[] getExternalDecryptECCRequestCmd(byte[] d, byte[] cipher) {
		// cipherStruct repacks the 04|X|Y|C|M input. A length outside its range throws
		// IllegalArgumentException, not HsmException.
		return request(SWC_ECC_DECRYPT, ByteUtil.int2bytes(KeyType.SGD_SM2_3), new SM2refPrivateKey(d).toByte(),
				cipherStruct(cipher));
	}

	public byte[] parseExternalDecryptECCReponse(byte[] data) throws HsmException {
		return block(checkedOutput(data, "外部私钥SM2解密"), 0);
	}

	//内部 RSA 运算：索引、用途、两个保留字、数据
	public byte[] getInternalPublicKeyOperationRSARequestCmd(int index, byte[] dataAddr) {
		// Fields are the index, the sign usage id, two reserved zero words, then the data
		// length-prefixed. The private-key variant differs only in its command word.
		return request(SWC_RSA_PUB_KEY_OPT, ByteUtil.int2bytes(index), ByteUtil.int2bytes(KeyType.SGD_RSA_SIGN),
				ZERO, ZERO, lv(dataAddr));
	}

	public byte[] parseInternalPublicKeyOperationRSAReponse(byte[] data) throws HsmException {
		return block(checkedOutput(data, "内部RSA公钥运算"), 0);
	}

	public byte[] getInternalPrivateKeyOperationRSARequestCmd(int index, byte[] dataAddr) {
		return request(SWC_RSA_PRI_KEY_OPT, ByteUtil.int2bytes(index), ByteUtil.int2bytes(KeyType.SGD_RSA_SIGN),
				ZERO, ZERO, lv(dataAddr));
	}

	public byte[] parseInternalPrivateKeyOperationRSAReponse(byte[] data) throws HsmException {
		return block(checkedOutput(data, "内部RSA私钥运算"), 0);
	}

	//SM2 签名：内部密钥给出索引，外部密钥以索引 0 加私钥结构
	public byte[] getInternalSignECCRequestCmd(int index, byte[] dataAddr) {
		return request(SWC_ECC_SIGN, ByteUtil.int2bytes(index), ByteUtil.int2bytes(KeyType.SGD_SM2_1), lv(dataAddr));
	}

	public byte[] parseInternalSignECCReponse(byte[] data) throws HsmException {
		return signature(checkedOutput(data, "内部私钥SM2签名"));
	}

	public byte[] getExternalSignECCRequestCmd(byte[] prvKey, byte[] digitAddr) {
		// Index 0 tells the device that the private key travels in the packet as an
		// SM2refPrivateKey structure, placed before the length-prefixed digest.
		return request(SWC_ECC_SIGN, ByteUtil.int2bytes(EXTERNAL_KEY_INDEX), ByteUtil.int2bytes(KeyType.SGD_SM2_1),
				new SM2refPrivateKey(prvKey).toByte(), lv(digitAddr));
	}

	public byte[] parseExternalSignECCReponse(byte[] data) throws HsmException {
		return signature(checkedOutput(data, "外部私钥SM2签名"));
	}

	//外部公钥 SM2 验签：签名为 r|s
	public byte[] getExternalVerifyECCRequestCmd(byte[] x, byte[] y, byte[] hash, byte[] signature) {
		// The signature must hold at least 64 bytes, r in the first 32 and s in the next. A
		// shorter array makes arraycopy throw IndexOutOfBoundsException.
		byte[] r = new byte[32];
		byte[] s = new byte[32];
		System.arraycopy(signature, 0, r, 0, 32);
		System.arraycopy(signature, 32, s, 0, 32);
		return request(SWC_ECC_VERIFY, ByteUtil.int2bytes(KeyType.SGD_SM2_1), new SM2refPublicKey(x, y).toByte(),
				lv(hash), new SM2refSignature(r, s).toByte());
	}

	/**
	 * 返回码为 0 时验证通过，其他返回码为验证失败。
	 */
	public boolean parseExternalVerifyECCReponse(byte[] data) throws HsmException {
		// Unlike checkedOutput, a non-zero return code gives false instead of an exception; only a
		// broken header throws.
		checkHeader(data);
		return ByteUtil.bytes2int(data, 8) == 0;
	}

	//明文导入会话密钥，返回密钥句柄
	public byte[] getImportKeyRequestCmd(byte[] keyData) {
		return request(SWC_IMPORT_KEY, lv(keyData));
	}

	public byte[] parseImportKeyReponse(byte[] data) throws HsmException {
		return handle(checkedOutput(data, "导入会话密钥"));
	}

	public byte[] getDestoryKeyRequestCmd(byte[] keyData) {
		// keyData is the 4-byte key handle and is sent bare, without a length prefix.
		return request(SWC_DESTROY_KEY, keyData);
	}

	public void parseDestoryKeyReponse(byte[] data) throws HsmException {
		checkedOutput(data, "销毁会话密钥");
	}

	//对称运算：参数依次为算法、密钥句柄、数据、IV（与调用方一致）；有 IV 时为 CBC，无 IV 时为 ECB
	public byte[] getEncryptRequestCmd(SymmAlgo alg, byte[] keyData, byte[] data, byte[] ivData) {
		// The handle is sent bare, the IV and data length-prefixed. A null IV selects the ECB id
		// and goes out as length 0; AES with a 16-byte IV becomes the AES CBC id followed by 16|IV
		// and len|data.
		return request(SWC_SYMM_ENCRYPT, keyData, ByteUtil.int2bytes(symmAlgId(alg, ivData != null)), lv(ivData),
				lv(data));
	}

	public byte[] parseEncryptReponse(byte[] data) throws HsmException {
		return block(checkedOutput(data, "对称加密"), 0);
	}

	public byte[] getDecryptRequestCmd(SymmAlgo alg, byte[] keyData, byte[] data, byte[] ivData) {
		return request(SWC_SYMM_DECRYPT, keyData, ByteUtil.int2bytes(symmAlgId(alg, ivData != null)), lv(ivData),
				lv(data));
	}

	public byte[] parseDecryptReponse(byte[] data) throws HsmException {
		return block(checkedOutput(data, "对称解密"), 0);
	}

	/**
	 * 返回码为 0 时返回 true；报文不完整时抛出 HsmSocketException。
	 */
	public boolean checkReturnData(byte[] data) throws HsmException {
		// The return code only decides the result; only a short or inconsistent header throws.
		checkHeader(data);
		return ByteUtil.bytes2int(data, 8) == 0;
	}

	//KEK 保护的会话密钥（长度以字节给出，报文中为比特）
	public byte[] getGenKeyWithKEKRequestCmd(SymmAlgo alg, int bytesLength, int indexKEK) {
		// The length goes out in bits, so 16 bytes become 128. The ECB id is always used because
		// no IV is involved.
		return request(SWC_GEN_KEY_WITH_KEK, ByteUtil.int2bytes(symmAlgId(alg, false)),
				ByteUtil.int2bytes(bytesLength * 8), ByteUtil.int2bytes(indexKEK));
	}

	public List<byte[]> parseGenKeyWithKEKReponse(byte[] data) throws HsmException {
		// The reply is the key handle, then the KEK-protected key as a length-prefixed block.
		return handleAndKey(checkedOutput(data, "产生KEK保护的会话密钥"));
	}

	public byte[] getImportWithKEKRequestCmd(SymmAlgo alg, int indexKEK, byte[] keyData) {
		return request(SWC_IMP_KEY_WITH_KEK, ByteUtil.int2bytes(symmAlgId(alg, false)), ByteUtil.int2bytes(indexKEK),
				lv(keyData));
	}

	public byte[] parseImportKeyWithKEKReponse(byte[] data) throws HsmException {
		return handle(checkedOutput(data, "导入KEK保护的会话密钥"));
	}

	//内部公钥保护的会话密钥
	public byte[] getGenKeyWithIPKRSARequestCmd(int bytesLength, int indexPubKey) {
		return request(SWC_GEN_KEY_WITH_PUK, ByteUtil.int2bytes(indexPubKey), ByteUtil.int2bytes(KeyType.SGD_RSA),
				ByteUtil.int2bytes(bytesLength * 8));
	}

	public List<byte[]> parseGenKeyWithIPKRSAReponse(byte[] data) throws HsmException {
		return handleAndKey(checkedOutput(data, "产生内部RSA公钥保护的会话密钥"));
	}

	public byte[] getImportWithISKRSARequestCmd(int indexPrvsec, byte[] keyData) {
		return request(SWC_IMP_KEY_WITH_PRK, ByteUtil.int2bytes(indexPrvsec), ByteUtil.int2bytes(KeyType.SGD_RSA),
				lv(keyData));
	}

	public byte[] parseImportKeyWithISKRSAReponse(byte[] data) throws HsmException {
		return handle(checkedOutput(data, "导入内部RSA私钥保护的会话密钥"));
	}

	public byte[] getGenKeyWithIPKECCRequestCmd(int bytesLength, int indexPubKey) {
		return request(SWC_GEN_KEY_WITH_PUK, ByteUtil.int2bytes(indexPubKey), ByteUtil.int2bytes(KeyType.SGD_SM2_3),
				ByteUtil.int2bytes(bytesLength * 8));
	}

	/**
	 * 受保护的密钥为 SM2refCipher 结构。
	 */
	public List<byte[]> parseGenKeyWithIPKECCReponse(byte[] data) throws HsmException {
		return handleAndCipher(checkedOutput(data, "产生内部SM2公钥保护的会话密钥"));
	}

	public byte[] getImportWithISKECCRequestCmd(int indexPrvsec, byte[] keyData, int bytesLength) {
		// Unlike the RSA import, the SM2 import also sends the key length in bits before the
		// protected key.
		return request(SWC_IMP_KEY_WITH_PRK, ByteUtil.int2bytes(indexPrvsec), ByteUtil.int2bytes(KeyType.SGD_SM2_3),
				ByteUtil.int2bytes(bytesLength * 8), lv(keyData));
	}

	public byte[] parseImportKeyWithISKECCReponse(byte[] data) throws HsmException {
		return handle(checkedOutput(data, "导入内部SM2私钥保护的会话密钥"));
	}

	//外部公钥保护的会话密钥
	public byte[] getGenKeyWithEPKRSARequestCmd(int bytesLength, BigInteger modData, BigInteger pubData) {
		RSArefPublicKey pub = new RSArefPublicKey();
		// unsigned drops the sign byte, so a 2048-bit modulus goes in as 256 bytes rather than
		// 257.
		pub.setN(unsigned(modData));
		pub.setE(unsigned(pubData));
		// Index 0 marks the public key as external; it follows the bit length as an
		// RSArefPublicKey structure.
		return request(SWC_GEN_KEY_WITH_PUK, ByteUtil.int2bytes(EXTERNAL_KEY_INDEX), ByteUtil.int2bytes(KeyType.SGD_RSA),
				ByteUtil.int2bytes(bytesLength * 8), pub.toByte());
	}

	public List<byte[]> parseGenKeyWithEPKRSAReponse(byte[] data) throws HsmException {
		return handleAndKey(checkedOutput(data, "产生外部RSA公钥保护的会话密钥"));
	}

	public byte[] getGenKeyWithEPKECCRequestCmd(int bytesLength, byte[] x, byte[] y) {
		return request(SWC_GEN_KEY_WITH_PUK, ByteUtil.int2bytes(EXTERNAL_KEY_INDEX), ByteUtil.int2bytes(KeyType.SGD_SM2_3),
				ByteUtil.int2bytes(bytesLength * 8), new SM2refPublicKey(BlobUtil.fixedSizeTrimOrPaddingZero(x, 32),
						BlobUtil.fixedSizeTrimOrPaddingZero(y, 32)).toByte());
	}

	public List<byte[]> parseGenKeyWithEPKECCReponse(byte[] data) throws HsmException {
		return handleAndCipher(checkedOutput(data, "产生外部SM2公钥保护的会话密钥"));
	}

	/**
	 * Request header with the command word, followed by the fields in order.
	 */
	private static byte[] request(int command, byte[]... fields) {
		ByteArrayOutputStream params = new ByteArrayOutputStream();
		for (byte[] field : fields) {
			params.write(field, 0, field.length);
		}
		// With no fields, the body is passed as null rather than as an empty array.
		Request req = new Request(fields.length == 0 ? null : params.toByteArray());
		req.setCommand(command);
		return req.toByte();
	}

	/**
	 * 4-byte length followed by the bytes; null is sent as length 0.
	 */
	private static byte[] lv(byte[] value) {
		// A null value gives length 0, so lv(null) is four zero bytes.
		int len = value == null ? 0 : value.length;
		byte[] out = new byte[4 + len];
		ByteUtil.int2byteCat(len, out, 0);
		if (len > 0) {
			System.arraycopy(value, 0, out, 4, len);
		}
		return out;
	}

	/**
	 * A response shorter than its header, or whose length field disagrees with its size, is a
	 * broken packet.
	 */
	private static void checkHeader(byte[] data) throws HsmException {
		if (data == null || data.length < RESPONSE_HEADER_LEN) {
			throw new HsmSocketException("返回报文不完整");
		}
		// The first int is the total packet length including the header and must equal the bytes
		// received; a reply with 20 bytes of output must state 32.
		if (ByteUtil.bytes2int(data, 0) != data.length) {
			throw new HsmSocketException("返回报文长度不符: " + ByteUtil.bytes2int(data, 0) + "/" + data.length);
		}
	}

	/**
	 * The output after the header; a non-zero return code throws HsmException naming the
	 * operation.
	 */
	private static byte[] checkedOutput(byte[] data, String desc) throws HsmException {
		checkHeader(data);
		// The return code is the third int, at offset 8, after the length and the task serial
		// number.
		int code = ByteUtil.bytes2int(data, 8);
		if (code != 0) {
			throw new HsmException(desc + "失败，返回码: 0x" + Integer.toHexString(code));
		}
		byte[] out = new byte[data.length - RESPONSE_HEADER_LEN];
		System.arraycopy(data, RESPONSE_HEADER_LEN, out, 0, out.length);
		return out;
	}

	/**
	 * The length-prefixed block at offset.
	 */
	private static byte[] block(byte[] out, int offset) throws HsmException {
		if (out.length < offset + 4) {
			throw new HsmException("返回数据不完整");
		}
		int len = ByteUtil.bytes2int(out, offset);
		// Negative lengths and lengths beyond what follows are rejected. With 20 bytes from offset
		// 0, a stated length up to 16 is accepted and 17 throws; bytes after the block are
		// ignored.
		if (len < 0 || len > out.length - offset - 4) {
			throw new HsmException("返回数据长度不正确: " + len);
		}
		byte[] value = new byte[len];
		System.arraycopy(out, offset + 4, value, 0, len);
		return value;
	}

	/** 4-byte key handle. */
	private static byte[] handle(byte[] out) throws HsmException {
		// Only the first 4 bytes are taken; what follows is left for handleAndKey or
		// handleAndCipher to read.
		if (out.length < 4) {
			throw new HsmException("返回的密钥句柄不完整");
		}
		byte[] handle = new byte[4];
		System.arraycopy(out, 0, handle, 0, 4);
		return handle;
	}

	/** Key handle followed by the length-prefixed protected key. */
	private static List<byte[]> handleAndKey(byte[] out) throws HsmException {
		List<byte[]> list = new ArrayList<byte[]>();
		list.add(handle(out));
		// The protected key block starts at offset 4, right after the handle.
		list.add(block(out, 4));
		return list;
	}

	/** Key handle followed by an SM2refCipher structure. */
	private static List<byte[]> handleAndCipher(byte[] out) throws HsmException {
		// Exactly one SM2refCipher structure is copied from after the handle. Trailing bytes are
		// ignored, and a shorter reply throws.
		int size = new SM2refCipher().sizeof();
		if (out.length < 4 + size) {
			throw new HsmException("返回的SM2密文不完整");
		}
		byte[] cipher = new byte[size];
		System.arraycopy(out, 4, cipher, 0, size);
		List<byte[]> list = new ArrayList<byte[]>();
		list.add(handle(out));
		list.add(cipher);
		return list;
	}

	/** r|s of an SM2refSignature. */
	private static byte[] signature(byte[] out) throws HsmException {
		SM2refSignature sig = new SM2refSignature();
		// The size is checked before parsing so that a short reply throws HsmException rather than
		// an index error.
		if (out.length < sig.sizeof()) {
			throw new HsmException("返回的签名不完整");
		}
		sig.parse(out);
		return sig.toByte();
	}

	/**
	 * SM2refCipher structure from 04|X|Y|C|M: C is placed in the 136-byte field, cLength gives its
	 * length.
	 */
	private static byte[] cipherStruct(byte[] cipher) {
		// The fixed parts take 1 + 64 + 32 = 97 bytes, so a 113-byte ciphertext gives cLen 16. C
		// may fill at most the 136-byte field.
		int cLen = cipher.length - 1 - 64 - 32;
		if (cLen < 0 || cLen > 136) {
			throw new IllegalArgumentException("SM2密文长度不正确: " + cipher.length);
		}
		byte[] out = new byte[new SM2refCipher().sizeof()];
		// Layout: cLength at 0, X|Y at 4, C at 68 followed by zeros to the end of its field, and M
		// at 68 + 136 = 204.
		ByteUtil.int2byteCat(cLen, out, 0);
		System.arraycopy(cipher, 1, out, 4, 64);
		System.arraycopy(cipher, 65, out, 68, cLen);
		System.arraycopy(cipher, 65 + cLen, out, 68 + 136, 32);
		return out;
	}

	private static int keyAlg(boolean isRsa) {
		return isRsa ? KeyType.SGD_RSA : KeyType.SGD_SM2;
	}

	private static byte[] unsigned(BigInteger value) {
		byte[] b = value.toByteArray();
		// Only a leading zero sign byte is dropped: the 257-byte array of a 2048-bit modulus
		// becomes 256 bytes, while zero stays one byte.
		if (b.length > 1 && b[0] == 0) {
			byte[] t = new byte[b.length - 1];
			System.arraycopy(b, 1, t, 0, t.length);
			return t;
		}
		return b;
	}

	/**
	 * Device algorithm id: CBC when an IV is given, ECB otherwise.
	 */
	private static int symmAlgId(SymmAlgo alg, boolean cbc) {
		// SCB2 uses the SM1 ids, and TRIPLEDES and DESEDE share the 3DES ids. Any other algorithm
		// throws IllegalArgumentException, which is unchecked, unlike the HsmException of the
		// parse methods.
		switch (alg) {
		case SM1:
		case SCB2:
			return cbc ? AlgrithmType.SGD_SM1_CBC : AlgrithmType.SGD_SM1_ECB;
		case SSF33:
			return cbc ? AlgrithmType.SGD_SSF33_CBC : AlgrithmType.SGD_SSF33_ECB;
		case AES:
			return cbc ? AlgrithmType.SGD_AES_CBC : AlgrithmType.SGD_AES_ECB;
		case TRIPLEDES:
		case DESEDE:
			return cbc ? AlgrithmType.SGD_3DES_CBC : AlgrithmType.SGD_3DES_ECB;
		case SM4:
			return cbc ? AlgrithmType.SGD_SM4_CBC : AlgrithmType.SGD_SM4_ECB;
		default:
			throw new IllegalArgumentException("设备不支持的对称算法: " + alg);
		}
	}
}
