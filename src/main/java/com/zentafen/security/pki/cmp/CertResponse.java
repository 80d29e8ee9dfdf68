/*
 * Maps a CMP certificate response between two wire layouts: the current Sequence of certReqId,
 * status, certifiedKeyPair and rspInfo, and an older layout held in
 * com.zentafen.security.old.CertResponse, whose key pair carries the private key as an
 * EncryptedValue instead of a SignedAndEnvelopedData. A static format setting picks the layout for
 * every instance, both when makeContentsOctets encodes and when decode reads. Encoding in the old
 * layout copies fields into a fresh old object and converts the private key. Decoding in the old
 * layout, or after the current layout fails, goes through parse, which copies the old fields back
 * and rebuilds the SignedAndEnvelopedData with makeSignedAndEnvelopedData.
 */
package com.zentafen.security.pki.cmp;

import com.zentafen.security.asn1.AsnInteger;
import com.zentafen.security.asn1.DecodeException;
import com.zentafen.security.asn1.DecodeStream;
import com.zentafen.security.asn1.EncodeException;
import com.zentafen.security.asn1.Null;
import com.zentafen.security.asn1.ObjectIdentifier;
import com.zentafen.security.asn1.OctetString;
import com.zentafen.security.asn1.Sequence;
import com.zentafen.security.pki.cms.IV;
import com.zentafen.security.pki.crmf.EncryptedValue;
import com.zentafen.security.pki.pkcs1.Identifiers;
import com.zentafen.security.pki.pkcs7.ContentEncryptionAlgorithmIdentifier;
import com.zentafen.security.pki.pkcs7.DigestAlgorithmIdentifier;
import com.zentafen.security.pki.pkcs7.RecipientInfo;
import com.zentafen.security.pki.pkcs7.RecipientInfos;
import com.zentafen.security.pki.pkcs7.SignedAndEnvelopedData;
import com.zentafen.security.pki.x509.AlgorithmIdentifier;
import com.zentafen.security.pki.x509.CertificateSerialNumber;
import com.zentafen.security.pki.x509.Name;

import java.math.BigInteger;

import koal.security.KoalAsnVersion;

/**
 * The CMP CertResponse definition.
 *
 <pre>
 CertResponse ::= SEQUENCE {
 certReqId AsnInteger,
 -- to match this response with corresponding request (a value
 -- of -1 is to be used if certReqId is not specified in the
 -- corresponding request)
 status PKIStatusInfo,
 certifiedKeyPair CertifiedKeyPair OPTIONAL,
 rspInfo OctetString OPTIONAL,
 --analogous to the id_regInfo-utf8Pairs string defined
 --for regInfo in CertReqMsg [CRMF]
 }
 </pre>
 *
 */
public class CertResponse extends Sequence {

    /**
     * Shared by all instances and read on each encode and decode, so a call to setKoalAsnVersion
     * changes the layout of every later call, including calls on objects built earlier.
     */
    private static KoalAsnVersion m_koalAsnVersion = KoalAsnVersion.V1_5_X;
    private AsnInteger m_certReqId = new AsnInteger("certReqId");
    private PKIStatusInfo m_status;
    private CertifiedKeyPair m_certifiedKeyPair;
    private OctetString m_rspInfo;

    /**
     * Default constructor.
     */
    public CertResponse() {
        addComponent(m_certReqId);
        m_status = new PKIStatusInfo("status");
        addComponent(m_status);
        m_certifiedKeyPair = new CertifiedKeyPair("certifiedKeyPair");
        // certifiedKeyPair and rspInfo are marked optional as in the definition; certReqId and
        // status stay required.
        m_certifiedKeyPair.setOptional(true);
        addComponent(m_certifiedKeyPair);
        m_rspInfo = new OctetString("rspInfo");
        m_rspInfo.setOptional(true);
        addComponent(m_rspInfo); }

    public CertResponse(String identifier) {
        this();
        setIdentifier(identifier); }

    public com.zentafen.security.pki.cmp.CertifiedKeyPair getCertifiedKeyPair() {
        return m_certifiedKeyPair; }
    public com.zentafen.security.asn1.AsnInteger getCertReqId() {
        return m_certReqId; }
    public com.zentafen.security.asn1.OctetString getRspInfo() {
        return m_rspInfo; }
    public com.zentafen.security.pki.cmp.PKIStatusInfo getStatus() {
        return m_status; }

    public static void setKoalAsnVersion(KoalAsnVersion koalAsnVersion) {
        m_koalAsnVersion = koalAsnVersion;
    }

    protected byte[] makeContentsOctets()
        throws EncodeException
    {
        // V1_0_X writes the old layout; any other setting, including the initial V1_5_X,
        // concatenates the component encodings the same way Sequence does.
        switch (m_koalAsnVersion) {
            case V1_0_X:
                {
                    // old CertResponse format
                    com.zentafen.security.old.CertResponse oldCertResponse = new com.zentafen.
                        security.old.CertResponse("old.oldCertResponse");
                    // Each field is copied into a new old-layout object, so encoding leaves this
                    // object's own components unchanged.
                    oldCertResponse.getCertReqId().copy(m_certReqId);
                    oldCertResponse.getStatus().copy(m_status);
                    oldCertResponse.getRspInfo().copy(m_rspInfo);
                    oldCertResponse.getCertifiedKeyPairOld().getCertOrEncCert()
                        .copy(m_certifiedKeyPair.getCertOrEncCert());
                    oldCertResponse.getCertifiedKeyPairOld().getPublicationInfo()
                        .copy(m_certifiedKeyPair.getPublicationInfo());
                    // The private key is converted only when it is not in its default value;
                    // otherwise the old object's private key field stays as constructed.
                    if (!m_certifiedKeyPair.getPrivateKey().isDefaultValue()) {
                        SignedAndEnvelopedData saed = m_certifiedKeyPair.
                            getPrivateKey();
                        RecipientInfos recips = saed.getRecipientInfos();
                        RecipientInfo reciInfo = null;
                        // The key-encryption algorithm and the encrypted session key come from the
                        // first recipient info, taken from the SET form of recipientInfos when it
                        // has components and from the SEQUENCE form otherwise.
                        if (recips.getSetofRecipientInfos().getComponentCount() >
                            0) {
                            reciInfo = (RecipientInfo) recips.
                                getSetofRecipientInfos().getComponent(0);
                        }
                        else {
                            reciInfo = (RecipientInfo) recips.
                                getSeqenceofRecipientInfos().getComponent(0);
                        }
                        EncryptedValue prvKey = oldCertResponse.
                            getCertifiedKeyPairOld().getPrivateKeyOld();
                        prvKey.getKeyAlg().copy(reciInfo.
                            getKeyEncryptionAlgorithmIdentifier());
                        prvKey.getEncSymmKey().setValue(reciInfo.getEncryptedKey().
                            getValue());
                        // The symmetric algorithm is copied only when the content-encryption OID
                        // is not in its default value.
                        if (!saed.getEncryptedContentInfo()
                            .getContentEncryptionAlgorithm()
                            .getAlgorithm()
                            .isDefaultValue()) {
                            prvKey.getSymmAlg().copy(saed.getEncryptedContentInfo()
                                                     .
                                                     getContentEncryptionAlgorithm());
                        }
                        prvKey.getEncValue().setValue(saed.getEncryptedContentInfo()
                                                      .
                                                      getEncryptedContent()
                                                      .getValue());
                    }
                    // Only the contents octets of the old object are returned, not its full
                    // encoding.
                    return oldCertResponse.makeContentsOctets();
                }

            default: {
                return catentateComponentEncodings(encodeComponents());
            }
        }
    }

    public void decode(DecodeStream stream)
        throws DecodeException
    {
        // With V1_0_X the input is read only as the old layout; otherwise the current layout is
        // tried first and the old layout is the fallback.
        switch (m_koalAsnVersion) {
            case V1_0_X:
            {
                // old CertResponse format
                com.zentafen.security.old.CertResponse oldCertResponse = new com.zentafen.
                    security.old.CertResponse("old.oldCertResponse");
                oldCertResponse.decode(stream);
                parse(oldCertResponse);
                break;
            }
            default:
            {
                // The start position is saved so that, if the standard decode fails part way, the
                // old-layout attempt can restart from the same byte.
                int position = stream.getPosition();
                try {
                    super.decode(stream);
                    break;
                } catch (DecodeException ex) {

                    // fall back to the old CertResponse format
                    byte[] content = stream.getBytes();
                    // The fallback copies the bytes of stream.getBytes() from the saved position
                    // to the end and decodes the old layout from that array instead of from the
                    // stream.
                    byte[] realContent = new byte[content.length - position];
                    System.arraycopy(content, position, realContent, 0, realContent.length);

                    com.zentafen.security.old.CertResponse oldCertResponse = new
                        com.zentafen.security.old.CertResponse("old.oldCertResponse");
                    oldCertResponse.decode(realContent);

                    byte[] oldContent = null;
                    try {
                        // Re-encoding the decoded old object gives the length of its encoding,
                        // which is needed to move the stream past it.
                        oldContent = oldCertResponse.encode();
                    } catch (EncodeException e) {
                    }

                    // The skip moves the stream from wherever the failed decode stopped to just
                    // past the old encoding; for example, a start of 10, an old encoding of 50
                    // bytes and a failed decode stopping at 30 give a skip of 30, which leaves the
                    // stream at 60.
                    int skip = position + oldContent.length - stream.getPosition();
                    stream.skip(skip);

                    parse(oldCertResponse);
                }
            }
        }
    }

    /**
     * 用来进行标准的解码操作。
     *
     * @param stream DecodeStream
     * @throws DecodeException
     */
    public void standDecode(DecodeStream stream)
        throws DecodeException
    {
        // Decodes only the current layout, ignoring the static format setting and without the
        // old-layout fallback.
        super.decode(stream);
    }

    /**
     * Copies the fields of an old-format response into this object.
     *
     * @param oldCertResponse CertResponse
     */
    private void parse(com.zentafen.security.old.CertResponse oldCertResponse)
    {
        // Each field is copied from the old object; the private key needs conversion because the
        // two layouts hold it as different types.
        m_certReqId.copy(oldCertResponse.getCertReqId());

        m_status.copy(oldCertResponse.getStatus());

        m_rspInfo.copy(oldCertResponse.getRspInfo());

        m_certifiedKeyPair.getCertOrEncCert()
            .copy(oldCertResponse.getCertifiedKeyPairOld()
                  .getCertOrEncCert());

        m_certifiedKeyPair.getPublicationInfo()
            .copy(oldCertResponse.getCertifiedKeyPairOld()
                  .getPublicationInfo());
        EncryptedValue prvKey = oldCertResponse.getCertifiedKeyPairOld().
            getPrivateKeyOld();
        // A private key in its default value is not converted, so this object's private key keeps
        // whatever it held before.
        if (prvKey.isDefaultValue() == false) {
            // The rebuilt structure takes its symmetric and key-encryption OIDs from the
            // EncryptedValue, always uses SHA-1 as the digest and passes no IV, so the
            // content-encryption parameters become NULL.
            SignedAndEnvelopedData sed = makeSignedAndEnvelopedData(
                prvKey.getSymmAlg().getAlgorithm(),
                prvKey.getKeyAlg().getAlgorithm(),
                Identifiers.id_SHA1,
                null,
                (byte[]) prvKey.getEncSymmKey().getValue(),
                (byte[]) prvKey.getEncValue().getValue());
            m_certifiedKeyPair.getPrivateKey().copy(sed);
        }
    }

    /**
     * Wraps an encrypted private key into a SignedAndEnvelopedData structure.
     *
     * @param symIdentifier ObjectIdentifier
     * @param asymIdentifier ObjectIdentifier
     * @param digestIdentifier ObjectIdentifier
     * @param ivdata byte[]
     * @param encryptedSessionKey byte[]
     * @param encryptedPrivateKey byte[]
     * @return SignedAndEnvelopedData
     */
    private static SignedAndEnvelopedData makeSignedAndEnvelopedData(
        ObjectIdentifier symIdentifier,
        ObjectIdentifier asymIdentifier,
        ObjectIdentifier digestIdentifier,
        byte[] ivdata,
        byte[] encryptedSessionKey,
        byte[] encryptedPrivateKey)
    {
        SignedAndEnvelopedData sed = new SignedAndEnvelopedData();
        Name recipientIssuer = new Name();
        // The recipient is always the issuer name CN=CA with serial number 1, whatever the input;
        // only the algorithms and the two encrypted byte arrays vary.
        recipientIssuer.addRDNs("CN=CA");
        CertificateSerialNumber recipientSerialNumber = new
            CertificateSerialNumber();
        recipientSerialNumber.setValue(BigInteger.valueOf(1));
        ContentEncryptionAlgorithmIdentifier contentEncryptionAlgorithmIdentifier
            = new ContentEncryptionAlgorithmIdentifier();
        contentEncryptionAlgorithmIdentifier.getAlgorithm().setValue(
            symIdentifier);
        // With no IV the content-encryption parameters are an ASN.1 NULL; otherwise they hold the
        // IV bytes.
        if (ivdata == null) {
            contentEncryptionAlgorithmIdentifier.getParameters().setActual(new
                Null("Null"));
        } else {
            IV iv = new IV("iv");
            iv.setValue(ivdata);
            contentEncryptionAlgorithmIdentifier.getParameters().setActual(iv);
        }
        DigestAlgorithmIdentifier digestAlgorithmIdentifier = new
            DigestAlgorithmIdentifier();
        digestAlgorithmIdentifier.getAlgorithm().setValue(digestIdentifier);
        digestAlgorithmIdentifier.getParameters().setActual(new Null());
        AlgorithmIdentifier mKeyEncryptionAlgorithmIdentifier = new
            AlgorithmIdentifier();
        mKeyEncryptionAlgorithmIdentifier.getAlgorithm().setValue(
            asymIdentifier);
        mKeyEncryptionAlgorithmIdentifier.getParameters().setActual(new Null());
        // The content type is fixed to the CMS envelopedData identifier.
        ObjectIdentifier contentEncryptionTypeIdentifier = com.zentafen.security.pki.
            cms.Identifiers.id_envelopedData;
        sed.setEncPrvKeyValue(recipientIssuer,
                              recipientSerialNumber,
                              mKeyEncryptionAlgorithmIdentifier, encryptedSessionKey,
                              digestAlgorithmIdentifier,
                              contentEncryptionAlgorithmIdentifier,
                              encryptedPrivateKey, contentEncryptionTypeIdentifier);
        return sed;
    }
}
