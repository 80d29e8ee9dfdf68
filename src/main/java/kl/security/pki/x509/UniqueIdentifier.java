/*
 * A bit-string type that adds only a constructor which sets its identifier.
 */
package kl.security.pki.x509;

import kl.security.asn1.BitString;

public class UniqueIdentifier extends BitString {

    public UniqueIdentifier() {
    }
    
    public UniqueIdentifier(String identifier) {
        this();
        setIdentifier(identifier);
    }

}
