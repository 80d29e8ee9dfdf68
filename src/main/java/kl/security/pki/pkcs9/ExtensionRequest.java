package kl.security.pki.pkcs9;

import kl.security.pki.x509.Extensions;

public class ExtensionRequest extends Extensions
{

    /**
     * Create an ExtensionRequest.
     * 
     * @param name The AsnObject identifier name.
     */
    public ExtensionRequest(String name)
    {
        // Same encoding as Extensions; only the identifier name differs.
        super(name);
    }

}
