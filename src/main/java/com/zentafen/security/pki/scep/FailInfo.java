/*
 * Holds a failure reason as an ASN.1 PrintableString; each constant is the digit string used for
 * one named reason.
 */
package com.zentafen.security.pki.scep;

import com.zentafen.security.asn1.PrintableString;

public class FailInfo extends PrintableString {
    
    public static final String badAlgo = "0";
    public static final String badMessageCheck = "1";
    public static final String badRequest = "2";
    public static final String badTime = "3";
    public static final String badCertId = "4";

    public FailInfo() {        
    }
    
    public FailInfo(String id) {
        this();
        setIdentifier(id);
    }    
}
