/*
 * ASN.1 SEQUENCE of four components added in fixed order: hashAlgorithm, entGeneralName,
 * entPubKeyHash and serialNumber, none of them marked optional. The getters return the live
 * component objects, so callers fill or read the sequence through them, since there are no
 * setters.
 */
package kl.security.pki.gb.km;

import kl.security.asn1.OctetString;
import kl.security.asn1.Sequence;
import kl.security.pki.pkcs7.DigestAlgorithmIdentifier;
import kl.security.pki.x509.AlgorithmIdentifier;
import kl.security.pki.x509.CertificateSerialNumber;
import kl.security.pki.x509.GeneralName;

public class EntName extends Sequence
{
    private DigestAlgorithmIdentifier hashAlgorithm = new DigestAlgorithmIdentifier("hashAlgorithm");

    private GeneralName entGeneralName;

    private OctetString entPubKeyHash;

    private CertificateSerialNumber serialNumber;

    public EntName()
    {
        addComponent(hashAlgorithm);

        entGeneralName = new GeneralName("entGeneralName");
        addComponent(entGeneralName);

        entPubKeyHash = new OctetString("entPubKeyHash");
        addComponent(entPubKeyHash);

        serialNumber = new CertificateSerialNumber("serialNumber");
        addComponent(serialNumber);
    }

    public EntName(String identifier)
    {
        this();
        setIdentifier(identifier);
    }

    /**
     * Declared as AlgorithmIdentifier though the field is a DigestAlgorithmIdentifier, which
     * compiles because the latter is a subtype; a caller that needs the digest type has to cast.
     */
    public AlgorithmIdentifier getHashAlgorithm()
    {
        return hashAlgorithm;
    }

    public GeneralName getEntGeneralName()
    {
        return entGeneralName;
    }

    public OctetString getEntPubKeyHash()
    {
        return entPubKeyHash;
    }

    public CertificateSerialNumber getSerialNumber()
    {
        return serialNumber;
    }
}
