/*
 * ASN.1 OCTET STRING type for the sender nonce; the String constructor also sets its identifier.
 */
package com.zentafen.security.pki.scep;

import com.zentafen.security.asn1.OctetString;

public class SenderNonce extends OctetString {

    public SenderNonce() {        
    }

    public SenderNonce(String id) {
        this();
        setIdentifier(id);
    }    
}
