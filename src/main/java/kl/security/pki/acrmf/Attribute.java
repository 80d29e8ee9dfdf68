/*
 * Models an attribute as a type identifier followed by a non-empty set of values. A listener on
 * the type runs once the type has been decoded and switches the element class of the value set to
 * the structure that belongs to that type. Because the type comes before the values in the
 * sequence, decoded values then come back as SvceAuthInfo, IetfAttrSyntax or RoleSyntax objects.
 * Locally built attributes keep AttributeValue as the element class.
 */
package kl.security.pki.acrmf;

import kl.security.asn1.AsnObject;
import kl.security.asn1.DecodeException;
import kl.security.asn1.DecodeListener;
import kl.security.asn1.Sequence;
import kl.security.asn1.SetOf;
import kl.security.pki.x509.AttributeType;

public class Attribute extends Sequence {
    private AttributeType mType = new AttributeType("type");
    private SetOf mValues;

    /**
     * Create sequence.
     */
    public Attribute() {
        super();

        // The listener is attached before the type is added as a component; an unrecognised type
        // makes decoding fail with a DecodeException.
        mType.addDecodeListener(new DecodeListener() {
            public void objectDecoded(AsnObject object) throws DecodeException {
                determineContentType(object);
            }
        });
        addComponent(mType);
        
        mValues = new SetOf("values");
        // AttributeValue is the element class used when values are built in code; during decoding,
        // determineContentType replaces it.
        mValues.setComponentClass(AttributeValue.class);
        // An attribute without any value is rejected by the minimum size of one.
        mValues.setMinimumSize(1);
        addComponent(mValues);
    }

    /**
     * Create sequence.
     * 
     * @param identifier
     *            the name.
     */
    public Attribute(String identifier) {
        this();
        setIdentifier(identifier);
    }

    /**
     * Get mType.
     * 
     * @return Returns the mType.
     */
    public AttributeType getType() {
        return mType;
    }

    /**
     * Get mValue.
     * 
     * @return Returns the mValue.
     */
    public SetOf getValues() {
        return mValues;
    }
    
    /**
     * Maps the decoded type to a value class. Authentication info and access identity share
     * SvceAuthInfo, charging identity and group share IetfAttrSyntax, and role uses RoleSyntax;
     * any other type throws.
     */
    private void determineContentType(AsnObject object) throws DecodeException {
        kl.security.pki.custom.Identifiers.touch();
        
        if (object.equals(Identifiers.id_aca_authenticationInfo))
            mValues.setComponentClass(SvceAuthInfo.class);
        else if (object.equals(Identifiers.id_aca_accessIdentity))
            mValues.setComponentClass(SvceAuthInfo.class);
        else if (object.equals(Identifiers.id_aca_chargingIdentity))
            mValues.setComponentClass(IetfAttrSyntax.class);
        else if (object.equals(Identifiers.id_aca_group))
            mValues.setComponentClass(IetfAttrSyntax.class);
        else if (object.equals(Identifiers.id_at_role))
            mValues.setComponentClass(RoleSyntax.class);
        else {
            throw new DecodeException("unimplemented ContentType " + object.toString());
        }

    }
}
