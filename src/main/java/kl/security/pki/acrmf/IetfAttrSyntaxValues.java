package kl.security.pki.acrmf;

import kl.security.asn1.SequenceOf;

/**
 * Sequence of min 1 of IetfAttrSyntaxSingleValue
 */
public class IetfAttrSyntaxValues extends SequenceOf {
    public IetfAttrSyntaxValues() {
        // Every element is created and decoded as an IetfAttrSyntaxSingleValue.
        setComponentClass(IetfAttrSyntaxSingleValue.class);

        //Must be at least one value
        setMinimumSize(1);
    }

    public IetfAttrSyntaxValues(String id_) {
        this();
        setIdentifier(id_);
    }
}
