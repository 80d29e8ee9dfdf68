/*
 * Maps the object identifier of a signer-info attribute to the ASN.1 class used to decode that
 * attribute's value. It covers PKCS#9 attributes (content type, message digest, signing time,
 * S/MIME capabilities) and SCEP message attributes. ContentInfo installs it on SignedData when no
 * other mapper was supplied, and SignerInfos passes the mapper on to each SignerInfo it holds.
 */
package com.zentafen.security.pki.pkcs7;

import com.zentafen.security.asn1.ObjectIdentifier;
import com.zentafen.security.asn1.OctetString;
import com.zentafen.security.asn1.TypeMapper;
import com.zentafen.security.pki.pkcs9.SMIMECapabilities;
import com.zentafen.security.pki.scep.FailInfo;
import com.zentafen.security.pki.scep.MessageType;
import com.zentafen.security.pki.scep.PKIStatus;
import com.zentafen.security.pki.scep.RecipientNonce;
import com.zentafen.security.pki.scep.SenderNonce;
import com.zentafen.security.pki.scep.TransactionID;

import java.io.Serializable;

public class SignerInfoTypeMapper implements TypeMapper, Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Checks the OID against each known identifier in turn and returns the first matching class.
	 * An unlisted OID, including extensionReq, reaches the final return of null, so the caller
	 * gets no class for it.
	 */
	public Class<?> getActualClass(ObjectIdentifier oid)
    {
        if (com.zentafen.security.pki.pkcs9.Identifiers.contentType.equals(oid)) {
            return ContentType.class;
        } else if (com.zentafen.security.pki.pkcs9.Identifiers.messageDigest.equals(oid)) {
            return OctetString.class;
        } else if (com.zentafen.security.pki.pkcs9.Identifiers.signingTime.equals(oid)) {
            return SigningTime.class;
        } else if (com.zentafen.security.pki.pkcs9.Identifiers.SMIMECapabilities.equals(oid)) {
            return SMIMECapabilities.class;
        } else if (com.zentafen.security.pki.scep.Identifiers.transId.equals(oid)) {
            return TransactionID.class;
        } else if (com.zentafen.security.pki.scep.Identifiers.messageType.equals(oid)) {
            return MessageType.class;
        } else if (com.zentafen.security.pki.scep.Identifiers.pkiStatus.equals(oid)) {
            return PKIStatus.class;
        } else if (com.zentafen.security.pki.scep.Identifiers.failInfo.equals(oid)) {
            return FailInfo.class;
        } else if (com.zentafen.security.pki.scep.Identifiers.senderNonce.equals(oid)) {
            return SenderNonce.class;
        } else if (com.zentafen.security.pki.scep.Identifiers.recipientNonce.equals(oid)) {
            return RecipientNonce.class;
        }else if (com.zentafen.security.pki.scep.Identifiers.extensionReq.equals(oid)) {
        }
        return null;
    }
}
