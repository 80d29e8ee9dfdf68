/*
 * Implements a cryptographic engine as a singleton that sends each key operation to an encryption
 * machine as an SCEMessage over a pooled socket connection, or hands it to the parent
 * ECFileEngine. The library's own EC key classes and RSA keys stay on the parent's path. Other
 * keys are sent to the machine by their encoded bytes, through sendAndRecv followed by respCheck.
 * initEngine or reinitEngine configures the shared pool factory that every machine request borrows
 * from. Machine-stored key pairs are read from slots 1 to 9 on first use and cached in
 * mapAllKeyPair. Lookups by position, public key or key id are then served from that cache.
 */
package koal.common.emengine.impl;

import kl.security.asn1.DecodeException;
import kl.security.asn1.EncodeException;
import kl.security.asn1.Null;
import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.UTF8String;
import kl.security.pki.ecc.Identifiers;
import kl.security.pki.pkcs10.CertificationRequest;
import kl.security.pki.pkcs7.DigestInfo;
import kl.security.pki.x509.SubjectPublicKeyInfo;
import kl.security.provider.PKCS5Padding;

import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

import koal.common.emengine.EMECPrivateKey;
import koal.common.emengine.EMException;
import koal.common.emengine.EMSecretKey;
import koal.common.emengine.EMUtils;
import koal.common.emengine.Engine;
import koal.common.emengine.EngineType;
import koal.common.emengine.ErrorCode;
import koal.common.emengine.HashAlgo;
import koal.common.emengine.InitParams;
import koal.common.emengine.KeyType;
import koal.common.emengine.SymmAlgo;
import koal.common.emengine.impl.scesocket.HsmConnPoolFactory;
import koal.common.emengine.impl.scesocket.HsmSockConnection;
import koal.common.emengine.impl.scesocket.MsgHelper;
import koal.common.emengine.util.EngineHelper;
import koal.common.emengine.util.IntByteArrayTrans;
import kl.security.ec.KoalEcPrivateKey;
import kl.security.ec.KoalEcPublicKey;
import kl.security.ec.util.ECKeyCreator;
import koal.security.scemock.ApplyKeyResponse;
import koal.security.scemock.SCEErrorMsgContent;
import koal.security.scemock.SCEMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 使用socket接口来访问并使用加密机的引擎接口实现类
 */
public class SCESocketEngine extends ECFileEngine {

    private static final Logger mLog = LoggerFactory.getLogger(SCESocketEngine.class);

    /**
     * Created eagerly when the class loads and returned by getInstance; the constructor is
     * protected, so callers outside the package and its subclasses go through getInstance.
     */
    private static final Engine hInst = new SCESocketEngine();

    /**
     * Process-wide pool factory shared by every call on the engine: getConnection borrows from its
     * pool and releaseConnection returns to it.
     */
    private static final HsmConnPoolFactory poolFactory = HsmConnPoolFactory.getInstance();

    /**
     * Inclusive range of machine key slots that loadAllKeyPairInEM probes, so at most nine key
     * pairs can be cached.
     */
    private final static int MIN_EM_KEY_INDEX = 1;
    private final static int MAX_EM_KEY_INDEX = 9;

    /** SSF33 分块运算块的大小 */
    public final static int SSF33_BLOCK_SIZE = 16;
    /** SM1 分块运算块的大小 */
    public final static int SM1_BLOCK_SIZE   = 16;

    /**
     * Set once doInit or reinitEngine has initialised the pool; initEngine reads it without the
     * lock, and doInit checks it again under the lock so the pool is initialised once.
     */
    private boolean bInitialized = false;

    /**
     * Cache from lower-cased key id to key pair. An empty map means nothing has been loaded yet.
     * loadAllKeyPairInEM replaces the whole map in one assignment, and volatile lets
     * unsynchronised readers see the new map.
     */
    private volatile Map<String, KeyPair> mapAllKeyPair = new HashMap<String, KeyPair>();

    /** 对称运算时每次发送给加密机的分块大小 */
    public final static int BLOCK_SIZE = 256;

    protected SCESocketEngine() {
    }

    /**
     * 获取本类的一个实例，它是单例的
     * 
     * @return Engine 实例
     * */
    public static Engine getInstance() {
        return hInst;
    }

    @Override
    public void initEngine( InitParams params ) throws EMException {
        // m_params is stored only on the call that finds the engine uninitialised; later calls
        // keep the first parameters.
        if ( !bInitialized ) {
            doInit( params );
            m_params = params;
        }
    }

    @Override
    public synchronized void reinitEngine( InitParams params ) throws EMException {
        // The flag is cleared first, so if initialize throws it stays false and a later initEngine
        // runs doInit again. initialize gets true here and false in doInit.
        bInitialized = false;
        m_params = params;
        poolFactory.initialize( params, true );
        bInitialized = true;
    }

    @Override
    public synchronized void reinitEngine( String ip, int port ) throws EMException {
        // Rewrites the stored m_params in place, so it relies on an earlier initEngine or
        // reinitEngine having set them.
        m_params.setEMIp( ip );
        m_params.setEMPort( port );
        reinitEngine( m_params );
    }

    private synchronized void doInit( InitParams params ) throws EMException {
        // Second check under the lock: two threads that both passed the unsynchronised test in
        // initEngine initialise the pool only once.
        if ( bInitialized ) {
            return;
        }
        poolFactory.initialize( params, false );
        bInitialized = true;
    }

    @Override
    public boolean checkPair( PublicKey pubkey, PrivateKey prvKey ) {
        // Signs a fixed text with the private key and verifies it with the public key, using the
        // default ECDSAWithSHA1 path. Any exception, including a communication failure, returns
        // false, so false does not tell a mismatch apart from an error.
        try {
            byte[] sigBytes = this.sign( prvKey, "hello world".getBytes() );
            return this.verify( pubkey, "hello world".getBytes(), sigBytes );
        } catch ( Exception e ) {
            return false;
        }
    }

    @Override
    public void delAllSymmetricKeyStoreInEm() throws EMException {
        throw new UnsupportedOperationException( "该操作当前不支持" );
    }

    @Override
    public void delSymmetricKeyStoreInEm( SecretKey key ) throws EMException {
        throw new UnsupportedOperationException( "该操作当前不支持" );
    }

    @Override
    public KeyType[] enumKeyType() {
        return new KeyType[]{KeyType.ECC_GB256,KeyType.ECC_NIST_256};
    }

    private HsmSockConnection getConnection() throws EMException {
        try {
            // Any failure to borrow, such as an exhausted or uninitialised pool, is reported as
            // EM_OPEN_ERROR.
            return (HsmSockConnection) poolFactory.getConnPool().borrowObject();
        } catch ( Exception e ) {
            mLog.error( "Failed to get connection from pool: " + e.getMessage() );
            throw ErrorCode.EM_OPEN_ERROR.toEmException( e );
        }
    }

    private void releaseConnection( HsmSockConnection conn ) {
        try {
            // A failed return is only logged, so the caller's result is not lost over a pool
            // problem.
            poolFactory.getConnPool().returnObject( conn );
        } catch ( Exception e ) {
            mLog.warn( "Failed to put connection to pool: " + e.getMessage() );
        }
    }

    /**
     * 向EM发送消息并得到回应
     * 
     * @param reqMsg 待发送的消息
     * @return 从EM收到的消息
     * */
    private SCEMessage sendAndRecv( SCEMessage reqMsg ) throws EMException {
        // The connection is returned in the finally block on success and on failure, and decoding
        // runs after it is back in the pool. Send and receive failures become
        // EM_COMMUNICATE_ERROR, which loadAllKeyPairInEM treats as fatal.
        HsmSockConnection conn = getConnection();
        byte[] respBytes = null;
        try {
            conn.send( reqMsg.encode() );
            respBytes = conn.recv();
        } catch ( Exception e ) {
            mLog.error( "Failed to contact with encrypt machine: " + e.getMessage() );
            throw ErrorCode.EM_COMMUNICATE_ERROR.toEmException( ":和加密机进行通讯时出现错误:", e );
        } finally {
            releaseConnection( conn );
        }
        SCEMessage respMsg = new SCEMessage();
        try {
            // Bytes that are not a valid SCEMessage give EM_SCE_DECODE_FAIL rather than a
            // communication error.
            respMsg.decode( respBytes );
            return respMsg;
        } catch ( DecodeException e ) {
            e.printStackTrace();
            mLog.error( "Failed to decode encrypt machine response: " + e.getMessage() );
            throw ErrorCode.EM_SCE_DECODE_FAIL.toEmException( e );
        }
    }

    /**
     * 检查EM的回应消息，测试该消息是否为错误消息
     * 
     * @param errTip 错误提示信息
     * @param logTip 日志打印内容
     * @param respMsg EM的回应消息
     * @throws EMException 如果该消息回应错误，抛出EM异常
     * */
    private void respCheck( String errTip, String logTip, SCEMessage respMsg ) throws EMException {
        // The body is a choice type, and an error reply is detected by the chosen component being
        // the same object as the error branch. The status number and first status string then
        // build the exception text; only logTip is logged.
        if ( respMsg.getBody().getActual() == respMsg.getBody().getError() ) {
            SCEErrorMsgContent errContent = respMsg.getBody().getError();
            int errNo = errContent.getPKIStatusInfo().getStatus().getIntValue();
            String errMsg = ( (UTF8String) errContent.getPKIStatusInfo().getStatusString().getComponent( 0 ) )
                    .toString();
            mLog.error( logTip + ", em return a error: " + errMsg + "(" + errNo + ")" );
            throw ErrorCode.EM_RETURN_ERROR.toEmException( errMsg + "(" + errNo + ")" );
        }
    }

    private ECPublicKey decodePubKey( byte[] ecPublicKeyBytes ) throws EMException {
        try {
            // Any parse failure of the raw public key bytes becomes
            // KM_EM_PUBKEY_ENCODE_DECODE_FAILED; decodePrvKey below does the same for private
            // keys.
            return ECKeyCreator.createECPublicKey( ecPublicKeyBytes );
        } catch ( Exception e ) {
            mLog.error( "Failed to decode data to GbEcPublicKey: " + e.getMessage() );
            throw ErrorCode.KM_EM_PUBKEY_ENCODE_DECODE_FAILED.toEmException( e );
        }
    }

    private ECPrivateKey decodePrvKey( byte[] ecPrivateKeyBytes ) throws EMException {
        try {
            return ECKeyCreator.createECPrivateKey( ecPrivateKeyBytes );
        } catch ( Exception e ) {
            mLog.error( "Failed to decode data to GbEcPrivateKey: " + e.getMessage() );
            throw ErrorCode.KM_EM_PRVKEY_ENCODE_DECODE_FAILED.toEmException( e );
        }
    }

    @Override
    public KeyPair genKeyPair() throws EMException {
        // With no key type given, a 256-bit pair is requested from the machine.
        return genKeyPair( 256 );
    }

    @Override
    public KeyPair genKeyPair( KeyType type ) throws EMException {
        // NIST P-256 pairs are generated by the parent engine; every other type goes to the
        // machine with its bit length.
        if(type==KeyType.ECC_NIST_256){
            return super.genKeyPair( 256 );
        }
        return genKeyPair( type.bitLength() );
    }

    @Override
    public KeyPair genKeyPair( int length ) throws EMException {
        // The machine generates the pair and returns both keys as raw bytes in the response body.
        // The bytes are turned into EC key objects here, so the private key of the returned pair
        // is held as data, not as a machine slot.
        SCEMessage genKeyRespMsg = sendAndRecv( MsgHelper.createAppKeyReqSCEMsg( length ) );
        respCheck( "Failed to generate keyPair", "无法生成密钥对", genKeyRespMsg );

        ApplyKeyResponse genKeyResp = genKeyRespMsg.getBody().getAkp();
        byte[] pubKeyBytes = (byte[]) genKeyResp.getKeypair().getPublicKey().getValue();
        byte[] prvKeyBytes = (byte[]) genKeyResp.getKeypair().getPrivateKey().getValue();

        ECPublicKey ecPubKey = decodePubKey( pubKeyBytes );
        ECPrivateKey ecPrvKey = decodePrvKey( prvKeyBytes );

        return new KeyPair( ecPubKey, ecPrvKey );
    }

    @Override
    public byte[] genPKCS10Req( KeyPair kp, String DN ) throws EMException {
        return genPKCS10Req( kp, DN, "ECDSAWithSHA1" );
    }

    @Override
    public byte[] genPKCS10Req( KeyPair kp, String DN, String sigAlgName ) throws EMException {
        // Keys of the library's own EC public key class are built and signed entirely by the
        // parent.
        if ( kp.getPublic() instanceof KoalEcPublicKey ) {
            return super.genPKCS10Req( kp, DN, sigAlgName );
        }
        CertificationRequest pkcs10Req = new CertificationRequest();
        try {
            // The subject and attributes are cleared before the DN is parsed into RDNs, so the
            // request carries only this DN.
            pkcs10Req.getAttributes().clearComponents();
            pkcs10Req.getSubject().clearComponents();
            pkcs10Req.getSubject().addRDNs( DN );

            // The public key is copied by decoding its DER encoding into a SubjectPublicKeyInfo
            // and copying that into the request.
            SubjectPublicKeyInfo pubKeyInfo = new SubjectPublicKeyInfo( "pubKey" );
            pubKeyInfo.decode( kp.getPublic().getEncoded() );
            pkcs10Req.getSubjectPublicKeyInfo().copy( pubKeyInfo );

            HashAlgo hashAlgo = EngineHelper.getDigestMethod( sigAlgName );
            MessageDigest mHasher = MessageDigest.getInstance( hashAlgo.algoName() );
            mHasher.update( pkcs10Req.getCertificationRequestInfo().encode() );
            byte[] hashBytes = mHasher.digest();

            DigestInfo digestInfo = new DigestInfo();
            ObjectIdentifier id_SHA1 = new ObjectIdentifier( "id-SHA1" );
            id_SHA1.setValue( "1.3.14.3.2.26" );
            digestInfo.getDigestAlgorithm().getAlgorithm().copy( id_SHA1 );

            digestInfo.getDigestAlgorithm().getParameters().setActual( new Null( "null" ) );
            digestInfo.getDigest().setValue( hashBytes );

            byte[] digestInfoBytes = digestInfo.encode();

            // An unknown signature algorithm name stops here with EM_NO_SUCH_ALGO, before any
            // signing request is sent.
            ObjectIdentifier sigAlg = Identifiers.getObjectIdentifier( sigAlgName );
            if ( sigAlg == null ) {
                throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();
            }
            // Signing goes through this.sign, so a private key that is not of the library's EC
            // class is signed on the machine over the encoded CertificationRequestInfo.
            byte[] sig = this.sign( kp.getPrivate(), pkcs10Req.getCertificationRequestInfo().encode(), sigAlgName );

            pkcs10Req.getSignature().setValue( sig );
            pkcs10Req.getSignatureAlgorithm().getAlgorithm().copy( sigAlg );
            // A NULL is appended as the signature algorithm's parameters after the OID is copied
            // in.
            pkcs10Req.getSignatureAlgorithm().addComponent( new Null() );
            return pkcs10Req.encode();
        } catch ( DecodeException ex ) {
            ex.printStackTrace();
            throw ErrorCode.EM_UNKNOWN_ERROR.toEmException( "在生成PKCS10请求过程中进行decode失败" );
        } catch ( EncodeException ex ) {
            ex.printStackTrace();
            throw ErrorCode.EM_UNKNOWN_ERROR.toEmException( "在生成PKCS10请求过程中进行encode失败" );
        } catch ( NoSuchAlgorithmException ex ) {
            ex.printStackTrace();
            throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();
        }
    }

    @Override
    public SecretKey genSymmetricKey( String algo ) throws EMException {
        throw new UnsupportedOperationException( "该操作当前不支持" );
    }

    /**
     * Synchronised, with the size check repeated, so threads that find the cache empty at once
     * trigger a single load. Each slot is exported in turn into a local map that is published only
     * at the end, so readers never see a partly filled map. If no slot loads, the map stays empty
     * and the next lookup probes again.
     */
    private synchronized void loadAllKeyPairInEM() throws EMException {
        if ( mapAllKeyPair.size() > 0 ) {
            return;
        }

        SCEMessage expKeyResp = null;
        Map<String, KeyPair> loadedKeyPair = new HashMap<String, KeyPair>();
        for ( int keyIndex = MIN_EM_KEY_INDEX; keyIndex <= MAX_EM_KEY_INDEX; keyIndex++ ) {
            try {
                // A communication error ends the whole load and leaves the cache as it was; any
                // other failure only skips that slot.
                expKeyResp = sendAndRecv( MsgHelper.createExportKeyReqSCEMsg( keyIndex ) );
            } catch ( Exception e ) {
                if ( e instanceof EMException ) {
                    EMException err = (EMException) e;
                    if ( err.getErrorCode() == ErrorCode.EM_COMMUNICATE_ERROR.getCode() ) {
                        throw err;
                    } else {
                        mLog.warn( "Failed to export index(" + keyIndex + ") keyPair: " + e.getMessage() );
                    }
                } else {
                    mLog.warn( "Failed to export index(" + keyIndex + ") keyPair: " + e.getMessage() );
                }
                continue;
            }
            // An error reply for one slot, such as an empty slot, is logged and the loop moves on
            // to the next index.
            if ( expKeyResp.getBody().getActual() == expKeyResp.getBody().getError() ) {
                SCEErrorMsgContent errContent = expKeyResp.getBody().getError();
                int errNo = errContent.getPKIStatusInfo().getStatus().getIntValue();
                String errMsg = ( (UTF8String) errContent.getPKIStatusInfo().getStatusString()
                        .getComponent( 0 ) ).toString();
                mLog.warn( "Failed to export index(" + keyIndex + ") keyPair, em return a error: " + errMsg + "("
                        + errNo + ")" );
            } else {
                byte[] pubKeyBytes = (byte[]) expKeyResp.getBody().getEkp().getKeypair().getPublicKey()
                        .getValue();
                // The private key is not exported: the slot number, as bytes, becomes the handle
                // of a 256-bit EMECPrivateKey that stands for the machine-held key.
                byte[] prvKeyHandle = IntByteArrayTrans.intToByteArray( keyIndex );

                try {
                    ECPublicKey pubKey = ECKeyCreator.createECPublicKey( pubKeyBytes );
                    EMECPrivateKey prvKey = new EMECPrivateKey( 256, prvKeyHandle );
                    // 建立KEY ID -> KEY PAIR的MAP关系
                    String keyId = EMUtils.makeKeyId( pubKey );
                    // Ids are lower-cased so lookups do not depend on case. If two slots give the
                    // same id, the higher slot overwrites the lower.
                    loadedKeyPair.put( keyId.toLowerCase(), new KeyPair( pubKey, prvKey ) );
                } catch ( Exception e ) {
                    mLog.warn( "Failed to create keyPair: " + e.getMessage() );
                }
            }
        }
        mapAllKeyPair = loadedKeyPair;
    }

    @Override
    public KeyPair[] getAllKeyPairStoreInEm() throws EMException {
        // The cache is loaded lazily on first use; if it is still empty after loading,
        // KM_EM_NONE_KEY_PAIR_LOADED is thrown.
        if ( mapAllKeyPair.size() == 0 ) {
            loadAllKeyPairInEM();
        }
        if ( mapAllKeyPair.size() == 0 ) {
            throw ErrorCode.KM_EM_NONE_KEY_PAIR_LOADED.toEmException();
        }
        // The array follows HashMap iteration order, not slot order, so its positions do not match
        // machine slot numbers.
        return mapAllKeyPair.values().toArray( new KeyPair[] {} );
    }

    @Override
    public KeyPair[] getAllKeyPairStoreInEm(KeyType type) throws EMException {
        throw new UnsupportedOperationException( "该操作当前不支持" );
    }

    @Override
    public SecretKey[] getAllSymmetricKeyStoreInEm() throws EMException {
        throw new UnsupportedOperationException( "该操作当前不支持" );
    }

    @Override
    public String getEngineDesc() {
        return "SCE Service Socket Engine v1.0";
    }

    public KeyPair getKeyPair( String position ) throws EMException {
        throw new UnsupportedOperationException( "该操作当前不支持" );
    }

    @Override
    public KeyPair getKeyPair( int index ) throws EMException {
        KeyPair[] allKeyPair = getAllKeyPairStoreInEm();
        if ( allKeyPair.length == 0 ) {
            throw ErrorCode.KM_EM_NONE_KEY_PAIR_LOADED.toEmException();
        }
        // The index is a position in that array, valid from 0 to length minus 1. With three loaded
        // pairs, 0 to 2 are accepted and 3 gives error code -1; position 0 is not necessarily slot
        // 1.
        if ( index < 0 || index >= allKeyPair.length ) {
            throw new EMException( "密钥索引值不合法: " + index + "(max value: " + ( allKeyPair.length - 1 ) + ")", -1 );
        }
        return allKeyPair[index];
    }

    @Override
    public KeyPair getKeyPair( PublicKey pubKey ) throws EMException {
        // The id is built with the same makeKeyId call as at load time and lower-cased the same
        // way, so a loaded public key finds its own pair.
        String keyId = EMUtils.makeKeyId( pubKey );
        if ( mapAllKeyPair.size() == 0 ) {
            loadAllKeyPairInEM();
        }
        if ( mapAllKeyPair.size() == 0 ) {
            throw ErrorCode.KM_EM_NONE_KEY_PAIR_LOADED.toEmException();
        }
        KeyPair keyPair = mapAllKeyPair.get( keyId.toLowerCase() );
        // An unknown key is reported with the same error code as an empty store.
        if ( keyPair == null ) {
            throw ErrorCode.KM_EM_NONE_KEY_PAIR_LOADED.toEmException();
        } else {
            return keyPair;
        }
    }

    @Override
    public KeyPair getKeyPair( byte[] pubKeyId ) throws EMException {
        if ( mapAllKeyPair.size() == 0 ) {
            loadAllKeyPairInEM();
        }
        if ( mapAllKeyPair.size() == 0 ) {
            throw ErrorCode.KM_EM_NONE_KEY_PAIR_LOADED.toEmException();
        }
        // The id bytes are read as text in the platform default charset and lower-cased. Unlike
        // getKeyPair(PublicKey), an unknown id returns null rather than throwing.
        String alias = new String( pubKeyId ).toLowerCase();
        return mapAllKeyPair.get( alias );
    }

    @Override
    public byte[] getRandom( int rndLength ) throws EMException {
        throw new UnsupportedOperationException( "该操作当前不支持" );
    }

    @Override
    public void getRandom( byte[] buffer ) throws EMException {
        throw new UnsupportedOperationException( "该操作当前不支持" );
    }

    @Override
    public EngineType getType() {
        return EngineType.SCESOCKET;
    }

    @Override
    public String getVersionDesc() {
        return "SCESocketEngine v1.0";
    }

    @Override
    public SecretKey importSymmetricKeyStoreInEm( byte[] keydata, String algo ) throws EMException {
        SecretKey key = null;
        try {
            // SSF33 is refused, names starting with "DESede" build a triple-DES key, and any other
            // name builds a single DES key. The key specs read the first 24 and 8 bytes
            // respectively. Every failure, the SSF33 refusal included, is rethrown as EMException
            // with code -1.
            if ( "SSF33".equalsIgnoreCase( algo ) ) {
                throw new EMException( "SSF33暂不支持", -1 );
            } else {
                if ( algo.startsWith( "DESede" ) ) {
                    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance( "DESede" );
                    DESedeKeySpec ks = new DESedeKeySpec( keydata );
                    key = keyFactory.generateSecret( ks );
                } else {
                    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance( "DES" );
                    DESKeySpec ks = new DESKeySpec( keydata );
                    key = keyFactory.generateSecret( ks );
                }
            }
            return key;
        } catch ( Exception ex ) {
            throw new EMException( "对称密钥导入时失败: " + ex.getMessage(), -1 );
        }
    }

    @Override
    public byte[] priDec( byte[] prvKeyBytes, byte[] data ) throws EMException {
        // The bytes are decoded as an EC private key before dispatch, so this overload cannot take
        // RSA key bytes.
        ECPrivateKey prvKey = decodePrvKey( prvKeyBytes );
        return priDec( prvKey, data );
    }

    @Override
    public byte[] priDec( PrivateKey prvKey, byte[] data ) throws EMException {
        // Keys of the library's EC class and RSA keys are decrypted by the parent; any other key
        // is sent to the machine in its encoded form with the data.
        if ( prvKey instanceof KoalEcPrivateKey || isRSAKey(prvKey)) {
            return super.priDec( prvKey, data );
        }
        SCEMessage priDecResp = sendAndRecv( MsgHelper.createDecryptDataReqSCEMsg( prvKey.getEncoded(), data ) );
        respCheck( "Failed to exec prvKey decrypt", "进行私钥数据解密失败", priDecResp );
        return (byte[]) priDecResp.getBody().getDdp().getData().getValue();
    }

    @Override
    public byte[] priEnc( byte[] prvKeyBytes, byte[] plainData ) throws EMException {
        ECPrivateKey prvKey = decodePrvKey( prvKeyBytes );
        return priEnc( prvKey, plainData );
    }

    @Override
    public byte[] priEnc( PrivateKey prvKey, byte[] plainData ) throws EMException {
        // Only the library's EC keys are supported; every other key is refused.
        if ( prvKey instanceof KoalEcPrivateKey ) {
            return super.priEnc( prvKey, plainData );
        }
        throw new UnsupportedOperationException( "该操作当前不支持" );
    }

    @Override
    public byte[] pubDec( byte[] pubKeyBytes, byte[] encryptedData ) throws EMException {
        ECPublicKey pubKey = decodePubKey( pubKeyBytes );
        return pubDec( pubKey, encryptedData );
    }

    @Override
    public byte[] pubDec( PublicKey pubKey, byte[] encryptedData ) throws EMException {
        // Only the library's EC public keys are supported here; others are refused.
        if ( pubKey instanceof KoalEcPublicKey ) {
            return super.pubDec( pubKey, encryptedData );
        }
        throw new UnsupportedOperationException( "该操作当前不支持" );
    }

    @Override
    public byte[] pubEnc( byte[] pubKeyBytes, byte[] data ) throws EMException {
        ECPublicKey pubKey = decodePubKey( pubKeyBytes );
        return pubEnc( pubKey, data );
    }

    @Override
    public byte[] pubEnc( PublicKey pubKey, byte[] data ) throws EMException {
        // Mirrors priDec: the library's EC and RSA keys encrypt locally, other keys are sent to
        // the machine.
        if ( pubKey instanceof KoalEcPublicKey || isRSAKey(pubKey)) {
            return super.pubEnc( pubKey, data );
        }
        SCEMessage pubEncResp = sendAndRecv( MsgHelper.createEncryptDataReqSCEMsg( pubKey.getEncoded(), data ) );
        respCheck( "Failed to exec pubKey encrypt", "进行公钥数据加密失败", pubEncResp );
        return (byte[]) pubEncResp.getBody().getEdp().getEncrypedData().getValue();
    }

    @Override
    public byte[] sign( byte[] prvKeyBytes, byte[] data ) throws EMException {
        return this.sign( prvKeyBytes, data, "ECDSAWithSHA1" );
    }

    @Override
    public byte[] sign( byte[] prvKeyBytes, byte[] data, String sigAlgName ) throws EMException {
        ECPrivateKey prvKey = decodePrvKey( prvKeyBytes );
        return sign( prvKey, data, sigAlgName );
    }

    @Override
    public byte[] sign( PrivateKey prvKey, byte[] beSigData ) throws EMException {
        return this.sign( prvKey, beSigData, "ECDSAWithSHA1" );
    }

    @Override
    public byte[] sign( PrivateKey prvKey, byte[] beSigData, String sigAlgName ) throws EMException {
        // The data is hashed first, then only the digest and the encoded key are sent to the
        // machine to be signed. Names containing SM3 are hashed on the machine at the cost of an
        // extra round trip; others are hashed locally. For example "SM3withSM2" is hashed
        // remotely, while "ECDSAWithSHA1" becomes "ECDSAWITHSHA1" and is mapped by
        // getDigestMethod.
        if ( prvKey instanceof KoalEcPrivateKey ) {
            return super.sign( prvKey, beSigData, sigAlgName );
        }
        byte[] digestData = null;

        try {
            // Upper-casing makes the SM3 test case-insensitive, and getDigestMethod also receives
            // the upper-cased name.
            sigAlgName = sigAlgName.toUpperCase();

            if ( sigAlgName.indexOf( "SM3" ) != -1 ) {
                SCEMessage hashRespMsg = sendAndRecv( MsgHelper.createDigestHashReqSCEMsg( beSigData ) );
                respCheck( "Failed to digest hash with SM3", "使用SM3算法数据摘要失败", hashRespMsg );

                digestData = (byte[]) hashRespMsg.getBody().getDhp().getHashValue().getValue();
            } else {
                HashAlgo hashAlgo = EngineHelper.getDigestMethod( sigAlgName );
                MessageDigest md = MessageDigest.getInstance( hashAlgo.algoName() );
                md.update( beSigData );
                digestData = md.digest();
            }
        } catch ( NoSuchAlgorithmException e ) {
            mLog.error( "Failed to hash digest: " + e.getMessage() );
            throw new EMException( "数据摘要计算时失败: " + e.getMessage(), -1 );
        }

        SCEMessage sigRespMsg = sendAndRecv( MsgHelper.createSignDataReqSCEMsg( prvKey.getEncoded(), digestData ) );
        respCheck( "Failed to sign data", "无法进行数据签名", sigRespMsg );

        return (byte[]) sigRespMsg.getBody().getShp().getSignature().getValue();
    }

    @Override
    public synchronized byte[] symmetricEnc( SecretKey key, byte[] data, String algoId ) throws EMException {
        return symmetric( Cipher.ENCRYPT_MODE, key, data, algoId );
    }

    @Override
    public synchronized byte[] symmetricEnc( byte[] keyValue, byte[] data, String algoId ) throws EMException {
        SecretKey mKey;
        // For a hardware algorithm the bytes are wrapped as an EMSecretKey id for the machine;
        // otherwise a DES or DESede key object is built for the parent's software cipher.
        if ( EngineHelper.isHardwareAlgo( algoId ) ) {
            mKey = new EMSecretKey( keyValue );
        } else {
            mKey = importSymmetricKeyStoreInEm( keyValue, algoId );
        }
        try {
            return symmetric( Cipher.ENCRYPT_MODE, mKey, data, algoId );
        } catch ( Exception ex ) {
            // Any failure is rethrown as an EMException with code 0 that carries only the original
            // message.
            throw new EMException( ex.getMessage(), 0 );
        }
    }

    @Override
    public synchronized byte[] symmetricDec( SecretKey key, byte[] data, String algoId ) throws EMException {
        return symmetric( Cipher.DECRYPT_MODE, key, data, algoId );
    }

    @Override
    public synchronized byte[] symmetricDec( byte[] keyValue, byte[] data, String algoId ) throws EMException {
        SecretKey mKey;
        if ( EngineHelper.isHardwareAlgo( algoId ) ) {
            mKey = new EMSecretKey( keyValue );
        } else {
            mKey = importSymmetricKeyStoreInEm( keyValue, algoId );
        }
        try {
            return symmetric( Cipher.DECRYPT_MODE, mKey, data, algoId );
        } catch ( Exception ex ) {
            throw new EMException( ex.getMessage(), 0 );
        }
    }

    @Override
    protected byte[] symmetric( int mode, SecretKey key, byte[] dataBytes, String algoId ) throws EMException {
        // Only hardware algorithms are handled here, and the key must then be an EMSecretKey,
        // whose id bytes are sent with every block. SSF33 is tested first; names containing SM1 or
        // SCB2 both use the SM1 identifier, and any other name gives EM_NO_SUCH_ALGO.
        if ( !EngineHelper.isHardwareAlgo( algoId ) ) {
            return super.symmetric( mode, key, dataBytes, algoId );
        }
        EMSecretKey secretKey = (EMSecretKey) key;
        byte[] symmKey = secretKey.getKeyId();
        boolean pkcs5padding = false;
        // Padding is on only when "PKCS5PADDING" appears after position 0, case-insensitively; for
        // example "SM1/ECB/PKCS5Padding" enables it.
        if ( algoId.toUpperCase().indexOf( "PKCS5PADDING" ) > 0 ) {
            pkcs5padding = true;
        }
        ObjectIdentifier symmAlgoId = null;
        if ( algoId.toUpperCase().indexOf( "SSF33" ) != -1 ) {
            symmAlgoId = kl.security.gb.Identifiers.id_cn_gmj_algo_ssf33;
        } else if ( algoId.toUpperCase().indexOf( "SM1" ) != -1 ) {
            symmAlgoId = kl.security.gb.Identifiers.id_cn_gmj_algo_sm1;
        } else if ( algoId.toUpperCase().indexOf( "SCB2" ) != -1 ) {
            symmAlgoId = kl.security.gb.Identifiers.id_cn_gmj_algo_sm1;
        } else {
            throw ErrorCode.EM_NO_SUCH_ALGO.toEmException( algoId );
        }

        int blockSize = BLOCK_SIZE;

        try {
            if ( mode == Cipher.ENCRYPT_MODE ) {
                /***************************************************************
                 * PKCS5 padding START
                 **************************************************************/
                if ( pkcs5padding ) {
                    PKCS5Padding pad = new PKCS5Padding();
                    // The key id length is the padding unit and a block is always added. With a
                    // 16-byte key id, 20 bytes pad to (1 + 1) × 16 = 32, and 32 bytes pad to (2 +
                    // 1) × 16 = 48.
                    int actualLen = ( ( dataBytes.length / symmKey.length ) + 1 ) * symmKey.length;
                    dataBytes = pad.encode( dataBytes, actualLen );
                }
                /***************************************************************
                 * PKCS5 END
                 **************************************************************/

                // 分块加密
                byte[] resultBytes = new byte[dataBytes.length];
                int off = 0;
                SCEMessage resp;
                // Data is sent in 256-byte blocks with a shorter last block. For 600 bytes the
                // loop sends 256, 256 and 88 bytes. For 512 bytes the third pass computes a count
                // of 0 and stops.
                for ( int n = 0; n <= ( dataBytes.length / blockSize ); n++ ) {
                    int count = ( ( off + blockSize ) > dataBytes.length ) ? ( dataBytes.length - off ) : blockSize;
                    if ( count == 0 )
                        break;
                    byte[] blockBytes = new byte[count];
                    System.arraycopy( dataBytes, off, blockBytes, 0, count );
                    resp = sendAndRecv( MsgHelper.createSymmEncryptReq( symmKey, blockBytes, symmAlgoId ) );
                    respCheck( "Failed to exec symm encrypt", "进行对称加密失败", resp );
                    blockBytes = (byte[]) resp.getBody().getEdp().getEncrypedData().getValue();
                    // Only count bytes of each reply are copied to the same offset, so the output
                    // is as long as the input and each reply must be at least as long as its
                    // block.
                    System.arraycopy( blockBytes, 0, resultBytes, off, count );
                    off += count;

                }
                return resultBytes;
            } else {
                // 分块解密
                byte[] resultBytes = new byte[dataBytes.length];
                int off = 0;
                SCEMessage resp;
                for ( int n = 0; n <= ( dataBytes.length / blockSize ); n++ ) {
                    int count = ( ( off + blockSize ) > dataBytes.length ) ? ( dataBytes.length - off ) : blockSize;
                    if ( count == 0 )
                        break;
                    byte[] blockBytes = new byte[count];
                    System.arraycopy( dataBytes, off, blockBytes, 0, count );
                    resp = sendAndRecv( MsgHelper.createSymmDecryptReq( symmKey, blockBytes, symmAlgoId ) );
                    respCheck( "Failed to exec symm decrypt", "进行对称解密失败", resp );
                    blockBytes = (byte[]) resp.getBody().getDdp().getData().getValue();
                    System.arraycopy( blockBytes, 0, resultBytes, off, count );
                    off += count;
                }
                /***************************************************************
                 * PKCS5 padding START
                 **************************************************************/
                if ( pkcs5padding ) {
                    PKCS5Padding pad = new PKCS5Padding();
                    resultBytes = pad.decode( resultBytes );
                }
                /***************************************************************
                 * PKCS5 END
                 **************************************************************/
                return resultBytes;
            }
        } catch ( Exception ex ) {
            // EMExceptions, including machine errors from respCheck, keep their own code; any
            // other exception becomes EM_SYMMETRIC_RUN_FAIL.
            if ( ex instanceof EMException ) {
                throw (EMException) ex;
            }
            throw ErrorCode.EM_SYMMETRIC_RUN_FAIL.toEmException( ex );
        }
    }

    @Override
    public boolean verify( byte[] pubKey, byte[] data, byte[] sigBytes ) throws EMException {
        return verify( pubKey, data, sigBytes, "ECDSAWithSHA1" );
    }

    @Override
    public boolean verify( byte[] pubKeyBytes, byte[] data, byte[] sigBytes, String sigAlgName ) throws EMException {
        ECPublicKey pubKey = decodePubKey( pubKeyBytes );
        return verify( pubKey, data, sigBytes, sigAlgName );
    }

    @Override
    public boolean verify( PublicKey pubKey, byte[] data, byte[] sigBytes ) throws EMException {
        return verify( pubKey, data, sigBytes, "ECDSAWithSHA1" );
    }

    @Override
    public boolean verify( PublicKey pubKey, byte[] beSigData, byte[] sigBytes, String sigAlgName )
            throws EMException {
        // Mirrors sign: the library's EC keys verify locally, and other keys have the digest
        // computed by the same SM3 rule and sent to the machine with the signature.
        if ( pubKey instanceof KoalEcPublicKey ) {
            return super.verify( pubKey, beSigData, sigBytes, sigAlgName );
        }
        byte[] digestData = null;
        try {
            sigAlgName = sigAlgName.toUpperCase();

            if ( sigAlgName.indexOf( "SM3" ) != -1 ) {
                SCEMessage hashRespMsg = sendAndRecv( MsgHelper.createDigestHashReqSCEMsg( beSigData ) );
                respCheck( "Failed to digest hash with SM3", "使用SM3算法数据摘要失败", hashRespMsg );
                digestData = (byte[]) hashRespMsg.getBody().getDhp().getHashValue().getValue();
            } else {
                HashAlgo hashAlgo = EngineHelper.getDigestMethod( sigAlgName );
                MessageDigest md = MessageDigest.getInstance( hashAlgo.algoName() );
                md.update( beSigData );
                digestData = md.digest();
            }
        } catch ( NoSuchAlgorithmException e ) {
            mLog.error( "Failed to hash digest: " + e.getMessage() );
            throw new EMException( "数据摘要计算时失败: " + e.getMessage(), -1 );
        }

        SCEMessage respMsg = sendAndRecv( MsgHelper.createVerifyDataReqSCEMsg( pubKey.getEncoded(), digestData,
                sigBytes ) );
        respCheck( "Failed to verify signature", "数据签名验证失败", respMsg );

        // respCheck has already thrown for machine errors, so false here means the machine
        // reported a signature mismatch.
        return (Boolean) respMsg.getBody().getVhp().getResult().getValue();
    }

    @Override
    public SymmAlgo[] enumSymmAlgo() {
        // Lists the two software algorithms that importSymmetricKeyStoreInEm can build keys for.
        return new SymmAlgo[]{SymmAlgo.DES, SymmAlgo.DESEDE};
    }

}
