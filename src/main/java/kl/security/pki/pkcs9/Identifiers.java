/*
 * Defines PKCS #9 object identifiers as shared constants whose dotted values are set in a static
 * initializer when the class loads. Most values are built by appending one arc to a parent
 * constant, so each parent must be set before any child that uses it, and the block's order keeps
 * that. Callers use touch to force the load before comparing against these constants.
 */
package kl.security.pki.pkcs9;

import kl.security.asn1.ObjectIdentifier;

public class Identifiers
{
	// PKCS #9 object identifiers

    public static final ObjectIdentifier id_us = new ObjectIdentifier("id_us");
    public static final ObjectIdentifier id_rsadsi = new ObjectIdentifier("id_rsadsi");
    public static final ObjectIdentifier id_pkcs   = new ObjectIdentifier("id_pkcs");
    public static final ObjectIdentifier id_pkcs9  = new ObjectIdentifier("id_pkcs9");
    public static final ObjectIdentifier  contentType = new ObjectIdentifier("contentType");
    public static final ObjectIdentifier  messageDigest =  new ObjectIdentifier("messageDigest");
    public static final ObjectIdentifier  signingTime =  new ObjectIdentifier("signingTime");
    public static final ObjectIdentifier  SMIMECapabilities =
                                                new ObjectIdentifier("SMIMECapabilities");
    public static final ObjectIdentifier     certTypes = new ObjectIdentifier("certTypes");
    public static final ObjectIdentifier     crlTypes  = new ObjectIdentifier("crlTypes");
    public static final ObjectIdentifier  extensionRequest =
                                                new ObjectIdentifier("pkcs-9-at-extensionRequest");
    public static final ObjectIdentifier  friendlyName =
                                                new ObjectIdentifier("pkcs-9-at-friendlyName");
    public static final ObjectIdentifier  localKeyId =
                                                new ObjectIdentifier("pkcs-9-at-localKeyId");
    public static final ObjectIdentifier szOID_LOCAL_MACHINE_KEYSET =
                                               new ObjectIdentifier("szOID_LOCAL_MACHINE_KEYSET");
    public static final ObjectIdentifier  id_pkcs9_sime =
                                                new ObjectIdentifier("id_pkcs9_sime");
    public static final ObjectIdentifier  id_pkcs9_sime_ct =
                                                new ObjectIdentifier("id_pkcs9_sime_ct");
    public static final ObjectIdentifier  id_ct_TSTInfo =
                                                new ObjectIdentifier("id_ct_TSTInfo");
    

    // Initialize the information
    static
    {
        // Root of the chain: id_us is 1.2.840, then id_rsadsi becomes 1.2.840.113549, id_pkcs
        // 1.2.840.113549.1 and id_pkcs9 1.2.840.113549.1.9.
        id_us.setValue("1.2.840");

        id_rsadsi.setValue(id_us, "113549");

        id_pkcs.setValue(id_rsadsi, "1");

        id_pkcs9.setValue(id_pkcs, "9");

        // Each attribute identifier appends its own arc to id_pkcs9; for example contentType
        // becomes 1.2.840.113549.1.9.3.
        contentType.setValue(id_pkcs9, "3");

        messageDigest.setValue(id_pkcs9, "4");

        signingTime.setValue(id_pkcs9, "5");

        SMIMECapabilities.setValue(id_pkcs9, "15");

        certTypes.setValue(id_pkcs9, "22");

        crlTypes.setValue(id_pkcs9, "23");

        extensionRequest.setValue(id_pkcs9, "14");

        friendlyName.setValue(id_pkcs9, "20");

        localKeyId.setValue(id_pkcs9, "21");

        // Set from a full dotted string outside the id_pkcs9 branch, so it depends on no other
        // constant here.
        szOID_LOCAL_MACHINE_KEYSET.setValue("1.3.6.1.4.1.311.17.1");

        id_pkcs9_sime.setValue(id_pkcs9, "16");

        id_pkcs9_sime_ct.setValue(id_pkcs9_sime, "1");

        // Three levels below id_pkcs9: id_pkcs9_sime is 1.2.840.113549.1.9.16, its child
        // 1.2.840.113549.1.9.16.1, and id_ct_TSTInfo 1.2.840.113549.1.9.16.1.4.
        id_ct_TSTInfo.setValue(id_pkcs9_sime_ct, "4");
    }


    /**
     * Touch doesn't do anything other than cause class load.  This is intended to
     * make sure the identifiers defined above are registered as types.
     */
    public static void touch()
    {
    }
}
