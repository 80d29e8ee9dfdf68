/*
 * Wraps a JDK JKS keystore, loaded from an optional file path and password, with import, lookup,
 * deletion and save operations on its entries. The constructor calls load, which fills the shared
 * jks field and normalises passwd. Later methods read both fields, so new key entries and key
 * reads use whatever password load left behind. Key entries are told apart by comparing issuer and
 * subject: a self-issued placeholder made by generatePkcs10CertReq counts as a request entry until
 * importPrvCertNoCheck swaps in the issued certificate. Changes stay in memory until store is
 * called.
 */
package com.zentafen.common.util;

import com.zentafen.common.file.FileTools;
import kl.security.asn1.Null;
import kl.security.pki.pkcs1.Identifiers;
import kl.security.pki.pkcs10.CertificationRequest;
import kl.security.pki.x509.SubjectPublicKeyInfo;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JKSKeyStore {
	private static final Log mLog = LogFactory.getLog(JKSKeyStore.class);
	/**
	 * Base64 of a DER X.509 certificate, used only as a starting structure in
	 * generatePkcs10CertReq; that method overwrites only its subject and issuer and keeps every
	 * other field.
	 */
	private static final String X509_CERT_TEMPLATE = 
		"MIICLDCCAZUCCANB2qm14wt5MA0GCSqGSIb3DQEBBAUAMFcxCzAJBgNV" + 
		"BAYTAkNOMQswCQYDVQQIEwJTSDELMAkGA1UEBxMCU0gxDTALBgNVBAoT" + 
		"BEtPQUwxDDAKBgNVBAsTA1BLSTERMA8GA1UEAxQITk9VU0VfQ0EwHhcN" + 
		"MDcwMTExMDQzMDM2WhcNMTIwMTEwMDQzMDM2WjBfMQswCQYDVQQGEwJD" + 
		"TjELMAkGA1UECBMCU0gxCzAJBgNVBAcTAlNIMQwwCgYDVQQKEwNQS0kx" + 
		"DTALBgNVBAsTBEtPQUwxGTAXBgNVBAMUEEpVU1RfRk9SX0dFTl9SRVEw" + 
		"gZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAMpbD6aA7U3chOm7olgZ" + 
		"86uolytmillhgh8tQkGLvtx+h5cCSteN2tS/6ovSzIXE2VPulYe8Dnlz" + 
		"lUsmFxuFjk/4UtSJh/P4K1SiFyXJDlI5oZCxXrmin5REPtAUsbOeFv9/" + 
		"mksC+WddJ+5yTJGCC2jKKl6vrND8uXFipkvR6MyrAgMBAAEwDQYJKoZI" + 
		"hvcNAQEEBQADgYEAcU0/L+Ya16jvOmfMr2d1FdrjKYLAP+txLnqJPg1K" + 
		"pEoEa4S0jEI01ZjAYc5dF+YKDiWWZ1HKd2uFrtmRgiis1tj4sC1D6Q0m" + 
		"iKHk3+MzO3tZOTqcHfBFClSYflhwfFc8c0/JIznJhdK84/yy4a3k21jB" + 
		"qSvjMKWOREKOkbE50r8=";
	
	/**
	 * A null path gives an in-memory store, and store() without arguments then throws.
	 */
	protected String jksFileName = null;
	/**
	 * Protects both the store file and every key entry; after load a null-or-blank value is
	 * replaced, and store(path, pw) overwrites it.
	 */
	protected String passwd = null;
	protected KeyStore jks = null;
	
	/**
	 * Returned by getEntryType: REQ is a key entry with a self-issued certificate, KEY a key entry
	 * whose issuer differs, CERT a trusted-certificate entry.
	 */
	public static final int JKS_ENTRY_TYPE_REQ = 0;
	public static final int JKS_ENTRY_TYPE_KEY = 1;
	public static final int JKS_ENTRY_TYPE_CERT = 2;
	
	/**
	 * Loading happens here, so a bad path or password fails at construction rather than on first
	 * use.
	 */
	public JKSKeyStore(String jksFileName, String password) throws Exception{
		this.jksFileName = jksFileName;
		this.passwd = password;
		load();
	}
	
	/** 从指定文件加载JKS
	 */
	private void load() throws Exception{
		this.jks = KeyStore.getInstance("JKS");
		if (jksFileName != null){
			FileInputStream fis = null;
			try {
				// A missing file is not an error; the store starts empty and can later be written
				// to the same path.
				if (new File(jksFileName).exists()){
					fis = new FileInputStream(jksFileName);
					this.jks.load(fis, this.passwd == null? null
						: (StringUtils.isEmptyStringWithTrim(this.passwd)? "123456" : this.passwd).toCharArray());
				}
				else{
					this.jks.load(null, null);
				}
			} 
			catch (EOFException eofe) { // JKS文件为空的场景
				// An empty file ends the stream early, and it is treated as a new empty store
				// instead of a failure.
				this.jks.load(null, null);
			}
			catch (Exception e) {
				// Other failures, such as a wrong password, are rethrown as a plain Exception
				// carrying only the message, so the cause type is lost.
				mLog.error("Failed to open jks file '" + jksFileName + "'. reason: " + e.getMessage());
				throw new Exception("无法打开JKS文件'" + jksFileName + "'. 原因: " + e.getMessage());
			}
			finally{
				FileTools.iStreamClose(fis);
			}
		}
		else{ // 空keystore,什么都没有
			this.jks.load(null, this.passwd == null? null : this.passwd.toCharArray());
		}
		
		// This runs after loading; a file opened with an empty password is read with the replaced
		// value. Later key reads, new entries and store() use the replaced value when the given one is empty.
		if (StringUtils.isEmptyStringWithTrim(this.passwd)){
			passwd = "123456";
		}
	}
	
	/** 保存到最初打开的文件中
	 */
	public void store() throws Exception{
		store(this.jksFileName, this.passwd);
	}
	
	/** 保存到指定文件中
	 * @param newJksPath 指定文件
	 * @param newPasswd JKS口令
	 */
	public void store(String newJksPath, String newPasswd) throws Exception{
		// This is the case for store() on an instance built without a file.
		if (newJksPath == null){
			throw new Exception("无法保存JKS文件，因为没有指定文件路径");
		}
		
		// Each key entry is re-set under the new password so entry passwords stay equal to the
		// store password; this must run before passwd changes, because getKey needs the old value.
		Enumeration<?> aliases = this.jks.aliases();
		while (aliases.hasMoreElements()) {
			String alias = (String) aliases.nextElement();
			if (this.jks.isKeyEntry(alias)){
				// 将私钥和证书链分离开，改变KEY文件的保护口令
				Key key = this.jks.getKey(alias, this.passwd.toCharArray());
				Certificate[] certChain = this.jks.getCertificateChain(alias);
				this.jks.setKeyEntry(alias, key, 
						newPasswd.toCharArray(), certChain);
			}
		}
		// Set before writing, so if the write below fails the in-memory entries and passwd already
		// use the new password.
		this.passwd = newPasswd;
		
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(newJksPath);
			this.jks.store(
				fos, 
				newPasswd == null? null: newPasswd.toCharArray()
			);
		} 
		catch (Exception e) {
			mLog.error("Failed to save jks to '" + newJksPath + "'. reason: " + e.getMessage());
			throw new Exception("无法保存JKS到 '" + newJksPath + "'. 原因: " + e.getMessage());
		}
		finally{
			FileTools.oStreamClose(fos);
		}
	}
	
	/** 签名函数 */
	private byte[] sign(PrivateKey prvKey, byte[] data)
		throws Exception
	{
		// SHA1withRSA ties this helper to RSA private keys; other key types fail in initSign.
		Signature sig = Signature.getInstance("SHA1withRSA");
		sig.initSign(prvKey);
		sig.update(data);
		return sig.sign();
	}
	
	/** 验签函数 */
	private boolean verify(Certificate cert, byte[] sigBytes, byte[] dataBytes)
		throws Exception
	{
		Signature sig = Signature.getInstance("SHA1WithRSA");
		sig.initVerify(cert.getPublicKey());
		sig.update(dataBytes);
		return sig.verify(sigBytes);
	}
	
	/** 验证证书和私钥之间的一致性 */
	private boolean consistencyCheck(Certificate cert, PrivateKey prvKey)
		throws Exception
	{
		// Signs a fixed byte string with the private key and verifies it with the certificate's
		// public key, so a mismatched pair returns false.
		byte[] originData = "random data".getBytes();
		byte[] signature = sign(prvKey, originData);
		return verify(cert, signature, originData);
	}
	
	/** 在JKS中生成PKCS#10格式请求(证书为伪证书) */
	public String generatePkcs10CertReq(
		String alias, 
		String certSubject, 
		int keySize)
		throws Exception
	{
		KeyPairGenerator keyPairGenerator =
			KeyPairGenerator.getInstance("RSA");
		SecureRandom secureRand = new SecureRandom();
		// For example, keySize 2048 gives a 2048-bit RSA pair; unsupported sizes fail in
		// initialize.
		keyPairGenerator.initialize(keySize, secureRand);
		KeyPair keyPair = keyPairGenerator.generateKeyPair();
		
		return generatePkcs10CertReq(alias, certSubject, keyPair);
	}
	
	/** 在JKS中生成PKCS#10格式请求(证书为伪证书) */
	public String generatePkcs10CertReq(
		String alias, 
		String certSubject, 
		KeyPair keyPair)
		throws Exception
	{
		// Builds the PKCS#10 request first, then a self-issued placeholder certificate, because a
		// JKS private-key entry needs a certificate chain.
		byte[] arrayPkcs10Req = null;
		CertificationRequest pkcs10CertReq = new CertificationRequest();
		try
		{
			// Both are cleared so only certSubject's names remain.
			pkcs10CertReq.getAttributes().clearComponents();
			pkcs10CertReq.getSubject().clearComponents();
			pkcs10CertReq.getSubject().addRDNs(certSubject);
			SubjectPublicKeyInfo pubKeyInfo = 
				new SubjectPublicKeyInfo("pubKey");
			pubKeyInfo.decode(keyPair.getPublic().getEncoded());
			pkcs10CertReq.getSubjectPublicKeyInfo().copy(pubKeyInfo);
			// The signature covers the encoded CertificationRequestInfo, so subject and key must
			// be set before this call; the algorithm identifier lies outside that part and is
			// filled in afterwards.
			byte[] signature = sign(keyPair.getPrivate(),
					pkcs10CertReq.getCertificationRequestInfo().encode());
			pkcs10CertReq.getSignature().setValue(signature);
			pkcs10CertReq.getSignatureAlgorithm().getAlgorithm().copy(Identifiers.sha1WithRSAEncryption);
			pkcs10CertReq.getSignatureAlgorithm().addComponent(new Null());
			arrayPkcs10Req = pkcs10CertReq.encode();
			
			kl.security.pki.x509.Certificate x509Cert = new kl.security.pki.x509.Certificate();
			// Issuer and subject both become certSubject, which makes getEntryType report REQ for
			// this entry until an issued certificate replaces it.
			x509Cert.decode(Base64.decode(X509_CERT_TEMPLATE.getBytes()));
			x509Cert.getSubject().clearComponents();
			x509Cert.getSubject().addRDNs(certSubject);
			x509Cert.getIssuer().clearComponents();
			x509Cert.getIssuer().addRDNs(certSubject);
			
			java.security.cert.Certificate[] certChain = 
					new java.security.cert.Certificate[1];
			InputStream is = new ByteArrayInputStream(x509Cert.encode());
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			// Re-parsing through CertificateFactory turns the library certificate into a
			// java.security one that KeyStore accepts.
			certChain[0] = cf.generateCertificate(is);
			
			// With a null alias the request is still returned, but the private key is not stored
			// anywhere by this object.
			if (alias != null && this.passwd != null){
				this.jks.setKeyEntry(alias, keyPair.getPrivate(), 
					this.passwd.toCharArray(), certChain);
			}
		} 
		catch (Exception e) {
			mLog.error("Failed to generate sslsite request. reason: " + e.getMessage());
			throw new Exception("无法在JKS产生PKCS#10格式请求，原因: " + e.getMessage());
		}

		return new String(Base64.encode(arrayPkcs10Req));
	}

	/** 向JKS导入私钥证书 */
	public void importPrvCert(String alias, String cert)
			throws Exception {
		importPrvCert(alias, cert, null);
	}

	/** 向JKS导入私钥证书 */
	public void importPrvCert(String alias, String cert, char[] protectPasswd)
			throws Exception {

		CertificateFactory cf = CertificateFactory.getInstance("X.509");

		X509Certificate[] certChains = new X509Certificate[1];
		byte[] derCert = Base64.decode(cert);
		InputStream is = new ByteArrayInputStream(derCert);
		certChains[0] = (X509Certificate) cf.generateCertificate(is);

		// 检查证书链的完整性
		CertChainChecker checker = new CertChainChecker();
		checker.importJks(this.jks);
		if (!checker.verifyRecursive(certChains[0])) {
			throw new Exception("无法导入个人证书'"
					+ certChains[0].getSubjectX500Principal().toString() + "'. 原因: JKS不信任该证书");
		}
		
		importPrvCertNoCheck(alias, cert, protectPasswd);
	}
	
	/** 向JKS导入私钥证书 */
	public void importPrvCertNoCheck(String alias, String cert)
			throws Exception {
		importPrvCertNoCheck(alias, cert, null);
	}

	/** 向JKS导入私钥证书 */
	public void importPrvCertNoCheck(String alias, String cert, char[] protectPasswd)
			throws Exception {

		// A null or empty alias is rejected before any decoding.
		if (alias == null || alias.length() == 0){
			throw new Exception("向JKS导入私钥证书时，别名不允许为空");
		}
		
		CertificateFactory cf = CertificateFactory.getInstance("X.509");

		X509Certificate[] certChains = new X509Certificate[1];
		// cert must be Base64 of a DER certificate; only the first certificate is read, so the
		// chain has length one.
		byte[] derCert = Base64.decode(cert);
		InputStream is = new ByteArrayInputStream(derCert);
		certChains[0] = (X509Certificate) cf.generateCertificate(is);

		// 查找给定别名的实体
		Enumeration<?> aliases = this.jks.aliases();
		while (aliases.hasMoreElements()) {
			String keyAlias = (String) aliases.nextElement();
			// 如果给定别名的ENTRY为KEY类型，检查私钥和证书的一致性
			if (keyAlias.equalsIgnoreCase(alias) && this.jks.isKeyEntry(keyAlias) ) {
				// Without an explicit password the store password is used, matching how
				// generatePkcs10CertReq and importPrvKey protect their keys.
				if (protectPasswd == null){
					protectPasswd = this.passwd.toCharArray();
				}
				
				Key key = this.jks.getKey(keyAlias, protectPasswd);
				// The certificate must hold the public half of the stored key; otherwise the entry
				// is left untouched.
				if (!consistencyCheck(certChains[0], (PrivateKey)key)){
					throw new Exception("无法导入证书到别名'" + alias + "'. 原因: JKS不存在该证书对应的私钥");
				}
				
				// The same key is re-set with the issued certificate as its whole chain; if that
				// certificate's issuer differs from its subject, getEntryType then reports KEY.
				this.jks.setKeyEntry(keyAlias,
									key,
									protectPasswd,
									certChains);
				return;
			}
		}

		// Reached when no alias matches or the match is a certificate entry.
		throw new Exception("无法导入证书到别名'" + alias + "'. 原因: JKS不存在该别名或该别名的实体不是KeyEntry类型");
	}

	/** 向JKS导入证书链 */
	public void importCertChain(String alias, String b64Cert) throws Exception {

		X509Certificate cert = null;
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		byte[] derCert = Base64.decode(b64Cert);
		InputStream is = new ByteArrayInputStream(derCert);
		cert = (X509Certificate) cf.generateCertificate(is);

		// 检查证书链的完整性
		CertChainChecker checker = new CertChainChecker();
		checker.importJks(this.jks);
		// Certificates that CertChainChecker.isRoot accepts skip the trust check, so a root can be
		// imported first and later certificates checked against it.
		if (!CertChainChecker.isRoot(cert) && !checker.verifyRecursive(cert)) {
			throw new Exception("无法导入个人证书'"
					+ cert.getSubjectX500Principal().toString() + "'. 原因: JKS不信任该证书");
		}
		
		Enumeration<?> aliases = this.jks.aliases();
		while (aliases.hasMoreElements()) {
			String keyAlias = (String) aliases.nextElement();
			// An alias holding a key entry is refused, so certificate entries can be replaced but
			// key entries cannot.
			if (keyAlias.equalsIgnoreCase(alias) && this.jks.isKeyEntry(keyAlias) ) {
				throw new Exception("无法导入证书到别名'" + alias + "'. 原因: 该别名的实体类型是KeyEntry");
			}
		}

		// Only the single decoded certificate is stored, as a trusted-certificate entry.
		this.jks.setCertificateEntry(alias, cert);
	}
	
	/** 向JKS导入证书链 */
	public void importCertChainNoCheck(String alias, String b64Cert) throws Exception {

		// Same flow as importCertChain but without the trust check.
		X509Certificate cert = null;
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		byte[] derCert = Base64.decode(b64Cert);
		InputStream is = new ByteArrayInputStream(derCert);
		cert = (X509Certificate) cf.generateCertificate(is);
		
		Enumeration<?> aliases = this.jks.aliases();
		while (aliases.hasMoreElements()) {
			String keyAlias = (String) aliases.nextElement();
			if (keyAlias.equalsIgnoreCase(alias) && this.jks.isKeyEntry(keyAlias) ) {
				throw new Exception("无法导入证书到别名'" + alias + "'. 原因: 该别名的实体类型是KeyEntry");
			}
		}

		this.jks.setCertificateEntry(alias, cert);
	}
	
	/** 获取别名列表 */
	public String[] enumEntryAliases() throws Exception{
		// An empty store yields a zero-length array.
		List<String> lstAlias =new ArrayList<String>();
		Enumeration<?> aliases = this.jks.aliases();
		while (aliases.hasMoreElements()) {
			String keyAlias = (String) aliases.nextElement();
			lstAlias.add(keyAlias);
		}
		
		return lstAlias.toArray(new String[0]);
	}
	
	/** 获取某个别名的证书 */
	public X509Certificate getCertificate(String alias) throws Exception{
		// A missing alias throws instead of returning null; for a key entry the first certificate
		// of its chain comes back.
		if (this.jks.containsAlias(alias) == false){
			throw new Exception("无法获取证书，JKS不存在别名'" + alias + "'");
		}
		
		return (X509Certificate)this.jks.getCertificate(alias);
	}
	
	/** 获取某个别名的私钥 */
	public PrivateKey getPrivateKey(String alias) throws Exception{
		
		if (this.jks.containsAlias(alias) == false){
			throw new Exception("无法从JKS获取证书私钥，JKS不存在别名'" + alias + "'");
		}
		
		// Request entries are refused even though they hold a private key; getPrvKeyOfReqEntry
		// reads those.
		if (getEntryType(alias) != JKS_ENTRY_TYPE_KEY){
			throw new Exception("无法从JKS获取证书私钥，别名'"
					+ alias + "'所标识的实体不是KeyEntry");
		}
		
		// Read with the store password, so a key stored under a different protectPasswd can't be
		// read here.
		return (PrivateKey) this.jks.getKey(alias, passwd.toCharArray());
	}
	
	/** 获取某个别名的私钥 */
	public PrivateKey getPrvKeyOfReqEntry(String alias) throws Exception{
		
		if (this.jks.containsAlias(alias) == false){
			throw new Exception("无法从JKS获取证书私钥，JKS不存在别名'" + alias + "'");
		}
		
		// Only key entries whose certificate is still self-issued pass, such as keys from
		// generatePkcs10CertReq before the issued certificate is imported.
		if (getEntryType(alias) != JKS_ENTRY_TYPE_REQ){
			throw new Exception("无法从JKS获取证书私钥，别名'"
					+ alias + "'所标识的实体不是ReqEntry");
		}
		
		return (PrivateKey) this.jks.getKey(alias, passwd.toCharArray());
	}
	
	/** 获取某个别名对应的实体类型 */
	public int getEntryType(String alias) throws Exception{
		if (this.jks.containsAlias(alias) == false){
			throw new Exception("无法获取证书项的类型，JKS不存在别名'" + alias + "'");
		}
		
		// 根据证书的主体和颁发者是否相同区分请求实体和私钥实体
		if (this.jks.isKeyEntry(alias)){
			// String forms are compared ignoring case; for example issuer "CN=a" and subject
			// "cn=A" count as equal, giving REQ.
			return getCertificate(alias).getIssuerX500Principal().toString()
				.equalsIgnoreCase(getCertificate(alias).getSubjectX500Principal().toString()) ? 
					JKS_ENTRY_TYPE_REQ : JKS_ENTRY_TYPE_KEY;
		}
		else{
			return JKS_ENTRY_TYPE_CERT;
		}
	}
	
	/** 删除某个证书链，指定其最顶层证书的别名 */
	public void deleteCertChain(String alias) throws Exception{
		
		// Throws for an unknown alias; the null check only covers an existing alias without a
		// certificate.
		X509Certificate topCert = getCertificate(alias);
		if (topCert == null){
			return;
		}
		
		//　删除自己
		this.jks.deleteEntry(alias);
		
		// 递归删除所有子节点证书
		Enumeration<?> aliases = this.jks.aliases();
		// Each remaining entry whose certificate verifies under topCert's key is removed with its
		// own descendants; verify failures and exceptions from the recursive call both just skip
		// the entry.
		while (aliases.hasMoreElements()) {
			String keyAlias = (String) aliases.nextElement();
			X509Certificate entryCert = getCertificate(keyAlias);

			// 检查是否被本CERT签发
			try{
				entryCert.verify(topCert.getPublicKey());
				
				// 如果在本次KEY的下级中，继续递归
				deleteCertChain(keyAlias);
			}
			catch(Exception e){
				continue;
			}
		}
		return;
	}
	
	/** 删除某个证书，指定其别名 */
	public void deleteCert(String alias) throws Exception{
		// Removes only this entry and leaves certificates it issued in place, unlike
		// deleteCertChain.
		this.jks.deleteEntry(alias);
	}

	/** 向JKS导入私钥及其证书 */
	public void importPrvKey(String alias, String b64Cert, Key prvKey)
			throws Exception {

		X509Certificate cert = null;
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		byte[] derCert = Base64.decode(b64Cert);
		InputStream is = new ByteArrayInputStream(derCert);
		cert = (X509Certificate) cf.generateCertificate(is);
		
		// The key is protected with the store password and paired with a one-certificate chain; no
		// consistency check is made here, unlike importPrvCertNoCheck.
		this.jks.setKeyEntry(alias, prvKey, this.passwd.toCharArray(), 
				new java.security.cert.Certificate[]{cert});
	}
	
	/**
	 * Returns the live KeyStore, so changes made through it are written by the next store().
	 */
	public final KeyStore jks(){
		return this.jks;
	}
}
