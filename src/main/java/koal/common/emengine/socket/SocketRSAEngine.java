/*
 * Provides RSA services over a socket-connected cryptographic module. Keys held in the module are
 * represented by an EMRSAPrivateKey whose key id is the module slot index as bytes. priDec and
 * sign check for that type. If they find it, they send a raw private-key operation with the engine
 * password to the module and handle the PKCS#1 padding locally; any other private key goes through
 * local cipher or signature classes. Byte-array overloads decode keys through EMUtils and then
 * delegate, and overloads without an algorithm name default to SHA1WITHRSA.
 */
package koal.common.emengine.socket;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import koal.common.emengine.EMException;
import koal.common.emengine.EMRSAPrivateKey;
import koal.common.emengine.EMSecretKey;
import koal.common.emengine.EMUtils;
import koal.common.emengine.EngineType;
import koal.common.emengine.ErrorCode;
import koal.common.emengine.HashAlgo;
import koal.common.emengine.KeyType;
import koal.common.emengine.SigAlgo;
import koal.common.emengine.SymmAlgo;
import koal.common.emengine.gb.HsmException;
import koal.common.emengine.rsa.MD5WithRSASignature;
import koal.common.emengine.rsa.PKCS1Padding;
import koal.common.emengine.rsa.PKCS1SignaturePadding;
import koal.common.emengine.rsa.Padding;
import koal.common.emengine.rsa.RSASignature;
import koal.common.emengine.rsa.SHA1WithRSASignature;
import koal.common.emengine.rsa.SHA256WithRSASignature;
import koal.common.emengine.socket.si.IEngineSocket;
import koal.common.emengine.util.EngineHelper;
import koal.common.emengine.util.IntByteArrayTrans;

public class SocketRSAEngine extends SocketEngine {
	
	private static final long serialVersionUID = 1L;
	private static final String DEFAULT_SINATURE_ALGO = "SHA1WITHRSA";
	/**
	 * Evaluates to 516 bytes; the private length below evaluates to 4 + 512 + 896 = 1412 bytes.
	 */
	public static int  PUBKEYLEN  = 4 + 128 * 4;
	public static int  PRIKEYLEN  = 4 + 128 * 4 + 128 * 7;
	
	public SocketRSAEngine(IEngineSocket socketImpl) {
		super(socketImpl);
	}

	@Override
	public EngineType getType(){
		return socketImpl.getRsaEngineType();
	}

	@Override
	public String getEngineDesc() {
		return socketImpl.getRsaEngineDesc();
	}

	@Override
	public KeyType[] enumKeyType() {
		return new KeyType[] { KeyType.RSA_1024, KeyType.RSA_2048};
	}

	/**
	 * Defaults to a 1024-bit pair when no size is given.
	 */
	public KeyPair genKeyPair() throws EMException {
		return genKeyPair(KeyType.RSA_1024); 
	} 
	
	@Override
	public KeyPair genKeyPair(int length) throws EMException {
		// Only 1024 and 2048 bits are accepted; a length such as 4096 throws EM_NO_SUCH_KEYSIZE.
		if(length == KeyType.RSA_1024.bitLength())
			return genKeyPair(KeyType.RSA_1024);
		else if(length == KeyType.RSA_2048.bitLength())
			return genKeyPair(KeyType.RSA_2048);
		else throw ErrorCode.EM_NO_SUCH_KEYSIZE.toEmException();
	}

	@Override
	public KeyPair[] getAllKeyPairStoreInEm(KeyType type) throws EMException {
		// Filters the full stored list by modulus size, skips pairs with no public key, and casts
		// every public key to RSAPublicKey.
		ArrayList<KeyPair> kpList = new ArrayList<KeyPair>();
		KeyPair[] kps = getAllKeyPairStoreInEm();
		for(KeyPair kp: kps){
			if( kp.getPublic() != null &&
					((RSAPublicKey)kp.getPublic()).getModulus().
					bitLength() == type.bitLength()
			) kpList.add(kp);
		}
		return kpList.toArray(new KeyPair[0]);
	}
	
	@Override
	public KeyPair _SDF_exportKeyPair(int index) throws EMException{
		// The index must fall in the socket implementation's inclusive RSA range; anything outside
		// is rejected before the module is contacted.
		if(index < socketImpl.getRsaKeyIndexStart() || index > socketImpl.getRsaKeyIndexEnd()){
			throw ErrorCode.KM_EM_ARGUES_ILLEGAL.toEmException();
		}
		PublicKey rsaPubkey = null;
		try {
			rsaPubkey = socket.SDF_ExportSignPublicKey_RSA(index);
		} catch (HsmException e) {
			// Any module failure while exporting is reported as the key pair not being found.
			throw ErrorCode.EM_KEY_PAIR_NOT_FOUND.toEmException(e);
		}
		// The private half is not exported; it only carries the slot index, which priDec and sign
		// later read back with byteArrayToInt.
		PrivateKey prvKey = new EMRSAPrivateKey(IntByteArrayTrans.intToByteArray(index));
		return new KeyPair(rsaPubkey, prvKey);
	}

	@Override
	public byte[] pubEnc(byte[] bytesPubKey, byte[] data) throws EMException{
		PublicKey pubKey = EMUtils.getPubKey(bytesPubKey);
		return pubEnc(pubKey, data);
	}
	
	@Override
	public byte[] pubEnc(PublicKey pubKey, byte[] data)throws EMException {
		try {
			return EngineHelper.keyCipher(Cipher.ENCRYPT_MODE, pubKey, data); 
		} catch (Exception e) {
			throw ErrorCode.EM_PUB_ENC_ERROR.toEmException(e);
		}
	} 
	
	@Override
	public byte[] priDec(byte[] bytesPrvKey, byte[] data) throws EMException{
		PrivateKey prvKey =  EMUtils.getPrvKey(bytesPrvKey);
		return priDec(prvKey, data);
	}
	
	

	@Override
	public byte[] priDec(PrivateKey prvKey, byte[] data)throws EMException {
		if(prvKey instanceof EMRSAPrivateKey){
			EMRSAPrivateKey eprvKey = (EMRSAPrivateKey)prvKey;
			int i = IntByteArrayTrans.byteArrayToInt(eprvKey.getKeyId());
			
			PKCS1Padding padding = new PKCS1Padding();
			byte[] decrypedData;
			try {
				// The password is turned into bytes with the platform default charset before being
				// sent along with the ciphertext.
				decrypedData = socket.SDF_InternalPrivateKeyOperation_RSA(i, m_params.getEMPasswd().getBytes(), data);
			} catch (HsmException e1) {
				throw new EMException(e1.getMessage(), e1);
			}
			try {
				// Skip the leading byte before removing the PKCS#1 padding
				byte[] actualData = new byte[decrypedData.length-1];
				// For example, a 128-byte module result leaves 127 bytes for padding.decode.
				System.arraycopy(decrypedData, 1, actualData, 0, decrypedData.length-1);
				return padding.decode(actualData);
			} catch (BadPaddingException e) {
				throw new EMException("解密数据去除PKCS1Padding时出错: " + e.getMessage(), e, -1);
			}
			
		}else {
			try {
				// Software path for ordinary private keys; any failure becomes EM_PRV_DEC_ERROR.
				return EngineHelper.keyCipher(Cipher.DECRYPT_MODE, prvKey, data);
			} catch (Exception e) {
				throw ErrorCode.EM_PRV_DEC_ERROR.toEmException(e);
			}
		}
	} 
	
	@Override
	public byte[] sign(byte[] prvKey, byte[] data) throws EMException{
		return sign(prvKey, data,DEFAULT_SINATURE_ALGO);
	}
	
	@Override
	public byte[] sign(byte[] bytesPrvKey, byte[] data,String sigAlgName) throws EMException{
		PrivateKey prvKey =  EMUtils.getPrvKey(bytesPrvKey);
		return sign(prvKey, data, sigAlgName);
	}

	@Override
	public byte[] sign(PrivateKey prvKey, byte[] data) throws EMException{
		return sign(prvKey, data, DEFAULT_SINATURE_ALGO);
	}
	
	@Override
	public byte[] sign(PrivateKey prvKey, byte[] data,String sigAlgName)throws EMException {
		// The name must contain RSA in any case, so "sha256withrsa" passes and a name without RSA
		// is rejected.
		if(sigAlgName.toUpperCase().indexOf("RSA") == -1)
			throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();

		HashAlgo hashAlgo = EngineHelper.getDigestMethod(sigAlgName);
		// The digest is computed up front but is only used to build the padded block for the
		// module path.
		byte[] bytesHash = this.digestHash(hashAlgo, data, null);
		
		Padding padding = null;
		RSASignature signer;
		// Each supported hash selects a padding variant and a matching local signer; any other
		// hash is rejected.
		switch(hashAlgo){
		case MD5:
			padding = new PKCS1SignaturePadding(2);
			signer = new MD5WithRSASignature();
			break;
		case SHA256:
			padding = new PKCS1SignaturePadding(4);
			signer = new SHA256WithRSASignature();
			break;
		case SHA1:
			padding = new PKCS1SignaturePadding(1);
			signer = new SHA1WithRSASignature();
			break;
		default:
			throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();
		}
		
		int bitLength = 0;
		// For a module key, the modulus size comes from the public half looked up by slot index
		// through getKeyPair.
		if(prvKey instanceof EMRSAPrivateKey){
			EMRSAPrivateKey eprvKey = (EMRSAPrivateKey)prvKey;
			int i = IntByteArrayTrans.byteArrayToInt(eprvKey.getKeyId());
			KeyPair kp = getKeyPair(i);
			bitLength = ((RSAPublicKey)kp.getPublic()).getModulus().bitLength();
		}else{
			bitLength = ((RSAPrivateKey)prvKey).getModulus().bitLength();
		}

		// Rounds the bit length up to whole bytes, so 1024 bits gives 128 and 2047 bits gives 256.
		int k = (bitLength + 7) / 8;
		byte[] EM;
		try {
			// Encoded message: a leading zero byte followed by the padded hash
			byte[] paddingBytes = padding.encode(bytesHash, k-1);
			// The padding is requested at k-1 bytes so that, with the zero byte in front, EM is
			// exactly k bytes; for example 127 + 1 = 128 for a 1024-bit key.
			EM = new byte[k];
			EM[0] = 0;
			System.arraycopy(paddingBytes, 0, EM, 1, paddingBytes.length);
		} catch (IllegalBlockSizeException ibse){
			// A padding failure, for example a digest too long for k-1 bytes, becomes
			// EM_PADDING_ERROR.
			throw ErrorCode.EM_PADDING_ERROR.toEmException(ibse);
		}
		
		byte[] result = null;
		if(prvKey instanceof EMRSAPrivateKey){
			EMRSAPrivateKey eprvKey = (EMRSAPrivateKey)prvKey;
			int i = IntByteArrayTrans.byteArrayToInt(eprvKey.getKeyId());
			try {
				// The module applies the raw private-key operation to the padded block EM.
				result = socket.SDF_InternalPrivateKeyOperation_RSA(i, m_params.getEMPasswd().getBytes(), EM);
			} catch (HsmException e) {
				throw new EMException(e.getMessage(), e);
			}
		}else{
			try {
				// The software branch ignores EM and bytesHash and passes the original data, which
				// the signer hashes itself.
				signer.engineInitSign(prvKey);
				signer.engineUpdate(data,0,data.length);
				result = signer.engineSign();
			}catch(Exception ex){
				throw new EMException(ex.getMessage(),ex);
			}
		}

		return result;
	}
	
	@Override
	public boolean verify(byte[] pubKey, byte[] data, byte[] sigBytes)throws EMException {
		return verify(pubKey, data, sigBytes, DEFAULT_SINATURE_ALGO);
	}

	@Override
	public boolean verify(byte[] bytesPubKey, byte[] data, byte[] sigBytes,String sigAlgName)throws EMException {
		PublicKey pubKey = EMUtils.getPubKey(bytesPubKey);
		return verify(pubKey, data, sigBytes, sigAlgName);
	}
	
	@Override
	public boolean verify(PublicKey pubKey, byte[] data, byte[] sigBytes)throws EMException {
		return verify(pubKey, data, sigBytes, DEFAULT_SINATURE_ALGO);
	}
	
	@Override
	public boolean verify(PublicKey pubKey, byte[] data, byte[] sigBytes,String sigAlgName) throws EMException {
		// Unlike sign, the name is not checked for RSA, and any hash other than MD5 or SHA256
		// falls back to a SHA1 verifier.
		HashAlgo hashAlgo = EngineHelper.getDigestMethod(sigAlgName);
		RSASignature verifyer = null;
		switch(hashAlgo){
		case MD5:
			verifyer = new MD5WithRSASignature();
			break;
		case SHA256:
			verifyer = new SHA256WithRSASignature();
			break;
		default:
			verifyer = new SHA1WithRSASignature();
			break;
		}
		try {
			verifyer.engineInitVerify(pubKey);
			verifyer.engineUpdate(data, 0, data.length);
			// A mismatched signature returns false; only exceptions are wrapped, with code -1.
			return verifyer.engineVerify(sigBytes);
		}catch(Exception ex){
			throw new EMException("签名验证失败: " + ex.getMessage(), ex, -1);
		}
	}
	
	public byte[] genPKCS10Req( KeyPair kp, String DN)throws EMException {
		return genPKCS10Req(kp, DN, DEFAULT_SINATURE_ALGO);
	}

	@Override
	public byte[] genPKCS10Req(KeyPair kp, String DN, String sigAlgName)throws EMException {
		// Only the three RSA signature algorithms are accepted; the request is built by
		// EngineHelper with this engine passed in.
		SigAlgo sigAlgo = SigAlgo.valueOfName(sigAlgName);
		switch(sigAlgo){
		case MD5WithRSA:
		case SHA1WithRSA:
		case SHA256WithRSA:
			return EngineHelper.genPKCS10Req(this, kp, DN, sigAlgName);
		default:
			throw  ErrorCode.EM_NO_SUCH_ALGO.toEmException("不支持的签名算法: " + sigAlgName);
		}
	}
	
	@Override
	public SymmAlgo[] enumSymmAlgo() {
		// A fixed list that does not query the module.
		return new SymmAlgo[] { SymmAlgo.DES, SymmAlgo.DESEDE, SymmAlgo.SM1, SymmAlgo.SSF33, SymmAlgo.SM4};
	}
	
	@Override
	public KeyPair[] getAllKeyPairStoreInEm()throws EMException{
		// Returns the unfiltered RSA list; the KeyType overload above filters it by modulus size.
		return getAllKeyPairStoreInEmRSA();
	}
	
	@Override
	public EMSecretKey GenerateKeyWithIPK(int keyIndex, int bytesLen) throws EMException{
		try {
			// Thin wrapper: module errors are wrapped unchanged into EMException, as in the two
			// methods below.
			return socket.SDF_GenerateKeyWithIPK_RSA(keyIndex, bytesLen);
		} catch (HsmException e1) {
			throw new EMException(e1);
		}
	}
	
	@Override
	public EMSecretKey ImportKeyWithISK(int keyIndex, byte[] encryptedContent) throws EMException{
		try {
			return socket.SDF_ImportKeyWithISK_RSA(keyIndex, encryptedContent);
		} catch (HsmException e1) {
			throw new EMException(e1);
		}
	}
	
	@Override
	public EMSecretKey GenerateKeyWithEPK(PublicKey pubKey, int bytesLen) throws EMException{
		try {
			return socket.SDF_GenerateKeyWithEPK_RSA(pubKey, bytesLen);
		} catch (HsmException e1) {
			throw new EMException(e1);
		}
	}
}
