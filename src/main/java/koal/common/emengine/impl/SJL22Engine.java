/*
 * Provides a cryptographic engine that sends RSA key lookup, RSA key generation, index-based
 * signing and SSF33 symmetric cipher work to a hardware security module over pooled socket
 * connections. Other operations are left to the parent FileEngine. Each device operation follows
 * the same pattern: build a command object, borrow a connection, send the command, receive into a
 * typed response object, and return the connection in a finally block. Key pairs held in device
 * slots are scanned once and cached, both as an array and as a map keyed by the lower-cased key id
 * of each public key. Private keys stand for device slots by carrying the slot index as their key
 * id.
 */
package koal.common.emengine.impl;

import kl.security.asn1.Null;
import kl.security.pki.pkcs7.DigestInfo;
import kl.security.pki.x509.RSAPublicKey;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKey;

import koal.common.emengine.EMException;
import koal.common.emengine.EMRSAPrivateKey;
import koal.common.emengine.EMSecretKey;
import koal.common.emengine.EMUtils;
import koal.common.emengine.EncryptSecretKey;
import koal.common.emengine.Engine;
import koal.common.emengine.EngineType;
import koal.common.emengine.ErrorCode;
import koal.common.emengine.HashAlgo;
import koal.common.emengine.InitParams;
import koal.common.emengine.SymmAlgo;
import koal.common.emengine.impl.SJL22.BaseCmd;
import koal.common.emengine.impl.SJL22.GetPubKeyCmd;
import koal.common.emengine.impl.SJL22.GetPubKeyResp;
import koal.common.emengine.impl.SJL22.GetRsaKeyPairCmd;
import koal.common.emengine.impl.SJL22.GetRsaKeyPairResp;
import koal.common.emengine.impl.SJL22.HsmConnPoolFactory;
import koal.common.emengine.impl.SJL22.HsmSockConnection;
import koal.common.emengine.impl.SJL22.SSF33CipherCmd;
import koal.common.emengine.impl.SJL22.SSF33CipherResp;
import koal.common.emengine.impl.SJL22.SignByIndexCmd;
import koal.common.emengine.impl.SJL22.SignByIndexResp;
import koal.common.emengine.util.EngineHelper;
import koal.common.emengine.util.IntByteArrayTrans;
import koal.common.emengine.util.PKCS7Padding;

import org.apache.commons.pool.ObjectPool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SJL22Engine extends FileEngine {

    private static final long serialVersionUID = 1L;

    private static final Logger mLog = LoggerFactory.getLogger(SJL22Engine.class);

    /**
     * 定义支持的最大密钥对个数
     */
    public static final int MAX_KEY_PAIR_SIZE = 20;

    /**
     * Passed unchanged as a field of every index-signing command; being public, static and
     * non-final, any change affects all later signatures.
     */
    public static int SIGN_ID = 1;

    public static int PAD_ID = 1;

    /**
     * Mode values sent to the device in SSF33 commands; the NoPadding branch of symmetric compares
     * against the literals 1 and 2, so these two constants must stay equal to them.
     */
    private static final int ENC_ID = 1;

    private static final int DEC_ID = 2;

    /**
     * 最大块长度 < 4k (4096),设置为 4000
     */
    private static final int MESSAGE_BLOCK_LENGTH = 4000;

    /**
     * Eagerly created singleton returned by getInstance; the protected constructor still lets
     * subclasses build their own instances.
     */
    private static SJL22Engine hInst = new SJL22Engine();

    protected SJL22Engine() {

    }

    public static Engine getInstance() {
        return hInst;
    }

    /**
     * Set only once a connection pool has been built, and cleared at the start of
     * reinitEngine(InitParams); it guards initEngine and initializeSockConnPool against rebuilding
     * the pool.
     */
    private boolean initialized = false;

    /**
     * Kept so that reinitEngine(String, int) can change only the address and port; it stays null
     * until initEngine or reinitEngine(InitParams) has run.
     */
    private InitParams m_params;

    @Override
    public void initEngine(InitParams params) throws EMException {
        // After the first successful call, later calls return at once and their params are neither
        // used nor stored.
        if (initialized) {
            return;
        }
        params.getEMIp();
        params.getEMPort();
        initializeSockConnPool(params);
        m_params = params;
    }

    /**
     * 重新初始化引擎
     *
     * @param params
     * @throws EMException
     */
    @Override
    public synchronized void reinitEngine(InitParams params) throws EMException {
        // Unlike initEngine, this path always tears down the shared pool and builds a new one,
        // passing true rather than false to initialize.
        initialized = false;
        params.getEMIp();
        params.getEMPort();
        HsmConnPoolFactory hcpf = HsmConnPoolFactory.getInstance();
        hcpf.destroy();
        hcpf.initialize(params, true);

        m_params = params;
        initialized = true;
    }

    /**
     * 重新初始化引擎
     *
     * @param ip
     * @param port
     * @throws EMException
     */
    @Override
    public synchronized void reinitEngine(String ip, int port) throws EMException {
        // Requires an earlier initEngine or reinitEngine(InitParams), because it edits the stored
        // params object in place before rebuilding the pool with it.
        m_params.setEMIp(ip);
        m_params.setEMPort(port);
        reinitEngine(m_params);
    }

    /**
     * Destroys any pool the factory already holds before initializing it, so the factory singleton
     * never keeps two pools; the initialized check repeats the one in initEngine under the lock.
     */
    private synchronized void initializeSockConnPool(InitParams params) throws EMException {
        if (initialized) {
            return;
        }
        HsmConnPoolFactory hcpf = HsmConnPoolFactory.getInstance();
        hcpf.destroy();
        hcpf.initialize(params, false);
        initialized = true;
    }

    /**
     * 取连接
     *
     * @return
     */
    private HsmSockConnection getConnection() throws EMException {
        // Every device call borrows from the one factory-wide pool; a borrow failure is logged and
        // rethrown as EMException, so callers never get a null connection from here.
        ObjectPool pool = HsmConnPoolFactory.getInstance().getConnPool();
        try {
            return (HsmSockConnection) pool.borrowObject();
        } catch (Exception e) {
            mLog.error("Failed to get socket pool of EncryptMachine. reason: " + e.getMessage(), e);
            throw new EMException("取加密机SOCKET连接池时失败. 原因: " + e.getMessage(), e);
        }
    }

    /**
     * 释放连接
     *
     * @param conn
     */
    private void releaseConnection(HsmSockConnection conn) {
        // Errors while returning a connection are ignored, so a failed return never hides the
        // result or exception of the operation that used it.
        ObjectPool pool = HsmConnPoolFactory.getInstance().getConnPool();
        try {
            pool.returnObject(conn);
        } catch (Exception e) {

        }
    }

    @Override
    public KeyPair getKeyPair(byte[] pubKeyId) throws EMException {
        // Loads the slot cache on first use; the lookup key is the given bytes decoded with the
        // platform charset and lower-cased, which must match the aliases built in
        // loadKeyPairStore.
        if (keystore == null) {
            getAllKeyPairStoreInEm();
        }
        String alias = new String(pubKeyId).toLowerCase();
        return keystore.get(alias);
    }

    /**
     * 默认使用1024位密钥长度
     *
     * @return
     * @throws EMException
     */
    public KeyPair genKeyPair() throws EMException {
        return genKeyPair(1024);
    }

    @Override
    public KeyPair getKeyPair(int index) throws EMException {
        // Asks the device for the public key in one slot and pairs it with an EMRSAPrivateKey
        // whose key id is the index as bytes; sign later turns that id back into the slot number.
        BaseCmd cmd = new GetPubKeyCmd(index);
        GetPubKeyResp resp = new GetPubKeyResp();
        HsmSockConnection conn = null;
        try {
            conn = getConnection();
            conn.send(cmd);
            conn.recv(resp);
            RSAPublicKey pk = resp.getPublicKey();
            EMRSAPrivateKey emPriKey = new EMRSAPrivateKey(IntByteArrayTrans.intToByteArray(index));

            KeyPair kp = new KeyPair(EMUtils.getPubKey(pk), emPriKey);
            mLog.info("索引" + index + "上存在密钥对！");
            return kp;
        } catch (Exception e) {
            mLog.info("索引" + index + "未获取到密钥对！(" + e.getMessage() + ")");
            return null;
        } finally {
            releaseConnection(conn);
        }
    }

    @Override
    public boolean checkPair(PublicKey pubkey, PrivateKey prvKey) {
        return super.checkPair(pubkey, prvKey);
    }

    @Override
    public void delAllSymmetricKeyStoreInEm() throws EMException {
        super.delAllSymmetricKeyStoreInEm();
    }

    @Override
    public void delSymmetricKeyStoreInEm(SecretKey key) throws EMException {
        super.delSymmetricKeyStoreInEm(key);
    }

    @Override
    public KeyPair genKeyPair(int length) throws EMException {
        // Generates a key pair without naming a slot; device or connection errors are rethrown as
        // EMException.
        BaseCmd cmd = new GetRsaKeyPairCmd(length);
        GetRsaKeyPairResp resp = new GetRsaKeyPairResp(length);
        HsmSockConnection conn = null;
        KeyPair kp = null;
        try {
            conn = getConnection();
            conn.send(cmd);
            conn.recv(resp);
            kp = resp.getKeyPair();
        } catch (Exception e) {
            mLog.error("Failed to generate keypair. reason: " + e.getMessage(), e);
            throw new EMException("生成密钥对失败. 原因: " + e.getMessage(), e);
        } finally {
            releaseConnection(conn);
        }
        return kp;
    }

    /**
     * Generates a key pair in a given slot; unlike genKeyPair(int), an error is only printed and
     * the method returns null, so callers must check the result.
     */
    public KeyPair genKeyPair(int index, int length) throws EMException {
        BaseCmd cmd = new GetRsaKeyPairCmd(index, length);
        GetRsaKeyPairResp resp = new GetRsaKeyPairResp(length);
        HsmSockConnection conn = null;
        KeyPair kp = null;
        try {
            conn = getConnection();
            mLog.info("正在索引" + index + "上建立" + length + "位密钥对.......");
            conn.send(cmd);
            conn.recv(resp);
            kp = resp.getKeyPair();
            mLog.info("在索引" + index + "上建立" + length + "位密钥对成功！！");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseConnection(conn);
        }
        return kp;
    }

    @Override
    public SecretKey genSymmetricKey(String Algorithm) throws EMException {
        return super.genSymmetricKey(Algorithm);
    }

    /**
     * Static array of every key pair found in device slots, filled once by loadKeyPairStore;
     * nothing in this class clears it, so a reinit does not trigger a rescan.
     */
    private static KeyPair[] keyPairStore = null;

    /**
     * Map from lower-cased public key id to key pair, filled together with keyPairStore; volatile
     * so that a map assigned under the lock is visible to unsynchronized readers.
     */
    private volatile Map<String, KeyPair> keystore = null;

    @Override
    public KeyPair[] getAllKeyPairStoreInEm() throws EMException {
        // Fast path without locking; when the cache is empty, the synchronized load below checks
        // again before scanning.
        if (keyPairStore != null) {
            return keyPairStore;
        }
        loadKeyPairStore();
        return keyPairStore;
    }

    /**
     * Scans slots 0 to MAX_KEY_PAIR_SIZE - 1 in order, one device round trip each, so the array
     * keeps slot order with empty slots left out. If two slots hold the same public key, the later
     * slot replaces the earlier one in the map but both stay in the array.
     */
    public synchronized void loadKeyPairStore() throws EMException {
        if (keyPairStore == null) {
            Map<String, KeyPair> store = new HashMap<String, KeyPair>();
            List<KeyPair> lstKeyPair = new ArrayList<KeyPair>();
            for (int index = 0; index < MAX_KEY_PAIR_SIZE; index++) {
                try {
                    KeyPair keyPair = getKeyPair(index);
                    if (keyPair != null) {
                        lstKeyPair.add(keyPair);
                        String alias = EMUtils.makeKeyId(keyPair.getPublic()).toLowerCase();
                        store.put(alias, keyPair);
                    }
                } catch (Exception e) {
                    mLog.warn("Failed to export index" + index + " keypair: " + e.getMessage(), e);
                }
            }
            // Both caches are assigned only after the full scan, so readers never see a partly
            // filled map; keystore is set first because the null check on keyPairStore decides
            // whether a load is done.
            keystore = store;
            keyPairStore = lstKeyPair.toArray(new KeyPair[0]);
        }
    }

    @Override
    public SecretKey[] getAllSymmetricKeyStoreInEm() throws EMException {
        return super.getAllSymmetricKeyStoreInEm();
    }

    @Override
    public KeyPair getKeyPair(PublicKey pkey) throws EMException {
        // Same lazy load as the byte-array lookup; the alias comes from EMUtils.makeKeyId, exactly
        // as when the map was filled.
        if (keystore == null) {
            getAllKeyPairStoreInEm();
        }
        String alias = EMUtils.makeKeyId(pkey).toLowerCase();
        return keystore.get(alias);
    }

    @Override
    public void getRandom(byte[] buffer) throws EMException {
        super.getRandom(buffer);
    }

    @Override
    public byte[] getRandom(int nRndLength) throws EMException {
        return super.getRandom(nRndLength);
    }

    @Override
    public String getVersionDesc() {
        return "sjl22 engine v1.1";
    }

    @Override
    public EncryptSecretKey exportMainKey() throws EMException {
        return SpecialShareFunction.exportMainKey(this);
    }

    @Override
    public SecretKey importMainKey(String keydata, String algo, String refValue, String pubkeyAlias)
            throws EMException {
        return SpecialShareFunction.importMainKey(this, keydata, algo, refValue, pubkeyAlias);
    }

    @Override
    public SecretKey importSymmetricKeyStoreInEm(byte[] keydata, String algo) throws EMException {
        return super.importSymmetricKeyStoreInEm(keydata, algo);
    }

    @Override
    public byte[] priDec(byte[] prikey, byte[] data) throws EMException {
        return super.priDec(prikey, data);

    }

    @Override
    public byte[] priDec(PrivateKey prikey, byte[] data) throws EMException {
        return super.priDec(prikey, data);
    }

    @Override
    public byte[] pubEnc(byte[] pubkey, byte[] data) throws EMException {
        return super.pubEnc(pubkey, data);
    }

    @Override
    public byte[] pubEnc(PublicKey pk, byte[] data) throws EMException {
        return super.pubEnc(pk, data);
    }

    @Override
    public byte[] sign(byte[] prikey, byte[] data) throws EMException {
        return super.sign(prikey, data);
    }

    @Override
    public byte[] sign(PrivateKey prikey, byte[] data) throws EMException {
        // Device-held keys are signed by slot with the inherited default SIG_ALG_NAME; any other
        // private key is signed by the parent in software.
        byte[] result = null;
        if (prikey instanceof EMRSAPrivateKey) {
            EMRSAPrivateKey key = (EMRSAPrivateKey) prikey;
            int index = IntByteArrayTrans.byteArrayToInt(key.getKeyId());
            result = sign(index, data, SIG_ALG_NAME);
            // The index-based sign reports device failures as null, which is turned into the
            // standard sign-failure exception here.
            if (result == null) {
                throw ErrorCode.EM_SIGN_FAIL.toEmException();
            }
            return result;
        } else {
            return super.sign(prikey, data);
        }
    }

    /**
     * 覆写父类方法， 调用加密机接口实现签名
     */
    @Override
    public byte[] sign(PrivateKey prikey, byte[] data, String sigAlgName) throws EMException {
        byte[] result = null;
        // Same routing as the two-argument sign, but the caller chooses the signature algorithm,
        // which in turn decides the digest sent to the device.
        if (prikey instanceof EMRSAPrivateKey) {
            EMRSAPrivateKey key = (EMRSAPrivateKey) prikey;
            int index = IntByteArrayTrans.byteArrayToInt(key.getKeyId());
            result = sign(index, data, sigAlgName);
            if (result == null) {
                throw ErrorCode.EM_SIGN_FAIL.toEmException();
            }
            return result;
        } else {
            return super.sign(prikey, data, sigAlgName);
        }
    }

    /**
     * Builds one of two command forms, then does a single device round trip. Connection or device
     * errors are printed and produce null, while local digest or encoding errors are thrown as
     * RuntimeException.
     */
    private byte[] sign(int index, byte[] data, String sigAlgName) {
        HashAlgo hashAlgo = EngineHelper.getDigestMethod(sigAlgName);
        SignByIndexCmd cmd = null;
        // SHA-1 input under 10000 bytes is sent raw; for example, 9999 bytes of data with a SHA-1
        // algorithm go unhashed, while 10000 bytes go through the DigestInfo branch.
        if (hashAlgo == HashAlgo.SHA1 && data.length < 10000) {
            cmd = new SignByIndexCmd(index, SIGN_ID, 1, PAD_ID, data);
        } else {
            try {
                // other digests, and long data, go to the device as a DigestInfo
                DigestInfo toBeSigned = new DigestInfo();
                // The engine's HashAlgo constant is mapped to the library enum of the same name,
                // so the two enums must share constant names or valueOf fails.
                toBeSigned.getDigestAlgorithm().getAlgorithm().copy(kl.security.utils.HashAlgo.valueOf(hashAlgo.name()).oid());
                toBeSigned.getDigestAlgorithm().getParameters().setActual(new Null("null"));
                toBeSigned.getDigest().setValue(EngineHelper.digest(data, hashAlgo.algoName()));
                // The DER encoding of the DigestInfo is the payload, and the fourth argument marks
                // it as a different input form from the raw-data command above.
                cmd = new SignByIndexCmd(index, SIGN_ID, 4, PAD_ID, toBeSigned.encode());
            } catch (Exception e) {
                throw new RuntimeException("Digest error: " + e.getMessage(), e);
            }
        }
        SignByIndexResp resp = new SignByIndexResp();
        HsmSockConnection conn = null;
        try {
            conn = getConnection();
            conn.send(cmd);
            conn.recv(resp);
            return resp.getSign();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseConnection(conn);
        }
        return null;
    }

    @Override
    public synchronized byte[] symmetricDec(byte[] keyValue, byte[] data, String algoId) throws EMException {
        SecretKey mKey;
        // For SSF33 the raw key bytes are wrapped directly as an EMSecretKey, whose key id
        // symmetric later sends to the device; other algorithms first import the key through the
        // parent.
        if (algoId.startsWith("SSF33")) {
            mKey = new EMSecretKey(keyValue);
        } else {
            mKey = importSymmetricKeyStoreInEm(keyValue, algoId);
        }
        try {
            return symmetric(DEC_ID, mKey, data, algoId);
        } catch (Exception ex) {
            // Any failure is rethrown with only its message and error code 0, so the original
            // cause is not kept.
            throw new EMException(ex.getMessage(), 0);
        }
    }

    @Override
    public synchronized byte[] symmetricDec(SecretKey key, byte[] data, String algoId) throws EMException {
        return symmetric(DEC_ID, key, data, algoId);
    }

    @Override
    public synchronized byte[] symmetricEnc(byte[] keyValue, byte[] data, String algoId) throws EMException {
        SecretKey mKey;
        if (algoId.startsWith("SSF33")) {
            mKey = new EMSecretKey(keyValue);
        } else {
            mKey = importSymmetricKeyStoreInEm(keyValue, algoId);
        }
        try {
            return symmetric(ENC_ID, mKey, data, algoId);
        } catch (Exception ex) {
            throw new EMException(ex.getMessage(), 0);
        }
    }

    /**
     * Runs one device cipher call on a single chunk; length is sent as lower-case hex text padded
     * to at least three characters. For example, 16 becomes "10" and then "010", and 4000 becomes
     * "fa0", which is already three characters.
     */
    private synchronized byte[] ssf33Cipher(int mode, byte[] keyValue, int length, byte[] paddedData) {
        byte[] padChar = new byte[]{0x30, 0x30, 0x30, 0x30};
        byte[] iv = null;
        String len = Integer.toHexString(length);
        if (len.length() == 1) {
            len = "00" + len;
        } else if (len.length() == 2) {
            len = "0" + len;
        }
        byte[] dataLength = len.getBytes();
        byte[] res = null;
        // The command carries no IV, and the same mode value that symmetric received selects
        // encryption or decryption on the device.
        BaseCmd cmd = new SSF33CipherCmd(0, mode, 1, 0, keyValue, 0, padChar, 0, iv, dataLength, paddedData);
        SSF33CipherResp resp = new SSF33CipherResp();
        HsmSockConnection conn = null;
        try {
            conn = getConnection();
            conn.send(cmd);
            conn.recv(resp);
            res = resp.getDataByte();
        } catch (Exception e) {
            // Device and connection errors surface as RuntimeException; symmetric catches these
            // and wraps them as EMException.
            throw new RuntimeException("SSF33 cipher error: " + e.getMessage(), e);
        } finally {
            releaseConnection(conn);
        }
        return res;
    }

    @Override
    protected synchronized byte[] symmetric(int mode, SecretKey key, byte[] data, String algoId) throws EMException {
        byte[] res = null;
        // Only these two exact transformation names, ignoring case, go to the device; every other
        // algorithm, including other SSF33 modes, is handled by the parent.
        if (algoId.equalsIgnoreCase("SSF33/ECB/PKCS5Padding") || algoId.equalsIgnoreCase("SSF33/ECB/NoPadding")) {
            // The key must be an EMSecretKey, whose key id holds the raw key value; any other key
            // type raises ClassCastException, which becomes an EMException below.
            EMSecretKey ssf33Key = (EMSecretKey) key;
            byte[] keyValue = ssf33Key.getKeyId();
            try {
                if (algoId.equalsIgnoreCase("SSF33/ECB/PKCS5Padding")) {
                    if (ENC_ID == mode) {
                        // Padding always adds between 1 and 16 bytes. For example, 20 bytes gives
                        // padLen 16 - 4 = 12 and a length of 32, while 32 bytes gives a full extra
                        // block and a length of 48.
                        int SSF33_BLOCKLEN = 16; // 16 byte
                        int dataLen = data.length;
                        int padLen = SSF33_BLOCKLEN - (dataLen % SSF33_BLOCKLEN);
                        int paddedDataLen = padLen + dataLen;
                        byte[] paddedData = new byte[paddedDataLen];
                        System.arraycopy(data, 0, paddedData, 0, dataLen);
                        PKCS7Padding.addPadding(paddedData, dataLen);
                        // Padded input at or above the chunk size is cut into full 4000-byte
                        // chunks plus a remainder. For example, 9008 bytes gives blockNum 2 and
                        // lastBlockLen 1008. Because 4000 is a multiple of 16, each chunk ends on
                        // an ECB block boundary, and the joined output equals a single-pass
                        // result.
                        if (paddedDataLen >= MESSAGE_BLOCK_LENGTH) {
                            res = new byte[paddedDataLen];
                            // blockData is reused for every full chunk, which is why each result
                            // is copied into res before the next chunk overwrites the buffer.
                            int blockNum = paddedDataLen / MESSAGE_BLOCK_LENGTH;
                            byte[] blockData = new byte[MESSAGE_BLOCK_LENGTH];
                            int lastBlockLen = paddedDataLen - (blockNum * MESSAGE_BLOCK_LENGTH);
                            for (int i = 0; i < blockNum; i++) {
                                System.arraycopy(paddedData, i * MESSAGE_BLOCK_LENGTH, blockData, 0,
                                        MESSAGE_BLOCK_LENGTH);
                                byte[] blockResData = ssf33Cipher(mode, keyValue, MESSAGE_BLOCK_LENGTH, blockData);
                                System.arraycopy(blockResData, 0, res, i * MESSAGE_BLOCK_LENGTH, MESSAGE_BLOCK_LENGTH);
                            }
                            byte[] lastBlock = new byte[lastBlockLen];
                            System.arraycopy(paddedData, blockNum * MESSAGE_BLOCK_LENGTH, lastBlock, 0, lastBlockLen);
                            byte[] lastBlockDec = ssf33Cipher(mode, keyValue, lastBlockLen, lastBlock);
                            System.arraycopy(lastBlockDec, 0, res, blockNum * MESSAGE_BLOCK_LENGTH, lastBlockLen);
                        } else {
                            res = ssf33Cipher(mode, keyValue, paddedDataLen, paddedData);
                        }
                    } else {
                        // Decryption uses the same chunking on the ciphertext, but it starts
                        // chunking only above 4000 bytes, so exactly 4000 bytes go to the device
                        // in one call.
                        int dataLen = data.length;
                        int blockNum = dataLen / MESSAGE_BLOCK_LENGTH;
                        int lastBlockLen = dataLen - (blockNum * MESSAGE_BLOCK_LENGTH);
                        byte[] paddedTempRes = new byte[dataLen];
                        if (dataLen > MESSAGE_BLOCK_LENGTH) {
                            byte[] blockData = new byte[MESSAGE_BLOCK_LENGTH];
                            int i;
                            for (i = 0; i < blockNum; i++) {
                                System.arraycopy(data, i * MESSAGE_BLOCK_LENGTH, blockData, 0,
                                        MESSAGE_BLOCK_LENGTH);
                                byte[] blockResData = ssf33Cipher(mode, keyValue, MESSAGE_BLOCK_LENGTH, blockData);
                                System.arraycopy(blockResData, 0, paddedTempRes, i * MESSAGE_BLOCK_LENGTH,
                                        MESSAGE_BLOCK_LENGTH);
                            }
                            byte[] lastBlock = new byte[lastBlockLen];
                            System.arraycopy(data, i * MESSAGE_BLOCK_LENGTH, lastBlock, 0, lastBlockLen);
                            byte[] paddedLastBlockResData = ssf33Cipher(mode, keyValue, lastBlockLen, lastBlock);
                            System.arraycopy(paddedLastBlockResData, 0, paddedTempRes, i * MESSAGE_BLOCK_LENGTH,
                                    lastBlockLen);

                            // The padding count is read from the end of the whole joined
                            // plaintext, not from the last chunk, because only the final bytes
                            // carry padding; a malformed pad is reported as EMException with code
                            // 0.
                            int padLen;
                            try {
                                padLen = PKCS7Padding.padCount(paddedTempRes);
                            } catch (Exception ex) {
                                throw new EMException("padding error", 0);
                            }
                            int decryptDataLen = paddedTempRes.length;
                            // For example, 48 decrypted bytes ending in sixteen pad bytes give
                            // padLen 16 and a 32-byte result.
                            int plainDataLen = decryptDataLen - padLen;
                            res = new byte[plainDataLen];
                            System.arraycopy(paddedTempRes, 0, res, 0, plainDataLen);
                        } else {
                            // A null device result is rejected before the padding is read, so the
                            // caller gets the symmetric-failure exception instead of a
                            // NullPointerException.
                            byte[] paddedRes = ssf33Cipher(mode, keyValue, data.length, data);
                            if (paddedRes == null) {
                                throw ErrorCode.EM_SYMMETRIC_RUN_FAIL.toEmException();
                            }
                            int padLen;
                            try {
                                padLen = PKCS7Padding.padCount(paddedRes);
                            } catch (Exception ex) {
                                throw new EMException("padding error", 0);
                            }
                            int decryptDataLen = paddedRes.length;
                            int plainDataLen = decryptDataLen - padLen;
                            res = new byte[plainDataLen];
                            System.arraycopy(paddedRes, 0, res, 0, plainDataLen);
                        }
                    }
                } else {
                    // NoPadding neither adds nor strips padding, so the output length equals the
                    // input length; the chunking mirrors the padded branches.
                    if (1 == mode) {
                        if (data.length >= MESSAGE_BLOCK_LENGTH) {
                            res = new byte[data.length];
                            int blockNum = data.length / MESSAGE_BLOCK_LENGTH;
                            byte[] blockData = new byte[MESSAGE_BLOCK_LENGTH];
                            int lastBlockLen = data.length - (blockNum * MESSAGE_BLOCK_LENGTH);
                            for (int i = 0; i < blockNum; i++) {
                                System.arraycopy(data, i * MESSAGE_BLOCK_LENGTH, blockData, 0, MESSAGE_BLOCK_LENGTH);
                                byte[] blockResData = ssf33Cipher(mode, keyValue, blockData.length, blockData);
                                System.arraycopy(blockResData, 0, res, i * MESSAGE_BLOCK_LENGTH, MESSAGE_BLOCK_LENGTH);
                            }
                            byte[] lastBlock = new byte[lastBlockLen];
                            System.arraycopy(data, blockNum * MESSAGE_BLOCK_LENGTH, lastBlock, 0, lastBlockLen);
                            byte[] lastBlockDec = ssf33Cipher(mode, keyValue, lastBlock.length, lastBlock);
                            System.arraycopy(lastBlockDec, 0, res, blockNum * MESSAGE_BLOCK_LENGTH, lastBlockLen);
                        } else {
                            res = ssf33Cipher(mode, keyValue, data.length, data);
                        }
                        // Only the encryption path checks for a null device result here.
                        if (res == null) {
                            throw ErrorCode.EM_SYMMETRIC_RUN_FAIL.toEmException();
                        }
                    } else if (2 == mode) {
                        // As in padded decryption, chunking starts only above 4000 bytes, while
                        // encryption starts at 4000 or more.
                        int dataLen = data.length;
                        int blockNum = dataLen / MESSAGE_BLOCK_LENGTH;
                        int lastBlockLen = dataLen - (blockNum * MESSAGE_BLOCK_LENGTH);
                        res = new byte[dataLen];
                        if (dataLen > MESSAGE_BLOCK_LENGTH) {
                            byte[] blockData = new byte[MESSAGE_BLOCK_LENGTH];
                            int i;
                            for (i = 0; i < blockNum; i++) {
                                System.arraycopy(data, i * MESSAGE_BLOCK_LENGTH, blockData, 0, MESSAGE_BLOCK_LENGTH);
                                byte[] blockResData = ssf33Cipher(mode, keyValue, blockData.length, blockData);
                                System.arraycopy(blockResData, 0, res, i * MESSAGE_BLOCK_LENGTH, MESSAGE_BLOCK_LENGTH);
                            }
                            byte[] lastBlock = new byte[lastBlockLen];
                            System.arraycopy(data, i * MESSAGE_BLOCK_LENGTH, lastBlock, 0, lastBlockLen);
                            byte[] paddedLastBlockResData = ssf33Cipher(mode, keyValue, lastBlock.length, lastBlock);
                            System.arraycopy(paddedLastBlockResData, 0, res, i * MESSAGE_BLOCK_LENGTH, lastBlockLen);
                        } else {
                            res = ssf33Cipher(mode, keyValue, data.length, data);
                        }
                    }
                }
                return res;
            } catch (EMException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new EMException(ex.getMessage(), ex);
            }
        } else {
            // All non-SSF33 algorithms, including DES and DESEDE, use the parent implementation.
            return super.symmetric(mode, key, data, algoId);
        }
    }

    @Override
    public synchronized byte[] symmetricEnc(SecretKey key, byte[] data, String algoId) throws EMException {
        return symmetric(ENC_ID, key, data, algoId);
    }

    @Override
    public boolean verify(byte[] pubkey, byte[] data, byte[] sigBytes) throws EMException {
        return super.verify(pubkey, data, sigBytes);
    }

    @Override
    public boolean verify(PublicKey pkey, byte[] data, byte[] sigBytes) throws EMException {
        return super.verify(pkey, data, sigBytes);
    }

    @Override
    public EngineType getType() {
        return EngineType.SJL22;
    }

    @Override
    public String getEngineDesc() {
        return "江南歌盟SJL22加密机";
    }

    @Override
    public SymmAlgo[] enumSymmAlgo() {
        // SSF33 in ECB mode with PKCS5Padding or NoPadding is handled by this class; DES and
        // DESEDE are handled through the parent's symmetric.
        return new SymmAlgo[]{SymmAlgo.DES, SymmAlgo.DESEDE, SymmAlgo.SSF33};
    }

}
