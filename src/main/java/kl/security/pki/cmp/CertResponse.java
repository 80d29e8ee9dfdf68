/*
 * Models a CMP certificate response entry whose wire form depends on a version setting shared by
 * every instance. Under V1_0_X, encoding and decoding go through an old structure whose private
 * key is an EncryptedValue. makeContentsOctets converts the SignedAndEnvelopedData into that form,
 * and parse converts it back. Under any other version the standard sequence is encoded, and decode
 * tries the standard layout first, falling back to the old one when that throws.
 */
package kl.security.pki.cmp;

import java.math.BigInteger;

import kl.security.AsnVersion;
import kl.security.asn1.AsnInteger;
import kl.security.asn1.DecodeException;
import kl.security.asn1.DecodeStream;
import kl.security.asn1.EncodeException;
import kl.security.asn1.Null;
import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.OctetString;
import kl.security.asn1.Sequence;
import kl.security.pki.cms.IV;
import kl.security.pki.crmf.EncryptedValue;
import kl.security.pki.pkcs1.Identifiers;
import kl.security.pki.pkcs7.DigestAlgorithmIdentifier;
import kl.security.pki.pkcs7.RecipientInfo;
import kl.security.pki.pkcs7.RecipientInfos;
import kl.security.pki.pkcs7.SignedAndEnvelopedData;
import kl.security.pki.x509.AsymmetricKeyAlgorithmIdentifier;
import kl.security.pki.x509.CertificateSerialNumber;
import kl.security.pki.x509.Name;
import kl.security.pki.x509.SymmetricKeyAlgorithmIdentifier;

/**
 * Struct for a single certResponse
 * <p/>
 * <pre>
 *      CertResponse ::= SEQUENCE {
 *          certReqId           INTEGER,
 *
 *          status              PKIStatusInfo,
 *          certifiedKeyPair    CertifiedKeyPair OPTIONAL,
 *          rspInfo             OCTET STRING OPTIONAL }
 * </pre>
 */
public class CertResponse extends Sequence {

    /**
     * This field is static and mutable, so one call to setKoalAsnVersion changes the layout for
     * every CertResponse, including ones already built. It starts at V1_5_X, which takes the
     * standard paths.
     */
    private static AsnVersion m_koalAsnVersion = AsnVersion.V1_5_X;

    /**
     * certReqId      INTEGER
     */
    private AsnInteger m_certReqId;

    /**
     * PKIStatusInfo status
     */
    private PKIStatusInfo m_status;

    /**
     * certifiedKeyPair    CertifiedKeyPair OPTIONAL
     */
    private CertifiedKeyPair m_certifiedKeyPair;

    /**
     * rspInfo             OCTET STRING OPTIONAL
     */
    private OctetString m_rspInfo;

    /**
     * Standard Constructor
     */
    public CertResponse() {
        super();

        // Components are added in wire order: certReqId, status, certifiedKeyPair, rspInfo. The
        // standard encode and decode follow this order.
        m_certReqId = new AsnInteger("certReqId");
        addComponent(m_certReqId);

        m_status = new PKIStatusInfo("status");
        addComponent(m_status);

        // The field object always exists even when the component is absent from the wire, and the
        // old-format conversions read and write its parts directly.
        m_certifiedKeyPair = new CertifiedKeyPair("certifiedKeyPair");
        m_certifiedKeyPair.setOptional(true);
        addComponent(m_certifiedKeyPair);

        m_rspInfo = new OctetString("rspInfo");
        m_rspInfo.setOptional(true);
        addComponent(m_rspInfo);
    }

    /**
     * Alternative constructor, also setIdentifier
     *
     * @param s_ Identifier
     */
    public CertResponse(String s_) {
        this();
        setIdentifier(s_);
    }

    /**
     * Get the CertifiedKeyPair component
     *
     * @return CertifiedKeyPair
     */
    public CertifiedKeyPair getCertifiedKeyPair() {
        return m_certifiedKeyPair;
    }

    /**
     * Get the CertReqId component
     *
     * @return CertReqId
     */
    public AsnInteger getCertReqId() {
        return m_certReqId;
    }

    /**
     * Get the RspInfo component
     *
     * @return RspInfo
     */
    public OctetString getRspInfo() {
        return m_rspInfo;
    }

    /**
     * Get the Status (PKIStatusInfo) component
     *
     * @return PKIStatusInfo
     */
    public PKIStatusInfo getStatus() {
        return m_status;
    }

    /**
     * This stores into the static field, so the choice applies to every instance at its next
     * encode or decode.
     */
    public static void setKoalAsnVersion(AsnVersion koalAsnVersion) {
        m_koalAsnVersion = koalAsnVersion;
    }

    /**
     * Encode the Sequence
     *
     * @exception EncodeException
     */
    @Override
    protected byte[] makeContentsOctets() throws EncodeException {
        // Only V1_0_X has a case. Every other version skips the switch and reaches the standard
        // encoding at the end.
        switch (m_koalAsnVersion) {
            case V1_0_X: {
                // A fresh old-format object is filled by copying the shared fields. The octets
                // returned are its contents, so this object's own components are not encoded on
                // this path.
                kl.security.old.CertResponse oldCertResponse = new kl.security.old.CertResponse("old.oldCertResponse");
                oldCertResponse.getCertReqId().copy(m_certReqId);
                oldCertResponse.getStatus().copy(m_status);
                oldCertResponse.getRspInfo().copy(m_rspInfo);
                // The certificate choice and the publication info carry over unchanged. Only the
                // private key needs reshaping below.
                oldCertResponse.getCertifiedKeyPairOld().getCertOrEncCert().copy(m_certifiedKeyPair.getCertOrEncCert());
                oldCertResponse.getCertifiedKeyPairOld().getPublicationInfo().copy(m_certifiedKeyPair.getPublicationInfo());
                //Here we actually have to move the SignedAndEnvelopedData to the encryptedValue
                if (!m_certifiedKeyPair.getPrivateKey().isDefaultValue()) {
                    //Parse input
                    SignedAndEnvelopedData saed = m_certifiedKeyPair.getPrivateKey();
                    // The recipient comes from the SET form of the recipient infos when it has
                    // entries, otherwise from the SEQUENCE form. Only the first recipient, at
                    // index 0, is used.
                    RecipientInfos recips = saed.getRecipientInfos();
                    RecipientInfo reciInfo = null;
                    if (recips.getSetofRecipientInfos().getComponentCount() > 0) {
                        reciInfo = (RecipientInfo) recips.getSetofRecipientInfos().getComponent(0);
                    } else {
                        reciInfo = (RecipientInfo) recips.getSeqenceofRecipientInfos().getComponent(0);
                    }

                    //Set output
                    EncryptedValue prvKey = oldCertResponse.getCertifiedKeyPairOld().getPrivateKeyOld();
                    // The key-encryption algorithm and the encrypted session key come from the
                    // recipient. The symmetric algorithm and the encrypted key bytes come from the
                    // encrypted content info. Together they fill the four fields of the old
                    // EncryptedValue.
                    prvKey.getKeyAlg().copy(reciInfo.getKeyEncryptionAlgorithmIdentifier());
                    prvKey.getEncSymmKey().setValue(reciInfo.getEncryptedKey().getValue());
                    prvKey.getSymmAlg().copy(saed.getEncryptedContentInfo().getContentEncryptionAlgorithm());
                    prvKey.getEncValue().setValue(saed.getEncryptedContentInfo().getEncryptedContent().getValue());
                }
                return oldCertResponse.makeContentsOctets();
            }
        }

        return catentateComponentEncodings(encodeComponents());
    }

    /**
     * decode the Sequence
     *
     * @exception DecodeException
     */
    @Override
    public void decode(DecodeStream stream) throws DecodeException {
        // V1_0_X decodes straight into the old structure and never tries the standard layout, so a
        // decode failure there propagates to the caller.
        switch (m_koalAsnVersion) {
            case V1_0_X: {
                kl.security.old.CertResponse oldCertResponse = new kl.security.old.CertResponse("old.oldCertResponse");
                oldCertResponse.decode(stream);
                parse(oldCertResponse);
                break;
            }
            default: {
                //try Standard decode of stream
                //if that fails, decode the stream as the old structure

                int position = stream.getPosition();
                try {
                    super.decode(stream);
                } catch (DecodeException ex) {
                    // The code treats getBytes as the full buffer indexed from zero. For example,
                    // with 100 bytes and position 20, the 80 bytes from index 20 onward are copied
                    // into a separate array.
                    byte[] content = stream.getBytes();
                    byte[] realContent = new byte[content.length - position];
                    System.arraycopy(content, position, realContent, 0, realContent.length);

                    kl.security.old.CertResponse oldCertResponse = new kl.security.old.CertResponse("old.oldCertResponse");
                    // The slice may run past this response, which is why the length consumed is
                    // measured below rather than taken from the slice size.
                    oldCertResponse.decode(realContent);

                    byte[] oldContent = null;
                    try {
                        // Re-encoding the decoded old structure gives the number of bytes it
                        // occupied, which is used to move the stream forward.
                        oldContent = oldCertResponse.encode();
                    } catch (EncodeException exx) {
                    }
                    // The stream must end just past the old structure, so skip is the start plus
                    // that length minus where the failed decode stopped. For example, with
                    // position 20, a 50-byte old encoding and a failed decode that stopped at 35,
                    // skip is 35 and the stream lands at 70.
                    int skip = position + oldContent.length - stream.getPosition();
                    stream.skip(skip);

                    // The decoded old fields then replace this object's components, the same
                    // conversion the V1_0_X branch uses.
                    parse(oldCertResponse);
                }

                break;
            }
        }
    }

    /**
     * Standard decode of the Sequence, regardless of the current version.
     *
     * @param stream DecodeStream to decode from
     * @throws DecodeException Decode problem
     */
    public void standDecode(DecodeStream stream) throws DecodeException {
        // This bypasses the version switch and the fallback, so a failure throws instead of
        // retrying as the old structure.
        super.decode(stream);
    }

    /**
     * Copy parameters from oldCertResponse
     *
     * @param oldCertResponse Specific old structure
     */
    private void parse(kl.security.old.CertResponse oldCertResponse) {
        // Fields are copied one by one. The private key needs reshaping, since the old form holds
        // an EncryptedValue and this one a SignedAndEnvelopedData.
        m_certReqId.copy(oldCertResponse.getCertReqId());
        m_status.copy(oldCertResponse.getStatus());
        m_rspInfo.copy(oldCertResponse.getRspInfo());
        m_certifiedKeyPair.getCertOrEncCert().copy(oldCertResponse.getCertifiedKeyPairOld().getCertOrEncCert());
        m_certifiedKeyPair.getPublicationInfo().copy(oldCertResponse.getCertifiedKeyPairOld().getPublicationInfo());
        EncryptedValue prvKey = oldCertResponse.getCertifiedKeyPairOld().getPrivateKeyOld();

        // If the old private key is still at its default value, nothing is built and this object's
        // private key keeps what it held.
        if (!prvKey.isDefaultValue()) {
            // id_SHA1 is passed as the digest identifier and null as the IV, because the old
            // value's fields read here supply neither.
            SignedAndEnvelopedData sed = makeSignedAndEnvelopedData(
                    prvKey.getSymmAlg().getAlgorithm(),
                    prvKey.getKeyAlg().getAlgorithm(),
                    Identifiers.id_SHA1,
                    null,
                    (byte[]) prvKey.getEncSymmKey().getValue(),
                    (byte[]) prvKey.getEncValue().getValue()
            );
            // copy places the built structure into the existing privateKey component, so the
            // object registered inside CertifiedKeyPair is the one filled.
            m_certifiedKeyPair.getPrivateKey().copy(sed);
        }
    }

    /**
     * Builds a SignedAndEnvelopedData holding an encrypted private key
     *
     * @param symIdentifier           SymKeyId
     * @param asymIdentifier          AsymKeyId
     * @param digestIdentifier        DigestAlgorithmIdentifier
     * @param ivdata                  IV
     * @param encryptedSessionKey     encrypted session key
     * @param encryptedPrivateKey     encrypted private key
     * @return SignedAndEnvelopedData result
     */
    private static SignedAndEnvelopedData makeSignedAndEnvelopedData(
            ObjectIdentifier symIdentifier,
            ObjectIdentifier asymIdentifier,
            ObjectIdentifier digestIdentifier,
            byte[] ivdata,
            byte[] encryptedSessionKey,
            byte[] encryptedPrivateKey) {
        // Nothing is encrypted here. The already-encrypted session key and private key bytes are
        // handed to setEncPrvKeyValue along with algorithm identifiers.
        SignedAndEnvelopedData sed = new SignedAndEnvelopedData();

        //Set Public Key Information
        Name recipientIssuer = new Name();
        // The recipient is given as the fixed issuer CN=CA with serial number 1, because the old
        // EncryptedValue carries no recipient identity to copy.
        recipientIssuer.addRDNs("CN=CA");
        CertificateSerialNumber recipientSerialNumber = new CertificateSerialNumber();
        recipientSerialNumber.setValue(BigInteger.valueOf(1));
        SymmetricKeyAlgorithmIdentifier contentEncryptionAlgorithmIdentifier = new SymmetricKeyAlgorithmIdentifier();
        //Set encryption Algorithm
        contentEncryptionAlgorithmIdentifier.getAlgorithm().setValue(symIdentifier);
        // With no IV, the symmetric algorithm's parameters are an ASN.1 NULL; otherwise they are
        // an IV component holding ivdata. parse always passes null, so it always gets NULL.
        if (ivdata == null) {
            contentEncryptionAlgorithmIdentifier.getParameters().setActual(new Null("Null"));
        } else {
            IV iv = new IV("iv");
            iv.setValue(ivdata);
            contentEncryptionAlgorithmIdentifier.getParameters().setActual(iv);
        }

        //Set digest algorithm

        DigestAlgorithmIdentifier digestAlgorithmIdentifier = new DigestAlgorithmIdentifier();
        digestAlgorithmIdentifier.getAlgorithm().setValue(digestIdentifier);
        // The digest and key-encryption algorithm parameters are always NULL in this method.
        digestAlgorithmIdentifier.getParameters().setActual(new Null());

        //Set Encryption Algorithm
        AsymmetricKeyAlgorithmIdentifier mKeyEncryptionAlgorithmIdentifier = new AsymmetricKeyAlgorithmIdentifier();
        mKeyEncryptionAlgorithmIdentifier.getAlgorithm().setValue(asymIdentifier);
        mKeyEncryptionAlgorithmIdentifier.getParameters().setActual(new Null());

        //Define Content
        ObjectIdentifier contentEncryptionTypeIdentifier = kl.security.pki.cms.Identifiers.id_envelopedData;

        // The content type passed is the CMS envelopedData identifier, not the
        // signed-and-enveloped one.
        sed.setEncPrvKeyValue(recipientIssuer,
                recipientSerialNumber,
                mKeyEncryptionAlgorithmIdentifier,
                encryptedSessionKey,
                digestAlgorithmIdentifier,
                contentEncryptionAlgorithmIdentifier,
                encryptedPrivateKey,
                contentEncryptionTypeIdentifier
        );

        return sed;
    }
}
