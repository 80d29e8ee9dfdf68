/*
 * Builds time-stamp tokens and responses. createTSTInfo derives the token content from a request.
 * The caller encodes that content and signs it. createSignedAttribute builds the signed
 * attributes. createTimeStampToken wraps a single SignerInfo and the encoded content in a
 * SignedData inside a ContentInfo, and createTimeStampResp wraps the token with a status. The
 * update methods reuse an existing token: they replace the time, digest, content and signature in
 * place. They rely on the attribute positions and the single signer that the create methods set
 * up.
 */
package kl.pki.platform.tsa.helper;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Date;

import kl.pki.platform.tsa.asn.Accuracy;
import kl.pki.platform.tsa.asn.PKIFailureInfo;
import kl.pki.platform.tsa.asn.PKIStatus;
import kl.pki.platform.tsa.asn.TSTInfo;
import kl.pki.platform.tsa.asn.TimeStampReq;
import kl.pki.platform.tsa.asn.TimeStampResp;
import kl.pki.platform.tsa.asn.TimeStampToken;
import kl.security.asn1.Null;
import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.OctetString;
import kl.security.asn1.UTCTime;
import kl.security.asn1.UTF8String;
import kl.security.pki.ess.ESSCertID;
import kl.security.pki.ess.SigningCertificate;
import kl.security.pki.pkcs7.Attributes;
import kl.security.pki.pkcs7.DigestAlgorithmIdentifier;
import kl.security.pki.pkcs7.ExtendedCertificateOrCertificate;
import kl.security.pki.pkcs7.SignedData;
import kl.security.pki.pkcs7.SignerInfo;
import kl.security.pki.pkcs9.Identifiers;
import kl.security.pki.x501.Attribute;
import kl.security.pki.x501.AttributeValue;
import kl.security.pki.x509.Certificate;

public class TimeStampRespCreator
{
	/**
	 * 数字时间戳协议的响应分成多种情况。
	 * 
	 * granted表示成功，此时需要返回时间戳凭证。 grantedWithMods表示成功，伴随信息
	 * 
	 * rejection表示被拒绝 waiting, revocationWarning, revocationNotification
	 * 
	 * 这里后4种情况中，不设置时间戳凭证，只设置失败信息和状态描述
	 * */
	public static TimeStampResp createTimeStampResp(PKIStatus.status status, TimeStampToken timeStampToken,
			PKIFailureInfo.Info info, String statuString)
	{
		TimeStampResp resp = new TimeStampResp();

		// The numeric status id is stored for every status. Whether the token or the failure
		// details are filled in depends on the branch below.
		resp.getStatus().getStatus().setValue(BigInteger.valueOf(status.getId()));

		switch (status)
		{
		case granted:
			// fall-through
		case grantedWithMods:
			resp.getTimeStampToken().copy(timeStampToken);
			break;
		case rejection:
			// fall-through
		case revocationNotification:
			// fall-through
		case revocationWarning:
			// fall-through
		case waiting:
			// For these four statuses timeStampToken is ignored even when it is non-null. info is
			// stored as given, and statuString is added as one UTF8String only when it is
			// non-null.
			resp.getStatus().getFailInfo().setFailureInfo(info);
			if (statuString != null)
			{
				UTF8String statusStr = new UTF8String("statuString");
				statusStr.setValue(statuString);
				resp.getStatus().getStatusString().addComponent(statusStr);
			}
			break;
		}

		return resp;
	}

	/**
	 * Nothing is signed here: encrtypDigest must already be the signature over signedAttrs. The
	 * SignerInfo is built first and then placed into a newly created token.
	 */
	public static TimeStampToken createTimeStampToken(Certificate signCert, Certificate issuerCert, byte[] bytesTSTInfo,
			ObjectIdentifier digestAlgo, Attributes signedAttrs, ObjectIdentifier asymEncryptAlgo, byte[] encrtypDigest)
	{
		SignerInfo signerInfo = createSignerInfo(signCert, digestAlgo, asymEncryptAlgo, signedAttrs, encrtypDigest);
		return createTimeStampToken(signerInfo, signCert, issuerCert, digestAlgo, bytesTSTInfo);
	}

	public static TimeStampToken updateTimeStampToken(TimeStampToken timeStampToken, byte[] bytesTSTInfo,
			Attributes signedAttrs, byte[] encrtypDigest)
	{

		// The cast assumes the token's content is a SignedData, as createTimeStampToken produces.
		// The token is changed in place and the same object is returned.
		SignedData signedData = (SignedData) (timeStampToken.getContent().getActual());
		OctetString os = new OctetString("OctetString");
		os.setValue(bytesTSTInfo);
		signedData.getContentInfo().getContent().setActual(os);

		// Only the first SignerInfo is updated, which matches the single signer that
		// createTimeStampToken adds.
		SignerInfo signerInfo = (SignerInfo) signedData.getSignerInfos().getComponent(0);
		updateSignerInfo(signerInfo, signedAttrs, encrtypDigest);

		return timeStampToken;
	}

	/**
	 * Attributes sit at fixed positions: 0 content type, 1 signing time, 2 message digest, 3
	 * signing certificate. updateSignedAttribute reads positions 1 and 2 by index, so inserting or
	 * reordering attributes here would make it overwrite the wrong ones.
	 */
	public static Attributes createSignedAttribute(Certificate cert,
			byte[] contentDigest)
	{
		Attributes attrs = new Attributes("signedAttributes");
		// 1
		Attribute contentTypeAttr = new Attribute();
		contentTypeAttr.getType().copy(Identifiers.contentType);
		// value
		AttributeValue contentTypeValue = new AttributeValue();
		ObjectIdentifier tsaTSTInfo = new ObjectIdentifier();
		tsaTSTInfo.setValue(Identifiers.id_ct_TSTInfo);
		contentTypeValue.setActual(tsaTSTInfo);
		contentTypeAttr.getValues().addComponent(contentTypeValue);
		attrs.addComponent(contentTypeAttr);
		// 1

		// 2
		Attribute signingTimeAttr = new Attribute();
		signingTimeAttr.getType().copy(Identifiers.signingTime);
		AttributeValue signingTimeValue = new AttributeValue("AttributeValue");
		UTCTime time = new UTCTime("signingTime");
		// The signing time is the clock when this method runs, not the genTime given to
		// createTSTInfo, so the two can differ slightly.
		time.setValue(new java.util.Date());
		signingTimeValue.setActual(time);
		signingTimeAttr.getValues().addComponent(signingTimeValue);
		attrs.addComponent(signingTimeAttr);
		// 2

		// 3
		OctetString osDigest = new OctetString("OctetString");
		osDigest.setValue(contentDigest);
		Attribute digestAttr = new Attribute();
		digestAttr.getType().copy(Identifiers.messageDigest);
		AttributeValue digestValue = new AttributeValue("AttributeValue");
		digestValue.setActual(osDigest);
		digestAttr.getValues().addComponent(digestValue);
		attrs.addComponent(digestAttr);
		// 3
		ESSCertID essCertId = new ESSCertID();
		byte[] result = null;
		try
		{
			// The certificate hash is always SHA-1 over the full encoded certificate, regardless
			// of the digest algorithm used for signing.
			MessageDigest md = MessageDigest.getInstance("SHA1");
			result = md.digest(cert.encode());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		essCertId.getM_certHash().setValue(result);
		SigningCertificate sc = new SigningCertificate();
		sc.getCerts().addComponent(essCertId);

		Attribute certAttr = new Attribute();
		ObjectIdentifier oid = new ObjectIdentifier();
		// This attribute holds a SigningCertificate with one ESSCertID, which carries only the
		// certificate hash.
		oid.setValue("1.2.840.113549.1.9.16.2.12");
		certAttr.getType().copy(oid);
		AttributeValue certValue = new AttributeValue("AttributeValue");
		certValue.setActual(sc);
		certAttr.getValues().addComponent(certValue);
		attrs.addComponent(certAttr);

		return attrs;
	}

	public static Attributes updateSignedAttribute(Attributes signedAttributes,
			byte[] contentDigest)
	{

		// The new time and digest are written into the existing AttributeValue objects at indexes
		// 1 and 2, so the list keeps its four entries and their order. The changed attributes then
		// need a new signature, which updateTimeStampToken stores.
		Attribute signingTimeAttr = (Attribute) signedAttributes.getComponent(1);
		AttributeValue signingTimeValue = (AttributeValue) signingTimeAttr.getValues().getComponent(0);
		UTCTime time = new UTCTime("signingTime");
		time.setValue(new java.util.Date());
		signingTimeValue.setActual(time);

		Attribute digestAttr = (Attribute) signedAttributes.getComponent(2);
		AttributeValue digestValue = (AttributeValue) digestAttr.getValues().getComponent(0);
		OctetString osDigest = new OctetString("OctetString");
		osDigest.setValue(contentDigest);
		digestValue.setActual(osDigest);

		return signedAttributes;
	}

	private static SignerInfo createSignerInfo(Certificate signCert,
			ObjectIdentifier digestAlgo, ObjectIdentifier signatureAlgo,
			Attributes signedAttrs, byte[] signedResult)
	{
		SignerInfo m_signerInfo = new SignerInfo();
		m_signerInfo.getVersion().setValue(BigInteger.valueOf(1));
		m_signerInfo.getIssuerAndSerialNumber().getIssuer().copy(signCert.getIssuer());
		m_signerInfo.getIssuerAndSerialNumber().getSerialNumber().copy(signCert.getSerialNumber());
		m_signerInfo.getDigestAlgorithm().getAlgorithm().copy(digestAlgo);
		m_signerInfo.getDigestAlgorithm().getParameters().setActual(new Null());
		m_signerInfo.getDigestEncryptionAlgorithm().getAlgorithm().copy(signatureAlgo);
		m_signerInfo.getDigestEncryptionAlgorithm().getParameters().setActual(new Null());

		m_signerInfo.getEncryptedDigest().setValue(signedResult);
		m_signerInfo.getAuthenticatedAttributes().copy(signedAttrs);

		return m_signerInfo;
	}

	private static SignerInfo updateSignerInfo(SignerInfo signerInfo,
			Attributes signedAttrs, byte[] signedResult)
	{
		signerInfo.getAuthenticatedAttributes().copy(signedAttrs);
		signerInfo.getEncryptedDigest().setValue(signedResult);
		return signerInfo;
	}

	/**
	 * Produces a ContentInfo whose content is a version 3 SignedData. It holds the signer
	 * certificate followed by the issuer certificate, one digest algorithm, the encoded TSTInfo as
	 * an OctetString under the TSTInfo content type, and the given SignerInfo as its only signer.
	 */
	private static TimeStampToken createTimeStampToken(SignerInfo signerInfo,
			Certificate signCert, Certificate issuerCert,
			ObjectIdentifier digestAlgo, byte[] bytesTSTInfo)
	{

		// TimeStampToken::= ContentInfo
		TimeStampToken timeStampToken = new TimeStampToken("timeStampToken");
		timeStampToken.getContentType().setValue(kl.security.pki.pkcs7.Identifiers.signedData);

		SignedData signedData = new SignedData("signedData");
		// 回书证书列表
		ExtendedCertificateOrCertificate signCertEcoc = new ExtendedCertificateOrCertificate();
		signCertEcoc.getCertificate().copy(signCert);
		signCertEcoc.setActual(signCertEcoc.getCertificate());
		signedData.getCertificates().addComponent(signCertEcoc);
		ExtendedCertificateOrCertificate issuerCertEcoc = new ExtendedCertificateOrCertificate();
		issuerCertEcoc.getCertificate().copy(issuerCert);
		issuerCertEcoc.setActual(issuerCertEcoc.getCertificate());
		signedData.getCertificates().addComponent(issuerCertEcoc);

		signedData.getVersion().setValue(BigInteger.valueOf(3));

		DigestAlgorithmIdentifier di = new DigestAlgorithmIdentifier();
		di.getAlgorithm().copy(digestAlgo);
		di.getParameters().setActual(new Null());
		// addUnique keeps the digest algorithm set free of duplicate entries.
		signedData.getDigestAlgorithms().addUnique(di);

		signedData.getContentInfo().getContentType().setValue(Identifiers.id_ct_TSTInfo);
		OctetString os = new OctetString("OctetString");
		os.setValue(bytesTSTInfo);
		signedData.getContentInfo().getContent().setActual(os);

		signedData.getSignerInfos().addComponent(signerInfo);

		timeStampToken.getContent().setActual(signedData);

		return timeStampToken;
	}

	/**
	 * The request's version, message imprint, nonce and extensions are copied into the TSTInfo, so
	 * the token echoes what the client sent. The serial number and genTime are supplied by the
	 * caller.
	 */
	public static TSTInfo createTSTInfo(TimeStampReq req,
			BigInteger serialNum, Date genTime, int accuracySeconds,
			int accuracyMillis, int accuracyMicros)
	{

		TSTInfo tstInfo = new TSTInfo();

		tstInfo.getVersion().copy(req.getVersion());

		// A request with no policy identifier gets the fixed default below.
		if (req.getTsaPolicyId().getValue() != null)
			tstInfo.getTSAPolicyId().copy(req.getTsaPolicyId());
		// 否则
		else
			tstInfo.getTSAPolicyId().setValue("2.16.840.1.114412.7.1");

		tstInfo.getGenTime().setValue(genTime);
		tstInfo.getMessageImprint().copy(req.getMessageImprint());
		tstInfo.getSerialNumber().setValue(serialNum);


		// Accuracy is included only when at least one part is positive, and zero or negative parts
		// are left out. For example, (1, 0, 500) yields seconds 1 and micros 500 with no millis
		// field, while (0, 0, 0) leaves accuracy absent.
		if (accuracySeconds > 0 || accuracyMillis > 0 || accuracyMicros > 0)
		{
			Accuracy accuracy = new Accuracy("accuracy");
			if (accuracySeconds > 0)
				accuracy.getSeconds().setValue(BigInteger.valueOf(accuracySeconds));
			if (accuracyMillis > 0)
				accuracy.getMillis().setValue(BigInteger.valueOf(accuracyMillis));
			if (accuracyMicros > 0)
				accuracy.getMicros().setValue(BigInteger.valueOf(accuracyMicros));

			tstInfo.getAccuracy().copy(accuracy);
		}

		tstInfo.getNonce().copy(req.getNonce());
		tstInfo.getExtensions().copy(req.getExtensions());

		return tstInfo;
	}

}
