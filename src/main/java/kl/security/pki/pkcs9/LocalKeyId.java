/*
 * OCTET STRING that can be filled with the SHA-1 digest of a certificate's public key value, taken
 * from the decoded SubjectPublicKeyInfo of that key.
 */
package kl.security.pki.pkcs9;

import java.security.MessageDigest;

import kl.security.asn1.OctetString;
import kl.security.pki.x509.Certificate;
import kl.security.pki.x509.SubjectPublicKeyInfo;

public class LocalKeyId extends OctetString
{
    // Constructors
    public LocalKeyId()
    {
    }

    public LocalKeyId(String name)
    {
        this();
        setIdentifier(name);
    }

    /**
     * Create a keyId for the certificate.
     * 
     * @param cert The certificate to create the Id from.
     */
    public LocalKeyId(Certificate cert)
    {
        this("mLocalId");

        SubjectPublicKeyInfo keyInfo = new SubjectPublicKeyInfo("pub key info");

        // On any exception the stack trace is printed and the value stays unset; the constructor
        // itself does not throw.
        try {
            keyInfo.decode(cert.getPublicKey().getEncoded());

            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] localIdBytes = md.digest(
                                          (byte[])keyInfo.getPublicKeyValue());

            this.setValue(localIdBytes);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
