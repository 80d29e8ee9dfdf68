/*
 * Models SignedData as a SEQUENCE of version, digest algorithms, content info, certificates, CRLs
 * and signer infos. Certificates take context tag [0] and CRLs [1], which tells them apart from
 * each other and from the signer infos that follow. Besides the getters, it offers count,
 * indexed-access and append helpers over the CRLs and signer infos, each delegating to those child
 * components.
 */
package kl.security.pki.pkcs7;

import kl.security.asn1.Sequence;
import kl.security.asn1.TypeMapper;
import kl.security.pki.pem2.CertificateRevocationList;

/** SignedData (PKCS#7) */
public class SignedData extends Sequence {

	private Version mVersion = new Version("version");

	private DigestAlgorithmIdentifiers mDigestAlgorithms;

	private ContentInfo mContentInfo;

	private ExtendedCertificatesAndCertificates mCertificates;

	private CertificateRevocationLists mCrls;

	private SignerInfos mSignerInfos;

	public SignedData() {
		addComponent(mVersion);
		mDigestAlgorithms = new DigestAlgorithmIdentifiers("digestAlgorithms");
		addComponent(mDigestAlgorithms);
		mContentInfo = new ContentInfo("contentInfo");
		addComponent(mContentInfo);
		mCertificates = new ExtendedCertificatesAndCertificates("certificates");
		mCertificates.setTag(CONTEXT, 0, IMPLICIT, true);
		addComponent(mCertificates);
		mCrls = new CertificateRevocationLists("crls");
		mCrls.setTag(CONTEXT, 1, IMPLICIT, true);
		addComponent(mCrls);
		mSignerInfos = new SignerInfos("signerInfos");
		addComponent(mSignerInfos);
	}

	public SignedData(String identifier) {
		this();
		setIdentifier(identifier);
	}

	/**
	 * Passes the mapper on to the signer infos, whose authenticated attributes then resolve value
	 * classes from their OIDs; SignerInfoTypeMapper is one such mapper.
	 */
	public void setAuthenticatedTypeMapper(TypeMapper mapper) {
		mSignerInfos.setAuthenticatedTypeMapper(mapper);
	}

	public Version getVersion() {
		return mVersion;
	}

	public DigestAlgorithmIdentifiers getDigestAlgorithms() {
		return mDigestAlgorithms;
	}

	public ContentInfo getContentInfo() {
		return mContentInfo;
	}

	public ExtendedCertificatesAndCertificates getCertificates() {
		return mCertificates;
	}

	public CertificateRevocationLists getCrls() {
		return mCrls;
	}

	public int getCrlCount() {
		return mCrls.getComponentCount();
	}

	public CertificateRevocationList getCrl(int index) {
		return mCrls.getCrl(index);
	}

	/**
	 * Appends to the [1]-tagged CRL set, so the next getCrlCount result is one higher.
	 */
	public void addCrl(CertificateRevocationList crl) {
		mCrls.addComponent(crl);
	}

	public SignerInfos getSignerInfos() {
		return mSignerInfos;
	}

	public int getSignerCount() {
		return mSignerInfos.getComponentCount();
	}

	public SignerInfo getSignerInfo(int index) {
		return mSignerInfos.getSignerInfo(index);
	}

}
