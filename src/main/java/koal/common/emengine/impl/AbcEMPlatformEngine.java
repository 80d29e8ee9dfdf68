/*
 * Runs RSA signing for a single shared engine through an external key platform reached via
 * PoolAPI, so no private key material is held locally. Initialization sets up PoolAPI from the
 * configured file, then reads comma-separated key sequence numbers from that same file.
 * exportKeyPair maps a key index to a sequence number, fetches that key's RSA public key and
 * builds a private key object that carries only the sequence number as its id. internalSign hashes
 * the data locally, wraps the hash as DigestInfo and sends it with that id. Key generation,
 * symmetric operations and private-key decryption throw UnsupportedOperationException.
 */
package koal.common.emengine.impl;

import com.abc.ebcar.pool.utils.RSAPublicKey;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.crypto.SecretKey;

import koal.common.emengine.EMException;
import koal.common.emengine.EMRSAPrivateKey;
import koal.common.emengine.EMUtils;
import koal.common.emengine.Engine;
import koal.common.emengine.EngineType;
import koal.common.emengine.HashAlgo;
import koal.common.emengine.InitParams;
import koal.common.emengine.KeyType;
import koal.common.emengine.SymmAlgo;
import koal.common.emengine.impl.abcemp.PoolAPI;
import koal.common.emengine.util.EngineHelper;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/***
 * 加密机CA平台的RSA签名实现
 */
public class AbcEMPlatformEngine extends RSADefaultEngine {
	
	/**
	 * Created eagerly; because the constructor is private, getInstance is the only way to reach
	 * this engine.
	 */
	private static final AbcEMPlatformEngine engine = new AbcEMPlatformEngine();

	public static Engine getInstance() {
		return engine;
	}
	
	private AbcEMPlatformEngine(){}
	
	@Override
	public KeyPair genKeyPair(int length) throws EMException {
		// Throws an unchecked exception rather than EMException, so callers that catch only
		// EMException will not handle it.
		throw new UnsupportedOperationException("The function not supported.");
	}

	@Override
	public byte[] symmetricEnc(SecretKey key, byte[] data, String symmAlgName)
			throws EMException {
		throw new UnsupportedOperationException("The function not supported.");
	}

	@Override
	public byte[] symmetricDec(SecretKey key, byte[] data, String symmAlgName)
			throws EMException {
		throw new UnsupportedOperationException("The function not supported.");
	}

	@Override
	public EngineType getType() {
		return EngineType.ABCEMPRSA;
	}

	@Override
	public String getEngineDesc() {
		return "示例银行加密机统一平台";
	}

	@Override
	public KeyType[] enumKeyType() {
		// Only 1024-bit RSA keys are advertised.
		return new KeyType[]{KeyType.RSA_1024};
	}
	@Override
	public SymmAlgo[] enumSymmAlgo() {
		// The empty array matches the symmetric methods, which all throw.
		return new SymmAlgo[]{};
	}
	
	/**
	 * 使用加密机平台签名
	 */
	@Override
	protected byte[] internalSign(EMRSAPrivateKey prvKey, byte[] toBeSigned,
			String sigAlgName) throws EMException {
		// **先取哈希值
		HashAlgo hashAlgo = EngineHelper.getDigestMethod(sigAlgName);
		// The digest algorithm is derived from the signature algorithm name and the hash is
		// computed here, so only the hash, never the full data, reaches the platform.
		byte[] hashBytes = EngineHelper.digest(toBeSigned, hashAlgo.algoName());
		
		// **哈希值前面加HashAlgo的OID值 - 组成DigestInfo结构
		switch (hashAlgo) {
		case MD5:
			hashBytes = EngineHelper.md5MessageDigestWithASN1Heading(hashBytes);
			break;
		case SHA1:
			hashBytes = EngineHelper.sha1DigestWithASNHeader(hashBytes);
			break;
		default:
			throw new EMException("不支持的摘要算法: " + hashAlgo.algoName());
		}
		
		// **调用加密机平台运算
		try{
			// The key id holds the sequence number bytes set in exportKeyPair through getBytes;
			// both ends use the platform default charset, so the string comes back the same.
			String seqNo = new String(prvKey.getKeyId());
			return PoolAPI.getInstance().useCASign(seqNo, hashBytes);
		}catch(Exception e){
			// Any platform failure, checked or unchecked, is wrapped so callers see only
			// EMException.
			throw new EMException("加密机平台错误", e);
		}
	}

	@Override
	protected byte[] internalPrvKeyDecrypt(EMRSAPrivateKey prvKey,
			byte[] cipherValue) throws EMException {
		throw new UnsupportedOperationException("The function not supported.");
	}
	
	/************************* 初始化************************/
	@Override
	protected void initializeImpl(InitParams initParams) throws Exception {
		
		String confFilePath = initParams.getEMConfigFile();
		
		try{
			// PoolAPI must be set up first; if that fails, the sequence table is never loaded and
			// initialization stops.
			PoolAPI.getInstance().initPoolAPI(confFilePath);
		}catch(Exception e){
			throw new Exception("加密机平台初始化错误", e);
		}
		
		// 加载密钥对流水号
		loadKeyPairsSeqNo(confFilePath);
	}
	
	/**
	 * 内部密钥对流水号记载表
	 */
	private List<String> EMP_SEQ_TABLE = new ArrayList<String>();
	/**
	 * The table is cleared before loading, so a repeated initialization replaces the list instead
	 * of appending to it; e.g. "A1, ,B2" splits into "A1", " " and "B2", the blank item trims to
	 * null and is skipped, leaving index 0 as A1 and index 1 as B2.
	 */
	protected void loadKeyPairsSeqNo(String confFilePath) throws Exception{
		
		byte[] propsBytes = FileUtils.readFileToByteArray(new File(confFilePath));
		Properties empProps = new Properties();
		empProps.load(new ByteArrayInputStream(propsBytes));
		
		EMP_SEQ_TABLE.clear();
		// ** 获取序列号
		String empKeyPairSeqNos = empProps.getProperty("emp_keypairs_seqno");
		if (!StringUtils.isBlank(empKeyPairSeqNos)){
			String[] seqNoItems = StringUtils.split(empKeyPairSeqNos, ',');
			for(String seqNo: seqNoItems){
				seqNo = StringUtils.trimToNull(seqNo);
				if (seqNo != null)
					EMP_SEQ_TABLE.add(seqNo);
			}
		}
		
		// ** 若为空，则报错
		if (EMP_SEQ_TABLE.size() == 0){
			// A missing or blank property, or one made only of blank items, leaves the table empty
			// and fails initialization.
			throw new Exception("加密机配置文件没有设置内部密钥对流水号("+confFilePath+")");
		}
	}

	@Override
	protected KeyPair exportKeyPair(int keyIndex) throws Exception {
		
		// An index outside the table returns the inherited NULL_KEY_PAIR instead of throwing.
		if (keyIndex < 0 || keyIndex >= EMP_SEQ_TABLE.size())
			return NULL_KEY_PAIR;
		
		String seqNo = EMP_SEQ_TABLE.get(keyIndex);
		
		try{
			// ** 向加密机平台获取RSA公钥
			RSAPublicKey abcPubKey = PoolAPI.getInstance().useGetCAPubKey(seqNo);
			// Signum 1 reads the bytes as unsigned, so a leading byte 0x80 counts as 128 rather
			// than making the modulus negative.
			BigInteger modules = new BigInteger(1,abcPubKey.getPkM());
			BigInteger publicExponent = new BigInteger(1,abcPubKey.getPkE());
			kl.security.pki.x509.RSAPublicKey rsaPubKey = new kl.security.pki.x509.RSAPublicKey();
			rsaPubKey.getModulus().setValue(modules);
			rsaPubKey.getPublicExponent().setValue(publicExponent);
			PublicKey pubKey = EMUtils.getPubKey(rsaPubKey);
			// The private key carries only the bit length and the sequence number bytes, which
			// internalSign later turns back into the platform key id.
			PrivateKey prvKey = new EMRSAPrivateKey(abcPubKey.getBit(), seqNo.getBytes());
			return new KeyPair(pubKey, prvKey);
		}catch(Exception e){
			throw new Exception("加密机平台错误",e);
		}
	}
}
