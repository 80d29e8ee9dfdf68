/*
 * Builds SCEP response messages as PKCS#7-style ASN.1 structures, using either the standard PKCS#7
 * object identifiers or the SM2 ones selected by a constructor flag. genPkcsPKIEnvelop produces
 * the enveloped content: the session key is encrypted to the encryption certificate, and an inner
 * signed data, optionally carrying an enveloped private key plus certificates or CRLs, is
 * encrypted under that key. genSignerInfo builds a signer info with the SCEP authenticated
 * attributes and signs them. genSCEPpkiMessage then takes the envelope and that signer info and
 * wraps them, with the CA certificate, in an outer signed data. Digesting, encryption, signing and
 * CRL lookup are abstract hooks that subclasses supply.
 */
package com.zentafen.security.util;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.DecodeException;
import kl.security.asn1.EncodeException;
import kl.security.asn1.Null;
import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.OctetString;
import kl.security.asn1.Sequence;
import kl.security.pki.pem2.CertificateRevocationList;
import kl.security.pki.pkcs7.ContentInfo;
import kl.security.pki.pkcs7.DigestAlgorithmIdentifier;
import kl.security.pki.pkcs7.EnvelopedData;
import kl.security.pki.pkcs7.ExtendedCertificateOrCertificate;
import kl.security.pki.pkcs7.IssuerAndSerialNumber;
import kl.security.pki.pkcs7.RecipientInfo;
import kl.security.pki.pkcs7.SignedAndEnvelopedData;
import kl.security.pki.pkcs7.SignedData;
import kl.security.pki.pkcs7.SignerInfo;
import kl.security.pki.pkcs7.SigningTime;
import kl.security.pki.pkcs8.PrivateKeyInfo;
import kl.security.pki.pkcs9.Identifiers;
import kl.security.pki.scep.FailInfo;
import kl.security.pki.scep.MessageType;
import kl.security.pki.scep.PKIStatus;
import kl.security.pki.scep.RecipientNonce;
import kl.security.pki.scep.ScepSignedData;
import kl.security.pki.scep.SenderNonce;
import kl.security.pki.scep.TransactionID;
import kl.security.pki.x501.Attribute;
import kl.security.pki.x501.AttributeValue;
import kl.security.pki.x509.Certificate;

import java.io.Serializable;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.PublicKey;
import java.util.Date;
import java.util.List;

import kl.security.util.BlobUtil;
import kl.security.util.EasyBytes;
import kl.security.util.SM2CipherStruct;

/**
 * Stateless apart from the SM2 flag, so one instance can build many messages; subclasses supply
 * the four abstract crypto and CRL hooks.
 */
public abstract class ScepMsgGenerator implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Selects the content-type identifiers, the signature algorithm identifier, and whether raw
     * public-key ciphertext is re-encoded as an SM2CipherStruct.
     */
    private boolean isSM2 = false;

    public ScepMsgGenerator(boolean isSM2) {
        this.isSM2 = isSM2;
    }

    /**
     * Assembles the outer signed data (version 1) with a single digest algorithm and the CA
     * certificate as its only certificate. Its content is an octet string of type data holding the
     * DER of the envelope, and signerInfo is added as given, so the caller must build the signer
     * info over matching content.
     */
    public byte[] genSCEPpkiMessage(ObjectIdentifier digestAlgo, Certificate caCert, ContentInfo envelopData,
            SignerInfo signerInfo) throws Exception {

        ContentInfo msg = new ContentInfo();
        msg.getContentType().copy(this.id_signedData());

        SignedData scepPkiMsg = new SignedData("SCEP pkiMessage");
        scepPkiMsg.getVersion().setValue(BigInteger.valueOf(1));

        DigestAlgorithmIdentifier di = new DigestAlgorithmIdentifier();
        di.getAlgorithm().copy(digestAlgo);
        // A NULL component is added as the algorithm parameters, as is done for every algorithm
        // identifier in this class.
        di.addComponent(new Null());

        scepPkiMsg.getDigestAlgorithms().addUnique(di);

        scepPkiMsg.getContentInfo().getContentType().copy(this.id_data());

        OctetString contentValue = new OctetString("envelopData");

        // The envelope is encoded at this point, so any later change to envelopData is not
        // reflected in the message.
        contentValue.setValue(envelopData.encode());

        scepPkiMsg.getContentInfo().getContent().setActual(contentValue);

        ExtendedCertificateOrCertificate ecoc = new ExtendedCertificateOrCertificate();

        ecoc.getCertificate().copy(caCert);

        // Selects the plain-certificate alternative of the choice type; without it the choice has
        // no chosen value to encode.
        ecoc.setActual(ecoc.getCertificate());
        scepPkiMsg.getCertificates().addComponent(ecoc);

        scepPkiMsg.getSignerInfos().addComponent(signerInfo);

        msg.getContent().setActual(scepPkiMsg);

        // The message is encoded, decoded again only to hex-dump the embedded envelope bytes, and
        // then encoded a second time for the return value. A failed decode therefore surfaces here
        // as an exception.
        byte[] result = msg.encode();
        ContentInfo testContentInfo = new ContentInfo();
        testContentInfo.decode(result);

        SignedData testsd = (SignedData) testContentInfo.getContent().getActual();
        EasyBytes.hexDump("contentInfoOriData", (byte[]) testsd.getContentInfo().getContent().getValue());
        return msg.encode();

    }

    /**
     * Only a pkiStatus of "0" yields an enveloped-data ContentInfo. Any other status, null
     * included, returns a ContentInfo typed as data with no content set.
     */
    public ContentInfo genPkcsPKIEnvelop(String transID, String messageType, String pkiStatus, String failInfo,
            byte[] senderNonce, byte[] recipientNonce, byte[] protectKey, byte[] protectKeyParam, Certificate encryptCert,
            List<Certificate> devCertList, byte[] encCertPrvKey, ObjectIdentifier digestEncryptAlgo,
            ObjectIdentifier protectEncryptAlgo) throws Exception {

        ContentInfo contentInfo = new ContentInfo("envelop");

        if ("0".equals(pkiStatus)) {
            // 用加密证书公钥加密会话秘钥
            contentInfo.getContentType().copy(this.id_envelopedData());

            EnvelopedData envelop = new EnvelopedData("pkcsPKIEnvelop");
            envelop.getVersion().setValue(BigInteger.ZERO);

            // 获得已加密的session key
            RecipientInfo ri = new RecipientInfo();
            ri.getVersion().setValue(BigInteger.ZERO);

            IssuerAndSerialNumber ian = new IssuerAndSerialNumber();
            ian.getIssuer().copy(encryptCert.getIssuer());
            ian.getSerialNumber().copy(encryptCert.getSerialNumber());

            ri.getIssuerAndSerialNumber().copy(ian);

            // digestEncryptAlgo serves as both the key-encryption algorithm identifier and the
            // algorithm handed to encryptData for wrapping the session key.
            ri.getKeyEncryptionAlgorithmIdentifier().getAlgorithm().setValue(digestEncryptAlgo);
            ri.getKeyEncryptionAlgorithmIdentifier().addComponent(new Null());

            // The subclass encrypts protectKey using the DER-encoded public key of the encryption
            // certificate as its key argument.
            byte[] encryptedKey = encryptData(protectKey, encryptCert.getPublicKey().getEncoded(), protectKeyParam,
                    digestEncryptAlgo);
            // Under SM2 the raw ciphertext layout is converted into the DER SM2CipherStruct before
            // it is stored.
            if (isSM2) {
                encryptedKey = parseEncryptedData2SM2CipherData(encryptedKey);
            }
            ri.getEncryptedKey().setValue(encryptedKey);

            // The set-of alternative must be selected before the recipient is added, otherwise the
            // recipient infos would have no chosen value when encoded.
            envelop.getRecipientInfos().setActual(envelop.getRecipientInfos().getSetofRecipientInfos());
            envelop.getRecipientInfos().getSetofRecipientInfos().addComponent(ri);

            // 组成加密后的signeddata

            envelop.getEncryptedContentInfo().getContentType().setValue(this.id_data());
            envelop.getEncryptedContentInfo().getContentEncryptionAlgorithm().getAlgorithm().setValue(protectEncryptAlgo);

            // When protectKeyParam is null, the content-encryption algorithm identifier is encoded
            // without parameters.
            if (protectKeyParam != null) {
                OctetString keyParam = new OctetString();
                keyParam.setValue(protectKeyParam);
                envelop.getEncryptedContentInfo().getContentEncryptionAlgorithm().getParameters().setActual(keyParam);
            }

            // This inner ContentInfo is encrypted as a whole and is never sent in clear.
            ContentInfo repContent = new ContentInfo();

            repContent.getContentType().copy(this.id_signedData());

            ScepSignedData rep = new ScepSignedData("scepInnerSignData");

            rep.getVersion().setValue(BigInteger.ONE);
            rep.getContentInfo().getContentType().copy(this.id_data());

            // When a private key is supplied, it is packed into a signed-and-enveloped structure.
            // The same session key is encrypted to the first certificate of devCertList, so that
            // list must be non-empty here.
            if (encCertPrvKey != null) {
                SignedAndEnvelopedData prvKeyEnvelopData = new SignedAndEnvelopedData();
                prvKeyEnvelopData.getVersion().setValue(BigInteger.ONE);
                Certificate signCert = devCertList.get(0);

                RecipientInfo innerRi = new RecipientInfo();
                innerRi.getVersion().setValue(BigInteger.ZERO);

                IssuerAndSerialNumber innerIan = new IssuerAndSerialNumber();
                innerIan.getIssuer().copy(signCert.getIssuer());
                innerIan.getSerialNumber().copy(signCert.getSerialNumber());

                innerRi.getIssuerAndSerialNumber().copy(innerIan);

                innerRi.getKeyEncryptionAlgorithmIdentifier().getAlgorithm().setValue(digestEncryptAlgo);
                innerRi.getKeyEncryptionAlgorithmIdentifier().addComponent(new Null());

                byte[] sm4keyEncryptData = encryptData(protectKey, signCert.getPublicKey().getEncoded(), protectKeyParam,
                        digestEncryptAlgo);
                if (isSM2) {
                    sm4keyEncryptData = parseEncryptedData2SM2CipherData(sm4keyEncryptData);
                }

                innerRi.getEncryptedKey().setValue(sm4keyEncryptData);

                prvKeyEnvelopData.getRecipientInfos().setActual(prvKeyEnvelopData.getRecipientInfos().getSetofRecipientInfos());
                prvKeyEnvelopData.getRecipientInfos().getSetofRecipientInfos().addComponent(innerRi);

                prvKeyEnvelopData.getEncryptedContentInfo().getContentType().setValue(this.id_data());
                // The PKCS#8 key is reduced to a fixed 64-byte block before encryption under the
                // session key.
                byte[] prvKeyTobeEncrypted = trans2NakedPrvKeyData(encCertPrvKey);
                byte[] encryptedPrvKey = encryptData(prvKeyTobeEncrypted, protectKey, protectKeyParam, protectEncryptAlgo);
                prvKeyEnvelopData.getEncryptedContentInfo().getContentEncryptionAlgorithm().getAlgorithm()
                        .setValue(protectEncryptAlgo);
                if (protectKeyParam != null) {
                    OctetString keyParam = new OctetString();
                    keyParam.setValue(protectKeyParam);
                    prvKeyEnvelopData.getEncryptedContentInfo().getContentEncryptionAlgorithm().getParameters()
                            .setActual(keyParam);
                }

                prvKeyEnvelopData.getEncryptedContentInfo().getEncryptedContent().setValue(encryptedPrvKey);

                OctetString prvKeyData = new OctetString("prvKeyData");
                // The envelope is carried as DER inside an octet string that forms the inner
                // signed data's content.
                prvKeyData.setValue(prvKeyEnvelopData.encode());

                rep.getContentInfo().getContent().setActual(prvKeyData);
            }

            // Types "19", "20" and "21" add every device certificate, and "22" adds the CRLs from
            // getCRLs. Any other type adds neither, and a null messageType throws
            // NullPointerException.
            if (messageType.equals("19") || messageType.equals("21")
                    || messageType.equals("20")) {
                for (Certificate devCert : devCertList) {
                    ExtendedCertificateOrCertificate ecoc = new ExtendedCertificateOrCertificate();
                    ecoc.getCertificate().copy(devCert);
                    ecoc.setActual(ecoc.getCertificate());
                    rep.getCertificates().addComponent(ecoc);
                }
            } else if (messageType.equals("22")) {
                // The loop requires getCRLs to return a list; a null result throws
                // NullPointerException.
                List<CertificateRevocationList> crls = this.getCRLs();
                for (CertificateRevocationList crl : crls) {
                    rep.getCrls().addComponent(crl);
                }
            }

            repContent.getContent().setActual(rep);

            EasyBytes.hexDump("Inner SignedData", repContent.encode());
            // The whole encoded inner ContentInfo, not only its content, is encrypted with
            // protectKey and protectEncryptAlgo.
            byte[] encryptedData = encryptData(repContent.encode(), protectKey, protectKeyParam, protectEncryptAlgo);

            envelop.getEncryptedContentInfo().getEncryptedContent().setValue(encryptedData);
            contentInfo.getContent().setActual(envelop);

        } else {
            contentInfo.getContentType().copy(this.id_data());
        }

        return contentInfo;
    }

    /**
     * Builds a version-1 signer info named by the signer certificate's issuer and serial number.
     * Authenticated attributes are added in this order: content type, signing time, message
     * digest, transaction ID, message type, status, failInfo only when status is not "0", sender
     * nonce and recipient nonce. The encoded attributes are then signed through signData.
     */
    public SignerInfo genSignerInfo(byte[] tobeDigest, String transID, String messageType, String pkiStatus, String failInfo,
            byte[] senderNonce, byte[] recipientNonce, Certificate signer, ObjectIdentifier digestAlgo,
            ObjectIdentifier digestEncryptAlgo) throws Exception {

        SignerInfo signerInfo = new SignerInfo("signerInfo");

        signerInfo.getVersion().setValue(BigInteger.valueOf(1));
        IssuerAndSerialNumber ian = new IssuerAndSerialNumber();
        ian.getIssuer().copy(signer.getIssuer());
        ian.getSerialNumber().copy(signer.getSerialNumber());

        signerInfo.getIssuerAndSerialNumber().copy(ian);
        signerInfo.getDigestAlgorithm().getAlgorithm().copy(digestAlgo);
        signerInfo.getDigestAlgorithm().addComponent(new Null());

        Attribute contentTypeAttr = new Attribute();
        contentTypeAttr.getType().copy(Identifiers.contentType);

        AttributeValue ctAttrValue = new AttributeValue();
        // The content-type attribute is id_data, the same type genSCEPpkiMessage gives the outer
        // content.
        ctAttrValue.setActual(this.id_data());

        contentTypeAttr.getValues().addComponent(ctAttrValue);

        signerInfo.getAuthenticatedAttributes().addComponent(contentTypeAttr);

        // signingTime
        Attribute signingTimeAttr = new Attribute();
        signingTimeAttr.getType().copy(Identifiers.signingTime);
        AttributeValue stAttrValue = new AttributeValue();
        SigningTime signingTime = new SigningTime();
        // The signing time is the clock at build time, so two calls with identical arguments
        // produce different signatures.
        signingTime.getUTCTime().setValue(new Date());
        signingTime.setActual(signingTime.getUTCTime());
        stAttrValue.setActual(signingTime);
        signingTimeAttr.getValues().addComponent(stAttrValue);
        signerInfo.getAuthenticatedAttributes().addComponent(signingTimeAttr);
        // messageDigest
        Attribute digestAttr = new Attribute("messageDigest");
        digestAttr.getType().copy(Identifiers.messageDigest);

        AttributeValue digestAttrValue = new AttributeValue();
        OctetString digestValue = new OctetString();
        // The digest is taken over whatever bytes the caller passes. A verifier compares it with a
        // digest of the signed content, which genSCEPpkiMessage sets to the envelope's encoding.
        byte[] digested = this.digestData(tobeDigest, digestAlgo);
        digestValue.setValue(digested);
        digestAttrValue.setActual(digestValue);

        digestAttr.getValues().addComponent(digestAttrValue);

        signerInfo.getAuthenticatedAttributes().addComponent(digestAttr);

        // transID
        Attribute transIDAttr = new Attribute("transID");
        transIDAttr.getType().copy(kl.security.pki.scep.Identifiers.transId);

        AttributeValue transIDValue = new AttributeValue();

        TransactionID id = new TransactionID();
        id.setValue(transID);
        transIDValue.setActual(id);
        transIDAttr.getValues().addComponent(transIDValue);

        signerInfo.getAuthenticatedAttributes().addComponent(transIDAttr);

        // messageType
        Attribute messageTypeAttr = new Attribute("messageType");
        messageTypeAttr.getType().copy(kl.security.pki.scep.Identifiers.messageType);

        AttributeValue messageTypeValue = new AttributeValue();

        MessageType type = new MessageType();
        type.setValue(messageType);
        messageTypeValue.setActual(type);
        messageTypeAttr.getValues().addComponent(messageTypeValue);

        signerInfo.getAuthenticatedAttributes().addComponent(messageTypeAttr);

        // pkiStatus
        Attribute pkiStatusAttr = new Attribute("pkiStatus");
        pkiStatusAttr.getType().copy(kl.security.pki.scep.Identifiers.pkiStatus);

        AttributeValue pkiStatusValue = new AttributeValue();
        PKIStatus status = new PKIStatus();
        status.setValue(pkiStatus);

        pkiStatusValue.setActual(status);

        pkiStatusAttr.getValues().addComponent(pkiStatusValue);

        signerInfo.getAuthenticatedAttributes().addComponent(pkiStatusAttr);

        // failInfo
        if (!"0".equals(pkiStatus)) {
            Attribute failInfoAttr = new Attribute("failInfo");
            failInfoAttr.getType().copy(kl.security.pki.scep.Identifiers.failInfo);

            AttributeValue failInfoValue = new AttributeValue();
            FailInfo info = new FailInfo();
            info.setValue(failInfo);
            failInfoValue.setActual(info);

            failInfoAttr.getValues().addComponent(failInfoValue);

            signerInfo.getAuthenticatedAttributes().addComponent(failInfoAttr);
        }
        // senderNonce

        Attribute senderNonceAttr = new Attribute("senderNonce");
        senderNonceAttr.getType().copy(kl.security.pki.scep.Identifiers.senderNonce);

        AttributeValue senderNonceValue = new AttributeValue();

        SenderNonce sender = new SenderNonce();
        sender.setValue(senderNonce);
        senderNonceValue.setActual(sender);

        senderNonceAttr.getValues().addComponent(senderNonceValue);

        signerInfo.getAuthenticatedAttributes().addComponent(senderNonceAttr);
        // recipientNonce
        Attribute recipientNonceAttr = new Attribute("recipientNonce");
        recipientNonceAttr.getType().copy(kl.security.pki.scep.Identifiers.recipientNonce);

        AttributeValue recipientNonceValue = new AttributeValue();
        RecipientNonce recipient = new RecipientNonce();
        recipient.setValue(recipientNonce);
        recipientNonceValue.setActual(recipient);
        recipientNonceAttr.getValues().addComponent(recipientNonceValue);
        signerInfo.getAuthenticatedAttributes().addComponent(recipientNonceAttr);

        // signature

        if (isSM2) {
            signerInfo.getDigestEncryptionAlgorithm().getAlgorithm().copy(
                    kl.security.gb.Identifiers.id_cn_gmj_algo_sm2_sign);
            signerInfo.getDigestEncryptionAlgorithm().addComponent(new Null());

        } else {
            signerInfo.getDigestEncryptionAlgorithm().getAlgorithm().copy(
                    kl.security.pki.pkcs1.Identifiers.rsaEncryption);
            signerInfo.getDigestEncryptionAlgorithm().addComponent(new Null());
        }

        // The signature covers the encoded authenticated attributes, so every attribute must
        // already be added; adding one afterwards would break verification.
        byte[] tobeSigned = signerInfo.getTobeSignedAuthenticatedAttributesEncoded();

        // signData receives the signer certificate's public key rather than a private key, so the
        // subclass must produce the signature from it.
        byte[] signData = signData(tobeSigned, signer.getPublicKey(), digestAlgo, digestEncryptAlgo);

        signerInfo.getEncryptedDigest().setValue(signData);

        return signerInfo;
    }

    /**
     * Decodes PKCS#8 and then decodes the inner key as an integer followed by an octet string. The
     * octet string is right-aligned into a 64-byte block after 32 zero bytes, so a 32-byte key
     * fills bytes 32 to 63. A key longer than 32 bytes overflows the buffer, and a shorter one
     * leaves trailing zeros.
     */
    private byte[] trans2NakedPrvKeyData(byte[] oriPrvKey) throws DecodeException {
        PrivateKeyInfo pki = new PrivateKeyInfo();
        pki.decode(oriPrvKey);
        byte[] prvKeyData = (byte[]) pki.getPrivateKey().getValue();
        UnKnownStruct prvKey = new UnKnownStruct();
        prvKey.decode(prvKeyData);
        byte[] nakedPrvKey = (byte[]) prvKey.getOctetString().getValue();
        byte[] head = new byte[32];
        ByteBuffer buffer = ByteBuffer.allocate(64);
        buffer.put(head);
        buffer.put(nakedPrvKey);
        return buffer.array();
    }

    /**
     * An ASN.1 sequence of an INTEGER then an OCTET STRING; the order of addComponent calls fixes
     * the decode order. The private constructor leaves creation to the enclosing class.
     */
    public static class UnKnownStruct extends Sequence {
        private AsnInteger integer = new AsnInteger();
        private OctetString octetString;

        private UnKnownStruct() {
            this.addComponent(integer);
            octetString = new OctetString();
            this.addComponent(octetString);
        }

        public AsnInteger getInteger() {
            return integer;
        }

        public OctetString getOctetString() {
            return octetString;
        }
    }

    public abstract List<CertificateRevocationList> getCRLs();

    public abstract byte[] digestData(byte[] data, ObjectIdentifier digestAlgo) throws Exception;

    /**
     * Used for both kinds of encryption: with a DER public key as key for session-key wrapping,
     * and with protectKey for content encryption.
     */
    public abstract byte[] encryptData(byte[] data, byte[] key, byte[] keyParam, ObjectIdentifier encryptAlgo)
            throws Exception;

    /**
     * Receives the encoded authenticated attributes together with both algorithm identifiers and
     * returns the signature value stored in the signer info.
     */
    public abstract byte[] signData(byte[] data, PublicKey signerKey, ObjectIdentifier digestAlgo,
            ObjectIdentifier digestEncryptAlgo) throws Exception;

    /**
     * Each id_ method returns the SM2 identifier when isSM2 is set and the PKCS#7 one otherwise,
     * so all structures in a message use one family.
     */
    protected ObjectIdentifier id_signedData() {
        return (isSM2 ? kl.security.gb.Identifiers.id_cn_gmj_std_base_security_msg_signedData
                : kl.security.pki.pkcs7.Identifiers.signedData);
    }

    protected ObjectIdentifier id_envelopedData() {
        return (isSM2 ? kl.security.gb.Identifiers.id_cn_gmj_std_base_security_msg_envelopedData
                : kl.security.pki.pkcs7.Identifiers.envelopedData);
    }

    protected ObjectIdentifier id_data() {
        return (isSM2 ? kl.security.gb.Identifiers.id_cn_gmj_std_base_security_msg_data
                : kl.security.pki.pkcs7.Identifiers.data);
    }

    /**
     * Chooses among three raw input layouts by comparing the length with 132 (4 × 32 + 4). In
     * every case X, Y, hash and ciphertext are read and re-encoded as a DER SM2CipherStruct.
     */
    protected byte[] parseEncryptedData2SM2CipherData(byte[] eccCipher) throws EncodeException {
        int SM2_MAX_LEN = 32;
        byte[] x = new byte[SM2_MAX_LEN];
        byte[] y = new byte[SM2_MAX_LEN];
        byte[] c = new byte[SM2_MAX_LEN];

        byte[] hash = new byte[SM2_MAX_LEN];
        int cipherLen = 0;
        // The first byte is skipped, then X, Y, the ciphertext and a 32-byte hash follow. The
        // ciphertext length is the total minus 97, so a 113-byte input yields 16 cipher bytes, and
        // inputs shorter than 97 bytes fail with a negative array size.
        if (eccCipher.length < SM2_MAX_LEN * 4 + 4) {
            ByteBuffer buffer = ByteBuffer.wrap(eccCipher);
            buffer.position(1);
            cipherLen = eccCipher.length - 1 - SM2_MAX_LEN - SM2_MAX_LEN - hash.length;

            buffer.get(x);
            buffer.get(y);
            c = new byte[cipherLen];
            buffer.get(c, 0, cipherLen);
            buffer.get(hash);

        } else if (eccCipher.length == SM2_MAX_LEN * 4 + 4) {
            ByteBuffer buffer = ByteBuffer.wrap(eccCipher);
            buffer.position(0);
            cipherLen = buffer.getInt();
            buffer.get(x);
            buffer.get(y);
            c = new byte[cipherLen];
            buffer.get(c, 0, cipherLen);
            // Skips the unused remainder of the fixed 32-byte cipher field so the position lands
            // on the hash.
            buffer.position(buffer.position() + SM2_MAX_LEN - cipherLen);
            buffer.get(hash);

        } else {
            // Layout: X and Y each sit in the low 32 bytes of a 64-byte field, followed by the
            // 32-byte hash, a 4-byte little-endian length, then the ciphertext. A 16-byte cipher
            // gives 64 + 64 + 32 + 4 + 16 = 180 bytes.
            ByteBuffer bb = ByteBuffer.wrap(eccCipher);
            bb.position(0);
            bb.position(bb.position() + SM2_MAX_LEN);
            bb.get(x);
            bb.position(bb.position() + SM2_MAX_LEN);
            bb.get(y);
            bb.get(hash);
            cipherLen = bb.getInt();
            // ByteBuffer reads big-endian by default, so the little-endian length has to be
            // converted before use.
            cipherLen = BlobUtil.little2BigEndian(cipherLen);
            c = new byte[cipherLen];
            bb.get(c, 0, cipherLen);
        }
        SM2CipherStruct cipherStruct = new SM2CipherStruct();
        // The signum of 1 makes coordinates with a high top bit encode as positive integers.
        BigInteger bX = new BigInteger(1, x);
        cipherStruct.getX().setValue(bX);
        BigInteger bY = new BigInteger(1, y);
        cipherStruct.getY().setValue(bY);
        cipherStruct.getHash().setValue(hash);
        cipherStruct.getCipher().setValue(c);
        return cipherStruct.encode();
    }
}
