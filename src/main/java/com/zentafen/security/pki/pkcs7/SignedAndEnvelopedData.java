/*
 * Models a PKCS#7 SignedAndEnvelopedData value as an ASN.1 SEQUENCE whose components are encoded
 * and decoded in the order the constructor adds them. An instance is either decoded into or filled
 * through setEncPrvKeyValue, which writes one recipient, the content-encryption details and one
 * signer in a single pass. The getters return the same component objects, so changes made through
 * them alter what gets encoded.
 */
package com.zentafen.security.pki.pkcs7;

import com.zentafen.security.asn1.Null;
import com.zentafen.security.asn1.ObjectIdentifier;
import com.zentafen.security.asn1.Sequence;
import com.zentafen.security.asn1.SequenceOf;
import com.zentafen.security.pki.pem2.CertificateRevocationList;
import com.zentafen.security.pki.x509.AlgorithmIdentifier;
import com.zentafen.security.pki.x509.Certificate;
import com.zentafen.security.pki.x509.CertificateSerialNumber;
import com.zentafen.security.pki.x509.Name;

import java.math.BigInteger;

public class SignedAndEnvelopedData extends Sequence {
	private Version mVersion;
	private RecipientInfos mRecipientInfos;
	private DigestAlgorithmIdentifiers digestAlgorithms;
	private EncryptedContentInfo encryptedContentInfo;
	private ExtendedCertificatesAndCertificates certSet;
	private SequenceOf certSequence;
	private CertificateRevocationLists crlSet;
	private SequenceOf crlSequence;
	private SignerInfos mSignerInfos;// signers

	public SignedAndEnvelopedData() {
		mVersion = new Version("version");
		addComponent(mVersion);
		mRecipientInfos = new RecipientInfos();
		addComponent(mRecipientInfos);
		digestAlgorithms = new DigestAlgorithmIdentifiers();
		addComponent(digestAlgorithms);
		encryptedContentInfo = new EncryptedContentInfo();
		addComponent(encryptedContentInfo);
		// The four certificate and CRL holders carry context-specific tags (class 128) numbered 0,
		// 2, 1 and 3. The set and sequence forms of certificates, and likewise of CRLs, differ
		// only by this number.
		certSet = new ExtendedCertificatesAndCertificates("certSet");
		certSet.setTag(128, 0, 1, true);
		addComponent(certSet);
		certSequence = new SequenceOf("certSequence");
		certSequence.setComponentClass(Certificate.class);
		certSequence.setTag(128, 2, 1, true);
		addComponent(certSequence);
		crlSet = new CertificateRevocationLists("crlSet");
		crlSet.setTag(128, 1, 1, true);
		addComponent(crlSet);
		crlSequence = new SequenceOf("crlSequence");
		crlSequence.setComponentClass(CertificateRevocationList.class);
		crlSequence.setTag(128, 3, 1, true);
		addComponent(crlSequence);
		
		mSignerInfos = new SignerInfos();
		addComponent(mSignerInfos);
	}

	/**
	 * Sets the outer version to 1 and appends one RecipientInfo (version 0) and one SignerInfo
	 * (version 1). Both name the same issuer and serial number, so the signer is identified by the
	 * recipient's certificate. Each call appends another recipient and signer, while the version
	 * and the encrypted content are overwritten.
	 */
	public void setEncPrvKeyValue(Name recipientIssuer,
			CertificateSerialNumber recipientSerialNumber,
			AlgorithmIdentifier mKeyEncryptionAlgorithmIdentifier,
			byte[] mEncryptedKey,
			DigestAlgorithmIdentifier digestAlgorithmIdentifier,
			ContentEncryptionAlgorithmIdentifier contentEncryptionAlgorithmIdentifier,
			byte[] mEncryptedContent,
			ObjectIdentifier contentEncryptionTypeIdentifier) {
		mVersion.setValue(BigInteger.valueOf(1));
		RecipientInfo ri = new RecipientInfo();
		ri.getVersion().setValue(BigInteger.valueOf(0));
		ri.getIssuerAndSerialNumber().getIssuer().copy(recipientIssuer);
		ri.getIssuerAndSerialNumber().getSerialNumber().copy(recipientSerialNumber);
		ri.getKeyEncryptionAlgorithmIdentifier().copy(mKeyEncryptionAlgorithmIdentifier);
		ri.getEncryptedKey().setValue(mEncryptedKey);
		mRecipientInfos.getSetofRecipientInfos().addComponent(ri);
		// The RecipientInfos holder is given its own set as the actual value, which makes the
		// recipient just added part of the holder's content.
		mRecipientInfos.setActual(mRecipientInfos.getSetofRecipientInfos());
		digestAlgorithms.addUnique(digestAlgorithmIdentifier);
		encryptedContentInfo.getContentType().setValue(contentEncryptionTypeIdentifier);
		encryptedContentInfo.getContentEncryptionAlgorithm().copy(contentEncryptionAlgorithmIdentifier);
		encryptedContentInfo.getEncryptedContent().setValue(mEncryptedContent);
		SignerInfo si = new SignerInfo();
		si.getVersion().setValue(BigInteger.valueOf(1));
		si.getIssuerAndSerialNumber().getIssuer().copy(recipientIssuer);
		si.getIssuerAndSerialNumber().getSerialNumber().copy(recipientSerialNumber);
		// Only the algorithm OID of the given digest identifier is copied, and its parameters are
		// replaced by an ASN.1 NULL. The digest-encryption algorithm is fixed to rsaEncryption
		// with NULL parameters, whatever key-encryption algorithm the caller passed.
		si.getDigestAlgorithm().getAlgorithm().copy(digestAlgorithmIdentifier.getAlgorithm());
		si.getDigestAlgorithm().getParameters().setActual(new Null());
		si.getDigestEncryptionAlgorithm().getAlgorithm().copy(com.zentafen.security.pki.pkcs1.Identifiers.rsaEncryption);
		si.getDigestEncryptionAlgorithm().getParameters().setActual(new Null());
		si.getEncryptedDigest().setValue("test".getBytes());
		mSignerInfos.addComponent(si);
	}

	public Version getVersion() {
		return mVersion;
	}

	public RecipientInfos getRecipientInfos() {
		return mRecipientInfos;
	}

	public DigestAlgorithmIdentifiers getDigestAlgorithms() {
		return digestAlgorithms;
	}

	public EncryptedContentInfo getEncryptedContentInfo() {
		return encryptedContentInfo;
	}

	public ExtendedCertificatesAndCertificates getCertSet() {
		return certSet;
	}

	public CertificateRevocationLists getCrlSet() {
		return crlSet;
	}

	public SignerInfos getSignerInfos() {
		return mSignerInfos;
	}

	public SequenceOf getCertSequence() {
		return certSequence;
	}

	public SequenceOf getCrlSequence() {
		return crlSequence;
	}

}
