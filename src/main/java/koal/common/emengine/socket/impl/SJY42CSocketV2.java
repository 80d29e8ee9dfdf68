/*
 * Builds request packets for a hardware security module reached over a socket and decodes its
 * reply packets, with one request builder and one parser for each operation: random numbers, key
 * access rights, RSA and SM2/ECC key export, generation, encryption and signing, symmetric key
 * import, use and destruction, and session keys wrapped under KEK, internal or external keys. Each
 * request builder packs 4-byte integers and raw byte arrays as fields of a RequestCmd and returns
 * its encoding. Most parsers read a 4-byte status word at offset 4, throw HsmException when it is
 * non-zero, and slice their payload from offset 8. A reply's total length is the 4-byte integer at
 * offset 0, per getResponseLenBytesLength and getResponseLength. The class keeps no mutable state,
 * so a caller sends a built request and hands the reply to the parser with the matching name.
 */
package koal.common.emengine.socket.impl;

import kl.security.asn1.EncodeException;
import kl.security.pki.x509.RSAPublicKey;

import java.math.BigInteger;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import koal.common.emengine.EngineType;
import koal.common.emengine.KeyType;
import koal.common.emengine.SymmAlgo;
import koal.common.emengine.gb.HsmException;
import koal.common.emengine.socket.helper.sjy42cv2.ContentUtils;
import koal.common.emengine.socket.helper.sjy42cv2.MechanismKeyType;
import koal.common.emengine.socket.helper.sjy42cv2.MechanismSymmetric;
import koal.common.emengine.socket.helper.sjy42cv2.RequestCmd;
import koal.common.emengine.socket.helper.sjy42cv2.RequestCmdType;
import koal.common.emengine.socket.si.IEngineSocket;
import koal.common.emengine.util.IntByteArrayTrans;

/**
 * 
 * @Description: 江南计算所SJY-42C加密机(遵循国密接口)
 *
 */
public class SJY42CSocketV2 implements IEngineSocket {
	
	/**
	 * Four 0xFF bytes sent as the last field of every key-pair generation request, after the
	 * mechanism and bit length.
	 */
	static final byte[] FILL = new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };
	/**
	 * Four zero bytes filling the slots before and after the key index in internal RSA public and
	 * private key requests.
	 */
	static final byte[] ZERO = new byte[] { (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 };
	
	@Override
	public EngineType getRsaEngineType() {
		return EngineType.SJY42CGBRSA;
	}
	
	@Override
	public EngineType getEccEngineType() {
		return EngineType.SJY42CGBECC;
	}
	
	@Override
	public String getRsaEngineDesc() {
		return "江南计算所SJY42-C加密机(RSA)国标接口";
	}
	
	@Override
	public String getEccEngineDesc() {
		return "江南计算所SJY42-C加密机(SM2)国标接口";
	}
	
	/**
	 * RSA key indexes run from 1 through 20 inclusive; the ECC range declared below is the same.
	 */
	@Override
	public int getRsaKeyIndexStart() {
		return 1;
	}
	
	@Override
	public int getRsaKeyIndexEnd() {
		return 20;
	}
	
	@Override
	public int getEccKeyIndexStart() {
		return 1;
	}
	
	@Override
	public int getEccKeyIndexEnd() {
		return 20;
	}
	
	@Override
	public KeyType[] enumAsymmetricKeyType() {
		return new KeyType[] {
			KeyType.RSA_1024,
			KeyType.RSA_2048,
			KeyType.ECC_GB256,
		};
	}
	
	@Override
	public SymmAlgo[] enumSymmAlgo() {
		return new SymmAlgo[] {
			SymmAlgo.DES,
			SymmAlgo.SM1,
			SymmAlgo.SSF33,
			SymmAlgo.SM4,
		};
	}

	/**
	 * The pool name comes from the RSA engine type only, so RSA and ECC work on this device
	 * resolve to one pool name.
	 */
	@Override
	public String getConnectPoolName() {
		return this.getRsaEngineType().toString();
	}
	
	@Override
	public boolean isEveryOpenDevice() {
		return false;
	}
	
	@Override
	public boolean validConnPattern() {
		return false;
	}
	
	@Override
	public int getResponseLenBytesLength() {
		return 4;
	}
	
	/**
	 * Reads the reply length as the integer in the first four bytes, matching the 4-byte prefix
	 * declared above.
	 */
	@Override
	public int getResponseLength(byte[] response) throws SocketException {
		return IntByteArrayTrans.byteArrayToInt(response, 0);
	}

	@Override
	public byte[] getOpenDeviceRequestCmd() {
		// The open-device request carries only its command type and no fields.
		RequestCmd cmd = new RequestCmd(RequestCmdType.OPEN_DEVICE);
		return cmd.encode();
	}
	
	@Override
	public int parseOpenDeviceResponse(byte[] bytesResponse) throws HsmException {
		// Takes the integer at offset 4 as the device handle; this parser does no status check.
		return IntByteArrayTrans.byteArrayToInt(bytesResponse, 4);
	}
	
	@Override
	public byte[] getCloseDeviceRequestCmd(int deviceHandle) {
		RequestCmd cmd = new RequestCmd(RequestCmdType.CLOSE_DEVICE);
		return cmd.encode();
	}
	
	@Override
	public void parseCloseDeviceResponse(byte[] bytesResponse) throws HsmException {
		return;
	}
	
	/**
	 * Session commands build no packet here: the request builders return null and the session
	 * parser returns 0 without reading the reply.
	 */
	@Override
	public byte[] getOpenSessionRequestCmd(int deviceHandle) {
		return null;
	}
	
	@Override
	public int parseOpenSessionResponse(byte[] bytesResponse) throws HsmException {
		return 0;
	}

	@Override
	public byte[] getCloseSessionRequestCmd(int deviceHandle, int sessionHandle) {
		return null;
	}
	
	@Override
	public void parseCloseSessionResponse(byte[] bytesResponse) throws HsmException {
		return;
	}
	
	@Override
	public byte[] getDeviceInfoRequestCmd() {
		return null;
	}
	
	@Override
	public String parseDeviceInfoResponsToJson(byte[] bytesResponse) throws HsmException {
		// No request is sent for device info (getDeviceInfoRequestCmd returns null), so a fixed
		// description string is returned and bytesResponse is ignored.
		return "{IssuerName:\"JianNan42\",DeviceName:\"SJY42C\",DeviceSerial:\"SJY42CGB\",DeviceVersion:\"1\",StandardVersion:\"201110\"}";
	}

	@Override
	public byte[] getGenerateRandomRequestCmd(int length) {
		// The requested byte count is sent as a 4-byte integer and is the request's only field.
		byte[] bytesRadmomLen = IntByteArrayTrans.intToByteArray(length);
		
		RequestCmd cmd = new RequestCmd(RequestCmdType.GEN_RANDOM, new byte[][]{bytesRadmomLen});
		
		return cmd.encode();
	}

	@Override
	public byte[] parseGenerateRandomResponse(byte[] bytesResponse) throws HsmException {
		int ret = IntByteArrayTrans.byteArrayToInt(bytesResponse, 4);
		if (0 != ret) {
			throw new HsmException("生成随机数返回错误："+ret);
		}
		// Everything after the 8-byte header is random data. For example, a 24-byte reply yields
		// 16 random bytes, and a reply shorter than 8 bytes makes the array size negative, which
		// throws.
		byte[] random = new byte[bytesResponse.length-8];
		System.arraycopy(bytesResponse, 8, random, 0, random.length);
		
		return random;
	}

	@Override
	public byte[] getGetPrivateKeyAccessRightRequestCmd(int keyIndex, byte[] pwd, boolean isRsa) {
		byte[] bytesKeyIndex = IntByteArrayTrans.intToByteArray(keyIndex);
		byte[] bytesPwdLength = IntByteArrayTrans.intToByteArray(pwd.length);
		
		RequestCmd cmd = new RequestCmd(RequestCmdType.GET_PRIVATEKEY_ACCESS_RIGHT, bytesKeyIndex, bytesPwdLength, pwd);
		
		return cmd.encode();
	}

	@Override
	public void parseGetPrivateKeyAccessRightReponse(byte[] bytesResponse) throws HsmException {
		int ret = IntByteArrayTrans.byteArrayToInt(bytesResponse, 4);
		if (0 != ret) {
			throw new HsmException("获取私钥权限返回错误："+ret);
		}
	}
	
	@Override
	public byte[] getReleasePrivateKeyAccessRightRequestCmd(int keyIndex, boolean isRsa) {
		return null;
	}

	@Override
	public void parseReleasePrivateKeyAccessRightReponse(byte[] bytesResponse) throws HsmException {
		return;
	}

	@Override
	public byte[] getExportSignPublicKeyRSARequestCmd(int keyIndex) {
		byte[] bytesKeyIndex = IntByteArrayTrans.intToByteArray(keyIndex);
		
		// The request holds the mechanism code and the key index; the ECC variant below differs
		// only in its mechanism code.
		RequestCmd cmd = new RequestCmd(RequestCmdType.EXPORT_SIGN_PUBLICKEY, MechanismKeyType.RSA.encode(), bytesKeyIndex);
		
		return cmd.encode();
	}

	@Override
	public BigInteger[] parseExportSignPublicKeyRSAReponse(byte[] bytesResponse) throws HsmException {
		int ret = IntByteArrayTrans.byteArrayToInt(bytesResponse, 4);
		if (0 != ret) {
			throw new HsmException("导出RSA签名公钥返回错误："+ret);
		}
		
		// The key block starts at offset 8, right after the status word, and ContentUtils splits
		// it into the returned public key values.
		byte[] octets = ContentUtils.getKeyContent(bytesResponse, 8);
		
		return ContentUtils.parseRsaPublicKey(octets);
	}

	@Override
	public byte[] getExportSignPublicKeyECCRequestCmd(int keyIndex) {
		byte[] bytesKeyIndex = IntByteArrayTrans.intToByteArray(keyIndex);
		
		RequestCmd cmd = new RequestCmd(RequestCmdType.EXPORT_SIGN_PUBLICKEY, MechanismKeyType.ECC.encode(), bytesKeyIndex);
		
		return cmd.encode();
	}

	@Override
	public List<byte[]> parseExportSignPublicKeyECCReponse(byte[] bytesResponse) throws HsmException {
		int ret = IntByteArrayTrans.byteArrayToInt(bytesResponse, 4);
		if (0 != ret) {
			throw new HsmException("导出ECC签名公钥返回错误："+ret);
		}
		
		byte[] octets = ContentUtils.getKeyContent(bytesResponse, 8);

		return ContentUtils.parseEccPublicKey(octets);
	}

	@Override
	public byte[] getGenerateKeyPairRSARequestCmd(int bitLength) {
		byte[] bitLen = IntByteArrayTrans.intToByteArray(bitLength);
		
		// Fields are the RSA mechanism, the bit length as a 4-byte integer, then the FILL trailer.
		RequestCmd cmd = new RequestCmd(RequestCmdType.GEN_KEYPAIR, MechanismKeyType.RSA.encode(), bitLen, FILL);
		
		return cmd.encode();
	}

	@Override
	public BigInteger[] parseGenerateKeyPairRSAReponse(byte[] bytesResponse) throws HsmException {
		// The reply holds two blocks in a row, each a 4-byte length followed by its content: the
		// public key at offset 8 and the private key after it.
		byte[] octetsPub = ContentUtils.getKeyContent(bytesResponse, 8);
		
		BigInteger[] pubs = ContentUtils.parseRsaPublicKey(octetsPub);
		
		// The private block starts 4 bytes past the public content. For example, with pubLen 140
		// the private length field sits at offset 152.
		int pubLen = IntByteArrayTrans.byteArrayToInt(bytesResponse, 8);
		
		byte[] octetsPrv = ContentUtils.getKeyContent(bytesResponse, 12+pubLen);
		
		BigInteger[] prvs = ContentUtils.parseRsaPrivateKey(octetsPrv);
		
		// The combined array has the public values first and the private values after them, in the
		// order ContentUtils.join gives.
		return ContentUtils.join(pubs, prvs);
	}

	@Override
	public byte[] getGenerateKeyPairECCRequestCmd(int bitLength) {
		byte[] bitLen = IntByteArrayTrans.intToByteArray(bitLength);
		
		// Generation uses the SM2 mechanism code, while the ECC public key export above uses the
		// ECC code.
		RequestCmd cmd = new RequestCmd(RequestCmdType.GEN_KEYPAIR, MechanismKeyType.SM2.encode(), bitLen, FILL);
		
		return cmd.encode();
	}

	@Override
	public List<byte[]> parseGenerateKeyPairECCReponse(byte[] bytesResponse) throws HsmException {
		byte[] octetsPub = ContentUtils.getKeyContent(bytesResponse, 8);
		
		List<byte[]> list = ContentUtils.parseEccPublicKey(octetsPub);
		
		// The same layout as the RSA reply is used here: the private block begins at 12 + pubLen.
		int pubLen = IntByteArrayTrans.byteArrayToInt(bytesResponse, 8);
		
		byte[] octetsPrv = ContentUtils.getKeyContent(bytesResponse, 12+pubLen);
		
		// The raw private key bytes are appended after the parsed public key parts, so the list
		// ends with the private key. list.add requires the list from parseEccPublicKey to be
		// modifiable.
		list.add(octetsPrv);
		
		return list;
	}

	@Override
	public byte[] getExternalEncryptECCRequestCmd(byte[] X, byte[] Y, byte[] dataToBeEncrypted) {
		// type is 1 and the fixed keyID value fills the key index slot. The public key is then
		// sent inline as X followed by Y, after their combined length, with the data length and
		// plaintext last.
		byte[] type = new byte[]{0x00, 0x00, 0x00, 0x01};
		byte[] keyID = new byte[]{0x00, 0x00, (byte)0xFF, (byte)0xFF};
		byte[] keyLen = IntByteArrayTrans.intToByteArray(X.length+Y.length);
		byte[] encDataLen = IntByteArrayTrans.intToByteArray(dataToBeEncrypted.length);
		// The command type INTERNAL_PUBLICKEY_OPERATION_RSA is sent here paired with the SM2
		// mechanism code.
		RequestCmd cmd = new RequestCmd(RequestCmdType.INTERNAL_PUBLICKEY_OPERATION_RSA,MechanismKeyType.SM2.encode(),
				type,keyID,keyLen,X,Y,encDataLen,dataToBeEncrypted);
		return cmd.encode();
	}

	@Override
	public byte[] parseExternalEncryptECCReponse(byte[] bytesResponse) throws HsmException {
		int ret = IntByteArrayTrans.byteArrayToInt(bytesResponse, 4);
		if (0 != ret) {
			throw new HsmException("外部SM2公钥加密返回错误："+ret);
		}
		// dataLen is the length of the cipher block that starts at offset 12. The block's first 32
		// bytes are read as the C part, and its last 96 bytes hold x, Y and M.
		int dataLen=IntByteArrayTrans.byteArrayToInt(bytesResponse,8);
		byte[] C=new byte[32];
		System.arraycopy(bytesResponse, 12, C, 0, 32);
		int encDataIn=0;
		// Scans C from position 31 down to position 1 for the last non-zero byte and keeps C up to
		// it. If C[15] is the last non-zero byte, C2 is 16 bytes long; if positions 1 to 31 are
		// all zero, C2 is empty.
		for(int i=C.length-1;i>0;i--){
			if(C[i]!=0){
				encDataIn=i+1;
				break;
			}
		}
		byte[] C2=new byte[encDataIn];
		System.arraycopy(C,0,C2,0,C2.length);
		byte[] x=new byte[32];
		// The offsets are measured back from the block end. With dataLen 1024, x starts at 940, Y
		// at 972 and M at 1004.
		System.arraycopy(bytesResponse, dataLen+12-32*3, x, 0, 32);
		byte[] Y=new byte[32];
		System.arraycopy(bytesResponse, dataLen+12-32*2, Y, 0, 32);
		byte[] M=new byte[32];
		System.arraycopy(bytesResponse, dataLen+12-32*1, M, 0, 32);
		// The output is 0x04, then x, Y, C2 and M. For a 16-byte C2 that gives 1 + 32 + 32 + 16 +
		// 32 = 113 bytes, the same shape that getExternalDecryptECCRequestCmd splits apart.
		ByteBuffer bb=ByteBuffer.allocate(1+x.length+Y.length+C2.length+M.length);
		bb.put((byte)0x04);
		bb.put(x);
		bb.put(Y);
		bb.put(C2);
		bb.put(M);
		return  bb.array();
	}

	@Override
	public byte[] getExternalDecryptECCRequestCmd(byte[] D,byte[] dataEncrypted) {
		byte[] type = new byte[]{0x00, 0x00, 0x00, 0x01};
		byte[] keyID = new byte[]{0x00, 0x00, (byte)0xFF, (byte)0xFF};
		// D is copied left-aligned into a zero-filled 64-byte array; a D longer than 64 bytes
		// makes arraycopy throw.
		byte[] D2=new byte[64];
		System.arraycopy(D, 0, D2, 0, D.length);
		byte[] D2Len=IntByteArrayTrans.intToByteArray(D2.length);
		byte[] x=new byte[32];
		byte[] y=new byte[32];
		byte[] M=new byte[32];
		// dataEncrypted must have the shape 0x04, x(32), y(32), C, M(32), so C has length total −
		// 97. For example, a 113-byte input gives a 16-byte C, with M read from offset 81.
		byte[] C=new byte[dataEncrypted.length-97];
		System.arraycopy(dataEncrypted, 1, x, 0, 32);
		System.arraycopy(dataEncrypted, 33, y, 0, 32);
		System.arraycopy(dataEncrypted, 65, C, 0, C.length);
		System.arraycopy(dataEncrypted, 65+C.length, M, 0, 32);
		// The fixed 1024-byte buffer holds C at its start and x, y, M from offset 928 − C.length.
		// With a 16-byte C they fill bytes 912 to 1007, and bytes 1008 to 1023 stay zero.
		ByteBuffer buffer=ByteBuffer.allocate(1024);
		buffer.put(C);
		buffer.position(928-C.length);
		buffer.put(x);
		buffer.put(y);
		buffer.put(M);
		byte[] decDataLen=IntByteArrayTrans.intToByteArray(1024);
		// The plaintext length sent as the last field is the length of C, so the device is told
		// how many bytes to return.
		byte[] plainlen=IntByteArrayTrans.intToByteArray(C.length);
		RequestCmd cmd=new RequestCmd(RequestCmdType.INTERNAL_PRIVATEKEY_OPERATION_RSA,MechanismKeyType.SM2.encode(),
				type,keyID,D2Len,D2,decDataLen,buffer.array(),plainlen);
		return cmd.encode();
	}

	@Override
	public byte[] parseExternalDecryptECCReponse(byte[] bytesResponse) throws HsmException {
		int ret=IntByteArrayTrans.byteArrayToInt(bytesResponse, 4);
		if (0 != ret) {
			throw new HsmException("外部SM2公钥解密返回错误："+ret);
		}
		// The plaintext is the number of bytes given by the length at offset 8, copied from offset
		// 12.
		int decDataLen=IntByteArrayTrans.byteArrayToInt(bytesResponse,8);
		byte[] decData=new byte[decDataLen];
		System.arraycopy(bytesResponse, 12, decData, 0, decDataLen);
		return decData;
	}

	@Override
	public byte[] getInternalPublicKeyOperationRSARequestCmd(int keyIndex, byte[] bytesData) {
		byte[] bytesKeyIndex = IntByteArrayTrans.intToByteArray(keyIndex);
		byte[] bytesDateLen = IntByteArrayTrans.intToByteArray(bytesData.length);
		
		// Field order is mechanism, ZERO, key index, ZERO, data length, data. The private key
		// variant below uses the same layout with a different command type.
		RequestCmd cmd = new RequestCmd(RequestCmdType.INTERNAL_PUBLICKEY_OPERATION_RSA, MechanismKeyType.RSA.encode(), ZERO, bytesKeyIndex, ZERO, bytesDateLen, bytesData);
		
		return cmd.encode();
	}

	@Override
	public byte[] parseInternalPublicKeyOperationRSAReponse(byte[] bytesResponse) throws HsmException {
		int ret = IntByteArrayTrans.byteArrayToInt(bytesResponse, 4);
		if (0 != ret) {
			throw new HsmException("内部公钥运算错误："+ret);
		}
		
		// The result is the length-prefixed block that follows the status word.
		return ContentUtils.getKeyContent(bytesResponse, 8);
	}

	@Override
	public byte[] getInternalPrivateKeyOperationRSARequestCmd(int keyIndex, byte[] bytesData) {
		byte[] bytesKeyIndex = IntByteArrayTrans.intToByteArray(keyIndex);
		byte[] bytesDateLen = IntByteArrayTrans.intToByteArray(bytesData.length);
		
		RequestCmd cmd = new RequestCmd(RequestCmdType.INTERNAL_PRIVATEKEY_OPERATION_RSA, MechanismKeyType.RSA.encode(), ZERO, bytesKeyIndex, ZERO, bytesDateLen, bytesData);
		
		return cmd.encode();
	}

	@Override
	public byte[] parseInternalPrivateKeyOperationRSAReponse(byte[] bytesResponse) throws HsmException {
		int ret = IntByteArrayTrans.byteArrayToInt(bytesResponse, 4);
		if (0 != ret) {
			throw new HsmException("内部私钥运算错误："+ret);
		}
		
		return ContentUtils.getKeyContent(bytesResponse, 8);
	}

	@Override
	public byte[] getInternalSignECCRequestCmd(int keyIndex, byte[] bytesHashWithId) {
		// keyType and derLen are sent as four zero bytes each. The hash, which already includes
		// the signer ID, follows its 4-byte length.
		byte[] keyType=new byte[4];
		byte[] keyIn = IntByteArrayTrans.intToByteArray(keyIndex);
		byte[] derLen = new byte[4];
		byte[] hashDataLen = IntByteArrayTrans.intToByteArray(bytesHashWithId.length);
		RequestCmd cmd = new RequestCmd(RequestCmdType.INTERNAL_PRIVATEKEY_OPERATION_RSA,MechanismKeyType.ECC.encode(),keyType,keyIn,derLen,hashDataLen,bytesHashWithId);
		return  cmd.encode();
	}

	@Override
	public byte[] parseInternalSignECCReponse(byte[] bytesResponse) throws HsmException {
		int ret = IntByteArrayTrans.byteArrayToInt(bytesResponse, 4);
		if(0 != ret) {
			throw new HsmException("内部ECC私钥签名错误："+ret);
		}
		// The signature is the number of bytes given by the length at offset 8, taken from offset
		// 12 as the device returns them, with no re-encoding.
		int signDataLen=IntByteArrayTrans.byteArrayToInt(bytesResponse,8);
		byte[] signData=new byte[signDataLen];
		System.arraycopy(bytesResponse, 12, signData, 0, signDataLen);
		return signData;
	}

	@Override
	public byte[] getExternalSignECCRequestCmd(byte[] D, byte[] bytesHashWithId) {
		byte[] keyType=new byte[4];
		// D is sent inline in place of an index: DLen is 0x40 (64), matching the 64-byte
		// zero-padded copy D2, followed by the hash length and hash.
		byte[] keyIn=new byte[]{0x00,0x00,(byte)0xFF,(byte)0xFF};
		byte[] DLen=new byte[]{0x00,0x00,0x00,0x40};
		byte[] D2=new byte[64];
		System.arraycopy(D, 0, D2, 0, D.length);
		byte[] hashDataLen = IntByteArrayTrans.intToByteArray(bytesHashWithId.length);
		RequestCmd cmd = new RequestCmd(RequestCmdType.INTERNAL_PRIVATEKEY_OPERATION_RSA, MechanismKeyType.ECC.encode(), keyType, keyIn, DLen, D2, hashDataLen, bytesHashWithId);
		return  cmd.encode();
	}

	@Override
	public byte[] parseExternalSignECCReponse(byte[] bytesResponse) throws HsmException {
		int ret = IntByteArrayTrans.byteArrayToInt(bytesResponse, 4);
		if(0 != ret) {
			throw new HsmException("外部ECC私钥签名错误："+ret);
		}
		int signDataLen=IntByteArrayTrans.byteArrayToInt(bytesResponse,8);
		byte[] signData=new byte[signDataLen];
		System.arraycopy(bytesResponse, 12, signData, 0, signDataLen);
		return signData;
	}

	@Override
	public byte[] getExternalVerifyECCRequestCmd(byte[] X, byte[] Y, byte[] bytesHashWithId, byte[] bytesSig) {
		byte[] keyType=new byte[4];
		byte[] keyIn=new byte[]{0x00,0x00,(byte)0xFF,(byte)0xFF};
		// Fields after the fixed key ID are the public key length, X, Y, the hash length and hash,
		// then the signature length and signature.
		byte[] pubKeyLen = IntByteArrayTrans.intToByteArray(X.length+Y.length);
		byte[] hashDataLen = IntByteArrayTrans.intToByteArray(bytesHashWithId.length);
		byte[] byteSignLen = IntByteArrayTrans.intToByteArray(bytesSig.length);
		RequestCmd cmd = new RequestCmd(RequestCmdType.INTERNAL_PUBLICKEY_OPERATION_RSA,MechanismKeyType.ECC.encode(),
				keyType,keyIn,pubKeyLen,X,Y,hashDataLen,bytesHashWithId,byteSignLen,bytesSig);
		return cmd.encode();
	}

	@Override
	public boolean parseExternalVerifyECCReponse(byte[] bytesResponse) throws HsmException {//验证通过时偏移4和8处均为0
		int ret=IntByteArrayTrans.byteArrayToInt(bytesResponse, 4);
		if(0 != ret) {
			return false;
		}else{
			ret=IntByteArrayTrans.byteArrayToInt(bytesResponse, 8);
			if(0==ret){
				return true;
			}else{
				return false;
			}
		}
	}

	@Override
	public byte[] getImportKeyRequestCmd(byte[] byteKey) {
		// The plain key is sent with its length as the only other field.
		byte[] bytesKeyLen=IntByteArrayTrans.intToByteArray(byteKey.length);
		RequestCmd cmd=new RequestCmd(RequestCmdType.IMPORT_KEY,bytesKeyLen,byteKey);
		return cmd.encode();
	}

	@Override
	public byte[] parseImportKeyReponse(byte[] bytesResponse) throws HsmException {
		int ret=IntByteArrayTrans.byteArrayToInt(bytesResponse,4);
		if(0 != ret) {
			throw new HsmException("导入对称密钥返回错误："+ret);
		}
		// The key handle is the raw 4 bytes at offset 8, returned unconverted. It is passed back
		// unchanged to getDestoryKeyRequestCmd, getEncryptRequestCmd and getDecryptRequestCmd.
		byte[] handle=new byte[4];
		System.arraycopy(bytesResponse, 8, handle, 0, handle.length);
		return handle;
	}


	@Override
	public byte[] getDestoryKeyRequestCmd(byte[] handle) {
		// The handle bytes are sent as the request's only field.
		RequestCmd cmd=new RequestCmd(RequestCmdType.DESTORY_KEY,new byte[][]{handle});
		return cmd.encode();
	}

	@Override
	public void parseDestoryKeyReponse(byte[] bytesResponse) throws HsmException {
		int ret=IntByteArrayTrans.byteArrayToInt(bytesResponse,4);
		if(0 != ret) {
			throw new HsmException("销毁对称密钥返回错误："+ret);
		}
	}

	@Override
	public byte[] getEncryptRequestCmd(SymmAlgo algo, byte[] handle, byte[] tobeEncryted, byte[] IV) {
		// The mechanism code depends on both the algorithm and the IV, and the IV actually sent is
		// the one ContentUtils.getIV returns for the algorithm. Its length is taken from that
		// result, not from the caller's IV.
		MechanismSymmetric mechanism = MechanismSymmetric.valueOf(algo, IV);
		byte[] tmpIV = ContentUtils.getIV(algo, IV);
		byte[] bytesIvLen = IntByteArrayTrans.intToByteArray(tmpIV.length);
		byte[] bytesDataLen = IntByteArrayTrans.intToByteArray(tobeEncryted.length);
		
		RequestCmd cmd = new RequestCmd(RequestCmdType.SYMMETRIC_ENCRYPT, mechanism.encode(), handle, bytesIvLen, tmpIV, bytesDataLen, tobeEncryted);
		return cmd.encode();
	}

	@Override
	public byte[] parseEncryptReponse(byte[] bytesResponse) throws HsmException {
		int ret = IntByteArrayTrans.byteArrayToInt(bytesResponse, 4);
		if(0 != ret) {
			throw new HsmException("对称加密数据返回错误："+ret);
		}
		// The reply echoes an IV after its length at offset 8, and the ciphertext length follows
		// it. With IVLen 16, the length sits at offset 28 and the ciphertext starts at 32. The
		// echoed IV is not returned.
		int IVLen = IntByteArrayTrans.byteArrayToInt(bytesResponse, 8);
		int encDataLen = IntByteArrayTrans.byteArrayToInt(bytesResponse, 12+IVLen);
		byte[] encData = new byte[encDataLen];
		System.arraycopy(bytesResponse, 12+IVLen+4, encData, 0, encData.length);
		return encData;
	}

	@Override
	public byte[] getDecryptRequestCmd(SymmAlgo algo, byte[] handle, byte[] dataEncryted, byte[] IV) {
		MechanismSymmetric mechanism = MechanismSymmetric.valueOf(algo, IV);
		byte[] tmpIV = ContentUtils.getIV(algo, IV);
		byte[] bytesIvLen = IntByteArrayTrans.intToByteArray(tmpIV.length);
		byte[] bytesDataLen = IntByteArrayTrans.intToByteArray(dataEncryted.length);
		
		RequestCmd cmd = new RequestCmd(RequestCmdType.SYMMETRIC_DECRYPT, mechanism.encode(), handle, bytesIvLen, tmpIV, bytesDataLen, dataEncryted);
		
		return cmd.encode();
	}

	@Override
	public byte[] parseDecryptReponse(byte[] bytesResponse) throws HsmException {
		int ret = IntByteArrayTrans.byteArrayToInt(bytesResponse, 4);
		if(0 != ret) {
			throw new HsmException("对称解密数据返回错误："+ret);
		}
		int IVLen = IntByteArrayTrans.byteArrayToInt(bytesResponse, 8);
		// Uses the same layout as parseEncryptReponse: IV length at 8, then the IV, then the
		// plaintext length and plaintext.
		int decDataLen = IntByteArrayTrans.byteArrayToInt(bytesResponse, 12+IVLen);
		byte[] decData = new byte[decDataLen];
		System.arraycopy(bytesResponse, 12+IVLen+4, decData, 0, decData.length);
		return decData;
	}

	@Override
	public boolean checkReturnData(byte[] bytesReceive) throws HsmException {
		// Reports the status word at offset 4 as a boolean instead of throwing.
		int ret = IntByteArrayTrans.byteArrayToInt(bytesReceive, 4);
		if (0 != ret) {
			return false;
		}
		return true;
	}

	@Override
	public byte[] getGenKeyWithKEKRequestCmd(SymmAlgo algo, int bytesLength, int indexKEK) {
		// A null IV is passed to pick the mechanism, since no data is processed by this command.
		MechanismSymmetric mechanism = MechanismSymmetric.valueOf(algo, null);
		// The device takes the key length in bits, so 16 bytes is sent as 128. The KEK index
		// follows it.
		byte[] bytesLen=IntByteArrayTrans.intToByteArray(bytesLength*8);//注意单位是bit
		byte[] bytesIndexKEK=IntByteArrayTrans.intToByteArray(indexKEK);
		RequestCmd cmd=new RequestCmd(RequestCmdType.GEN_KEY_WITH_KEK,mechanism.encode(),bytesLen,bytesIndexKEK);
		return cmd.encode();
	}

	@Override
	public List<byte[]> parseGenKeyWithKEKReponse(byte[] bytesResponse) throws HsmException {
		int ret=IntByteArrayTrans.byteArrayToInt(bytesResponse, 4);
		if(0 != ret) {
			throw new HsmException("GenKeyWithKEK返回错误："+ret);
		}
		// The wrapped key is the number of bytes given by the length at offset 8, taken from
		// offset 12, and the 4-byte handle follows directly at 12 + length. The list holds the
		// handle first and the ciphertext second.
		int length=IntByteArrayTrans.byteArrayToInt(bytesResponse, 8);
		byte[] bytesEncrypted=new byte[length];
		System.arraycopy(bytesResponse, 12, bytesEncrypted, 0, length);
		byte[] handle=new byte[4];
		System.arraycopy(bytesResponse, length+12, handle, 0, 4);
		List<byte[]> list =new ArrayList<byte[]>();
		list.add(handle);
		list.add(bytesEncrypted);
		// Every successful call blocks the calling thread for 8 seconds before returning. If the
		// thread is interrupted, the sleep ends early, the interrupt status is restored and the
		// list is still returned.
		try {
			System.out.println("SJY42C GB GenerateKeyWithKEK MUST Sleep 8 second");
			Thread.sleep(1000*8);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return list;
	}

	@Override
	public byte[] getImportWithKEKRequestCmd(SymmAlgo algo, int indexKEK, byte[] proctectedKey) {
		MechanismSymmetric mechanism = MechanismSymmetric.valueOf(algo, null);
		byte[] bytesLen=IntByteArrayTrans.intToByteArray(proctectedKey.length);
		byte[] bytesIndexKEK=IntByteArrayTrans.intToByteArray(indexKEK);
		// Field order here is KEK index, then length, then the protected key, unlike generation
		// above, which sends length before index.
		RequestCmd cmd=new RequestCmd(RequestCmdType.IMPORT_KEY_WITH_KEK,mechanism.encode(),bytesIndexKEK,bytesLen,proctectedKey);
		return cmd.encode();
	}

	@Override
	public byte[] parseImportKeyWithKEKReponse(byte[] bytesResponse) throws HsmException {
		int ret=IntByteArrayTrans.byteArrayToInt(bytesResponse, 4);
		if(0 != ret) {
			throw new HsmException("ImportKeyWithKEK返回错误："+ret);
		}
		// The handle at offset 8 is returned after the same eight-second blocking pause used in
		// parseGenKeyWithKEKReponse, with the same interrupt handling.
		byte[] handle=new byte[4];
		System.arraycopy(bytesResponse, 8, handle, 0, 4);
		try {
			System.out.println("SJY42C GB ImportKeyWithKEK MUST Sleep 8 second");
			Thread.sleep(1000*8);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return handle;
	}

	@Override
	public byte[] getGenKeyWithIPKRSARequestCmd(int bytesLength, int indexRsaPubkey) {
		byte[] bytesIndexRsaKey=IntByteArrayTrans.intToByteArray(indexRsaPubkey);
		// bytesLength is not sent; the request holds only the RSA mechanism and the public key
		// index.
		RequestCmd cmd=new RequestCmd(RequestCmdType.GEN_KEY_WITH_IPK,MechanismKeyType.RSA.encode(),bytesIndexRsaKey);
		return cmd.encode();
	}

	@Override
	public List<byte[]> parseGenKeyWithIPKRSAReponse(byte[] bytesResponse) throws HsmException {
		int ret=IntByteArrayTrans.byteArrayToInt(bytesResponse, 4);
		if(0 != ret) {
			throw new HsmException("GenKeyWithIPK返回错误："+ret);
		}
		// The reply layout matches the KEK reply: ciphertext length at 8, ciphertext at 12, then
		// the handle, returned handle first.
		int length=IntByteArrayTrans.byteArrayToInt(bytesResponse, 8);
		byte[] bytesEncrypted=new byte[length];
		System.arraycopy(bytesResponse, 12, bytesEncrypted, 0, length);
		byte[] handle=new byte[4];
		System.arraycopy(bytesResponse, length+12, handle, 0, 4);
		List<byte[]> list =new ArrayList<byte[]>();
		list.add(handle);
		list.add(bytesEncrypted);
		return list;
	}

	@Override
	public byte[] getImportWithISKRSARequestCmd(int indexRsaPrvkey, byte[] proctectedKey) {
		byte[] bytesLen=IntByteArrayTrans.intToByteArray(proctectedKey.length);
		byte[] bytesIndexRsaKey=IntByteArrayTrans.intToByteArray(indexRsaPrvkey);
		// Fields are the private key index, the protected key length, then the protected key.
		RequestCmd cmd=new RequestCmd(RequestCmdType.IMPORT_KEY_WITH_ISK,MechanismKeyType.RSA.encode(),bytesIndexRsaKey,bytesLen, proctectedKey);
		return cmd.encode();
	}

	@Override
	public byte[] parseImportKeyWithISKRSAReponse(byte[] bytesResponse) throws HsmException {
		int ret=IntByteArrayTrans.byteArrayToInt(bytesResponse, 4);
		if(0 != ret) {
			throw new HsmException("ImportKeyWithISK返回错误："+ret);
		}
		byte[] handle=new byte[4];
		System.arraycopy(bytesResponse, 8, handle, 0, 4);
		return handle;
	}

	@Override
	public byte[] getGenKeyWithIPKECCRequestCmd(int bytesLength, int indexEccPubkey) {
		byte[] bytesIndexEccPubkey=IntByteArrayTrans.intToByteArray(indexEccPubkey);
		// The length is sent as given, not converted to bits as in getGenKeyWithKEKRequestCmd, and
		// it follows the public key index.
		byte[] bytesLen=IntByteArrayTrans.intToByteArray(bytesLength);
		RequestCmd cmd=new RequestCmd(RequestCmdType.GEN_KEY_WITH_IPK,MechanismKeyType.ECC.encode(),
				bytesIndexEccPubkey,bytesLen);
		return cmd.encode();
	}

	/**
	 * 解析内部ECC公钥加密的会话密钥，返回句柄和密文
	 */
	@Override
	public List<byte[]> parseGenKeyWithIPKECCReponse(byte[] bytesResponse) throws HsmException {
		int ret=IntByteArrayTrans.byteArrayToInt(bytesResponse, 4);
		if(0 != ret) {
			throw new HsmException("GenKeyWithIPKECC返回错误："+ret);
		}
		// The cipher block is reshaped exactly as in parseExternalEncryptECCReponse: C from the
		// first 32 bytes with trailing zeros stripped, and x, Y, M from the last 96 bytes of the
		// block.
		int dataLen=IntByteArrayTrans.byteArrayToInt(bytesResponse,8);
		byte[] C=new byte[32];
		System.arraycopy(bytesResponse, 12, C, 0, 32);
		int encDataIn=0;
		for(int i=C.length-1;i>0;i--){
			if(C[i]!=0){
				encDataIn=i+1;
				break;
			}
		}
		byte[] C2=new byte[encDataIn];
		System.arraycopy(C,0,C2,0,C2.length);
		byte[] x=new byte[32];
		System.arraycopy(bytesResponse, dataLen+12-32*3, x, 0, 32);
		byte[] Y=new byte[32];
		System.arraycopy(bytesResponse, dataLen+12-32*2, Y, 0, 32);
		byte[] M=new byte[32];
		System.arraycopy(bytesResponse, dataLen+12-32*1, M, 0, 32);
		ByteBuffer bb=ByteBuffer.allocate(1+x.length+Y.length+C2.length+M.length);
		bb.put((byte)0x04);
		bb.put(x);
		bb.put(Y);
		bb.put(C2);
		bb.put(M);
		byte[] bytesCipher=bb.array();
		byte[] HANDLE=new byte[4];
		// The handle lies just past the dataLen block. With dataLen 1024 it is read from offset
		// 1036.
		System.arraycopy(bytesResponse, dataLen+12, HANDLE, 0, 4);
		List<byte[]> list =new ArrayList<byte[]>();
		list.add(HANDLE);
		list.add(bytesCipher);
		return list;
	}

	@Override
	public byte[] getImportWithISKECCRequestCmd(int indexEccPrvkey, byte[] proctectedKey, int bytesLength) {
		byte[] x=new byte[32];
		byte[] y=new byte[32];
		byte[] M=new byte[32];
		// protectedKey has the shape 0x04, x, y, C, M, so C has length total − 97, as in
		// getExternalDecryptECCRequestCmd.
		byte[] C=new byte[proctectedKey.length-97];
		System.arraycopy(proctectedKey, 1, x, 0, 32);
		System.arraycopy(proctectedKey, 33, y, 0, 32);
		System.arraycopy(proctectedKey, 65, C, 0, C.length);
		System.arraycopy(proctectedKey, 65+C.length, M, 0, 32);
		ByteBuffer buffer=ByteBuffer.allocate(1024);
		buffer.put(C);
		// Here x, y and M sit at fixed offsets 928, 960 and 992 and fill the buffer to its last
		// byte, whatever C's length is.
		buffer.position(928);
		buffer.put(x);
		buffer.put(y);
		buffer.put(M);
		byte[] decDataLen=IntByteArrayTrans.intToByteArray(1024);
		byte[] bytesIndexEccPrvkey=IntByteArrayTrans.intToByteArray(indexEccPrvkey);
		byte[] bytesLen=IntByteArrayTrans.intToByteArray(bytesLength);
		// Fields after the SM2 mechanism are the private key index, the buffer size 1024, the
		// buffer, and the requested key length.
		RequestCmd cmd=new RequestCmd(RequestCmdType.IMPORT_KEY_WITH_ISK,
				MechanismKeyType.SM2.encode(),bytesIndexEccPrvkey,decDataLen,buffer.array(),bytesLen);
		return cmd.encode();
	}

	@Override
	public byte[] parseImportKeyWithISKECCReponse(byte[] bytesResponse) throws HsmException {
		int ret=IntByteArrayTrans.byteArrayToInt(bytesResponse, 4);
		if(0 != ret) {
			throw new HsmException("ImportWithISKECC返回错误："+ret);
		}
		byte[] handle=new byte[4];
		System.arraycopy(bytesResponse, 8, handle, 0, 4);
		return handle;
	}

	@Override
	public byte[] getGenKeyWithEPKRSARequestCmd(int bytesLength, BigInteger m, BigInteger e){
		byte[] bytesLen=IntByteArrayTrans.intToByteArray(bytesLength);
		// The modulus and exponent are set into an RSAPublicKey and ASN.1-encoded. The device
		// receives that encoding with its length, after the requested key length.
		RSAPublicKey rsaPublickey=new RSAPublicKey();
		rsaPublickey.getModulus().setValue(m);
		rsaPublickey.getPublicExponent().setValue(e);
		byte[] encode=null;
		try {
			encode = rsaPublickey.encode();
			byte[] decDataLen=IntByteArrayTrans.intToByteArray(encode.length);
			RequestCmd cmd=new RequestCmd(RequestCmdType.GEN_KEY_WITH_EPK,MechanismKeyType.RSA.encode(),
					bytesLen,decDataLen,encode);
			return cmd.encode();
		} catch (EncodeException e1) {
			return null;
		}
	}

	@Override
	public List<byte[]> parseGenKeyWithEPKRSAReponse(byte[] bytesResponse) throws HsmException {
		int ret=IntByteArrayTrans.byteArrayToInt(bytesResponse, 4);
		if(0 != ret) {
			throw new HsmException("GenKeyWithEPKRSA返回错误："+ret);
		}
		// The layout matches the other wrapped-key replies: length at 8, ciphertext at 12, handle
		// right after it.
		int length=IntByteArrayTrans.byteArrayToInt(bytesResponse, 8);
		byte[] bytesEncrypted=new byte[length];
		System.arraycopy(bytesResponse, 12, bytesEncrypted, 0, length);
		byte[] handle=new byte[4];
		System.arraycopy(bytesResponse, length+12, handle, 0, 4);
		List<byte[]> list =new ArrayList<byte[]>();
		list.add(handle);
		list.add(bytesEncrypted);
		return list;
	}

	@Override
	public byte[] getGenKeyWithEPKECCRequestCmd(int bytesLength, byte[] X, byte[] Y) {
		byte[] bytesLen=IntByteArrayTrans.intToByteArray(bytesLength);
		// The external public key is sent inline as X then Y, after their combined length and the
		// requested key length.
		byte[] bytesPubkeyLen=IntByteArrayTrans.intToByteArray(X.length+Y.length);
		RequestCmd cmd=new RequestCmd(RequestCmdType.GEN_KEY_WITH_EPK,MechanismKeyType.ECC.encode(),
				bytesLen,bytesPubkeyLen,X,Y);
		return cmd.encode();
	}

	@Override
	public List<byte[]> parseGenKeyWithEPKECCReponse(byte[] bytesResponse) throws HsmException {
		int ret=IntByteArrayTrans.byteArrayToInt(bytesResponse, 4);
		if(0 != ret) {
			throw new HsmException("外部SM2公钥加密返回错误："+ret);
		}
		// Unlike parseGenKeyWithIPKECCReponse, the handle sits inside the dataLen block as its
		// last 4 bytes, so x, Y and M are shifted 4 bytes earlier. With dataLen 1028, x is read
		// from 940, Y from 972, M from 1004 and the handle from 1036.
		int dataLen=IntByteArrayTrans.byteArrayToInt(bytesResponse, 8);
		byte[] C=new byte[32];
		System.arraycopy(bytesResponse, 12, C, 0, 32);
		int encDataIn=0;
		for(int i=C.length-1;i>0;i--){
			if(C[i]!=0){
				encDataIn=i+1;
				break;
			}
		}
		byte[] C2=new byte[encDataIn];
		System.arraycopy(C,0,C2,0,C2.length);
		byte[] x=new byte[32];
		System.arraycopy(bytesResponse, dataLen+12-32*3-4,x, 0, 32);
		byte[] Y=new byte[32];
		System.arraycopy(bytesResponse, dataLen+12-32*2-4, Y, 0, 32);
		byte[] M=new byte[32];
		System.arraycopy(bytesResponse, dataLen+12-32-4, M, 0, 32);
		ByteBuffer bb=ByteBuffer.allocate(1+x.length+Y.length+C2.length+M.length);
		// The output is 0x04, then x, Y, the trimmed C2 and M, the same shape the other ECC
		// parsers produce.
		bb.put((byte)0x04);
		bb.put(x);
		bb.put(Y);
		bb.put(C2);
		bb.put(M);
		byte[] bytesCipher=bb.array();
		byte[] HANDLE=new byte[4];
		System.arraycopy(bytesResponse, dataLen+12-4, HANDLE, 0, 4);
		List<byte[]> list =new ArrayList<byte[]>();
		list.add(HANDLE);
		list.add(bytesCipher);
		return list;
	}
}
