/*
 * SET OF attribute type-and-value pairs used in an extended-certificate body, with each element
 * created as AttributeTypeAndValue.
 */
package kl.security.pki.pkcs6;

import kl.security.asn1.SetOf;
import kl.security.pki.pkcs9.AttributeTypeAndValue;

public class Attributes extends SetOf {
    public Attributes() {
        setComponentClass(AttributeTypeAndValue.class);
    }

    public Attributes(String identifier) {
        this();
        setIdentifier(identifier);
    }
}
