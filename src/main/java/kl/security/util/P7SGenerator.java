/*
 * Builds a PKCS#7 SignedData signature over a byte array with SHA-1 with RSA and can wrap it in a
 * multipart/signed S/MIME text message. generatePkcs7 fills in the ContentInfo, the signer's
 * issuer and serial number, and four authenticated attributes. It then signs the encoding of those
 * attributes and returns the encoded structure. generateP7sStr first gets an envelope holding a
 * random boundary, the header and the signature part's description. It then adds the original text
 * and the line-wrapped Base64 signature, and the inner P7SEnvelope's toString lays out the parts.
 * The two public flags decide whether the certificate and the original data are placed inside the
 * SignedData.
 */
package kl.security.util;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Date;
import java.util.Random;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.Null;
import kl.security.asn1.OctetString;
import kl.security.asn1.UTCTime;
import kl.security.pki.pkcs7.ContentInfo;
import kl.security.pki.pkcs7.DigestAlgorithmIdentifier;
import kl.security.pki.pkcs7.ExtendedCertificateOrCertificate;
import kl.security.pki.pkcs7.Identifiers;
import kl.security.pki.pkcs7.IssuerAndSerialNumber;
import kl.security.pki.pkcs7.SignedData;
import kl.security.pki.pkcs7.SignerInfo;
import kl.security.pki.pkcs9.SMIMECapabilities;
import kl.security.pki.pkcs9.SMIMECapability;
import kl.security.pki.x501.Attribute;
import kl.security.pki.x501.AttributeValue;
import kl.security.pki.x509.Certificate;

public class P7SGenerator {
	/**
	 * When true, the signer's certificate is added to the SignedData certificates set.
	 */
	public boolean needCert = true;
	/**
	 * When false the encapsulated content value is null, so the signature is detached and the data
	 * must be supplied separately to verify it.
	 */
	public boolean needOriData = false;
	/**
	 * Prefix of every boundary; toString adds "--" in front, so delimiter lines begin with six
	 * dashes.
	 */
	private final static String BOUNDARY_HEAD = "----";

	/**
	 * 
	 * @param needCert
	 *            是否包含证书块
	 * @param needOriData
	 *            是否包含原数据块
	 */
	public P7SGenerator(boolean needCert, boolean needOriData) {
		this.needCert = needCert;
		this.needOriData = needOriData;
	}

	/**
	 * Keeps the field defaults: certificate included, data detached.
	 */
	public P7SGenerator() {
	}

	/**
	 * The signature covers the encoded authenticated attributes, not oriData itself; the data is
	 * bound to it through the SHA-1 messageDigest attribute. oriData is hashed even when
	 * needOriData is false.
	 */
	public byte[] generatePkcs7(Certificate certificate, PrivateKey prvKey,
			byte[] oriData) throws Exception {
		ContentInfo ci = new ContentInfo();
		SignedData signedData = new SignedData();
		ci.getContentType().copy(Identifiers.signedData);
		if (this.needCert) {
			ExtendedCertificateOrCertificate ecoc = new ExtendedCertificateOrCertificate();
			ecoc.getCertificate().copy(certificate);
			// Selects the certificate alternative of the choice; without it the copied certificate
			// would not be the encoded value.
			ecoc.setActual(ecoc.getCertificate());
			signedData.getCertificates().addComponent(ecoc);
		}
		signedData.getVersion().setValue(BigInteger.valueOf(1));
		DigestAlgorithmIdentifier di = new DigestAlgorithmIdentifier();
		di.getAlgorithm().copy(
				kl.security.pki.pkcs1.Identifiers.id_SHA1);
		di.addComponent(new Null());
		// The digest algorithm goes into a set, so adding the same identifier again leaves a
		// single entry.
		signedData.getDigestAlgorithms().addUnique(di);
		signedData.getContentInfo().getContentType().copy(
				kl.security.pki.pkcs7.Identifiers.data);
		// The content is typed as an OctetString before its value is set, either to the data or to
		// null for a detached signature.
		signedData.getContentInfo().getContent().setActual(new OctetString());
		if (needOriData)
			signedData.getContentInfo().getContent().setValue(oriData);
		else
			signedData.getContentInfo().getContent().setValue(null);
		SignerInfo si = new SignerInfo();
		si.getVersion().setValue(BigInteger.valueOf(1));
		IssuerAndSerialNumber ian = new IssuerAndSerialNumber();
		// Verifiers locate the signer by the issuer and serial number copied here, so prvKey has
		// to be the key of this same certificate.
		ian.getIssuer().copy(certificate.getIssuer());
		ian.getSerialNumber().copy(certificate.getSerialNumber());
		si.getIssuerAndSerialNumber().copy(ian);
		si.getDigestAlgorithm().getAlgorithm()
				.copy(kl.security.pki.pkcs1.Identifiers.id_SHA1);
		si.getDigestAlgorithm().addComponent(new Null());

		// rsaEncryption here matches the SHA1WITHRSA engine used below; the digest algorithm above
		// must stay SHA-1 to agree with it.
		si.getDigestEncryptionAlgorithm().getAlgorithm().copy(
				kl.security.pki.pkcs1.Identifiers.rsaEncryption);
		si.getDigestEncryptionAlgorithm().addComponent(new Null());
		// 内容类型
		Attribute att1 = new Attribute();
		att1.getType().copy(kl.security.pki.pkcs9.Identifiers.contentType);
		AttributeValue av1 = new AttributeValue();
		av1.setActual(Identifiers.data);
		att1.getValues().addComponent(av1);
		si.getAuthenticatedAttributes().addComponent(att1);
		// 创建时间
		Attribute att2 = new Attribute();
		att2.getType().copy(kl.security.pki.pkcs9.Identifiers.signingTime);
		AttributeValue av2 = new AttributeValue();
		UTCTime time = new UTCTime();
		// Uses the clock at call time, so two calls with the same input produce different bytes.
		time.setValue(new java.util.Date());
		av2.setActual(time);
		att2.getValues().addComponent(av2);
		si.getAuthenticatedAttributes().addComponent(att2);
		// digest属性生成
		Attribute att3 = new Attribute();
		att3.getType().copy(kl.security.pki.pkcs9.Identifiers.messageDigest);
		OctetString digest = new OctetString();
		// 根据待签名数据取其摘要并填充
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(oriData);
		digest.setValue(md.digest());
		AttributeValue av3 = new AttributeValue();
		av3.setActual(digest);
		att3.getValues().addComponent(av3);
		si.getAuthenticatedAttributes().addComponent(att3);

		// sm属性
		Attribute att4 = new Attribute();
		att4.getType().copy(kl.security.pki.pkcs9.Identifiers.SMIMECapabilities);
		AttributeValue av4 = new AttributeValue();
		// 构建smime ASN。。。。
		SMIMECapabilities scs = new SMIMECapabilities();
		SMIMECapability sc1 = new SMIMECapability();
		sc1.getCapabilityID().copy(
				kl.security.pki.cms.Identifiers.des_ede3_cbc);
		scs.addComponent(sc1);
		SMIMECapability sc2 = new SMIMECapability();
		sc2.getCapabilityID().copy(kl.security.pki.cms.Identifiers.rc2_cbc);
		AsnInteger integer2 = new AsnInteger();
		integer2.setValue(BigInteger.valueOf(128));
		sc2.getParameters().setActual(integer2);
		scs.addComponent(sc2);
		SMIMECapability sc3 = new SMIMECapability();
		sc3.getCapabilityID().copy(kl.security.pki.cms.Identifiers.rc2_cbc);
		AsnInteger integer3 = new AsnInteger();
		integer3.setValue(BigInteger.valueOf(64));
		sc3.getParameters().setActual(integer3);
		scs.addComponent(sc3);
		SMIMECapability sc4 = new SMIMECapability();
		sc4.getCapabilityID()
				.copy(kl.security.pki.cms.Identifiers.des_cbc);
		scs.addComponent(sc4);
		SMIMECapability sc5 = new SMIMECapability();
		sc5.getCapabilityID().copy(kl.security.pki.cms.Identifiers.rc2_cbc);
		AsnInteger integer5 = new AsnInteger();
		integer5.setValue(BigInteger.valueOf(40));
		sc5.getParameters().setActual(integer5);
		scs.addComponent(sc5);
		av4.setActual(scs);
		att4.getValues().addComponent(av4);
		si.getAuthenticatedAttributes().addComponent(att4);
		// SM属性结束......
		// 准备pk
		Signature s = Signature.getInstance("SHA1WITHRSA");
		s.initSign(prvKey);
		s.update(si.getTobeSignedAuthenticatedAttributesEncoded());
		byte[] signedDataBytes = s.sign();
		// 数据签名
		si.getEncryptedDigest().setValue(signedDataBytes);
		signedData.getSignerInfos().addComponent(si);
		ci.getContent().setActual(signedData);
		return ci.encode();
	}

	/**
	 * 生成 mime格式的签名信息
	 */
	public String generateP7sStr(Certificate certificate, PrivateKey prvKey,
			byte[] oriData) throws Exception {
		// Building the envelope generates the boundary, header and part description; the original
		// data and signature are filled in below.
		P7SEnvelope envelope = this.genP7SEnvelope();
		// The original part is the data decoded with the platform default charset.
		envelope.setOriData(new String(oriData));
		// 签名+BASE64
		byte[] signedData = this.generatePkcs7(certificate, prvKey, oriData);
		String b64ori = new String(Base64.encode(signedData));
		// 添加回车
		StringBuilder sb = new StringBuilder();
		// Wraps the Base64 text every 64 characters with no trailing newline; a 130-character
		// string becomes 64, newline, 64, newline, 2.
		for (int i = 0; i < b64ori.length(); i++) {
			// The i != 0 check keeps the output from starting with a blank line.
			if ((i % 64 == 0) && (i != 0))
				sb.append("\n");
			sb.append(b64ori.charAt(i));
		}
		envelope.setSignedData(sb.toString());
		return envelope.toString();
	}

	/**
	 * 构建分界符
	 */
	public String genBoundary() {
		// Result is "----" plus 32 uppercase hex digits, 36 characters in all.
		StringBuilder sb = new StringBuilder();
		sb.append(BOUNDARY_HEAD);
		// Seeded with the current millisecond, so two calls within the same millisecond yield the
		// same boundary.
		Random random = new Random(System.currentTimeMillis());
		for (int i = 0; i < 32; i++) {
			Integer rad = random.nextInt(16);
			sb.append(Integer.toHexString(rad).toUpperCase());
		}
		return sb.toString();
	}

	/**
	 * 构建P7S信封
	 */
	private P7SEnvelope genP7SEnvelope() {
		// Only boundary, head and contentTypeDesc are set; oriData and signedData stay null until
		// the caller fills them.
		P7SEnvelope envelope = new P7SEnvelope();
		// 构建分界符
		String boundary = genBoundary();
		envelope.setBoundary(boundary);
		// 构建头信息
		String head = genEnvelopeHead(boundary);
		envelope.setHead(head);
		// 构建ContentDesc描述
		String contentTypeDesc = genContentTypeDesc();
		envelope.setContentTypeDesc(contentTypeDesc);
		return envelope;
	}

	/**
	 * 构建head项
	 */
	private String genEnvelopeHead(String boundary) {
		// The quoted boundary must be the one used in the delimiter lines; micalg=sha1 agrees with
		// the digest used in generatePkcs7.
		StringBuilder sb = new StringBuilder();
		sb.append("MIME-Version: 1.0").append("\n");
		sb
				.append(
						"Content-Type: multipart/signed; protocol=\"application/x-pkcs7-signature\"; micalg=sha1; boundary=\"")
				.append(boundary).append("\"\n\n");
		sb.append("This is an S/MIME signed message");
		return sb.toString();
	}

	/**
	 * 构建base64签名项的描述
	 */
	private String genContentTypeDesc() {
		// Ends without a newline; toString appends the blank line that separates these headers
		// from the Base64 body.
		StringBuilder sb = new StringBuilder();
		sb
				.append(
						"Content-Type: application/x-pkcs7-signature; name=\"smime.p7s\"")
				.append("\n");
		sb.append("Content-Transfer-Encoding: base64").append("\n");
		sb.append("Content-Disposition: attachment; filename=\"smime.p7s\"");
		return sb.toString();
	}

	/**
	 * Plain holder whose parts are only combined in toString; each field should be set before it
	 * is called, or "null" is printed.
	 */
	class P7SEnvelope implements Serializable {
		private static final long serialVersionUID = 1L;
		String head;// smim头信息
		String oriData;// 原文
		String contentTypeDesc;// ContentType描述
		String signedData;// 签名部分
		String boundary;// 分界符

		public String getContentTypeDesc() {
			return contentTypeDesc;
		}

		public void setContentTypeDesc(String contentTypeDesc) {
			this.contentTypeDesc = contentTypeDesc;
		}

		public String getBoundary() {
			return boundary;
		}

		public void setBoundary(String boundary) {
			this.boundary = boundary;
		}

		public String getHead() {
			return head;
		}

		public void setHead(String head) {
			this.head = head;
		}

		public String getOriData() {
			return oriData;
		}

		public void setOriData(String oriData) {
			this.oriData = oriData;
		}

		public String getSignedData() {
			return signedData;
		}

		public void setSignedData(String signedData) {
			this.signedData = signedData;
		}

		@Override
		public String toString() {
			// Order is header, blank line, delimiter, original text, delimiter, signature headers,
			// blank line, Base64, blank line, then the closing delimiter ending in "--". All lines
			// end with "\n".
			StringBuilder sb = new StringBuilder();
			sb.append(head).append("\n\n");// 2个回车
			sb.append("--" + boundary).append("\n");
			sb.append(oriData).append("\n");
			sb.append("--" + boundary).append("\n");
			sb.append(contentTypeDesc).append("\n\n");// 2个回车
			sb.append(signedData).append("\n\n");// 2个回车
			sb.append("--" + boundary + "--").append("\n\n");
			return sb.toString();
		}
	}

}
