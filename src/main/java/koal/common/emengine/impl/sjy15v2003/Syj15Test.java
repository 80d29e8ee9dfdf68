/*
 * Runs a fixed sequence of checks against a cryptographic device over one HsmSession: main opens
 * the session, then runs the symmetric-key, RSA-key, RSA-operation and hash tests in that order
 * and stops at the first one that returns nonzero. Each device call through HsmApp returns 0 on
 * success. On any other code the test prints the parsed error, ends the session itself and returns
 * 1, so main only returns and does not end the session a second time. Results come back in byte
 * buffers that start with big-endian length prefixes. Each step decodes the length, copies the
 * payload out with CopyMemory and prints it as hex.
 */
package koal.common.emengine.impl.sjy15v2003;

public class Syj15Test {

	/**
	 * Draws 128 random bytes and encrypts then decrypts them with a work key protected by the
	 * master key. It then repeats the round trip with a key protected by the public key through
	 * the Extend calls. Returns 0 when every step succeeds.
	 */
	static int SymmetryTest(HsmSession hSession,HsmApp hApp){
				byte[] byteRnd=new byte[128];
				byte[] byteMK=new byte[50];
				byte[] byteWK=new byte[48];
				byte[] byteC=new byte[128];
				byte[] byteEnc=new byte[130];
				byte[] byteP=new byte[128];
				byte[] byteDec=new byte[130];
				int nRet=0;
				byte[] byteResp=new byte[308];
				byte[] bytePKey=new byte[256];
				
				//1.取随机数
				nRet=hApp.GetRandom(hSession, byteRnd, byteRnd.length);
				if(0!=nRet)
				{
					System.out.println("GetRandom::"+hSession.ParseErrCode(nRet));
					nRet=hSession.hsmSessionEnd();
					System.out.println("hsmSessionEnd::"+hSession.ParseErrCode(nRet));
					return 1;
				}
				hApp.OutputDataHex("Random", byteRnd, byteRnd.length);
				
				//2.产生WK
				nRet=hApp.GenWKeybyMk(hSession,2, byteMK);
				if(0!=nRet)
				{
					System.out.println("GenWKeybyMk::"+hSession.ParseErrCode(nRet));
					nRet=hSession.hsmSessionEnd();
					System.out.println("hsmSessionEnd::"+hSession.ParseErrCode(nRet));
					return 1;
				}
				//MK加密的WK
				int nKeyLen=((byteMK[0]<<8)&0xff00)|(byteMK[1]&0xff);
				// The copy assumes nKeyLen is at most 48, the size of byteWK.
				hApp.CopyMemory(byteMK, 2, byteWK, 0, nKeyLen);
				hApp.OutputDataHex("MK Protected WK", byteWK, nKeyLen);
				
				//3.加密
				nRet=hApp.EncrytoDatabyWK(hSession,2,nKeyLen, byteRnd.length,byteWK,byteRnd,byteEnc);
				if(0!=nRet)
				{
					System.out.println("EncrytoDatabyWK::"+hSession.ParseErrCode(nRet));
					nRet=hSession.hsmSessionEnd();
					System.out.println("hsmSessionEnd::"+hSession.ParseErrCode(nRet));
					return 1;
				}
				int nLen=((byteEnc[0]<<8)&0xff00)|(byteEnc[1]&0xff);
				hApp.CopyMemory(byteEnc, 2, byteC, 0, nLen);
				hApp.OutputDataHex("Encrypted Data", byteC, nLen);
				
				//4.解密
				nRet=hApp.DecrytoDatabyWK(hSession,2,nKeyLen, byteC.length,byteWK,byteC,byteDec);
				if(0!=nRet)
				{
					System.out.println("DecrytoDatabyWK::"+hSession.ParseErrCode(nRet));
					nRet=hSession.hsmSessionEnd();
					System.out.println("hsmSessionEnd::"+hSession.ParseErrCode(nRet));
					return 1;
				}
				nLen=((byteDec[0]<<8)&0xff00)|(byteDec[1]&0xff);
				hApp.CopyMemory(byteDec, 2, byteP, 0, nLen);
				hApp.OutputDataHex("Decrypted Data", byteP, nLen);
				
				//5.产生PK保护的DES密钥
				nRet=hApp.GenWKbyMkAndPk(hSession,2, 1, 0, null, byteResp);
				if(0!=nRet)
				{
					System.out.println("GenWKbyMkAndPk::"+hSession.ParseErrCode(nRet));
					nRet=hSession.hsmSessionEnd();
					System.out.println("hsmSessionEnd::"+hSession.ParseErrCode(nRet));
					return 1;
				}
				int nRespPLen=((byteResp[0]<<8)&0xff00)|(byteResp[1]&0xff);
				int nRespMLen=((byteResp[2]<<8)&0xff00)|(byteResp[3]&0xff);
				hApp.CopyMemory(byteResp, 4, bytePKey, 0, nRespPLen);
				byte[] byteMKry=new byte[nRespMLen];
				// The master-key-protected copy starts right after the first key, at offset
				// 4+nRespPLen.
				hApp.CopyMemory(byteResp, 4+nRespPLen, byteMKry, 0, nRespMLen);
				
				//6.加密
				nRet=hApp.EncryptoDatabyWKExtend(hSession, 0, nRespPLen, byteRnd.length, null,bytePKey,byteRnd, byteEnc);
				if(0!=nRet)
				{
					System.out.println("EncryptoDatabyWKExtend::"+hSession.ParseErrCode(nRet));
					nRet=hSession.hsmSessionEnd();
					System.out.println("hsmSessionEnd::"+hSession.ParseErrCode(nRet));
					return 1;
				}
				nLen=((byteEnc[0]<<8)&0xff00)|(byteEnc[1]&0xff);
				hApp.CopyMemory(byteEnc, 2, byteC, 0, nLen);
				hApp.OutputDataHex("Encrypted Data", byteC, nLen);
				//7.解密
				nRet=hApp.DecryptoDatabyWKExtend(hSession, 0, nRespPLen, byteC.length, null,bytePKey,byteC, byteDec);
				if(0!=nRet)
				{
					System.out.println("DecryptoDatabyWKExtend::"+hSession.ParseErrCode(nRet));
					nRet=hSession.hsmSessionEnd();
					System.out.println("hsmSessionEnd::"+hSession.ParseErrCode(nRet));
					return 1;
				}
				nLen=((byteDec[0]<<8)&0xff00)|(byteDec[1]&0xff);
				hApp.CopyMemory(byteDec, 2, byteP, 0, nLen);
				hApp.OutputDataHex("Decrypted Data", byteP, nLen);
				
		return 0;
	}
	
	/**
	 * Obtains a work key in both protection forms, converts the public-key-protected copy with
	 * TransformWkProtectMode, and generates 1024-bit RSA key pairs in raw and DER form. It then
	 * exports a certificate and a root public key in both encodings, printing each. Returns 1 and
	 * ends the session on the first failure.
	 */
	static int RSAKeyTest(HsmSession hSession,HsmApp hApp){
		int nRet=0;
		byte[] byteResp=new byte[308];
		// Only 128 bytes here, so the public-key-protected key must fit in 128 bytes. The variable
		// is later reassigned to arrays sized from each decoded length.
		byte[] bytePKey=new byte[128];
		//1.取保护密钥，PK保护
		nRet=hApp.GenWKbyMkAndPk(hSession,2, 1, 0,
				null, byteResp);
		if(0!=nRet)
		{
			System.out.println("GenWKbyMkAndPk::"+hSession.ParseErrCode(nRet));
			nRet=hSession.hsmSessionEnd();
			System.out.println("hsmSessionEnd::"+hSession.ParseErrCode(nRet));
			return 1;
		}
		int nRespPLen=((byteResp[0]<<8)&0xff00)|(byteResp[1]&0xff);
		int nRespMLen=((byteResp[2]<<8)&0xff00)|(byteResp[3]&0xff);
		hApp.CopyMemory(byteResp, 4, bytePKey, 0, nRespPLen);
		hApp.OutputDataHex("WK by PK", bytePKey, nRespPLen);
		
		byte[] byteMKry=new byte[nRespMLen];
		hApp.CopyMemory(byteResp, 4+nRespPLen, byteMKry, 0, nRespMLen);
		hApp.OutputDataHex("WK by MK", byteMKry, nRespMLen);
		//2.转保护模式
		byte[] byteTKey=new byte[50];
		// The input is the public-key-protected key just copied out. The output in byteTKey has a
		// 2-byte length prefix.
		nRet=hApp.TransformWkProtectMode(hSession,2, 1, 0, 
				null, nRespPLen, bytePKey, byteTKey);
		if(0!=nRet)
		{
			System.out.println("TransformWkProtectMode::"+hSession.ParseErrCode(nRet));
			nRet=hSession.hsmSessionEnd();
			System.out.println("hsmSessionEnd::"+hSession.ParseErrCode(nRet));
			return 1;
		}
		int nTkLen=((byteTKey[0]<<8)&0xff00)|(byteTKey[1]&0xff);
		byte[] byteMKey=new byte[nTkLen];
		hApp.CopyMemory(byteTKey, 2, byteMKey, 0, nTkLen);
		hApp.OutputDataHex("Transformed WK", byteMKey, nTkLen);
		
		//3.取1024RSA密钥
		byte[] byteKey=new byte[2052];
		// byteKey is 2052 bytes: a 4-byte header followed by up to 2048 bytes for the public and
		// private keys.
		nRet=hApp.GenerateRSArefKeyPair(hSession, 1024, byteKey);
		if(0!=nRet)
		{
			System.out.println("GenerateRSArefKeyPair::"+hSession.ParseErrCode(nRet));
			nRet=hSession.hsmSessionEnd();
			System.out.println("hsmSessionEnd::"+hSession.ParseErrCode(nRet));
			return 1;
		}
		// Header layout: bytes 0–1 give the public key length and bytes 2–3 the private key
		// length. The public key starts at offset 4 and the private key at 4+nPLen.
		int nPLen=((byteKey[0]<<8)&0xff00)|(byteKey[1]&0xff);
		int nSLen=((byteKey[2]<<8)&0xff00)|(byteKey[3]&0xff);
		
		bytePKey=new byte[nPLen];
		hApp.CopyMemory(byteKey, 4, bytePKey, 0, nPLen);
		hApp.OutputDataHex("Public Key", bytePKey, nPLen);
		byte[] byteSKey=new byte[nSLen];
		hApp.CopyMemory(byteKey, 4+nPLen, byteSKey, 0, nSLen);
		hApp.OutputDataHex("Private Key", byteSKey, nSLen);
		
		//4.取1024DER编码的密钥
		byte[] byteDerKey=new byte[2052];
		// Same buffer layout as the raw key pair above, with the keys DER-encoded.
		nRet=hApp.GenerateRSADerEncode(hSession, 1024, byteDerKey);
		if(0!=nRet)
		{
			System.out.println("GenerateRSADerEncode::"+hSession.ParseErrCode(nRet));
			nRet=hSession.hsmSessionEnd();
			System.out.println("hsmSessionEnd::"+hSession.ParseErrCode(nRet));
			return 1;
		}
		int nPLen1=((byteDerKey[0]<<8)&0xff00)|(byteDerKey[1]&0xff);
		int nSLen1=((byteDerKey[2]<<8)&0xff00)|(byteDerKey[3]&0xff);
		
		bytePKey=new byte[nPLen1];
		hApp.CopyMemory(byteDerKey, 4, bytePKey, 0, nPLen1);
		hApp.OutputDataHex("Public Key DerEncode", bytePKey, nPLen1);
		byte[] byteSKey1=new byte[nSLen1];
		hApp.CopyMemory(byteDerKey, 4+nPLen1, byteSKey1, 0, nSLen1);
		hApp.OutputDataHex("Private Key", byteSKey1, nSLen1);
		
		//5.取证书
		byte[] byteCert=new byte[1024];
		// Certificate index 0. The reply is a 2-byte length followed by the certificate, so it
		// must fit in 1022 bytes.
		nRet=hApp.ExportCertificate(hSession, 0, byteCert);
		if(0!=nRet)
		{
			System.out.println("ExportCertificate::"+hSession.ParseErrCode(nRet));
			nRet=hSession.hsmSessionEnd();
			System.out.println("hsmSessionEnd::"+hSession.ParseErrCode(nRet));
			return 1;
		}
		int nCertLen=((byteCert[0]<<8)&0xff00)|(byteCert[1]&0xff);
		byte[] byteC=new byte[nCertLen];
		hApp.CopyMemory(byteCert, 2, byteC, 0, nCertLen);
		hApp.OutputDataHex("Certificate", byteC, nCertLen);
		
		//6.取Ref RSA 公钥
		bytePKey=new byte[1024];
		// The same 0x62 argument goes to both root public key exports, so the raw and DER outputs
		// can be compared.
		nRet=hApp.ExportRootRSArefPubKey(hSession, 0x62, bytePKey);
		if(0!=nRet)
		{
			System.out.println("ExportRootRSArefPubKey::"+hSession.ParseErrCode(nRet));
			nRet=hSession.hsmSessionEnd();
			System.out.println("hsmSessionEnd::"+hSession.ParseErrCode(nRet));
			return 1;
		}
		int nPKLen=((bytePKey[0]<<8)&0xff00)|(bytePKey[1]&0xff);
		byte[] byteK=new byte[nPKLen];
		hApp.CopyMemory(bytePKey, 2, byteK, 0, nPKLen);
		hApp.OutputDataHex("ref Public Key", byteK, nPKLen);
		
		//7.取DERPK，非ref
		byte[] byteDerPKey=new byte[1024];
		nRet=hApp.ExportRootRSADerEncodePubKey(hSession, 0x62, byteDerPKey);
		if(0!=nRet)
		{
			System.out.println("ExportRootRSADerEncodePubKey::"+hSession.ParseErrCode(nRet));
			nRet=hSession.hsmSessionEnd();
			System.out.println("hsmSessionEnd::"+hSession.ParseErrCode(nRet));
			return 1;
		}
		int nPKLen1=((byteDerPKey[0]<<8)&0xff00)|(byteDerPKey[1]&0xff);
		byte[] byteK1=new byte[nPKLen1];
		hApp.CopyMemory(byteDerPKey, 2, byteK1, 0, nPKLen1);
		hApp.OutputDataHex("Der Public Key", byteK1, nPKLen1);
		
		
		return 0;
	}
	
	/**
	 * Generates a fresh 1024-bit key pair and passes a 128-byte pattern through the public-key
	 * operation, then feeds the result through the private-key operation. It signs the data that
	 * comes back and verifies that signature.
	 */
	static int RSAOperationTest(HsmSession hSession,HsmApp hApp){
		int nRet=0;
		// 258 bytes holds a 2-byte length plus up to 256 bytes. The buffer is shared by all four
		// operations, so each result is copied out before the next call overwrites it.
		byte[] byteResp=new byte[258];
		//1.取1024RSA密钥
		byte[] byteKey=new byte[2052];
		nRet=hApp.GenerateRSArefKeyPair(hSession, 1024, byteKey);
		if(0!=nRet)
		{
			System.out.println("GenerateRSArefKeyPair::"+hSession.ParseErrCode(nRet));
			nRet=hSession.hsmSessionEnd();
			System.out.println("hsmSessionEnd::"+hSession.ParseErrCode(nRet));
			return 1;
		}
		int nPLen=((byteKey[0]<<8)&0xff00)|(byteKey[1]&0xff);
		int nSLen=((byteKey[2]<<8)&0xff00)|(byteKey[3]&0xff);
		
		byte[] bytePKey=new byte[nPLen];
		hApp.CopyMemory(byteKey, 4, bytePKey, 0, nPLen);
		byte[] byteSKey=new byte[nSLen];
		hApp.CopyMemory(byteKey, 4+nPLen, byteSKey, 0, nSLen);
		
		//2.公钥操作
		byte[] byteP=new byte[128];
		// Fills byteP with the bytes 0 through 127. The mask leaves those values unchanged.
		for(int i=0;i<128;i++)
			byteP[i]=(byte)(i&0xFF);
		hApp.OutputDataHex("preOpt Data", byteP, byteP.length);
		
		// The key and data lengths come from the arrays themselves, so a short key copy shows up
		// as a device error rather than a Java exception.
		nRet=hApp.PublicKeyOperation(hSession, 97, bytePKey.length,
				byteP.length, bytePKey, byteP, byteResp);
		if(0!=nRet)
		{
			System.out.println("PublicKeyOperation::"+hSession.ParseErrCode(nRet));
			nRet=hSession.hsmSessionEnd();
			System.out.println("hsmSessionEnd::"+hSession.ParseErrCode(nRet));
			return 1;
		}
		int nLen=((byteResp[0]<<8)&0xff00)|(byteResp[1]&0xff);
		byte[] byteC=new byte[nLen];
		hApp.CopyMemory(byteResp, 2, byteC, 0, nLen);
		hApp.OutputDataHex("PubKey Opted", byteC, byteC.length);
		
		//3.私钥操作
		nRet=hApp.PrivateKeyOperation(hSession, 97, byteSKey.length,
				byteC.length, byteSKey, byteC, byteResp);
		if(0!=nRet)
		{
			System.out.println("PrivateKeyOperation::"+hSession.ParseErrCode(nRet));
			nRet=hSession.hsmSessionEnd();
			System.out.println("hsmSessionEnd::"+hSession.ParseErrCode(nRet));
			return 1;
		}
		// byteP is replaced by the private-key output, and this recovered data is what gets signed
		// and verified below.
		nLen=((byteResp[0]<<8)&0xff00)|(byteResp[1]&0xff);
		byteP=new byte[nLen];
		hApp.CopyMemory(byteResp, 2, byteP, 0, nLen);
		hApp.OutputDataHex("PriKey Opted", byteP, byteP.length);
		
		//4.签名
		nRet=hApp.Signature(hSession, 10, 97,0,
				byteP.length, null, byteP, byteResp);
		if(0!=nRet)
		{
			System.out.println("Signature::"+hSession.ParseErrCode(nRet));
			nRet=hSession.hsmSessionEnd();
			System.out.println("hsmSessionEnd::"+hSession.ParseErrCode(nRet));
			return 1;
		}
		nLen=((byteResp[0]<<8)&0xff00)|(byteResp[1]&0xff);
		byte[] byteSign=new byte[nLen];
		hApp.CopyMemory(byteResp, 2, byteSign, 0, nLen);
		hApp.OutputDataHex("Signature", byteSign, byteSign.length);
		
		//5.验签
		nRet=hApp.VerifySignature(hSession, 10, 97, 0, byteSign.length,
				byteP.length, null, byteSign, byteP);
		if(0!=nRet)
		{
			System.out.println("VerifySignature::"+hSession.ParseErrCode(nRet));
			nRet=hSession.hsmSessionEnd();
			System.out.println("hsmSessionEnd::"+hSession.ParseErrCode(nRet));
			return 1;
		}
		System.out.println("VerifySignature::"+hSession.ParseErrCode(nRet));
		

		return 0;
	}
	
	/**
	 * Opens a hash context that the device identifies by the 2-byte value in byteID. That value
	 * must be passed unchanged to HashUpdate and HashFinal so that both act on the same context.
	 * It hashes 128 bytes of 0x01.
	 */
	static int HashTest(HsmSession hSession,HsmApp hApp){
		byte[] byteResp=new byte[50];
		int nRet=0;
		//1.杂凑初始化
		byte[] byteID=new byte[2];
		nRet=hApp.HashInitialize(hSession, 0, byteID);
		if(0!=nRet)
		{
			System.out.println("HashInitialize::"+hSession.ParseErrCode(nRet));
			nRet=hSession.hsmSessionEnd();
			System.out.println("hsmSessionEnd::"+hSession.ParseErrCode(nRet));
			return 1;
		}
		hApp.OutputDataHex("Hash DeviceID", byteID, byteID.length);
		//2.杂凑余量
		byte[] byteData=new byte[128];
		for(int i=0;i<128;i++)
			byteData[i]=1;
		nRet=hApp.HashUpdate(hSession, byteData.length, byteID, byteData);
		if(0!=nRet)
		{
			System.out.println("HashUpdate::"+hSession.ParseErrCode(nRet));
			nRet=hSession.hsmSessionEnd();
			System.out.println("hsmSessionEnd::"+hSession.ParseErrCode(nRet));
			return 1;
		}
		//3.杂凑结束
		nRet=hApp.HashFinal(hSession, byteID, byteResp);
		if(0!=nRet)
		{
			System.out.println("HashFinal::"+hSession.ParseErrCode(nRet));
			nRet=hSession.hsmSessionEnd();
			System.out.println("hsmSessionEnd::"+hSession.ParseErrCode(nRet));
			return 1;
		}
		int nLen=((byteResp[0]<<8)&0xff00)|(byteResp[1]&0xff);
		byte[] byteHash=new byte[nLen];
		hApp.CopyMemory(byteResp, 2, byteHash, 0, nLen);
		hApp.OutputDataHex("HASH Value", byteHash, byteHash.length);

		
		return 0;
	}
	
	/**
	 * Reads the device host from the sjy15.host system property, falling back to a built-in
	 * default. The host is passed twice with port 8107, and the constructor reports its result
	 * through GetLastError rather than an exception.
	 */
	public static void main(String[] args) {
		String sHost=System.getProperty("sjy15.host", "203.0.113.10");
		HsmSession hSession=new HsmSession(sHost, sHost, 8107);
		HsmApp hApp=new HsmApp();
		//0.初始化Session
		int nRet=hSession.GetLastError();
		System.out.println("Initialize Session::"+hSession.ParseErrCode(nRet));
		if(0!=nRet)return;
		//1.对称算法测试
		nRet=SymmetryTest(hSession,hApp);
		if(0!=nRet)return ;
		//2.非对称密钥测试
		nRet=RSAKeyTest(hSession,hApp);
		if(0!=nRet)return ;
		//3.非对称操作
		nRet=RSAOperationTest(hSession,hApp);
		if(0!=nRet)return ;
		//4.杂凑
		nRet=HashTest(hSession,hApp);
		if(0!=nRet)return ;
		
		//5.关闭Session
		nRet=hSession.hsmSessionEnd();
		System.out.println("hsmSessionEnd::"+hSession.ParseErrCode(nRet));
		
	}

}
