/*
 * Sets two ObjectIdentifier constants in a static block: id_aa under the pkcs9 constant
 * id_pkcs9_sime with arc 2, and id_aa_signingCertificate under id_aa with arc 12.
 */
package kl.security.pki.ess;

import kl.security.asn1.ObjectIdentifier;

public class Identifiers
{
    public final static ObjectIdentifier id_aa = new ObjectIdentifier("id-aa");
    public final static ObjectIdentifier id_aa_signingCertificate = new ObjectIdentifier("id-aa-signingCertificate");

    static
    {
        id_aa.setValue(kl.security.pki.pkcs9.Identifiers.id_pkcs9_sime, "2");
        id_aa_signingCertificate.setValue(id_aa, "12");
    }

    /**
     * Calling this empty static method forces class initialization, which runs the static block
     * above.
     */
    public static void touch() {}
}
