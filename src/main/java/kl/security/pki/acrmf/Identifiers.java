/*
 * Re-exports the attribute certificate object identifiers under the acrmf package. Each constant
 * is assigned the same ObjectIdentifier reference as its counterpart in
 * kl.security.pki.x509.Identifiers, so the two classes hold one object per identifier.
 */
package kl.security.pki.acrmf;

import kl.security.asn1.ObjectIdentifier;

/**
 * Attribute certificate identifiers, taken over from the x509 identifiers
 */
public class Identifiers {
    /**
     * These fields hold shared references, not copies, so a change made to an identifier through
     * either class is seen through both.
     */
    public static final ObjectIdentifier id_aca = kl.security.pki.x509.Identifiers.id_aca;

    public static final ObjectIdentifier id_aca_authenticationInfo = kl.security.pki.x509.Identifiers.id_aca_authenticationInfo;
    public static final ObjectIdentifier id_aca_accessIdentity = kl.security.pki.x509.Identifiers.id_aca_accessIdentity;
    public static final ObjectIdentifier id_aca_chargingIdentity = kl.security.pki.x509.Identifiers.id_aca_chargingIdentity;
    public static final ObjectIdentifier id_aca_group = kl.security.pki.x509.Identifiers.id_aca_group;
    public static final ObjectIdentifier id_at_role = kl.security.pki.x509.Identifiers.id_at_role;
    public static final ObjectIdentifier id_at_clearance = kl.security.pki.x509.Identifiers.id_at_clearance;
    public static final ObjectIdentifier id_aca_encAttrs = kl.security.pki.x509.Identifiers.id_aca_encAttrs;

    /**
     * Does nothing; calling it makes the class loader load this class
     */
    public static void touch() {
    }
}
