/*
 * ASN.1 PrintableString type for a transaction identifier; the String constructor just sets its
 * identifier name.
 */
package com.zentafen.security.pki.scep;

import com.zentafen.security.asn1.PrintableString;

public class TransactionID extends PrintableString {

    public TransactionID() {        
    }

    public TransactionID(String id) {
        this();
        setIdentifier(id);
    }    
}
