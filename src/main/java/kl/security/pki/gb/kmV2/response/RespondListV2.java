/*
 * A SEQUENCE OF RespondV2 elements that must contain at least one entry.
 */
package kl.security.pki.gb.kmV2.response;

import kl.security.asn1.SequenceOf;

public class RespondListV2 extends SequenceOf {
    public RespondListV2() {
        setComponentClass(RespondV2.class);
        setMinimumSize(1);
    }

    public RespondListV2(String identifier) {
        this();
        setIdentifier(identifier);
    }
}
