/*
 * Models SignedAndEnvelopedData as a SEQUENCE of version, recipient infos, digest algorithms,
 * encrypted content info, certificates, CRLs and signer infos. Certificates and CRLs each appear
 * in two forms, a tagged SET form and a tagged SEQUENCE OF form, and the four context tags differ
 * so a decoder can tell which one is present. setEncPrvKeyValue fills one recipient, the encrypted
 * content and one signer in a single call. The getters expose the same live components for reading
 * after decoding or for further filling.
 */
package kl.security.pki.pkcs7;

import java.math.BigInteger;

import kl.security.asn1.Null;
import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.Sequence;
import kl.security.asn1.SequenceOf;
import kl.security.pki.pem2.CertificateRevocationList;
import kl.security.pki.x509.AsymmetricKeyAlgorithmIdentifier;
import kl.security.pki.x509.Certificate;
import kl.security.pki.x509.CertificateSerialNumber;
import kl.security.pki.x509.Name;
import kl.security.pki.x509.SymmetricKeyAlgorithmIdentifier;

/** SignedAndEnvelopedData (PKCS#7) */
public class SignedAndEnvelopedData extends Sequence {

	private Version mVersion = new Version("version");

	private RecipientInfos mRecipientInfos;

	private DigestAlgorithmIdentifiers digestAlgorithms;

	private EncryptedContentInfo encryptedContentInfo;

	private ExtendedCertificatesAndCertificates certSet;

	private SequenceOf certSequence;

	private CertificateRevocationLists crlSet;

	private SequenceOf crlSequence;

	private SignerInfos mSignerInfos;

	public SignedAndEnvelopedData() {
		addComponent(mVersion);
		mRecipientInfos = new RecipientInfos();
		addComponent(mRecipientInfos);
		digestAlgorithms = new DigestAlgorithmIdentifiers();
		addComponent(digestAlgorithms);
		encryptedContentInfo = new EncryptedContentInfo();
		addComponent(encryptedContentInfo);

		// Context tags 0 and 1 mark the set forms of certificates and CRLs, and 2 and 3 the
		// sequence forms. These four fields sit next to each other, so each needs its own tag to
		// be recognized on decoding.
		certSet = new ExtendedCertificatesAndCertificates("certSet");
		certSet.setTag(CONTEXT, 0, IMPLICIT, true);
		addComponent(certSet);

		certSequence = new SequenceOf("certSequence");
		certSequence.setComponentClass(Certificate.class);
		certSequence.setTag(CONTEXT, 2, IMPLICIT, true);
		addComponent(certSequence);

		crlSet = new CertificateRevocationLists("crlSet");
		crlSet.setTag(CONTEXT, 1, IMPLICIT, true);
		addComponent(crlSet);

		crlSequence = new SequenceOf("crlSequence");
		crlSequence.setComponentClass(CertificateRevocationList.class);
		crlSequence.setTag(CONTEXT, 3, IMPLICIT, true);
		addComponent(crlSequence);

		mSignerInfos = new SignerInfos();
		addComponent(mSignerInfos);
	}

	/**
	 * Fills the structure for one party who is both the recipient and the signer: the
	 * RecipientInfo and the SignerInfo both take the given issuer and serial number. Each call
	 * appends a further RecipientInfo and SignerInfo, while addUnique keeps the same digest
	 * algorithm identifier from being listed twice. The encrypted key and encrypted content are
	 * stored as given, and the content type comes from contentEncryptionTypeIdentifier.
	 */
	public void setEncPrvKeyValue(Name recipientIssuer, CertificateSerialNumber recipientSerialNumber,
			AsymmetricKeyAlgorithmIdentifier mKeyEncryptionAlgorithmIdentifier, byte[] mEncryptedKey,
			DigestAlgorithmIdentifier digestAlgorithmIdentifier,
			SymmetricKeyAlgorithmIdentifier contentEncryptionAlgorithmIdentifier, byte[] mEncryptedContent,
			ObjectIdentifier contentEncryptionTypeIdentifier) {
		// Outer version is 1. The recipient below gets version 0 and the signer version 1.
		mVersion.setValue(BigInteger.valueOf(1));
		RecipientInfo ri = new RecipientInfo();
		ri.getVersion().setValue(BigInteger.valueOf(0));
		ri.getIssuerAndSerialNumber().getIssuer().copy(recipientIssuer);
		ri.getIssuerAndSerialNumber().getSerialNumber().copy(recipientSerialNumber);
		ri.getKeyEncryptionAlgorithmIdentifier().copy(mKeyEncryptionAlgorithmIdentifier);
		ri.getEncryptedKey().setValue(mEncryptedKey);
		mRecipientInfos.getSetofRecipientInfos().addComponent(ri);
		// A Choice has to be told which alternative holds the data; here the SET OF form that just
		// received the RecipientInfo is selected.
		mRecipientInfos.setActual(mRecipientInfos.getSetofRecipientInfos());
		digestAlgorithms.addUnique(digestAlgorithmIdentifier);
		// The content type is set from its own argument, separate from the encryption algorithm
		// copied on the next line.
		encryptedContentInfo.getContentType().setValue(contentEncryptionTypeIdentifier);
		encryptedContentInfo.getContentEncryptionAlgorithm().copy(contentEncryptionAlgorithmIdentifier);
		encryptedContentInfo.getEncryptedContent().setValue(mEncryptedContent);

		SignerInfo si = new SignerInfo();
		si.getVersion().setValue(BigInteger.valueOf(1));
		// The signer is identified by the same issuer and serial number that were passed for the
		// recipient.
		si.getIssuerAndSerialNumber().getIssuer().copy(recipientIssuer);
		si.getIssuerAndSerialNumber().getSerialNumber().copy(recipientSerialNumber);
		// Only the algorithm OID is copied from the digest identifier; its parameters are set to
		// an explicit NULL, as they are for the RSA digest-encryption identifier below.
		si.getDigestAlgorithm().getAlgorithm().copy(digestAlgorithmIdentifier.getAlgorithm());
		si.getDigestAlgorithm().getParameters().setActual(new Null());
		si.getDigestEncryptionAlgorithm().getAlgorithm().copy(kl.security.pki.pkcs1.Identifiers.rsaEncryption);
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
