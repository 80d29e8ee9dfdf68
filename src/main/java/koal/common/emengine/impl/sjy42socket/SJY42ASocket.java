/*
 * Drives a hardware encryption machine over pooled socket connections. Each operation borrows a
 * HemConnection, serializes an SJY42Command, checks a response header and reads typed fields back
 * in a fixed order. Init opens the card, initializes it and logs in; the card handle it receives
 * is then sent with later card-scoped commands. Failures pass through errorHandle, which discards
 * the connection instead of returning it to the pool. Symmetric ciphers run as import, init, one
 * or more updates, then a final step that frees the device key. SM3, RSA and SM2 calls go through
 * separate private- and public-key operation commands.
 */
package koal.common.emengine.impl.sjy42socket;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import koal.common.emengine.EMException;
import koal.common.emengine.impl.sjy42socket.connpool.HemConfigEntity;
import koal.common.emengine.impl.sjy42socket.connpool.HemConnection;
import koal.common.emengine.impl.sjy42socket.connpool.HemConnectionPoolFactory;
import koal.common.emengine.impl.sjy42socket.connpool.SJY42HemType;
import koal.common.emengine.util.BlobUtil;
import koal.common.emengine.util.DataBlock;
import koal.common.emengine.util.IntByteArrayTrans;
import kl.security.ec.asn1.ECDSASignature;

import org.apache.commons.pool.ObjectPool;

/**
 * Extends SJY42Socket with a pool-backed implementation; an instance keeps only the card handle,
 * the pool type and constants, and all device state lives on the machine.
 */
public class SJY42ASocket extends SJY42Socket {

	private static final long serialVersionUID = 1L;

	/**
	 * Four-byte card handle: sent as zeros in CMD_CARD_OPEN, overwritten with the device's answer,
	 * and passed to every command built with it afterwards, so cardOpen must run before those
	 * commands.
	 */
	private byte[] hCardHandle = new byte[4];
	/**
	 * Never assigned in this class, so getSessionHandle returns -1.
	 */
	private int hSession = -1;

	private boolean isDebug = false;

	/**
	 * Key-index marker meaning "no stored key": the private- and public-key operations expect it
	 * exactly when raw key bytes are passed in place of a device index.
	 */
	private static final int NOUSE_KEY_INDEX = 0xFFFF;
	/**
	 * Operation selector sent to the device for signing or verifying with SM2 keys; it also
	 * chooses the signature branch in ecc_privateKeyOperation.
	 */
	private static final int KEY_TYPE_SIG = 0;
	/**
	 * Operation selector for SM2 encryption or decryption; for decryption it also triggers
	 * ciphertext conversion and an extra trailing parameter.
	 */
	private static final int KEY_TYPE_ENC = 1;

	/**
	 * Holds the connection that errorHandle invalidated on this thread, so releaseConnection does
	 * not return it to the pool.
	 */
	private static final ThreadLocal<HemConnection> invalidatedConn = new ThreadLocal<HemConnection>();

	/**
	 * Selects which pool HemConnectionPoolFactory hands back; every connection lookup in this
	 * class passes it to getInitedInstance.
	 */
	private SJY42HemType hemType = null;

	/**
	 * Written as the CKA_LABEL of each SSF33 key imported by ssf33_importSymmKey.
	 */
	static final String LABEL_NAME = "JN_SJY_KEY32";

	/**
	 * getInstance is called only for its effect: the pool it sets up for this address, port and
	 * connection limit is later fetched again by hemType, so instances with the same type share
	 * that pool.
	 */
	public SJY42ASocket(String ip, int port, int maxConn, SJY42HemType hemType) {
		HemConfigEntity hce = new HemConfigEntity(ip, port, maxConn);
		this.hemType = hemType;
		HemConnectionPoolFactory.getInstance(hce, this.hemType);
	}

	/**
	 * The configuration file, user, PIN and slot arguments are not used; the order open,
	 * initialize, login is kept because the later two send the card handle that cardOpen fills in.
	 */
	@Override
	public void Init(String configFile, String user, String pin, int slot) throws EMException {
		cardOpen();
		initialize();
		login();
	}

	/**
	 * Any pool failure, such as exhaustion or a factory error, is turned into an EMException with
	 * code -1, so callers see one exception type.
	 */
	private HemConnection getHemConnection() throws EMException {
		try {
			ObjectPool hemConnPool = HemConnectionPoolFactory.getInitedInstance(hemType).getPool();
			return (HemConnection) hemConnPool.borrowObject();
		} catch (Exception e) {
			throw new EMException("获取加密机连接失败: " + e.getMessage(), -1);
		}
	}

	/**
	 * Disconnects first, then asks the pool to drop the object, so a broken socket is not handed
	 * to another borrower; any exception here is swallowed so errorHandle can still throw its own.
	 */
	private void invalidConnection(HemConnection hc) {
		try {
			hc.disconnect();
			ObjectPool hemConnPool = HemConnectionPoolFactory.getInitedInstance(hemType).getPool();
			hemConnPool.invalidateObject(hc);
			hc = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Every operation calls this in finally, also after errorHandle; when the thread-local marks
	 * this connection as already invalidated, the mark is cleared and the return is skipped, so
	 * the pool never gets back an object it has already destroyed.
	 */
	private void releaseConnection(HemConnection hc) {
		if (invalidatedConn.get() == hc) {
			invalidatedConn.remove();
			return;
		}
		try {
			ObjectPool hemConnPool = HemConnectionPoolFactory.getInitedInstance(hemType).getPool();
			hemConnPool.returnObject(hc);
		} catch (Exception e) {
		}
	}

	/**
	 * Always throws, so no caller code after it runs and an operation returns only after reading a
	 * full response; the thread-local is set before invalidation so the releaseConnection in the
	 * caller's finally recognises the connection.
	 */
	private void errorHandle(Exception e, String cmdDesc, HemConnection hc) throws EMException {
		invalidatedConn.set(hc);
		invalidConnection(hc);
		throw new EMException("进行 '" + cmdDesc + "' 出现错误: " + e.getMessage(), e);
	}

	/**
	 * Reads two ints: a length that must be positive, then a status that must be zero; e.g. status
	 * 0x1A yields an error naming the command and "0x1a". The length is returned for callers that
	 * size the rest of the body from it.
	 */
	private int checkRespHeader(HemConnection hc, String cmdDesc) throws EMException {
		int respLen = hc.receiveInt();
		if (respLen <= 0) {
			throw new EMException("加密机返回的响应长度不正确: " + respLen);
		}
		int respCode = hc.receiveInt();
		if (respCode != 0) {
			throw new EMException("进行 '" + cmdDesc + "' 操作时出现错误，加密机返回错误代码: 0x" + Integer.toString(respCode, 16));
		}
		return respLen;
	}

	/**
	 * The device answers with a 4-byte handle that is read straight into the shared field.
	 */
	private void cardOpen() throws EMException {
		HemConnection hc = getHemConnection();
		try {
			SJY42Command cardOpenCmd = new SJY42Command(Constants.CMD_CARD_OPEN, hCardHandle);
			hc.send(cardOpenCmd.toByteArray());
			checkRespHeader(hc, "CMD_CARD_OPEN");
			hc.receive(hCardHandle, 0, 4);
		} catch (Exception e) {
			errorHandle(e, "打开加密机", hc);
		} finally {
			releaseConnection(hc);
		}
	}

	/**
	 * Sends a single int parameter of 1 after the card handle; only the header is read back.
	 */
	private void initialize() throws EMException {
		HemConnection hc = getHemConnection();
		try {
			SJY42Command initCmd = new SJY42Command(Constants.CMD_INITIALIZE, hCardHandle);
			initCmd.addCmdParam(1);
			hc.send(initCmd.toByteArray());
			checkRespHeader(hc, "CMD_INITIALIZE");
		} catch (Exception e) {
			errorHandle(e, "初始化加密机", hc);
		} finally {
			releaseConnection(hc);
		}
	}

	/**
	 * Deletes a device object by handle; it borrows its own connection, so callers must not hold
	 * another one for the same exchange.
	 */
	private void destroyObject(byte[] objectHandle) throws EMException {
		HemConnection hc = getHemConnection();
		try {
			SJY42Command destroyObjCmd = new SJY42Command(Constants.CMD_DESTROY_OBJECT, hCardHandle);
			destroyObjCmd.addCmdParam(Constants.USER_ID);
			destroyObjCmd.addCmdParam(objectHandle);
			hc.send(destroyObjCmd.toByteArray());
			checkRespHeader(hc, "CMD_DESTROY_OBJECT");
		} catch (Exception e) {
			errorHandle(e, "销毁加密机对象", hc);
		} finally {
			releaseConnection(hc);
		}
	}

	/**
	 * PIN and return-PIN lengths are given as 4-byte big-endian ints (8 and 4); the device's
	 * returned PIN block is read by its own length prefix only to consume the response and is then
	 * dropped.
	 */
	private void login() throws EMException {
		HemConnection hc = getHemConnection();
		try {
			byte[] device = { 0x00, 0x00, 0x00, 0x00 };
			byte[] pinLen = { 0x00, 0x00, 0x00, 0x08 };
			byte[] routPinLen = { 0x00, 0x00, 0x00, 0x04 };

			SJY42Command loginCmd = new SJY42Command(Constants.CMD_LOGIN, hCardHandle);
			loginCmd.addCmdParam(device);
			loginCmd.addCmdParam(Constants.USER_ID);
			loginCmd.addCmdParam(pinLen);
			loginCmd.addCmdParam(Constants.USER_PIN);
			loginCmd.addCmdParam(routPinLen);
			hc.send(loginCmd.toByteArray());

			checkRespHeader(hc, "CMD_LOGIN");

			int routPinSize = hc.receiveInt();
			byte[] routPin = new byte[routPinSize];
			hc.receive(routPin, 0, routPinSize);
		} catch (Exception e) {
			errorHandle(e, "登录加密机", hc);
		} finally {
			releaseConnection(hc);
		}
	}

	/**
	 * Asks the device for length random bytes and reads exactly that many back; the response
	 * carries no length field, so a short device answer would leave receive waiting for the rest.
	 */
	@Override
	public byte[] genRandom(int length) throws EMException {
		HemConnection hc = getHemConnection();
		byte[] randBytes = null;
		try {
			byte[] device = { 0x00, 0x00, 0x00, 0x00 };

			SJY42Command genRandCmd = new SJY42Command(Constants.CMD_GEN_RANDOM, hCardHandle);
			genRandCmd.addCmdParam(device);
			genRandCmd.addCmdParam(length);
			hc.send(genRandCmd.toByteArray());

			checkRespHeader(hc, "CMD_GENERATE_RANDOM");

			randBytes = new byte[length];
			hc.receive(randBytes, 0, length);
		} catch (Exception e) {
			errorHandle(e, "生成随机数(size: " + length + ")", hc);
		} finally {
			releaseConnection(hc);
		}
		return randBytes;
	}

	/**
	 * The new handles are written into the caller's arrays, public first then private, in the
	 * order the device sends them; nothing is returned.
	 */
	@Override
	public void generateKeyPairHandle(int keyLen, byte[] pubKeyHandle, byte[] priKeyHandle) throws Exception {
		HemConnection hc = getHemConnection();
		byte[] lableBytes = { (byte) 0x54, (byte) 0x65, (byte) 0x73, (byte) 0x74, (byte) 0x20, (byte) 0x4B, (byte) 0x65, (byte) 0x79 };
		byte[] idBytes = { (byte) 0x01, (byte) 0x00, (byte) 0x00, (byte) 0x00 };
		byte[] subjectBytes = { (byte) 0x01 };

		CkAttribute mechanismAttr = new CkAttribute(0, 0, null);
		Template pubkeyAttrs = Template.createPubKeyGenAttr(keyLen, idBytes, lableBytes);
		Template prikeyAttrs = Template.createPrvKeyGenAttr(subjectBytes, lableBytes);

		try {
			SJY42Command genKeyCmd = new SJY42Command(Constants.CMD_GEN_KEYPAIR, hCardHandle);
			genKeyCmd.addCmdParam(Constants.USER_ID);
			genKeyCmd.addCmdParam(mechanismAttr);
			genKeyCmd.addCmdParam(pubkeyAttrs);
			genKeyCmd.addCmdParam(prikeyAttrs);
			hc.send(genKeyCmd.toByteArray());

			checkRespHeader(hc, "CMD_GEN_KEYPAIR");

			hc.receiveHandle(pubKeyHandle);

			hc.receiveHandle(priKeyHandle);

		} catch (Exception e) {
			errorHandle(e, "生成密钥对", hc);
		} finally {
			releaseConnection(hc);
		}

	}

	/**
	 * Queries modulus and public exponent into 256-byte buffers, enough for a 2048-bit RSA key;
	 * with isDestory the object is deleted only after the values have been read.
	 */
	@Override
	public PubKeyAttribute getPubKeyAttrs(byte[] keyHandle, boolean isDestory) throws Exception {

		Template queryPubKeyTmpl = new Template();
		byte[] modulus = new byte[256];
		byte[] pubExp = new byte[256];
		queryPubKeyTmpl.addAttribute(new CkAttribute(Constants.CKA_MODULUS, 256, modulus));
		queryPubKeyTmpl.addAttribute(new CkAttribute(Constants.CKA_PUBLIC_EXPONENT, 256, pubExp));

		Template pubKeyTmpl = getAttributeValue(keyHandle, queryPubKeyTmpl);
		if (isDestory) {
			destroyObject(keyHandle);
		}
		return new PubKeyAttribute(pubKeyTmpl.getAttributeValue(Constants.CKA_MODULUS), pubKeyTmpl.getAttributeValue(Constants.CKA_PUBLIC_EXPONENT));
	}

	/**
	 * Full and CRT parts use 256- and 128-byte buffers, the CRT ones half the modulus size,
	 * matching 2048-bit RSA; destruction again follows the read.
	 */
	@Override
	public PrvKeyAttribute getPrvKeyAttrs(byte[] keyHandle, boolean isDestory) throws Exception {
		Template queryPrvKeyTmpl = new Template();
		byte[] prvKey_n = new byte[256];
		byte[] prvKey_e = new byte[256];
		byte[] prvKey_d = new byte[256];
		byte[] prvKey_p = new byte[128];
		byte[] prvKey_q = new byte[128];
		byte[] prvKey_dp = new byte[128];
		byte[] prvKey_dq = new byte[128];
		byte[] prvKey_qInv = new byte[128];

		queryPrvKeyTmpl.addAttribute(new CkAttribute(Constants.CKA_MODULUS, 256, prvKey_n));
		queryPrvKeyTmpl.addAttribute(new CkAttribute(Constants.CKA_PUBLIC_EXPONENT, 256, prvKey_e));

		queryPrvKeyTmpl.addAttribute(new CkAttribute(Constants.CKA_PRIVATE_EXPONENT, 256, prvKey_d));

		queryPrvKeyTmpl.addAttribute(new CkAttribute(Constants.CKA_PRIME_1, 128, prvKey_p));
		queryPrvKeyTmpl.addAttribute(new CkAttribute(Constants.CKA_PRIME_2, 128, prvKey_q));
		queryPrvKeyTmpl.addAttribute(new CkAttribute(Constants.CKA_EXPONENT_1, 128, prvKey_dp));
		queryPrvKeyTmpl.addAttribute(new CkAttribute(Constants.CKA_EXPONENT_2, 128, prvKey_dq));
		queryPrvKeyTmpl.addAttribute(new CkAttribute(Constants.CKA_COEFFICIENT, 128, prvKey_qInv));

		Template prvKeyTmpl = getAttributeValue(keyHandle, queryPrvKeyTmpl);
		if (isDestory) {
			destroyObject(keyHandle);
		}
		return new PrvKeyAttribute(prvKeyTmpl.getAttributeValue(Constants.CKA_MODULUS), prvKeyTmpl.getAttributeValue(Constants.CKA_PUBLIC_EXPONENT),
				prvKeyTmpl.getAttributeValue(Constants.CKA_PRIVATE_EXPONENT), prvKeyTmpl.getAttributeValue(Constants.CKA_PRIME_1), prvKeyTmpl.getAttributeValue(Constants.CKA_PRIME_2),
				prvKeyTmpl.getAttributeValue(Constants.CKA_EXPONENT_1), prvKeyTmpl.getAttributeValue(Constants.CKA_EXPONENT_2), prvKeyTmpl.getAttributeValue(Constants.CKA_COEFFICIENT));

	}

	/**
	 * Sends the query template and parses the returned one; the template body is taken as the
	 * response length minus 8, e.g. respLen 520 leaves 512 bytes for Template.CreateFromBytes.
	 */
	private Template getAttributeValue(byte[] keyHandle, Template template) throws Exception {

		HemConnection hc = getHemConnection();
		Template objectAttrs = null;
		try {
			SJY42Command getAttrValueCmd = new SJY42Command(Constants.CMD_GET_ATTR_VALUE, hCardHandle);
			getAttrValueCmd.addCmdParam(Constants.USER_ID);
			getAttrValueCmd.addCmdParam(keyHandle);
			getAttrValueCmd.addCmdParam(template);
			hc.send(getAttrValueCmd.toByteArray());

			int respLen = checkRespHeader(hc, "CMD_GET_ATTRIBUTE_VALUE");

			// The 8 bytes subtracted match the two ints checkRespHeader has already consumed.
			int tmplLength = respLen - 8;
			byte[] tmplBufferBytes = new byte[tmplLength];
			hc.receive(tmplBufferBytes, 0, tmplLength);
			objectAttrs = Template.CreateFromBytes(tmplBufferBytes);
		} catch (Exception e) {
			errorHandle(e, "获取对象属性", hc);
		} finally {
			releaseConnection(hc);
		}
		return objectAttrs;
	}

	/**
	 * Makes two separate find requests, private then public, each on its own connection.
	 */
	@Override
	public KeyPairInfo getKeyPairInfoByID(int index) throws Exception {
		byte[] privateHandle = this.exportKeyPair(index, true);
		byte[] publicHandle = this.exportKeyPair(index, false);

		KeyPairInfo keyPairInfo = new KeyPairInfo();
		keyPairInfo.setPrvKeyHandle(privateHandle);
		keyPairInfo.setPubKeyHandle(publicHandle);
		keyPairInfo.setId(index);
		return keyPairInfo;
	}

	/**
	 * Searches for an RSA key object whose CKA_ID equals the index; the ID is written
	 * little-endian, so index 3 is sent as 03 00 00 00.
	 */
	private byte[] exportKeyPair(int keyIndex, boolean isPrivate) throws Exception {
		byte[] objHandle = null;
		Template template = new Template();
		if (isPrivate) {
			template.addAttribute(new CkAttribute(Constants.CKA_CLASS, 4, Constants.CKO_PRIVATE_KEY));
		} else {
			template.addAttribute(new CkAttribute(Constants.CKA_CLASS, 4, Constants.CKO_PUBLIC_KEY));
		}
		template.addAttribute(new CkAttribute(Constants.CKA_KEY_TYPE, 4, Constants.CKK_RSA));
		ByteBuffer idAlias = ByteBuffer.allocate(4);
		idAlias.order(ByteOrder.LITTLE_ENDIAN);
		idAlias.putInt(keyIndex);
		template.addAttribute(new CkAttribute(Constants.CKA_ID, 4, idAlias.array()));

		HemConnection hc = getHemConnection();

		try {
			byte[] keyHandle = { (byte) 0x00, (byte) 0x12, (byte) 0xDE, (byte) 0xC0 };
			// At most one matching object is requested, so the answer holds zero or one handle.
			int maxCount = 1;
			SJY42Command findObjCmd = new SJY42Command(Constants.CMD_FIND_OBJECT, hCardHandle);
			findObjCmd.addCmdParam(Constants.USER_ID);
			findObjCmd.addCmdParam(template);
			findObjCmd.addCmdParam(maxCount);
			findObjCmd.addCmdParam(keyHandle);
			findObjCmd.addCmdParam(1);

			hc.send(findObjCmd.toByteArray());

			checkRespHeader(hc, "CMD_FIND_OBJECT(PRVKEY)");

			// The device sends a handle count, each handle being 4 bytes: a count of 1 reads 4
			// bytes, a count of 0 yields an empty array rather than null.
			int handleBytesSize = hc.receiveInt();
			int keyHandleLen = 4 * handleBytesSize;
			objHandle = new byte[keyHandleLen];
			hc.receive(objHandle, 0, keyHandleLen);
		} catch (Exception e) {
			errorHandle(e, "导出第 " + keyIndex + " 对" + (isPrivate ? "私钥" : "公钥"), hc);
		} finally {
			releaseConnection(hc);
		}
		return objHandle;
	}

	/**
	 * RSA PKCS signature with a device key handle; the signature length comes from the response,
	 * not from the requested size parameter.
	 */
	@Override
	public byte[] Sign(byte[] keyHandle, byte[] toBeSigned) throws Exception {
		HemConnection hc = getHemConnection();
		CkAttribute mechanismSign = new CkAttribute(Constants.CKM_RSA_PKCS, 0, null);
		SJY42Command signCmd = new SJY42Command(Constants.CMD_SIGN, hCardHandle);
		signCmd.addCmdParam(Constants.USER_ID);
		signCmd.addCmdParam(mechanismSign);
		signCmd.addCmdParam(keyHandle);
		signCmd.addCmdParam(0);
		signCmd.addCmdParam(toBeSigned.length);
		signCmd.addCmdParam(toBeSigned);
		signCmd.addCmdParam(1);
		signCmd.addCmdParam(256);

		byte[] sigValue = null;
		try {
			hc.send(signCmd.toByteArray());

			checkRespHeader(hc, "CMD_SIGN");

			int sigValueLen = hc.receiveInt();
			sigValue = new byte[sigValueLen];
			hc.receive(sigValue, 0, sigValueLen);
		} catch (Exception e) {
			errorHandle(e, "数字签名", hc);
		} finally {
			releaseConnection(hc);
		}
		return sigValue;
	}

	/**
	 * Creates a session SSF33 secret key from raw bytes and returns its 4-byte handle; iv and
	 * isEncrypt do not affect the request.
	 */
	byte[] ssf33_importSymmKey(byte[] symmKey, byte[] iv, boolean isEncrypt) throws Exception {
		Template symmKeyTmpl = new Template();
		symmKeyTmpl.addAttribute(new CkAttribute(Constants.CKA_TOKEN, 1, Constants.FALSE_BYTES));
		// CKA_CLASS and CKA_KEY_TYPE are byte-reversed, CKA_ID is big-endian and CKA_VALUE_LEN is
		// little-endian; changing any of these byte orders changes what the device receives.
		symmKeyTmpl.addAttribute(new CkAttribute(Constants.CKA_CLASS, 4, BlobUtil.endianReverse(Constants.CKO_SECRET_KEY)));
		symmKeyTmpl.addAttribute(new CkAttribute(Constants.CKA_ID, 4, IntByteArrayTrans.intToByteArray_BE(1)));
		symmKeyTmpl.addAttribute(new CkAttribute(Constants.CKA_KEY_TYPE, 4, BlobUtil.endianReverse(Constants.CKK_SSF33)));
		symmKeyTmpl.addAttribute(new CkAttribute(Constants.CKA_VALUE, symmKey.length, symmKey));
		symmKeyTmpl.addAttribute(new CkAttribute(Constants.CKA_VALUE_LEN, 4, IntByteArrayTrans.intToByteArray_LE(16)));
		symmKeyTmpl.addAttribute(new CkAttribute(Constants.CKA_LABEL, LABEL_NAME.length(), LABEL_NAME.getBytes()));
		symmKeyTmpl.addAttribute(new CkAttribute(Constants.CKA_ENCRYPT, 1, Constants.TRUE_BYTES));
		symmKeyTmpl.addAttribute(new CkAttribute(Constants.CKA_DECRYPT, 1, Constants.TRUE_BYTES));

		HemConnection hc = getHemConnection();

		SJY42Command createObjCmd = new SJY42Command(Constants.CMD_CREATE_OBJECT, hCardHandle);
		createObjCmd.addCmdParam(Constants.USER_ID);
		createObjCmd.addCmdParam(symmKeyTmpl);

		byte[] symmKeyHandle = null;

		try {
			hc.send(createObjCmd.toByteArray());

			checkRespHeader(hc, "CMD_CREATE_OBJECT(Import Symm Key)");

			symmKeyHandle = new byte[4];
			hc.receiveHandle(symmKeyHandle);
		} catch (Exception e) {
			// Renders the key type bytes as hex for the error message only.
			String hexSymmAlgo = new BigInteger(Constants.CKK_SSF33).toString(16);
			errorHandle(e, "导入对称密钥(symmAlgo: " + hexSymmAlgo + ")", hc);
		} finally {
			releaseConnection(hc);
		}

		return symmKeyHandle;
	}

	/**
	 * Starts an SSF33 encrypt or decrypt session for an imported key; the returned 4-byte handle
	 * is what ssf33_symmCipherUpdate and ssf33_symmCipherFinal expect.
	 */
	byte[] ssf33_symmCipherInit(byte[] keyHandle, boolean isEncrypt) throws Exception {
		HemConnection hc = getHemConnection();
		CkAttribute mechanism = new CkAttribute(Constants.CKM_SSF33, 0, null);
		SJY42Command initCmd = new SJY42Command(isEncrypt ? Constants.CMD_ENCRYPT_INIT : Constants.CMD_DECRYPT_INIT, hCardHandle);
		initCmd.addCmdParam(Constants.USER_ID);
		initCmd.addCmdParam(mechanism);
		initCmd.addCmdParam(keyHandle);

		byte[] deviceHandle = null;

		try {
			hc.send(initCmd.toByteArray());

			checkRespHeader(hc, isEncrypt ? "CMD_ENCRYPT_INIT" : "CMD_DECRYPT_INIT");

			deviceHandle = new byte[4];
			hc.receiveHandle(deviceHandle);

			// The trailing int in the response is read and dropped so no bytes of this answer
			// remain on the connection when it goes back to the pool.
			hc.receiveInt();
		} catch (Exception e) {
			errorHandle(e, isEncrypt ? "SSF33对称加密初始化" : "SSF33对称解密初始化", hc);
		} finally {
			releaseConnection(hc);
		}

		return deviceHandle;
	}

	/**
	 * The input length is sent three times around the data; the output is read by its own length
	 * prefix, so it may differ from the input length.
	 */
	byte[] ssf33_symmCipherUpdate(byte[] deviceHandle, byte[] beCiherData, boolean isEncrypt) throws Exception {
		HemConnection hc = getHemConnection();
		SJY42Command updateCmd = new SJY42Command(isEncrypt ? Constants.CMD_ENCRYPT_UPDATE : Constants.CMD_DECRYPT_UPDATE, hCardHandle);
		updateCmd.addCmdParam(deviceHandle);
		updateCmd.addCmdParam(beCiherData.length);
		updateCmd.addCmdParam(beCiherData);
		updateCmd.addCmdParam(beCiherData.length);
		updateCmd.addCmdParam(beCiherData.length);

		byte[] cipherResult = null;

		try {
			hc.send(updateCmd.toByteArray());

			checkRespHeader(hc, isEncrypt ? "CMD_ENCRYPT_UPDATE" : "CMD_DECRYPT_UPDATE");

			int cipherLen = hc.receiveInt();
			cipherResult = new byte[cipherLen];
			hc.receive(cipherResult, 0, cipherLen);
		} catch (Exception e) {
			errorHandle(e, isEncrypt ? "SSF33对称加密运算" : "SSF33对称解密运算", hc);
		} finally {
			releaseConnection(hc);
		}

		return cipherResult;
	}

	/**
	 * Ends an SSF33 session and always tries to destroy the imported key, whether the final
	 * command succeeds or fails.
	 */
	byte[] ssf33_symmCipherFinal(byte[] keyHandle, byte[] deviceHandle, boolean isEncrypt) throws Exception {
		// An init that failed leaves no cipher handle: only the imported key is destroyed.
		if (deviceHandle == null) {
			destroyObject(keyHandle);
			return null;
		}
		HemConnection hc = getHemConnection();
		SJY42Command finalCmd = new SJY42Command(isEncrypt ? Constants.CMD_ENCRYPT_FINAL : Constants.CMD_DECRYPT_FINAL, hCardHandle);
		finalCmd.addCmdParam(deviceHandle);
		finalCmd.addCmdParam(0);
		finalCmd.addCmdParam(0);

		byte[] cipherResult = null;

		try {
			hc.send(finalCmd.toByteArray());

			checkRespHeader(hc, isEncrypt ? "CMD_ENCRYPT_FINAL" : "CMD_DECRYPT_FINAL");

			int cipherLen = hc.receiveInt();
			cipherResult = new byte[cipherLen];
			hc.receive(cipherResult, 0, cipherLen);
		} catch (Exception e) {
			errorHandle(e, isEncrypt ? "SSF33对称加密结束" : "SSF33对称解密结束", hc);
		} finally {
			releaseConnection(hc);
			// destroyObject borrows a fresh connection, so it runs after the current one has been
			// released or invalidated.
			destroyObject(keyHandle);
		}

		return cipherResult;
	}

	/**
	 * SM1 keys are created without the card handle; the returned value packs the 4-byte device key
	 * handle with optional IV data so later calls can pick ECB or CBC from its length.
	 */
	byte[] sm1_importSymmKey(byte[] symmKey, byte[] iv) throws Exception {
		HemConnection hc = getHemConnection();
		SJY42Command importCmd = new SJY42Command(Constants.CMD_SM1_CREATE_KEY, null);
		importCmd.addCmdParam(symmKey.length);
		importCmd.addCmdParam(symmKey);

		byte[] keyHandle = null;

		try {
			hc.send(importCmd.toByteArray());
			checkRespHeader(hc, "CMD_SM1_CREATE_KEY");
			// Without an IV the array is 8 bytes (handle plus a zero field); with a 16-byte IV it
			// is 4 + 4 + 16 = 24 bytes.
			keyHandle = new byte[4 + (iv == null ? 4 : 4 + iv.length)];
			hc.receive(keyHandle, 0, 4);

			if (null != iv) {
				// The length field is written as 16 whatever iv.length is, and the IV bytes start
				// at offset 8.
				System.arraycopy(IntByteArrayTrans.intToByteArray(16), 0, keyHandle, 4, 4); // iv长度
				System.arraycopy(iv, 0, keyHandle, 8, iv.length); // 实际iv内容
			}

		} catch (Exception e) {
			errorHandle(e, "导入SM1密钥", hc);
		} finally {
			releaseConnection(hc);
		}

		return keyHandle;
	}

	/**
	 * SM1 needs no device init step; the packed key handle itself serves as the session handle.
	 */
	byte[] sm1_symmCipherInit(byte[] keyHandle) throws Exception {
		return keyHandle;
	}

	byte[] sm1_symmCipherUpdate(byte[] deviceHandle, byte[] beCiherData, boolean isEncrypt) throws Exception {
		HemConnection hc = getHemConnection();

		// Lengths above 8 mean an IV was packed in: an 8-byte handle selects ECB, a 24-byte one
		// selects CBC.
		boolean ivUsed = deviceHandle.length > 8;

		SJY42Command updateCmd = new SJY42Command(isEncrypt ? Constants.CMD_SM1_ENCRYPT : Constants.CMD_SM1_DECRYPT, null);
		updateCmd.addCmdParam(ivUsed ? Constants.CKK_SGD_SM1_CBC : Constants.CKK_SGD_SM1_ECB);
		updateCmd.addCmdParam(deviceHandle);
		updateCmd.addCmdParam(beCiherData.length);
		updateCmd.addCmdParam(beCiherData);

		byte[] cipherResult = null;

		try {
			hc.send(updateCmd.toByteArray());

			checkRespHeader(hc, isEncrypt ? "CMD_SM1_ENCRYPT" : "CMD_SM1_DECRYPT");
			int ivLen = hc.receiveInt();
			if (ivUsed && ivLen == deviceHandle.length - 8) {
				// The returned IV replaces the one in the handle, so the next update continues the chain.
				hc.receive(deviceHandle, 8, deviceHandle.length);
			} else if (ivLen > 0) {
				// Any other returned IV is read and discarded so the cipher text that follows lines up.
				hc.receive(new byte[ivLen], 0, ivLen);
			}
			// The result follows the IV block in the stream and is read by its own length prefix.
			int cipherLen = hc.receiveInt();
			cipherResult = new byte[cipherLen];
			hc.receive(cipherResult, 0, cipherLen);
		} catch (Exception e) {
			errorHandle(e, isEncrypt ? "SM1对称加密运算" : "SM1对称解密运算", hc);
		} finally {
			releaseConnection(hc);
		}

		return cipherResult;
	}

	/**
	 * Destroys the SM1 key using only the first 4 bytes of the packed handle, e.g. a 24-byte CBC
	 * handle is cut to its 4-byte key handle.
	 */
	void sm1_symmCipherFinal(byte[] deviceHandle) throws Exception {
		byte[] actualHandle = deviceHandle;
		if (deviceHandle.length > 4) {
			actualHandle = new byte[4];
			System.arraycopy(deviceHandle, 0, actualHandle, 0, 4);
		}
		HemConnection hc = getHemConnection();

		SJY42Command finalCmd = new SJY42Command(Constants.CMD_SM1_DESTROY_EKY, null);
		finalCmd.addCmdParam(actualHandle);
		try {
			hc.send(finalCmd.toByteArray());
			checkRespHeader(hc, "CMD_SM1_DESTROY_EKY");
		} catch (Exception e) {
			errorHandle(e, "删除SM1密钥", hc);
		} finally {
			releaseConnection(hc);
		}
	}

	/**
	 * Entry point of the symmetric flow: importSymmKey, then symmCipherInit, then any number of
	 * symmCipherUpdate calls, then symmCipherFinal; each step dispatches on the algorithm to the
	 * matching private helper.
	 */
	public byte[] importSymmKey(SymmAlgo symmAlgo, byte[] symmKey, byte[] iv, boolean isEncrypt) throws Exception {
		switch (symmAlgo) {
		case SSF33:
			return ssf33_importSymmKey(symmKey, iv, isEncrypt);
		case SM1:
			return sm1_importSymmKey(symmKey, iv);
		default:
			throw new Exception("不支持对称算法: " + symmAlgo.name());
		}
	}

	/**
	 * For SSF33 this returns a new device session handle; for SM1 it returns the key handle
	 * unchanged.
	 */
	public byte[] symmCipherInit(SymmAlgo symmAlgo, byte[] keyHandle, boolean isEncrypt) throws Exception {
		switch (symmAlgo) {
		case SSF33:
			return ssf33_symmCipherInit(keyHandle, isEncrypt);
		case SM1:
			return sm1_symmCipherInit(keyHandle);
		default:
			throw new Exception("不支持对称算法: " + symmAlgo.name());
		}
	}

	/**
	 * The handle passed here must be the one symmCipherInit returned for the same algorithm, since
	 * the two algorithms read it differently.
	 */
	public byte[] symmCipherUpdate(SymmAlgo symmAlgo, byte[] deviceHandle, byte[] beCiherData, boolean isEncrypt) throws Exception {
		switch (symmAlgo) {
		case SSF33:
			return ssf33_symmCipherUpdate(deviceHandle, beCiherData, isEncrypt);
		case SM1:
			return sm1_symmCipherUpdate(deviceHandle, beCiherData, isEncrypt);
		default:
			throw new Exception("不支持对称算法: " + symmAlgo.name());
		}
	}

	/**
	 * For SSF33 both handles are needed, the key to destroy and the session to close; SM1 uses
	 * only deviceHandle, whose first 4 bytes hold the key.
	 */
	public void symmCipherFinal(SymmAlgo symmAlgo, byte[] keyHandle, byte[] deviceHandle, boolean isEncrypt) throws Exception {
		switch (symmAlgo) {
		case SSF33:
			ssf33_symmCipherFinal(keyHandle, deviceHandle, isEncrypt);
			break;
		case SM1:
			sm1_symmCipherFinal(deviceHandle);
			break;
		default:
			throw new Exception("不支持对称算法: " + symmAlgo.name());
		}
	}

	/**
	 * These SSF33 key-management calls are not offered by this implementation and throw
	 * UnsupportedOperationException.
	 */
	@Override
	public int genSSF33Key() throws Exception {
		throw new UnsupportedOperationException("不支持该函数");
	}

	@Override
	public int genSSF33Key(byte[] value) throws EMException {
		throw new UnsupportedOperationException("不支持该函数");
	}

	@Override
	public int[] listSSF33Keys() throws EMException {
		throw new UnsupportedOperationException("不支持该函数");
	}

	@Override
	public byte[] SSF33Cipher(int mode, byte[] key, byte[] data) throws Exception {
		throw new UnsupportedOperationException("不支持该函数");
	}

	@Override
	public native int delSSF33Key(int keyIndex);

	/**
	 * Shared across all instances: set once SHA1PRNG is found missing, so later calls go straight
	 * to the IBMSecureRandom provider.
	 */
	static boolean IBMSecureRandom = false;

	/**
	 * Fills the array locally in the JVM, not from the device; returns 0 on success and -1 if
	 * neither provider can be obtained or generation fails.
	 */
	@Override
	public int genRandom(byte[] random) {
		try {
			SecureRandom m_random;
			if (!IBMSecureRandom) {
				try {
					m_random = SecureRandom.getInstance("SHA1PRNG");
				} catch (NoSuchAlgorithmException nsae) {
					IBMSecureRandom = true;
					m_random = SecureRandom.getInstance("IBMSecureRandom");
				}
			} else {
				m_random = SecureRandom.getInstance("IBMSecureRandom");
			}
			m_random.nextBytes(random);

			return 0;
		} catch (Exception ex) {
		}
		return -1;
	}

	@Override
	public int getSessionHandle() {
		return hSession;
	}


	/**
	 * Static lock, so SM3 init-update-final sequences from all instances in the JVM run one at a
	 * time.
	 */
	private static final Object hashSyncObj = new Object();

	/**
	 * Plain SM3 digest with no public key or user ID mixed in.
	 */
	public byte[] sm3_digestHash(byte[] beHashed) throws Exception {
		return sm3_digestHash(beHashed, null, null);
	}

	/**
	 * Runs init, one update per block and final on a single connection so the device keeps one
	 * hash state; the connection is borrowed before the lock is taken.
	 */
	public byte[] sm3_digestHash(byte[] beHashed, ECCrefPublicKey ecPubKey, byte[] uID) throws Exception {
		HemConnection hc = getHemConnection();
		byte[] hashBytes = null;
		synchronized (hashSyncObj) {
			try {
				SJY42Command initCmd = new SJY42Command(Constants.CMD_SM3_HASH_INIT, null);
				// A public key, when given, goes before the user ID; with no user ID a zero length
				// is sent on its own.
				if (null != ecPubKey) {
					initCmd.addCmdParam(ecPubKey.encode());
				}
				if (null != uID) {
					initCmd.addCmdParam(uID.length);
					initCmd.addCmdParam(uID);
				} else {
					initCmd.addCmdParam(0);
				}

				hc.send(initCmd.toByteArray());
				checkRespHeader(hc, "CMD_SM3_HASH_INIT");

				// DataBlock splits the input; each block is sent as a length-prefixed update and
				// acknowledged before the next one.
				DataBlock hashBlock = new DataBlock(1, beHashed, 1024, 32, false);

				byte[] blockBytes = null;

				while ((blockBytes = hashBlock.nextBlock()) != null) {
					SJY42Command updateCmd = new SJY42Command(Constants.CMD_SM3_HASH_UPDATE, null);
					updateCmd.addCmdParam(blockBytes.length);
					updateCmd.addCmdParam(blockBytes);
					hc.send(updateCmd.toByteArray());
					checkRespHeader(hc, "CMD_SM3_HASH_UPDATE");
				}

				SJY42Command finalCmd = new SJY42Command(Constants.CMD_SM3_HASH_FINAL, null);
				hc.send(finalCmd.toByteArray());
				checkRespHeader(hc, "CMD_SM3_HASH_FINAL");

				// SM3 yields 32 bytes, which the final response carries without a length prefix.
				hashBytes = new byte[32];
				hc.receive(hashBytes, 0, hashBytes.length);
			} catch (Exception e) {
				errorHandle(e, "SM3摘要运算", hc);
			} finally {
				releaseConnection(hc);
			}
		}

		return hashBytes;
	}

	/**
	 * Signs with a stored RSA key; selector 0 is used for signing and 1 for decryption in the
	 * wrapper below.
	 */
	public byte[] rsa_internalSign(int keyIndex, byte[] beSigedBytes) throws Exception {
		return rsa_privateKeyOperation(keyIndex, null, 0, beSigedBytes);
	}

	public byte[] rsa_internalDecrypt(int keyIndex, byte[] beCipheredBytes) throws Exception {
		return rsa_privateKeyOperation(keyIndex, null, 1, beCipheredBytes);
	}

	/**
	 * The assertion, checked only when assertions are enabled, requires raw key bytes exactly when
	 * keyIndex is NOUSE_KEY_INDEX; key length 0 tells the device to use its stored key.
	 */
	public byte[] rsa_privateKeyOperation(int keyIndex, byte[] prvKeyBytes, int prvKeyType, byte[] beCipheredBytes) throws Exception {
		assert ((prvKeyBytes != null) == (keyIndex == NOUSE_KEY_INDEX));

		HemConnection hc = getHemConnection();

		SJY42Command prvKeyOpCmd = new SJY42Command(Constants.CMD_PRV_KEY_OPERATION, null);
		prvKeyOpCmd.addCmdParam(Constants.CKK_SGD_RSA);
		prvKeyOpCmd.addCmdParam(prvKeyType);
		prvKeyOpCmd.addCmdParam(keyIndex);
		if (prvKeyBytes == null) {
			prvKeyOpCmd.addCmdParam(0);
		} else {
			prvKeyOpCmd.addCmdParam(prvKeyBytes.length);
			prvKeyOpCmd.addCmdParam(prvKeyBytes);
		}
		prvKeyOpCmd.addCmdParam(beCipheredBytes.length);
		prvKeyOpCmd.addCmdParam(beCipheredBytes);

		byte[] resultBytes = null;

		try {
			hc.send(prvKeyOpCmd.toByteArray());
			checkRespHeader(hc, "CMD_PRV_KEY_OPERATION");

			int resultLen = hc.receiveInt();
			resultBytes = new byte[resultLen];
			hc.receive(resultBytes, 0, resultLen);
		} catch (Exception e) {
			errorHandle(e, "内部RSA私钥操作", hc);
		} finally {
			releaseConnection(hc);
		}

		return resultBytes;
	}

	/**
	 * Exports the SM2 public key at a device index; the key bytes arrive length-prefixed and are
	 * parsed into ECCrefPublicKey.
	 */
	public ECCrefPublicKey ecc_getPublicKey(int nKeyIndex) throws Exception {
		HemConnection hc = getHemConnection();

		SJY42Command expCmd = new SJY42Command(Constants.CMD_ECC_EXPORT_PUBKEY, null);
		expCmd.addCmdParam(Constants.CKK_SGD_SM2_1);
		expCmd.addCmdParam(nKeyIndex);

		ECCrefPublicKey refPubKey = null;
		try {
			hc.send(expCmd.toByteArray());
			checkRespHeader(hc, "CMD_EXPORT_ECC_PUBKEY");
			int pubKeySize = hc.receiveInt();
			byte[] eccPubKeyBytes = new byte[pubKeySize];
			hc.receive(eccPubKeyBytes, 0, pubKeySize);
			refPubKey = ECCrefPublicKey.createObject(eccPubKeyBytes);
		} catch (Exception e) {
			errorHandle(e, "导出ECC公钥", hc);
		} finally {
			releaseConnection(hc);
		}

		return refPubKey;
	}

	/**
	 * Generates an SM2 key pair outside device storage: public then private bytes, each
	 * length-prefixed, are read in that order and wrapped together.
	 */
	public ECCrefKeyPair ecc_genKeyPair(int bigLength) throws Exception {
		HemConnection hc = getHemConnection();

		SJY42Command genCmd = new SJY42Command(Constants.CMD_ECC_GEN_KEYPAIR, null);
		genCmd.addCmdParam(Constants.CKK_SGD_SM2_1);
		genCmd.addCmdParam(bigLength);

		ECCrefKeyPair refKeyPair = null;
		try {
			hc.send(genCmd.toByteArray());
			checkRespHeader(hc, "CMD_GEN_ECC_KEYPAIR");

			int pubKeyLen = hc.receiveInt();
			byte[] pubKeyBytes = new byte[pubKeyLen];
			hc.receive(pubKeyBytes, 0, pubKeyLen);
			int prvKeyLen = hc.receiveInt();
			byte[] prvKeyBytes = new byte[prvKeyLen];
			hc.receive(prvKeyBytes, 0, prvKeyLen);

			ECCrefPublicKey refPubKey = ECCrefPublicKey.createObject(pubKeyBytes);
			ECCrefPrivateKey refPrvKey = ECCrefPrivateKey.createObject(prvKeyBytes);
			refKeyPair = new ECCrefKeyPair(refPubKey, refPrvKey);

		} catch (Exception e) {
			errorHandle(e, "生成ECC密钥对", hc);
		} finally {
			releaseConnection(hc);
		}

		return refKeyPair;
	}

	/**
	 * The device's native signature is re-encoded as an ECDSASignature; a conversion failure is
	 * reported separately from a device failure.
	 */
	public byte[] ecc_internalSign(int keyIndex, byte[] hashBytes) throws EMException {
		byte[] nativeSigValue = ecc_privateKeyOperation(keyIndex, null, KEY_TYPE_SIG, hashBytes);
		try {
			ECCSignature eccSig = ECCSignature.createObject(nativeSigValue, nativeSigValue.length);
			return eccSig.toECDSASignature().encode();
		} catch (Exception e) {
			throw new EMException("加密机签名转换成ECDSASignature结构失败: " + e.getMessage(), e);
		}
	}

	/**
	 * Same as ecc_internalSign but with caller-supplied private key bytes and the no-key index
	 * marker.
	 */
	public byte[] ecc_externalSign(ECCrefPrivateKey refPrvKey, byte[] hashBytes) throws EMException {
		byte[] nativeSigValue = ecc_privateKeyOperation(NOUSE_KEY_INDEX, refPrvKey.encode(), KEY_TYPE_SIG, hashBytes);
		try {
			ECCSignature eccSig = ECCSignature.createObject(nativeSigValue, nativeSigValue.length);
			return eccSig.toECDSASignature().encode();
		} catch (Exception e) {
			throw new EMException("加密机签名转换成ECDSASignature结构失败: " + e.getMessage(), e);
		}
	}

	public byte[] ecc_internalDecrypt(int keyIndex, byte[] cipherBytes) throws EMException {
		return ecc_privateKeyOperation(keyIndex, null, KEY_TYPE_ENC, cipherBytes);
	}

	public byte[] ecc_externalDecrypt(ECCrefPrivateKey refPrvKey, byte[] cipherBytes) throws EMException {
		return ecc_privateKeyOperation(NOUSE_KEY_INDEX, refPrvKey.encode(), KEY_TYPE_ENC, cipherBytes);
	}

	/**
	 * Shared by all four SM2 private-key wrappers; the command is fully built before a connection
	 * is borrowed.
	 */
	public byte[] ecc_privateKeyOperation(int keyIndex, byte[] prvKeyBytes, int prvKeyType, byte[] beCipheredBytes) throws EMException {
		assert ((prvKeyBytes != null) == (keyIndex == NOUSE_KEY_INDEX));

		SJY42Command prvKeyOpCmd = new SJY42Command(Constants.CMD_PRV_KEY_OPERATION, null);
		prvKeyOpCmd.addCmdParam(Constants.CKK_SGD_SM2_1);
		prvKeyOpCmd.addCmdParam(prvKeyType);
		prvKeyOpCmd.addCmdParam(keyIndex);
		if (prvKeyBytes == null) {
			prvKeyOpCmd.addCmdParam(0);
		} else {
			prvKeyOpCmd.addCmdParam(prvKeyBytes.length);
			prvKeyOpCmd.addCmdParam(prvKeyBytes);
		}
		// For decryption the caller's ciphertext is converted to the device's native layout first,
		// so the length sent afterwards is that of the converted form.
		if (prvKeyType == KEY_TYPE_ENC) {
			beCipheredBytes = ECCCipher.koal2native(beCipheredBytes).nativeEncode();
		}

		prvKeyOpCmd.addCmdParam(beCipheredBytes.length);
		prvKeyOpCmd.addCmdParam(beCipheredBytes);
		if (prvKeyType == KEY_TYPE_ENC) {
			prvKeyOpCmd.addCmdParam(32);
		}

		HemConnection hc = getHemConnection();

		byte[] resultBytes = null;

		try {
			hc.send(prvKeyOpCmd.toByteArray());
			checkRespHeader(hc, "CMD_PRV_KEY_OPERATION");

			int resultLen = hc.receiveInt();
			resultBytes = new byte[resultLen];
			hc.receive(resultBytes, 0, resultLen);
		} catch (Exception e) {
			errorHandle(e, "内部ECC私钥操作", hc);
		} finally {
			releaseConnection(hc);
		}

		return resultBytes;
	}

	/**
	 * Converts the encoded ECDSA signature to the native layout and asks the device to verify;
	 * true is returned only when the device reports success, and a mismatch surfaces as an
	 * EMException, not false.
	 */
	public boolean ecc_internalVerify(int keyIndex, byte[] hashBytes, byte[] sigValue) throws EMException {
		byte[] nativeSigValue = null;
		try {
			ECDSASignature ecdsaSig = new ECDSASignature();
			ecdsaSig.decode(sigValue);
			nativeSigValue = ECCSignature.valueOf(ecdsaSig).encode();
		} catch (Exception e) {
			throw new EMException("将ECDSASignature结构转换成加密机内部签名失败: " + e.getMessage(), e);
		}
		ecc_internalPublicKeyOperation(keyIndex, null, KEY_TYPE_SIG, hashBytes, nativeSigValue);
		return true;
	}

	public boolean ecc_externalVerify(ECCrefPublicKey refPubKey, byte[] hashBytes, byte[] sigValue) throws EMException {
		byte[] nativeSigValue = null;
		try {
			ECDSASignature ecdsaSig = new ECDSASignature();
			ecdsaSig.decode(sigValue);
			nativeSigValue = ECCSignature.valueOf(ecdsaSig).encode();
		} catch (Exception e) {
			throw new EMException("将ECDSASignature结构转换成加密机内部签名失败: " + e.getMessage(), e);
		}
		ecc_internalPublicKeyOperation(NOUSE_KEY_INDEX, refPubKey.encode(), KEY_TYPE_SIG, hashBytes, nativeSigValue);
		return true;
	}

	/**
	 * SM2 encryption with a stored public key; the result is an ECCCipher built from the device's
	 * native output.
	 */
	public ECCCipher ecc_internalEncrypt(int keyIndex, byte[] cipherBytes) throws EMException {
		return ecc_internalPublicKeyOperation(keyIndex, null, KEY_TYPE_ENC, cipherBytes, null);
	}

	public ECCCipher ecc_externalEncrypt(ECCrefPublicKey refPubKey, byte[] cipherBytes) throws EMException {
		return ecc_internalPublicKeyOperation(NOUSE_KEY_INDEX, refPubKey.encode(), KEY_TYPE_ENC, cipherBytes, null);
	}

	/**
	 * resultBytes chooses the mode: null means encrypt and read a length-prefixed ciphertext;
	 * non-null means verify, where the signature is sent and a single status int is read back.
	 */
	public ECCCipher ecc_internalPublicKeyOperation(int keyIndex, byte[] pubKeyBytes, int pubKeyType, byte[] beCipheredBytes, byte[] resultBytes) throws EMException {
		assert ((pubKeyBytes != null) == (keyIndex == NOUSE_KEY_INDEX));

		HemConnection hc = getHemConnection();

		SJY42Command pubKeyOpCmd = new SJY42Command(Constants.CMD_PUB_KEY_OPERATION, null);
		pubKeyOpCmd.addCmdParam(Constants.CKK_SGD_SM2_1);
		pubKeyOpCmd.addCmdParam(pubKeyType);
		pubKeyOpCmd.addCmdParam(keyIndex);
		if (pubKeyBytes == null) {
			pubKeyOpCmd.addCmdParam(0);
		} else {
			pubKeyOpCmd.addCmdParam(pubKeyBytes.length);
			pubKeyOpCmd.addCmdParam(pubKeyBytes);
		}

		pubKeyOpCmd.addCmdParam(beCipheredBytes.length);
		pubKeyOpCmd.addCmdParam(beCipheredBytes);
		if (resultBytes != null) {
			pubKeyOpCmd.addCmdParam(resultBytes.length);
			pubKeyOpCmd.addCmdParam(resultBytes);
		}

		ECCCipher cipherResult = null;

		try {
			hc.send(pubKeyOpCmd.toByteArray());
			checkRespHeader(hc, "CMD_PUB_KEY_OPERATION");
			if (resultBytes == null) {
				int resultLength = hc.receiveInt();
				resultBytes = new byte[resultLength];
				hc.receive(resultBytes, 0, resultLength);
				// The plaintext length is handed to ECCCipher.createObject together with the raw
				// device output.
				cipherResult = ECCCipher.createObject(resultBytes, beCipheredBytes.length);
			} else { // only for verify.
				// A non-zero status is thrown inside the try, so errorHandle discards the
				// connection and wraps the message; in this branch the method returns null.
				int resultCode = hc.receiveInt();
				if (resultCode != 0) {
					throw new Exception("签名验证失败，加密机返回错误代码: " + resultCode);
				}
			}
		} catch (Exception e) {
			errorHandle(e, "内部ECC公钥操作", hc);
		} finally {
			releaseConnection(hc);
		}

		return cipherResult;
	}

}
