/*
 * Builds a PKCS#7 SignedData time-stamp response in the layout the class comment gives.
 * createAttributes turns a digest and a time into the three signed attributes, always in the same
 * order. createTimeStampResp then wraps the content bytes, the signer certificate, any chain
 * certificates that decode, and a single SignerInfo that carries those attributes and the
 * signature bytes. Nothing is hashed or signed here. The caller computes the digest and the
 * signature and passes them in, so the Attributes given to createTimeStampResp must be the ones
 * that were signed.
 */
package kl.pki.platform.tsa.helper;

import java.math.BigInteger;
import java.sql.Timestamp;

import kl.security.asn1.DecodeException;
import kl.security.asn1.Null;
import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.OctetString;
import kl.security.asn1.UTCTime;
import kl.security.pki.pkcs7.Attributes;
import kl.security.pki.pkcs7.DigestAlgorithmIdentifier;
import kl.security.pki.pkcs7.ExtendedCertificateOrCertificate;
import kl.security.pki.pkcs7.Identifiers;
import kl.security.pki.pkcs7.SignedData;
import kl.security.pki.pkcs7.SignerInfo;
import kl.security.pki.pkcs7.SignerInfos;
import kl.security.pki.x501.Attribute;
import kl.security.pki.x501.AttributeValue;
import kl.security.pki.x509.Certificate;
import kl.security.util.Base64;

/**
 * 构造微软格式的时间戳响应，签名属性依次为“contentType”，“signingTime”，“messageDigest”。
 * 
 */
public class MsTimeStampRespCreator
{
	/**
	 * Each attribute holds exactly one value: an object identifier for the first, a UTCTime built
	 * from timeStamp for the second, and an OctetString of hashResult for the third. hashResult is
	 * stored as given, with no length check against any algorithm.
	 */
	public static Attributes createAttributes(byte[] hashResult, Timestamp timeStamp)
	{
		Attributes authAttrs = new Attributes();

		// 手动设置其signedAttrs
		Attribute contentTypeAttr = new Attribute();
		contentTypeAttr.getType().setValue("1.2.840.113549.1.9.3");
		AttributeValue contentTypeValue = new AttributeValue();
		contentTypeValue.setActual(Identifiers.data);
		contentTypeAttr.getValues().addComponent(contentTypeValue);
		authAttrs.addComponent(contentTypeAttr);

		Attribute signingTimeAttr = new Attribute();
		signingTimeAttr.getType().setValue("1.2.840.113549.1.9.5");
		AttributeValue signingTimeValue = new AttributeValue();
		UTCTime sigingTime = new UTCTime();
		sigingTime.setValue(timeStamp);
		signingTimeValue.setActual(sigingTime);
		signingTimeAttr.getValues().addComponent(signingTimeValue);
		authAttrs.addComponent(signingTimeAttr);

		Attribute digestAttr = new Attribute();
		digestAttr.getType().setValue("1.2.840.113549.1.9.4");
		AttributeValue digestValue = new AttributeValue();
		OctetString os = new OctetString();
		os.setValue(hashResult);
		digestValue.setActual(os);
		digestAttr.getValues().addComponent(digestValue);
		authAttrs.addComponent(digestAttr);
		
		return authAttrs;
	}

	/**
	 * The SignedData and the SignerInfo both use version 1, and both algorithm identifiers get
	 * explicit NULL parameters. The signer is identified by the issuer and serial number read from
	 * signerCert.
	 */
	public static SignedData createTimeStampResp(Certificate signerCert, ObjectIdentifier digestAlgoOid,
			ObjectIdentifier signAlgoOid, byte[] toBeSigned, String[] certChains, Attributes authAttrs, byte[] signResult)

	{
		SignedData signedData = new SignedData("signedData");
		signedData.getVersion().setValue(BigInteger.valueOf(1));

		DigestAlgorithmIdentifier digestAlgo = new DigestAlgorithmIdentifier();
		digestAlgo.getAlgorithm().copy(digestAlgoOid);
		digestAlgo.getParameters().setActual(new Null("Null"));
		signedData.getDigestAlgorithms().addComponent(digestAlgo);

		signedData.getContentInfo().getContentType().copy(Identifiers.data);
		OctetString osToBeSigned = new OctetString("toBeSigned");
		osToBeSigned.setValue(toBeSigned);
		signedData.getContentInfo().getContent().setActual(osToBeSigned);

		ExtendedCertificateOrCertificate signerEcoc = new ExtendedCertificateOrCertificate();
		// The certificate alternative of the choice is selected first, and signerCert is copied
		// into it afterwards; each chain entry below follows the same order.
		signerEcoc.setActual(signerEcoc.getCertificate());
		signerEcoc.getCertificate().copy(signerCert);
		signedData.getCertificates().addComponent(signerEcoc);

		// certChains is iterated directly, so it must not be null, and its entries are expected to
		// be Base64 text.
		for (String certValue : certChains)
		{
			// Null entries and strings of 100 characters or fewer are skipped without error. An
			// entry whose decode throws DecodeException is dropped by the continue, so one bad
			// chain entry never stops the response from being built.
			if (certValue != null && certValue.length() > 100)
			{
				Certificate cert = new Certificate();
				try
				{
					cert.decode(Base64.decode(certValue.getBytes()));
				}
				catch (DecodeException e)
				{
					continue;
				}
				ExtendedCertificateOrCertificate ecocChain = new ExtendedCertificateOrCertificate();
				ecocChain.setActual(ecocChain.getCertificate());
				ecocChain.getCertificate().copy(cert);
				signedData.getCertificates().addComponent(ecocChain);
			}
		}

		SignerInfos signerInfos = signedData.getSignerInfos();

		SignerInfo signerInfo = new SignerInfo();
		signerInfos.addComponent(signerInfo);
		signerInfo.getVersion().setValue( BigInteger.ONE);
		
		signerInfo.getIssuerAndSerialNumber().getIssuer().copy(signerCert.getIssuer());
		signerInfo.getIssuerAndSerialNumber().getSerialNumber().copy(signerCert.getSerialNumber());
		
		signerInfo.getDigestAlgorithm().getAlgorithm().copy(digestAlgoOid);
		signerInfo.getDigestAlgorithm().getParameters().setActual(new Null("Null"));
		
		signerInfo.getDigestEncryptionAlgorithm().getAlgorithm().copy(signAlgoOid);
		signerInfo.getDigestEncryptionAlgorithm().getParameters().setActual(new Null("Null"));

		// Attributes are added one at a time in the order authAttrs holds them, so the SignerInfo
		// carries exactly the attributes passed in.
		for (int i = 0; i < authAttrs.getComponentCount(); i++)
		{
			Attribute attr = authAttrs.getAttribute(i);
			signerInfo.getAuthenticatedAttributes().addComponent(attr);
		}
		signerInfo.getEncryptedDigest().setValue(signResult);	

		
		return signedData;
	}
}
