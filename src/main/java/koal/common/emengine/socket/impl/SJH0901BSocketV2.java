/*
 * Builds request packets for a hardware security module reached over a socket and parses its
 * replies, implementing IEngineSocket for RSA, SM2 and symmetric-key operations. Most operations
 * come as a pair: a get...RequestCmd method lays out a command body byte by byte and hands it with
 * a message type to Sjh0901bRequest, whose encode() gives the bytes to send, and a matching
 * parse... method reads the reply. Replies start with a two-byte big-endian length (see
 * getResponseLength), byte 2 is a status byte that several parsers require to be 0x54, and replies
 * that carry data hold a two-byte data length at offset 3 and the data from offset 5. The class
 * keeps no state between calls: the device handle from the open-device reply and the key handle
 * from the import-key reply go back to the caller, who passes them into close, encrypt, decrypt
 * and destroy.
 */
package koal.common.emengine.socket.impl;

import kl.security.asn1.DecodeException;

import java.math.BigInteger;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import koal.common.emengine.EngineType;
import koal.common.emengine.KeyType;
import koal.common.emengine.SymmAlgo;
import koal.common.emengine.gb.HsmException;
import koal.common.emengine.impl.shj0901bsocket.Sjh0901BMsgType;
import koal.common.emengine.impl.shj0901bsocket.Sjh0901bRequest;
import koal.common.emengine.impl.shj0901bsocket.SjhUtils;
import koal.common.emengine.impl.shjecc.ECCCipher;
import koal.common.emengine.impl.shjecc.ECCrefPrivateKey;
import koal.common.emengine.impl.shjecc.ECCrefPublicKey;
import koal.common.emengine.impl.sjy15v2003.RSARefPublicKey;
import koal.common.emengine.impl.sjy15v2003.RSArefPrivateKey;
import koal.common.emengine.socket.si.IEngineSocket;
import koal.common.emengine.util.BlobUtil;
import koal.common.emengine.util.IntByteArrayTrans;

public class SJH0901BSocketV2 implements IEngineSocket {
	/**
	 * Bit size written into every ECC key blob this class builds (external encrypt, decrypt, sign
	 * and verify).
	 */
	public static final int ECCref_MAX_BITS = 256;
	/**
	 * Rounds the bit size up to whole bytes: (256 + 7) / 8 = 32. This is the size of each public
	 * key coordinate, of the private scalar and of the fixed plaintext block used by external SM2
	 * encryption and decryption.
	 */
	public static final int ECCref_MAX_LEN = (ECCref_MAX_BITS + 7) / 8;

	@Override
	public EngineType getRsaEngineType() {
		return EngineType.SHJ0901BV2RSA;
	}

	@Override
	public EngineType getEccEngineType() {
		return EngineType.SHJ0901BV2ECC;
	}

	@Override
	public String getRsaEngineDesc() {
		return "卫士通SHJ0901B加密机(RSA)国标接口";
	}

	@Override
	public String getEccEngineDesc() {
		return "卫士通SHJ0901B加密机(SM2)国标接口";
	}

	@Override
	public int getRsaKeyIndexStart() {
		return 0;
	}

	@Override
	public int getRsaKeyIndexEnd() {
		// The RSA index range is inclusive, 0 through 20, which is 21 indexes;
		// getExportSignPublicKeyRSARequestCmd checks requested indexes against it.
		return 20;
	}

	@Override
	public int getEccKeyIndexStart() {
		return 0;
	}

	@Override
	public int getEccKeyIndexEnd() {
		return 20;
	}

	@Override
	public KeyType[] enumAsymmetricKeyType() {
		return new KeyType[] { KeyType.RSA_1024, KeyType.RSA_2048, KeyType.SM2 };
	}

	@Override
	public SymmAlgo[] enumSymmAlgo() {
		return new SymmAlgo[] { SymmAlgo.DES, SymmAlgo.DESEDE, SymmAlgo.SM1 };
	}

	@Override
	public String getConnectPoolName() {
		// RSA and SM2 work in this class share one connection pool named after the RSA engine
		// type.
		return getRsaEngineType().toString();
	}

	@Override
	public boolean isEveryOpenDevice() {
		return false;
	}

	@Override
	public boolean validConnPattern() {
		return false;
	}

	/**
	 * 返回字节数组描述的长度字节数位数
	 */
	@Override
	public int getResponseLenBytesLength() {
		return 2;
	}

	/**
	 * 通过读回字节数信息，计算接收缓冲区实际大小
	 */
	@Override
	public int getResponseLength(byte[] response) throws SocketException {
		// The first two reply bytes form a big-endian length. For example, bytes 0x01 and 0x2C
		// give 1 * 256 + 44 = 300, and adding the two length bytes gives 302 bytes to read in all.
		int len = (response[1] & 0xFF);
		len += (response[0] & 0xFF) * 256;
		// 加上返回长度字节数的长度
		len += getResponseLenBytesLength();
		return len;
	}

	/**
	 * 打开设备命令数据包
	 */
	@Override
	public byte[] getOpenDeviceRequestCmd() {
		Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.OPEN_DEVICE, null);
		return oc.encode();
	}

	@Override
	public int parseOpenDeviceResponse(byte[] bytesResponse) throws HsmException {
		// Any status byte other than 0x54 ends the open with an HsmException, so no handle is
		// returned on failure.
		if ((bytesResponse[2] & 0xff) != 0x54) {
			throw new HsmException("打开设备失败");
		}
		// The handle is one byte at offset 4, read as a signed Java byte and widened to int.
		return bytesResponse[4];
	}

	/**
	 * 关闭设备命令数据包
	 */
	@Override
	public byte[] getCloseDeviceRequestCmd(int deviceHandle) {
		byte[] command = new byte[2];
		command[0] = (byte) 0x00;
		// Only the low byte of the handle is sent, after a zero byte, which matches the single
		// handle byte read by parseOpenDeviceResponse.
		command[1] = (byte) deviceHandle;
		Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.CLOSE_DEVICE, command);
		return oc.encode();
	}

	@Override
	public void parseCloseDeviceResponse(byte[] bytesResponse) throws HsmException {
		// A failed close is only reported on standard output and never thrown, so callers cannot
		// see it; a status of 0x54 with byte 3 other than 0xff also just prints a warning.
		if ((bytesResponse[2] & 0xff) != 0x54) {
			System.out.println("warning:close device abnormal!");
			return;
		}
		if ((bytesResponse[3] & 0xff) != 0xff) {
			System.out.println("warning:close device abnormal!");
		}
	}

	/**
	 * 打开会话
	 */
	@Override
	public byte[] getOpenSessionRequestCmd(int deviceHandle) {
		return null;
	}

	@Override
	public int parseOpenSessionResponse(byte[] bytesResponse) throws HsmException {
		return 0;
	}

	/**
	 * 关闭会话
	 */
	@Override
	public byte[] getCloseSessionRequestCmd(int deviceHandle, int sessionHandle) {
		return null;
	}

	@Override
	public void parseCloseSessionResponse(byte[] bytesResponse) throws HsmException {

	}

	/**
	 * 获取设备信息命令数据包
	 */
	@Override
	public byte[] getDeviceInfoRequestCmd() {
		Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.GET_DEVICE_INFO, null);
		return oc.encode();
	}

	@Override
	public String parseDeviceInfoResponsToJson(byte[] bytesResponse) throws HsmException {
		if ((bytesResponse[2] & 0xff) != 0x54) {
			throw new HsmException("获取设备信息失败");
		}
		// The fields sit at fixed offsets: issuer name in bytes 3 to 42, device name in 43 to 58
		// and serial in 59 to 74. Each is decoded with the platform default charset, and any
		// padding inside those fixed widths stays in the strings.
		String IssuerName = new String(bytesResponse, 3, 40);
		String DeviceName = new String(bytesResponse, 43, 16);
		String DeviceSerial = new String(bytesResponse, 59, 16);
		// The two version numbers are four-byte integers at offsets 75 and 79, turned into decimal
		// text.
		String DeviceVersion = "" + IntByteArrayTrans.byteArrayToInt(bytesResponse, 75);
		String StandardVersion = "" + IntByteArrayTrans.byteArrayToInt(bytesResponse, 79);

		// 把设备信息结构化
		return "{" + "IssuerName:\"" + IssuerName + "\"" + ",DeviceName:\"" + DeviceName + "\"" + ",DeviceSerial:\""
				+ DeviceSerial + "\"" + ",DeviceVersion:\"" + DeviceVersion + "\"" + ",StandardVersion:\""
				+ StandardVersion + "\"" + "}";
	}

	/**
	 * 获取随机数命令数据包
	 */
	@Override
	public byte[] getGenerateRandomRequestCmd(int length) {
		byte[] command = new byte[2];
		command[0] = (byte) 0x00;
		// The length is cast to one byte after a zero byte, so only values 0 to 255 go out intact;
		// a request for 300 would be sent as 44.
		command[1] = (byte) length;
		Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.GEN_RANDOM, command);
		return oc.encode();
	}

	@Override
	public byte[] parseGenerateRandomResponse(byte[] bytesResponse) throws HsmException {
		// 从第6个字节开始为随机数数据
		byte[] result = new byte[bytesResponse.length - 5];
		// The status byte and the length field at offset 3 are not checked; every byte from offset
		// 5 to the end of the reply is returned, so the result size follows the reply size.
		System.arraycopy(bytesResponse, 5, result, 0, bytesResponse.length - 5);
		return result;
	}

	/**
	 * 获取使用指定密钥索引处非对称密钥进行运算的权限
	 */
	@Override
	public byte[] getGetPrivateKeyAccessRightRequestCmd(int keyIndex, byte[] pwd, boolean isRsa) {
		// RSA indexes are sent shifted by 500, so RSA index 3 goes out as 503 while SM2 index 3
		// goes out as 3; the release command applies the same shift so acquire and release name
		// the same key.
		if (isRsa) {
			keyIndex += 500;// RSA密钥索引偏移500
		}
		// Layout is two index bytes, two password-length bytes, then the password. An 8-byte
		// password gives a 12-byte body; a null password throws at pwd.length.
		byte[] command = new byte[4 + pwd.length];
		byte[] bytesIndex = SjhUtils.intToByteArray(keyIndex);
		command[0] = bytesIndex[0];
		command[1] = bytesIndex[1];
		byte[] bytesLen = SjhUtils.intToByteArray(pwd.length);
		command[2] = bytesLen[0];
		command[3] = bytesLen[1];
		System.arraycopy(pwd, 0, command, 4, pwd.length);
		Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.ACQUIRE_PRV_KEY_RIGHT, command);
		return oc.encode();
	}

	@Override
	public void parseGetPrivateKeyAccessRightReponse(byte[] bytesResponse) throws HsmException {

	}

	/**
	 * 释放使用指定密钥索引处非对称密钥进行运算的权限
	 */
	@Override
	public byte[] getReleasePrivateKeyAccessRightRequestCmd(int keyIndex, boolean isRsa) {
		if (isRsa)
			keyIndex += 500;// RSA密钥索引偏移500

		byte[] command = new byte[2];
		byte[] bytesIndex = SjhUtils.intToByteArray(keyIndex);
		command[0] = bytesIndex[0];
		command[1] = bytesIndex[1];

		Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.RELEASE_PRV_KEY_RIGHT, command);
		return oc.encode();
	}

	@Override
	public void parseReleasePrivateKeyAccessRightReponse(byte[] bytesResponse) throws HsmException {

	}

	/**
	 * 导出RSA签名公钥
	 */
	@Override
	public byte[] getExportSignPublicKeyRSARequestCmd(int keyIndex) {
		// Indexes outside 0 to 20 are refused with a RuntimeException before any packet is built.
		if (keyIndex >= getRsaKeyIndexStart() && keyIndex <= getRsaKeyIndexEnd()) {
			byte[] command = new byte[2];

			byte[] bytesIndex = SjhUtils.intToByteArray(keyIndex);
			command[0] = bytesIndex[0];
			command[1] = bytesIndex[1];

			Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.EXPORT_RSA_PUB, command);
			return oc.encode();
		} else {
			throw new RuntimeException("索引值超出范围");
		}
	}

	@Override
	public BigInteger[] parseExportSignPublicKeyRSAReponse(byte[] bytesResponse) throws HsmException {
		// The public key blob length is read from offsets 3 and 4 and that many bytes are copied
		// from offset 5; a decode failure is wrapped in HsmException.
		int iDataLen = SjhUtils.byteArrayToInt(bytesResponse, 3);
		byte[] bytePubKey = new byte[iDataLen];
		System.arraycopy(bytesResponse, 5, bytePubKey, 0, iDataLen);
		RSARefPublicKey refPubKey = new RSARefPublicKey();
		try {
			refPubKey.decode(bytePubKey);
		} catch (DecodeException e) {
			throw new HsmException(e);
		}
		// The result holds the modulus at position 0 and the public exponent at position 1.
		return new BigInteger[] { refPubKey.getM(), refPubKey.getE() };
	}

	/**
	 * 导出ECC签名公钥
	 */
	@Override
	public byte[] getExportSignPublicKeyECCRequestCmd(int keyIndex) {
		byte[] command = new byte[2];

		byte[] bytesIndex = SjhUtils.intToByteArray(keyIndex);
		command[0] = bytesIndex[0];
		command[1] = bytesIndex[1];

		Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.EXPORT_RSA_ECC, command);
		return oc.encode();
	}

	@Override
	public List<byte[]> parseExportSignPublicKeyECCReponse(byte[] bytesResponse) throws HsmException {
		// Same reply layout as the RSA export: length at offset 3, blob from offset 5, and any
		// failure while building the key becomes an HsmException carrying the cause's message.
		int iDataLen = SjhUtils.byteArrayToInt(bytesResponse, 3);
		byte[] bytePubKey = new byte[iDataLen];
		System.arraycopy(bytesResponse, 5, bytePubKey, 0, iDataLen);
		ECCrefPublicKey pubKey = null;
		try {
			pubKey = ECCrefPublicKey.createObject(bytePubKey);
		} catch (Exception e) {
			throw new HsmException("使用加密机返回的数据构建ECC公钥时出错: " + e.getMessage());
		}
		List<byte[]> list = new ArrayList<byte[]>();
		list.add(pubKey.getCordX());
		list.add(pubKey.getCordY());
		// The list holds the X coordinate first and the Y coordinate second.
		return list;
	}

	/**
	 * 产生RSA密钥对
	 */
	@Override
	public byte[] getGenerateKeyPairRSARequestCmd(int bitLength) {
		byte[] command = new byte[2];

		byte[] bytesIndex = SjhUtils.intToByteArray(bitLength);
		command[0] = bytesIndex[0];
		command[1] = bytesIndex[1];

		Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.GEN_RSA_KEYPAIR, command);
		return oc.encode();
	}

	@Override
	public BigInteger[] parseGenerateKeyPairRSAReponse(byte[] bytesResponse) throws HsmException {
		// The private key length is read at offset 5. The public key is taken from offset 7 up to
		// the last iPrvLen bytes and the private key fills those last bytes, so the split depends
		// on the whole reply length being exact.
		int iPrvLen = SjhUtils.byteArrayToInt(bytesResponse, 5);
		byte[] bytePubKey = new byte[bytesResponse.length - 7 - iPrvLen];
		byte[] bytePrvKey = new byte[iPrvLen];
		System.arraycopy(bytesResponse, 7, bytePubKey, 0, bytePubKey.length);
		System.arraycopy(bytesResponse, 7 + bytePubKey.length, bytePrvKey, 0, bytePrvKey.length);
		RSARefPublicKey refPubKey = new RSARefPublicKey();
		RSArefPrivateKey refPrvKey = new RSArefPrivateKey();
		try {
			refPubKey.decode(bytePubKey);
			refPrvKey.decode(bytePrvKey);
		} catch (DecodeException e) {
			throw new HsmException(e);
		}
		// Positions 0 and 1 hold the public modulus and exponent; positions 2 to 9 hold the
		// private key's modulus, public exponent, private exponent, the two primes, the two CRT
		// exponents and the CRT coefficient, in that order.
		BigInteger[] bis = new BigInteger[10];
		bis[0] = refPubKey.getM();
		bis[1] = refPubKey.getE();

		bis[2] = refPrvKey.getM();
		bis[3] = refPrvKey.getE();
		bis[4] = refPrvKey.getD();
		bis[5] = refPrvKey.getPrimeP();
		bis[6] = refPrvKey.getPrimeQ();
		bis[7] = refPrvKey.getPexpDMP1();
		bis[8] = refPrvKey.getPexpDMQ1();
		bis[9] = refPrvKey.getCoefIQMP();

		return bis;
	}

	/**
	 * 产生ECC密钥对
	 */
	@Override
	public byte[] getGenerateKeyPairECCRequestCmd(int bitLength) {
		// Layout is two fixed bytes (0x00, 0x06) followed by two bytes of the requested bit
		// length.
		byte[] command = new byte[4];

		byte[] bytesIndex = SjhUtils.intToByteArray(bitLength);
		command[0] = (byte) 0x00;
		command[1] = 0x06;
		command[2] = bytesIndex[0];
		command[3] = bytesIndex[1];

		Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.GEN_ECC_KEYPAIR, command);
		return oc.encode();
	}

	@Override
	public List<byte[]> parseGenerateKeyPairECCReponse(byte[] bytesResponse) throws HsmException {
		// The private key length sits right after the public key. With a 68-byte public key, the
		// public blob fills offsets 5 to 72, the private length is read at 73 and 74, and the
		// private blob starts at 7 + 68 = 75.
		int iPubLen = SjhUtils.byteArrayToInt(bytesResponse, 3);
		int iPrvLen = SjhUtils.byteArrayToInt(bytesResponse, 5 + iPubLen);
		byte[] bytePubKey = new byte[iPubLen];
		byte[] bytePrvKey = new byte[iPrvLen];
		System.arraycopy(bytesResponse, 5, bytePubKey, 0, bytePubKey.length);
		System.arraycopy(bytesResponse, 7 + iPubLen, bytePrvKey, 0, bytePrvKey.length);
		ECCrefPublicKey pubKey = null;
		ECCrefPrivateKey prvKey = null;
		try {
			pubKey = ECCrefPublicKey.createObject(bytePubKey);
			prvKey = ECCrefPrivateKey.createObject(bytePrvKey);
		} catch (Exception e) {
			throw new HsmException("使用加密机返回的数据构建ECC公钥时出错: " + e.getMessage());
		}
		List<byte[]> list = new ArrayList<byte[]>();
		list.add(pubKey.getCordX());
		list.add(pubKey.getCordY());
		// The list holds X, Y and then the private scalar, so callers index it by that order.
		list.add(prvKey.getPrvKey());
		return list;
	}

	/**
	 * 外部公钥加密ECC
	 */
	@Override
	public byte[] getExternalEncryptECCRequestCmd(byte[] X, byte[] Y, byte[] dataToBeEncrypted) {
		// 108 bytes = an 8-byte fixed header + a 68-byte public key blob (4-byte bit size +
		// 32-byte X + 32-byte Y) + the 32-byte plaintext block.
		byte[] command = new byte[108];
		command[0] = (byte) 0x00;
		command[1] = (byte) 0x00;
		command[2] = (byte) 0x00;
		command[3] = (byte) 0x06;

		command[4] = (byte) 0x00;
		command[5] = (byte) 0x44;
		command[6] = (byte) 0x00;
		command[7] = (byte) 0x20;

		// ECCrefPublicKey
		ByteBuffer buffer = ByteBuffer.allocate(68);
		// ECCrefPublicKey：Bits
		buffer.put(BlobUtil.endianReverse(BlobUtil.intToByteArray(ECCref_MAX_BITS)));
		// ECCrefPublicKey.x[32]
		buffer.put(X);
		// ECCrefPublicKey.y[32]
		buffer.put(Y);
		// ByteBuffer.allocate zero-fills, so X and Y shorter than 32 bytes leave trailing zeros,
		// while together more than 64 bytes make put throw BufferOverflowException.
		byte[] bytesRefPubKey = buffer.array();
		System.arraycopy(bytesRefPubKey, 0, command, 8, bytesRefPubKey.length);

		if (dataToBeEncrypted.length > ECCref_MAX_LEN - 1) {
			throw new RuntimeException("待加密的数据长度不能大于31");
		}
		byte[] beCipherBytes = new byte[ECCref_MAX_LEN];
		System.arraycopy(dataToBeEncrypted, 0, beCipherBytes, 0, dataToBeEncrypted.length);
		// The plaintext sits in one 32-byte block with its length in the last byte, so it can be
		// at most 31 bytes. For example, 16 input bytes fill bytes 0-15, bytes 16-30 stay zero and
		// byte 31 holds 16. A longer input is refused above.
		beCipherBytes[ECCref_MAX_LEN - 1] = (byte) dataToBeEncrypted.length;

		System.arraycopy(beCipherBytes, 0, command, 8 + bytesRefPubKey.length, ECCref_MAX_LEN);

		Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.EXTERNAL_ECC_PUB_ENCRYPT, command);
		return oc.encode();
	}

	@Override
	public byte[] parseExternalEncryptECCReponse(byte[] bytesResponse) throws HsmException {
		// The cipher bytes from offset 5 are parsed with 32-byte coordinates and turned into the
		// array form returned to the caller; any parse failure becomes an HsmException.
		int iDataLen = SjhUtils.byteArrayToInt(bytesResponse, 3);
		byte[] byteData = new byte[iDataLen];
		System.arraycopy(bytesResponse, 5, byteData, 0, iDataLen);
		try {
			return ECCCipher.createObject(byteData, ECCref_MAX_LEN).toSM2EngineArray();
		} catch (Exception e) {
			throw new HsmException(e);
		}
	}

	/**
	 * ECC外部私钥解密
	 */
	@Override
	public byte[] getExternalDecryptECCRequestCmd(byte[] D, byte[] dataEncrypted) {
		ECCCipher cipherData = null;
		try {
			// The caller's ciphertext is turned into the device's native layout first; if that
			// conversion throws, the stack trace is printed and null is returned in place of a
			// packet.
			cipherData = ECCCipher.koal2native(dataEncrypted);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		byte[] dataEncryptedNative = cipherData.nativeEncode();

		// 172 bytes = an 8-byte fixed header + a 36-byte private key blob + up to 128 bytes of
		// native ciphertext; bytes left over stay zero.
		byte[] command = new byte[172];
		command[0] = (byte) 0x00;
		command[1] = (byte) 0x00;
		command[2] = (byte) 0x00;
		command[3] = (byte) 0x06;

		command[4] = (byte) 0x00;
		command[5] = (byte) 0x44;
		command[6] = (byte) 0x00;
		command[7] = (byte) 0x80;

		// ECCrefPrivateKey
		ByteBuffer buffer = ByteBuffer.allocate(36);

		// ECCrefPrivateKey的ECCref_MAX_BITS Bits
		buffer.put(BlobUtil.endianReverse(BlobUtil.intToByteArray(ECCref_MAX_BITS)));
		// ECCrefPrivateKey.D[32]
		buffer.put(D);
		// The blob is the 4-byte bit size followed by D, so D must fit in 32 bytes; a shorter D
		// leaves trailing zeros.
		byte[] bytesRefPrvKey = buffer.array();
		System.arraycopy(bytesRefPrvKey, 0, command, 8, bytesRefPrvKey.length);

		// The native ciphertext must fit the 128 bytes left after the key blob, or arraycopy
		// throws.
		System.arraycopy(dataEncryptedNative, 0, command, 8 + bytesRefPrvKey.length, dataEncryptedNative.length);

		Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.EXTERNAL_ECC_PRV_DECRYPT, command);
		return oc.encode();
	}

	@Override
	public byte[] parseExternalDecryptECCReponse(byte[] bytesResponse) throws HsmException {
		int iDataLen = SjhUtils.byteArrayToInt(bytesResponse, 3);
		byte[] decryptedBytes = new byte[iDataLen];
		System.arraycopy(bytesResponse, 5, decryptedBytes, 0, iDataLen);
		// The plaintext length is carried in byte 31 of the decrypted block, matching the layout
		// built by getExternalEncryptECCRequestCmd. For example, if byte 31 is 16, the first 16
		// bytes are returned. Values below 0 or above 32 are refused, and a block shorter than 32
		// bytes throws on the index.
		if (decryptedBytes[ECCref_MAX_LEN - 1] < 0 || decryptedBytes[ECCref_MAX_LEN - 1] > ECCref_MAX_LEN) {
			throw new HsmException("解密数据的有效长度(" + decryptedBytes[ECCref_MAX_LEN - 1] + ")不合法");
		}
		byte[] actualBytes = new byte[decryptedBytes[ECCref_MAX_LEN - 1]];
		System.arraycopy(decryptedBytes, 0, actualBytes, 0, actualBytes.length);
		return actualBytes;
	}

	/**
	 * 内部RSA公钥运算
	 */
	@Override
	public byte[] getInternalPublicKeyOperationRSARequestCmd(int keyIndex, byte[] bytesData) {
		// Layout is two index bytes, two zero bytes, two data-length bytes, then the data; 128
		// bytes of data give a 134-byte body.
		byte[] command = new byte[6 + bytesData.length];

		// 密钥索引
		byte[] bytesIndex = SjhUtils.intToByteArray(keyIndex);
		command[0] = bytesIndex[0];
		command[1] = bytesIndex[1];

		// 指定要使用的运算密钥
		command[2] = (byte) 0x00;
		command[3] = (byte) 0x00;

		byte[] bytesDataLen = SjhUtils.intToByteArray(bytesData.length);
		command[4] = bytesDataLen[0];
		command[5] = bytesDataLen[1];

		System.arraycopy(bytesData, 0, command, 6, bytesData.length);

		Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.PUB_KEY_OPERATION_RSA, command);
		return oc.encode();
	}

	@Override
	public byte[] parseInternalPublicKeyOperationRSAReponse(byte[] bytesResponse) throws HsmException {
		// No status check is made here; the length at offset 3 decides how many bytes from offset
		// 5 are returned.
		int iDataLen = SjhUtils.byteArrayToInt(bytesResponse, 3);
		byte[] byteData = new byte[iDataLen];
		System.arraycopy(bytesResponse, 5, byteData, 0, iDataLen);
		return byteData;
	}

	/**
	 * 内部RSA私钥运算
	 */
	@Override
	public byte[] getInternalPrivateKeyOperationRSARequestCmd(int keyIndex, byte[] bytesData) {
		// Same body layout as the internal public key operation; only the message type differs.
		byte[] command = new byte[6 + bytesData.length];

		// 密钥索引
		byte[] bytesIndex = SjhUtils.intToByteArray(keyIndex);
		command[0] = bytesIndex[0];
		command[1] = bytesIndex[1];

		// 指定要使用的运算密钥
		command[2] = (byte) 0x00;
		command[3] = (byte) 0x00;

		byte[] bytesDataLen = SjhUtils.intToByteArray(bytesData.length);
		command[4] = bytesDataLen[0];
		command[5] = bytesDataLen[1];

		System.arraycopy(bytesData, 0, command, 6, bytesData.length);

		Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.PRV_KEY_OPERATION_RSA, command);
		return oc.encode();
	}

	@Override
	public byte[] parseInternalPrivateKeyOperationRSAReponse(byte[] bytesResponse) throws HsmException {
		// Unlike the public key operation, a status other than 0x54 is thrown as an HsmException
		// before the data is read.
		if ((bytesResponse[2] & 0xff) != 0x54) {
			throw new HsmException("内部RSA私钥运算失败");
		}
		int iDataLen = SjhUtils.byteArrayToInt(bytesResponse, 3);
		byte[] byteData = new byte[iDataLen];
		System.arraycopy(bytesResponse, 5, byteData, 0, iDataLen);
		return byteData;
	}

	/**
	 * 内部ECC私钥签名
	 */
	@Override
	public byte[] getInternalSignECCRequestCmd(int keyIndex, byte[] bytesHashWithId) {
		// Layout is two index bytes, four zero bytes, two hash-length bytes, then the hash with
		// ID; a 32-byte hash gives a 40-byte body.
		byte[] command = new byte[8 + bytesHashWithId.length];

		byte[] bytesIndex = SjhUtils.intToByteArray(keyIndex);
		command[0] = bytesIndex[0];
		command[1] = bytesIndex[1];

		command[2] = (byte) 0x00;
		command[3] = (byte) 0x00;

		command[4] = (byte) 0x00;
		command[5] = (byte) 0x00;

		byte[] bytesDataLen = SjhUtils.intToByteArray(bytesHashWithId.length);
		command[6] = bytesDataLen[0];
		command[7] = bytesDataLen[1];

		System.arraycopy(bytesHashWithId, 0, command, 8, bytesHashWithId.length);

		Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.ECC_PRV_SIGN, command);
		return oc.encode();
	}

	@Override
	public byte[] parseInternalSignECCReponse(byte[] bytesResponse) throws HsmException {
		// A status other than 0x54 is thrown; otherwise the signature is taken from offset 5 with
		// the length at offset 3.
		if ((bytesResponse[2] & 0xff) != 0x54) {
			throw new HsmException("内部ECC私钥签名运算失败");
		}
		int iDataLen = SjhUtils.byteArrayToInt(bytesResponse, 3);
		byte[] byteData = new byte[iDataLen];
		System.arraycopy(bytesResponse, 5, byteData, 0, iDataLen);
		return byteData;
	}

	/**
	 * 外部ECC私钥签名
	 */
	@Override
	public byte[] getExternalSignECCRequestCmd(byte[] D, byte[] bytesHashWithId) {
		// ECCrefPrivateKey
		ByteBuffer buffer = ByteBuffer.allocate(36);
		// ECCrefPrivateKey的ECCref_MAX_BITS Bits
		buffer.put(BlobUtil.endianReverse(BlobUtil.intToByteArray(ECCref_MAX_BITS)));
		// ECCrefPrivateKey.D[32]
		buffer.put(D);

		byte[] bytesRefPrvKey = buffer.array();

		// Layout is four fixed bytes, the key blob length (36), the hash length, the 36-byte key
		// blob, then the hash. It is sent with the same message type as the internal signature.
		byte[] command = new byte[8 + bytesRefPrvKey.length + bytesHashWithId.length];

		command[0] = (byte) 0x00;
		command[1] = (byte) 0x00;
		command[2] = (byte) 0x00;
		command[3] = (byte) 0x06;

		byte[] bytesPrvLen = SjhUtils.intToByteArray(bytesRefPrvKey.length);
		command[4] = bytesPrvLen[0];
		command[5] = bytesPrvLen[1];

		byte[] bytesDataLen = SjhUtils.intToByteArray(bytesHashWithId.length);
		command[6] = bytesDataLen[0];
		command[7] = bytesDataLen[1];

		System.arraycopy(bytesRefPrvKey, 0, command, 8, bytesRefPrvKey.length);
		System.arraycopy(bytesHashWithId, 0, command, 8 + bytesRefPrvKey.length, bytesHashWithId.length);

		Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.ECC_PRV_SIGN, command);
		return oc.encode();
	}

	@Override
	public byte[] parseExternalSignECCReponse(byte[] bytesResponse) throws HsmException {
		// The status byte is not checked; the signature length comes from offset 3.
		int iDataLen = SjhUtils.byteArrayToInt(bytesResponse, 3);
		byte[] byteData = new byte[iDataLen];
		System.arraycopy(bytesResponse, 5, byteData, 0, iDataLen);
		return byteData;
	}

	/**
	 * 外部ECC公钥验证
	 */
	@Override
	public byte[] getExternalVerifyECCRequestCmd(byte[] X, byte[] Y, byte[] bytesHashWithId, byte[] bytesSig) {
		// ECCrefPublicKey
		ByteBuffer buffer = ByteBuffer.allocate(68);
		// ECCrefPublicKey的ECCref_MAX_BITS Bits
		buffer.put(BlobUtil.endianReverse(BlobUtil.intToByteArray(ECCref_MAX_BITS)));
		// ECCrefPublicKey.x[32]
		buffer.put(X);
		// ECCrefPublicKey.y[32]
		buffer.put(Y);

		byte[] bytesRefPubKey = buffer.array();

		// The header is 10 bytes: four fixed bytes and three two-byte lengths for key blob, hash
		// and signature. With a 32-byte hash and a 64-byte signature the body is 10 + 68 + 32 + 64
		// = 174 bytes, with the hash at offset 78 and the signature at 110.
		byte[] command = new byte[10 + bytesRefPubKey.length + bytesHashWithId.length + bytesSig.length];

		command[0] = (byte) 0x00;
		command[1] = (byte) 0x00;
		command[2] = (byte) 0x00;
		command[3] = (byte) 0x06;

		byte[] bytesPubLen = SjhUtils.intToByteArray(bytesRefPubKey.length);
		command[4] = bytesPubLen[0];
		command[5] = bytesPubLen[1];

		byte[] bytesDataLen = SjhUtils.intToByteArray(bytesHashWithId.length);
		command[6] = bytesDataLen[0];
		command[7] = bytesDataLen[1];

		byte[] bytesSigLen = SjhUtils.intToByteArray(bytesSig.length);
		command[8] = bytesSigLen[0];
		command[9] = bytesSigLen[1];

		System.arraycopy(bytesRefPubKey, 0, command, 10, bytesRefPubKey.length);
		System.arraycopy(bytesHashWithId, 0, command, 10 + bytesRefPubKey.length, bytesHashWithId.length);
		System.arraycopy(bytesSig, 0, command, 10 + bytesRefPubKey.length + bytesHashWithId.length, bytesSig.length);

		Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.ECC_PUB_VERIFY, command);
		return oc.encode();
	}

	@Override
	public boolean parseExternalVerifyECCReponse(byte[] bytesResponse) throws HsmException {
		// A failed verification comes back as false, not as an exception, so any non-0x54 status,
		// including a device error, reads as an invalid signature.
		if ((bytesResponse[2] & 0xff) != 0x54) {
			return false;
		}
		return true;
	}

	/**
	 * 注入对称密钥
	 */
	@Override
	public byte[] getImportKeyRequestCmd(byte[] byteKey) {
		// Layout is six fixed bytes, two key-length bytes, two zero bytes, then the key; a 16-byte
		// key gives a 26-byte body.
		byte[] command = new byte[10 + byteKey.length];
		command[0] = (byte) 0x00;
		command[1] = (byte) 0x00;
		command[2] = (byte) 0x00;
		command[3] = (byte) 0x00;
		command[4] = (byte) 0x00;
		command[5] = (byte) 0x01;

		byte[] bytesLen = SjhUtils.intToByteArray(byteKey.length);
		command[6] = bytesLen[0];
		command[7] = bytesLen[1];
		command[8] = (byte) 0x00;
		command[9] = (byte) 0x00;

		System.arraycopy(byteKey, 0, command, 10, byteKey.length);

		Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.IMPORT_KEY, command);
		return oc.encode();
	}

	@Override
	public byte[] parseImportKeyReponse(byte[] bytesResponse) throws HsmException {
		if ((bytesResponse[2] & 0xff) != 0x54) {
			throw new HsmException("导入对称密钥失败");
		}
		// 返回的两个字节为密钥句柄
		byte[] handle = new byte[2];
		// The two handle bytes are returned raw; getEncryptRequestCmd and getDecryptRequestCmd
		// copy its first two bytes into their commands and getDestoryKeyRequestCmd sends it
		// unchanged.
		handle[0] = bytesResponse[3];
		handle[1] = bytesResponse[4];
		return handle;
	}

	/**
	 * 销毁密钥句柄 注意：是销毁密钥句柄handle代表的key
	 */
	@Override
	public byte[] getDestoryKeyRequestCmd(byte[] handle) {
		// The handle array itself is the whole command body, so its length sets the body length.
		Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.DESTORY_KEY, handle);
		return oc.encode();
	}

	@Override
	public void parseDestoryKeyReponse(byte[] bytesResponse) throws HsmException {
		if ((bytesResponse[2] & 0xff) != 0x54) {
			throw new HsmException("销毁对称密钥句柄失败");
		}
	}

	/**
	 * 采用密钥句柄加密数据
	 */
	@Override
	public byte[] getEncryptRequestCmd(SymmAlgo algo, byte[] handle, byte[] tobeEncryted, byte[] IV) {
		// A null IV and an empty IV both give iIVLen 0, so both choose the no-IV algorithm codes
		// and copy no IV bytes.
		int iIVLen = 0;
		if (IV != null)
			iIVLen = IV.length;

		byte[] command = new byte[8 + iIVLen + tobeEncryted.length];
		command[0] = handle[0];
		command[1] = handle[1];

		command[2] = (byte) 0x00;

		// Each algorithm code differs by whether an IV is sent: SM1 0x10 or 0x11, AES 0x20 or
		// 0x21, SSF33 0x30 or 0x31, and every other algorithm, DES and DESEDE included, 0x23 or
		// 0x25.
		if (iIVLen == 0) {
			// 算法标识：无IV
			switch (algo) {
			case SM1:
				command[3] = (byte) 0x10;
				break;
			case AES:
				command[3] = (byte) 0x20;
				break;
			case SSF33:
				command[3] = (byte) 0x30;
				break;
			default:
				command[3] = (byte) 0x23;
				break;
			}
		} else {
			// 算法标识：带IV
			switch (algo) {
			case SM1:
				command[3] = (byte) 0x11;
				break;
			case AES:
				command[3] = (byte) 0x21;
				break;
			case SSF33:
				command[3] = (byte) 0x31;
				break;
			default:
				command[3] = (byte) 0x25;
				break;
			}
		}

		command[4] = (byte) 0x00;
		command[5] = (byte) 0x00;

		byte[] bytesLen = SjhUtils.intToByteArray(tobeEncryted.length);
		command[6] = bytesLen[0];
		command[7] = bytesLen[1];

		// The IV goes straight after the 8-byte header and the data follows it. For SM1 with a
		// 16-byte IV and 32 data bytes, byte 3 is 0x11, the IV fills 8 to 23, the data 24 to 55,
		// and the body is 56 bytes.
		if (iIVLen == 0) {
			System.arraycopy(tobeEncryted, 0, command, 8, tobeEncryted.length);
		} else {
			System.arraycopy(IV, 0, command, 8, iIVLen);
			System.arraycopy(tobeEncryted, 0, command, 8 + iIVLen, tobeEncryted.length);
		}

		Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.SYM_ENCRYPT, command);
		return oc.encode();
	}

	@Override
	public byte[] parseEncryptReponse(byte[] bytesResponse) throws HsmException {
		if ((bytesResponse[2] & 0xff) != 0x54) {
			throw new HsmException("导入对称密钥失败");
		}
		int iDataLen = SjhUtils.byteArrayToInt(bytesResponse, 3);
		byte[] byteData = new byte[iDataLen];
		System.arraycopy(bytesResponse, 5, byteData, 0, iDataLen);
		return byteData;
	}

	/**
	 * 采用密钥句柄解密数据
	 */
	@Override
	public byte[] getDecryptRequestCmd(SymmAlgo algo, byte[] handle, byte[] dataEncryted, byte[] IV) {
		// Layout and algorithm codes match getEncryptRequestCmd exactly; any change to one must be
		// made to both, or data encrypted with one cannot be decrypted with the other.
		int iIVLen = 0;
		if (IV != null)
			iIVLen = IV.length;

		byte[] command = new byte[8 + iIVLen + dataEncryted.length];
		command[0] = handle[0];
		command[1] = handle[1];

		command[2] = (byte) 0x00;

		if (iIVLen == 0) {
			// 算法标识：无IV
			switch (algo) {
			case SM1:
				command[3] = (byte) 0x10;
				break;
			case AES:
				command[3] = (byte) 0x20;
				break;
			case SSF33:
				command[3] = (byte) 0x30;
				break;
			default:
				command[3] = (byte) 0x23;
				break;
			}
		} else {
			// 算法标识：带IV
			switch (algo) {
			case SM1:
				command[3] = (byte) 0x11;
				break;
			case AES:
				command[3] = (byte) 0x21;
				break;
			case SSF33:
				command[3] = (byte) 0x31;
				break;
			default:
				command[3] = (byte) 0x25;
				break;
			}
		}

		command[4] = (byte) 0x00;
		command[5] = (byte) 0x00;

		byte[] bytesLen = SjhUtils.intToByteArray(dataEncryted.length);
		command[6] = bytesLen[0];
		command[7] = bytesLen[1];

		if (iIVLen == 0) {
			System.arraycopy(dataEncryted, 0, command, 8, dataEncryted.length);
		} else {
			System.arraycopy(IV, 0, command, 8, iIVLen);
			System.arraycopy(dataEncryted, 0, command, 8 + iIVLen, dataEncryted.length);
		}

		Sjh0901bRequest oc = new Sjh0901bRequest(Sjh0901BMsgType.SYM_DECRYPT, command);
		return oc.encode();
	}

	@Override
	public byte[] parseDecryptReponse(byte[] bytesResponse) throws HsmException {
		if ((bytesResponse[2] & 0xff) != 0x54) {
			throw new HsmException("导入对称密钥失败");
		}
		// As in parseEncryptReponse, a non-0x54 status throws and otherwise the length at offset 3
		// decides how many bytes from offset 5 are returned.
		int iDataLen = SjhUtils.byteArrayToInt(bytesResponse, 3);
		byte[] byteData = new byte[iDataLen];
		System.arraycopy(bytesResponse, 5, byteData, 0, iDataLen);
		return byteData;
	}

	/**
	 * 检查返回数据的状态字节是否为0x54
	 */
	@Override
	public boolean checkReturnData(byte[] bytesReceive) throws HsmException {
		// Same status test as the parsers, but a failure gives false and does not throw, so
		// callers decide how to react.
		if ((bytesReceive[2] & 0xff) != 0x54) {
			return false;
		}
		return true;
	}

	@Override
	public byte[] getGenKeyWithKEKRequestCmd(SymmAlgo algo, int bytesLength, int indexKEK) {
		return null;
	}

	@Override
	public byte[] getImportWithKEKRequestCmd(SymmAlgo algo, int indexKEK, byte[] proctectedKey) {
		return null;
	}

	@Override
	public byte[] getGenKeyWithIPKRSARequestCmd(int bytesLength, int indexRsaPubkey) {
		return null;
	}

	@Override
	public byte[] getImportWithISKRSARequestCmd(int indexRsaPrvkey, byte[] proctectedKey) {
		return null;
	}

	@Override
	public byte[] getGenKeyWithIPKECCRequestCmd(int bytesLength, int indexEccPubkey) {
		return null;
	}

	@Override
	public byte[] getImportWithISKECCRequestCmd(int indexEccPrvkey, byte[] proctectedKey, int bytesLength) {
		return null;
	}

	@Override
	public byte[] getGenKeyWithEPKRSARequestCmd(int bytesLength, BigInteger m, BigInteger e) {
		return null;
	}

	@Override
	public byte[] getGenKeyWithEPKECCRequestCmd(int bytesLength, byte[] X, byte[] Y) {
		return null;
	}

	@Override
	public byte[] parseImportKeyWithKEKReponse(byte[] bytesResponse) throws HsmException {
		return null;
	}

	@Override
	public List<byte[]> parseGenKeyWithKEKReponse(byte[] bytesResponse) throws HsmException {
		return null;
	}

	@Override
	public List<byte[]> parseGenKeyWithIPKRSAReponse(byte[] bytesResponse) throws HsmException {
		return null;
	}

	@Override
	public byte[] parseImportKeyWithISKRSAReponse(byte[] bytesResponse) throws HsmException {
		return null;
	}

	@Override
	public List<byte[]> parseGenKeyWithIPKECCReponse(byte[] bytesResponse) throws HsmException {
		return null;
	}

	@Override
	public byte[] parseImportKeyWithISKECCReponse(byte[] bytesResponse) throws HsmException {
		return null;
	}

	@Override
	public List<byte[]> parseGenKeyWithEPKRSAReponse(byte[] bytesResponse) throws HsmException {
		return null;
	}

	@Override
	public List<byte[]> parseGenKeyWithEPKECCReponse(byte[] bytesResponse) throws HsmException {
		return null;
	}

}
