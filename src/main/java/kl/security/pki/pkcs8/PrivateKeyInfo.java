/*
 * Builds the PKCS #8 PrivateKeyInfo SEQUENCE from four component objects kept in fields. Encoding
 * and decoding work on those same objects, so the getters return the live components rather than
 * copies of values. The order in which the constructor adds them is the field order of the ASN.1
 * structure.
 */
package kl.security.pki.pkcs8;

import kl.security.asn1.Sequence;
import kl.security.pki.x509.AlgorithmIdentifier;
import kl.security.pki.x509.AsymmetricKeyAlgorithmIdentifier;

/**
 * PKCS #8 PrivateKeyInfo:
 *
 * PrivateKeyInfo ::= SEQUENCE {
 *      version              Version,
 *      privateKeyAlgorithm  AlgorithmIdentifier,
 *      privateKey           PrivateKey,
 *      attributes           [0] Attributes OPTIONAL }
 */
public class PrivateKeyInfo extends Sequence
{
    // Constructors
    public PrivateKeyInfo()
    {
        // mVersion is set by its field initializer, which runs before this constructor body, so it
        // is not null when added here.
        addComponent(mVersion);
        mPrivateKeyAlgorithm =
        						new AsymmetricKeyAlgorithmIdentifier("privateKeyAlgorithm");
        addComponent(mPrivateKeyAlgorithm);
        mPrivateKey =
        						new PrivateKey("privateKey");
        addComponent(mPrivateKey);
        // The context-specific class with number 0 gives the [0] tag that Attributes carries.
        mAttributes = new Attributes("attributes");
        // context-specific [0] tag
        mAttributes.setTag(CONTEXT,
                           0,
                           IMPLICIT,
                           true);
        addComponent(mAttributes);
    }

    public PrivateKeyInfo(String name)
    {
        this();
        setIdentifier(name);
    }


    // Public Methods
    public Version getVersion()
    {
        return mVersion;
    }


    public AlgorithmIdentifier getPrivateKeyAlgorithm()
    {
        return mPrivateKeyAlgorithm;
    }


    public PrivateKey getPrivateKey()
    {
        return mPrivateKey;
    }


    public Attributes getAttributes()
    {
        return mAttributes;
    }


    // Private Attributes
    private Version mVersion = new Version("version");
    /**
     * These three are created and added in the constructor, after mVersion, so the components
     * follow the structure's field order.
     */
    private AsymmetricKeyAlgorithmIdentifier mPrivateKeyAlgorithm;
    private PrivateKey mPrivateKey;
    private Attributes mAttributes;
}
