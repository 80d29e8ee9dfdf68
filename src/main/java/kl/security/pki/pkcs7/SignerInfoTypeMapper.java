/*
 * Maps attribute OIDs to the ASN.1 classes used to decode their values: the PKCS#9 content type,
 * message digest, signing time and S/MIME capabilities, plus the SCEP transaction ID, message
 * type, status, failure info and both nonces. It can be passed to
 * SignedData.setAuthenticatedTypeMapper, which forwards it to the signer infos.
 */
package kl.security.pki.pkcs7;

import java.io.Serializable;

import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.OctetString;
import kl.security.asn1.TypeMapper;
import kl.security.pki.pkcs9.SMIMECapabilities;
import kl.security.pki.scep.FailInfo;
import kl.security.pki.scep.MessageType;
import kl.security.pki.scep.PKIStatus;
import kl.security.pki.scep.RecipientNonce;
import kl.security.pki.scep.SenderNonce;
import kl.security.pki.scep.TransactionID;

public class SignerInfoTypeMapper implements TypeMapper, Serializable {
    /**
     * Declared explicitly so Java serialization uses this fixed value instead of deriving one from
     * the class shape.
     */
    private static final long serialVersionUID = 1L;
	@Override
	public Class<?> getActualClass(ObjectIdentifier oid) {
		if (kl.security.pki.pkcs9.Identifiers.contentType.equals(oid)) {
			return ContentType.class;
		}
		if (kl.security.pki.pkcs9.Identifiers.messageDigest.equals(oid)) {
			return OctetString.class;
		}
		if (kl.security.pki.pkcs9.Identifiers.signingTime.equals(oid)) {
			return SigningTime.class;
		}
		if (kl.security.pki.pkcs9.Identifiers.SMIMECapabilities.equals(oid)) {
			return SMIMECapabilities.class;
		}
		if (kl.security.pki.scep.Identifiers.transId.equals(oid)) {
			return TransactionID.class;
		}
		if (kl.security.pki.scep.Identifiers.messageType.equals(oid)) {
			return MessageType.class;
		}
		if (kl.security.pki.scep.Identifiers.pkiStatus.equals(oid)) {
			return PKIStatus.class;
		}
		if (kl.security.pki.scep.Identifiers.failInfo.equals(oid)) {
			return FailInfo.class;
		}
		if (kl.security.pki.scep.Identifiers.senderNonce.equals(oid)) {
			return SenderNonce.class;
		}
		if (kl.security.pki.scep.Identifiers.recipientNonce.equals(oid)) {
			return RecipientNonce.class;
		}
		if (kl.security.pki.scep.Identifiers.extensionReq.equals(oid)) {

		}
		return null;
	}
}
