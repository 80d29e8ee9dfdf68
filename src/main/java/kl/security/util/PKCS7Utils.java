/*
 * Reads a PKCS#12 file, uses a password to decrypt the certificate and RSA private key it holds,
 * and makes a detached PKCS#7 SignedData signature with them. signP7Detach is the entry point:
 * getPFX reads and decodes the file once, then getCertificate searches the encryptedData content
 * infos, and getPrivateKey searches the plain data content infos. In both, the password-based
 * cipher is named by the algorithm OID stored with the encrypted item, using its salt and
 * iteration count. createP7S then builds the SignedData with content type and message digest
 * attributes and signs them with SHA1withRSA. The path-based overloads decode the file anew on
 * every call.
 */
package kl.security.util;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import kl.security.asn1.Null;
import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.OctetString;
import kl.security.pki.pkcs12.AuthenticatedSafe;
import kl.security.pki.pkcs12.CertBag;
import kl.security.pki.pkcs12.PFX;
import kl.security.pki.pkcs12.PKCS12PBEParams;
import kl.security.pki.pkcs12.SafeBag;
import kl.security.pki.pkcs12.SafeContents;
import kl.security.pki.pkcs7.ContentEncryptionAlgorithmIdentifier;
import kl.security.pki.pkcs7.ContentInfo;
import kl.security.pki.pkcs7.DigestAlgorithmIdentifier;
import kl.security.pki.pkcs7.EncryptedContentInfo;
import kl.security.pki.pkcs7.EncryptedData;
import kl.security.pki.pkcs7.ExtendedCertificateOrCertificate;
import kl.security.pki.pkcs7.Identifiers;
import kl.security.pki.pkcs7.IssuerAndSerialNumber;
import kl.security.pki.pkcs7.SignedData;
import kl.security.pki.pkcs7.SignerInfo;
import kl.security.pki.pkcs8.EncryptedPrivateKeyInfo;
import kl.security.pki.x501.Attribute;
import kl.security.pki.x501.AttributeValue;
import kl.security.pki.x509.Certificate;

public class PKCS7Utils {

	/**
	 * The same password unlocks both the certificate and the key; either lookup returning null
	 * becomes an exception. The result embeds the certificate but not the data.
	 */
	public static byte[] signP7Detach(byte[] oridata, String pfxPath,
			String password) throws Exception {
		PFX pfx = getPFX(pfxPath);
		Certificate cert = getCertificate(pfx, password.toCharArray());
		if (cert == null) {
			throw new Exception("PFX中获取证书失败");
		}
		PrivateKey pk = getPrivateKey(pfx, password.toCharArray());
		if (pk == null) {
			throw new Exception("PFX中或去私钥失败");
		}
		return createP7S(cert, pk, oridata);
	}

	public static PFX getPFX(String pfxPath) throws Exception {
		File file = new File(pfxPath);
		if (!file.exists()) {
			throw new Exception("参数指定的PFX文件不存在：" + pfxPath);
		}
		// The whole file is read into one array sized from file.length().
		byte[] data = new byte[(int) file.length()];
		FileInputStream fis = new FileInputStream(file);
		try {
			fis.read(data);
		} finally {
			fis.close();
		}
		PFX pfx = new PFX();
		try {
			// Decoding errors are rethrown with the original exception kept as the cause.
			pfx.decode(data);
		} catch (Exception e) {
			throw new Exception("解析PFX文件失败：", e);
		}
		return pfx;
	}

	/**
	 * Each path overload rereads and decodes the file, so fetching both certificate and key this
	 * way parses it twice.
	 */
	public static Certificate getCertificate(String pfxPath, char[] password)
			throws Exception {
		PFX pfx = PKCS7Utils.getPFX(pfxPath);
		return PKCS7Utils.getCertificate(pfx, password);
	}

	public static PrivateKey getPrivateKey(String pfxPath, char[] password)
			throws Exception {
		PFX pfx = PKCS7Utils.getPFX(pfxPath);
		return PKCS7Utils.getPrivateKey(pfx, password);
	}

	/**
	 * Returns the first X.509 certificate found in the first encryptedData content info, or null
	 * if there is none; data content infos are skipped here.
	 */
	public static Certificate getCertificate(PFX pfx, char[] password)
			throws Exception {
		AuthenticatedSafe safe = pfx.getAuthenticatedSafe();

		for (int i = 0; i < safe.getComponentCount(); i++) {
			ContentInfo contentInfo = (ContentInfo) safe.getComponent(i);
			if (contentInfo.getContentType().equals(Identifiers.encryptedData)) {
				EncryptedData encryptedData = (EncryptedData) (contentInfo
						.getContent().getActual());
				EncryptedContentInfo encryptedContentInfo = encryptedData
						.getEncryptedContentInfo();
				ContentEncryptionAlgorithmIdentifier algId = encryptedContentInfo
						.getContentEncryptionAlgorithm();
				PKCS12PBEParams parameters = (PKCS12PBEParams) algId
						.getParameters().getActual();
				byte[] salt = (byte[]) (parameters.getSalt().getValue());
				int iterationCount = parameters.getIterations().getIntValue();
				ObjectIdentifier keyAlgo = algId.getAlgorithm();
				// The OID's string form serves as the JCA algorithm name for both the key factory
				// and the cipher, so the provider must accept it or getInstance throws.
				String algoId = keyAlgo.toString();
				byte[] ciphertext = (byte[]) (encryptedContentInfo
						.getEncryptedContent().getValue());
				SecretKeyFactory keyFactory = SecretKeyFactory
						.getInstance(algoId);
				SecretKey secretKey = keyFactory
						.generateSecret(new PBEKeySpec(password));
				PBEParameterSpec paramSpec = new PBEParameterSpec(salt,
						iterationCount);
				Cipher cipher = Cipher.getInstance(algoId);
				cipher.init(Cipher.DECRYPT_MODE, secretKey, paramSpec);
				// Decryption yields the encoded SafeContents, which is decoded into its bags just
				// below.
				byte[] plaintext = cipher.doFinal(ciphertext);
				SafeContents safeContents = new SafeContents("safeContents");
				safeContents.decode(plaintext);

				SafeBag safeBag = null;
				// Stops at the first certBag; any further bags are ignored.
				for (int j = 0; j < safeContents.getComponentCount(); j++) {
					SafeBag safeBagTemp = (SafeBag) safeContents.getComponent(j);
					if (safeBagTemp.getBagId().equals(
							kl.security.pki.pkcs12.Identifiers.certBag)) {
						safeBag = safeBagTemp;
						break;
					}
				}
				// When an encryptedData content exists but holds no certBag this throws rather
				// than returning null.
				if (safeBag == null) {
					throw new Exception("获取PFX中证书时，不存在certBag");
				}
				CertBag certBag = (CertBag) safeBag.getBagValue().getActual();
				// Only the X.509 certificate type is accepted; any other cert type raises an
				// exception naming its identifier.
				if (!certBag.getCertId().equals(
						kl.security.pki.pkcs12.Identifiers.x509Certificate)) {
					throw new Exception("PFX中不存在证书："
							+ certBag.getCertId());
				}
				OctetString certOctetString = (OctetString) (certBag
						.getCertValue().getActual());
				Certificate cert = new Certificate();
				cert.decode((byte[]) (certOctetString.getValue()));
				// Returning inside the loop means later encryptedData contents are never examined.
				return cert;
			}
		}
		return null;
	}

	/**
	 * Takes the first pkcs8ShroudedKeyBag from the first data content info; returns null when
	 * there is no data content info at all.
	 */
	public static PrivateKey getPrivateKey(PFX pfx, char[] password)
			throws Exception {
		AuthenticatedSafe safe = pfx.getAuthenticatedSafe();

		for (int i = 0; i < safe.getComponentCount(); i++) {
			ContentInfo contentInfo = (ContentInfo) safe.getComponent(i);
			if (contentInfo.getContentType().equals(Identifiers.data)) {

				// The outer content is not encrypted; its value is the raw encoding of the
				// SafeContents.
				byte[] safeContentsBytes = (byte[]) (contentInfo
						.getContent().getActual().getValue());

				SafeContents safeContents = new SafeContents("safeContents");
				safeContents.decode(safeContentsBytes);

				SafeBag safeBag = null;
				for (int j = 0; j < safeContents.getComponentCount(); j++) {
					SafeBag safeBagtemp = (SafeBag) safeContents.getComponent(j);
					if (safeBagtemp.getBagId().equals(
							kl.security.pki.pkcs12.Identifiers.pkcs8ShroudedKeyBag)) {
						safeBag = safeBagtemp;
						break;
					}
				}
				if (safeBag == null) {
					throw new Exception("获取PFX中私钥时，不存在pkcs8ShroudedKeyBag");
				}
				// The bag holds an EncryptedPrivateKeyInfo whose own algorithm, salt and iteration
				// count drive the decryption below.
				EncryptedPrivateKeyInfo epki = (EncryptedPrivateKeyInfo) safeBag
						.getBagValue().getActual();
				final ObjectIdentifier KEY_ALGORITHM = epki
						.getEncryptionAlgorithm().getAlgorithm();
				PKCS12PBEParams params = (PKCS12PBEParams) epki
						.getEncryptionAlgorithm().getParameters().getActual();
				byte[] ciphertext = (byte[]) (epki.getEncryptedData()
						.getValue());

				byte[] saltBytes = (byte[]) (params.getSalt().getValue());
				int count = params.getIterations().getIntValue();

				SecretKeyFactory secretKeyFactory = SecretKeyFactory
						.getInstance(KEY_ALGORITHM.toString());
				SecretKey secretKey = secretKeyFactory
						.generateSecret(new PBEKeySpec(password));
				PBEParameterSpec paramSpec = new PBEParameterSpec(saltBytes,
						count);

				Cipher cipher = Cipher.getInstance(KEY_ALGORITHM.toString());
				cipher.init(Cipher.DECRYPT_MODE, secretKey, paramSpec);
				// The decrypted bytes are a PKCS#8 PrivateKeyInfo.
				byte[] plaintext = cipher.doFinal(ciphertext);

				PKCS8EncodedKeySpec keyspec = new PKCS8EncodedKeySpec(plaintext);

				// The key is always built as RSA, matching the SHA1WITHRSA signing in createP7S.
				KeyFactory keyFactory = KeyFactory.getInstance("RSA");

				return keyFactory.generatePrivate(keyspec);
			}
		}
		return null;
	}

	/**
	 * Builds the same structure as P7SGenerator.generatePkcs7 with the certificate always included
	 * and the content always detached. It carries just two authenticated attributes, content type
	 * and message digest, with no signing time or capabilities.
	 */
	private static byte[] createP7S(Certificate cert, PrivateKey pk,
			byte[] oridata) throws Exception {
		ContentInfo ci = new ContentInfo();
		SignedData signedData = new SignedData();
		ci.getContentType().copy(Identifiers.signedData);
		ExtendedCertificateOrCertificate ecoc = new ExtendedCertificateOrCertificate();
		ecoc.getCertificate().copy(cert);
		ecoc.setActual(ecoc.getCertificate());
		signedData.getCertificates().addComponent(ecoc);
		signedData.getVersion().setValue(BigInteger.valueOf(1));
		DigestAlgorithmIdentifier di = new DigestAlgorithmIdentifier();
		di.getAlgorithm().copy(
				kl.security.pki.pkcs1.Identifiers.id_SHA1);
		di.addComponent(new Null());
		signedData.getDigestAlgorithms().addUnique(di);
		signedData.getContentInfo().getContentType().copy(
				kl.security.pki.pkcs7.Identifiers.data);
		signedData.getContentInfo().getContent().setActual(new OctetString());
		signedData.getContentInfo().getContent().setValue(null);

		SignerInfo si = new SignerInfo();
		si.getVersion().setValue(BigInteger.valueOf(1));
		IssuerAndSerialNumber ian = new IssuerAndSerialNumber();
		ian.getIssuer().copy(cert.getIssuer());
		ian.getSerialNumber().copy(cert.getSerialNumber());
		si.getIssuerAndSerialNumber().copy(ian);
		si.getDigestAlgorithm().getAlgorithm()
				.copy(kl.security.pki.pkcs1.Identifiers.id_SHA1);
		si.getDigestAlgorithm().addComponent(new Null());
		si.getDigestEncryptionAlgorithm()
				.getAlgorithm()
				.copy(kl.security.pki.pkcs1.Identifiers.rsaEncryption);
		si.getDigestEncryptionAlgorithm().addComponent(new Null());

		Attribute ctAtt = new Attribute();
		ctAtt.getType().copy(kl.security.pki.pkcs9.Identifiers.contentType);
		// The data OID is copied into a fresh object rather than shared as the attribute value.
		ObjectIdentifier ctOid = new ObjectIdentifier();
		ctOid.copy(kl.security.pki.pkcs7.Identifiers.data);
		AttributeValue ctAv = new AttributeValue();
		ctAv.setActual(ctOid);
		ctAtt.getValues().addComponent(ctAv);
		si.getAuthenticatedAttributes().addComponent(ctAtt);

		Attribute att = new Attribute();
		att.getType().copy(kl.security.pki.pkcs9.Identifiers.messageDigest);
		OctetString digest = new OctetString();
		MessageDigest digester = MessageDigest.getInstance("SHA-1");
		digester.update(oridata);
		digest.setValue(digester.digest());
		AttributeValue av = new AttributeValue();
		av.setActual(digest);
		att.getValues().addComponent(av);
		si.getAuthenticatedAttributes().addComponent(att);

		// Signing must follow the last attribute addition, since it covers the encoding of the
		// authenticated attributes as they stand now.
		Signature s = Signature.getInstance("SHA1WITHRSA");
		s.initSign(pk);
		s.update(si.getTobeSignedAuthenticatedAttributesEncoded());
		byte[] signedDataBytes = s.sign();
		si.getEncryptedDigest().setValue(signedDataBytes);
		signedData.getSignerInfos().addComponent(si);
		ci.getContent().setActual(signedData);
		return ci.encode();
	}
}
