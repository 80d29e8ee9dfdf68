/*
 * ASN.1 OCTET STRING type for the recipient nonce; the String constructor also sets its
 * identifier.
 */
package com.zentafen.security.pki.scep;

import com.zentafen.security.asn1.OctetString;

public class RecipientNonce extends OctetString {

    public RecipientNonce() {        
    }

    public RecipientNonce(String id) {
        this();
        setIdentifier(id);
    }    
}
