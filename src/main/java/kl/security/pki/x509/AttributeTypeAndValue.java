/*
 * Pairs an attribute type OID with a directory-string value as a two-component sequence, type
 * first and then value, which is the order used to encode and decode. toString joins them as
 * type=value.
 */
package kl.security.pki.x509;

import kl.security.asn1.Sequence;

public class AttributeTypeAndValue extends Sequence {
    private AttributeType mType = new AttributeType("type");

    private AttributeValue mValue;

    public AttributeTypeAndValue() {
        addComponent(mType);
        mValue = new AttributeValue("value");
        addComponent(mValue);
    }

    public AttributeTypeAndValue(String identifier) {
        this();
        setIdentifier(identifier);
    }

    public AttributeType getAttributeType() {
        return mType;
    }

    public AttributeValue getAttributeValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return mType.toString() + "=" + mValue.toString();
    }
}
