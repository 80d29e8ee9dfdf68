/*
 * Models the controls of a request as a list whose elements are X.509 Attribute structures, not
 * the Attribute class of this package.
 */
package kl.security.pki.acrmf;

import kl.security.asn1.SequenceOf;

public class Controls extends SequenceOf {
    public Controls() {
        super();

        setComponentClass(kl.security.pki.x509.Attribute.class);
    }

    public Controls(String identifier) {
        this();

        setIdentifier(identifier);
    }

}
