package com.zentafen.security.pki.acrmf;

import com.zentafen.security.asn1.AsnObject;
import com.zentafen.security.asn1.DecodeException;
import com.zentafen.security.asn1.DecodeListener;
import com.zentafen.security.asn1.Sequence;
import com.zentafen.security.asn1.SetOf;
import com.zentafen.security.pki.x509.AttributeType;

/**
 * The Attribute definition.
 *
 <pre>
 Attribute ::= SEQUENCE {
 type AttributeType,
 values SET SIZE(1..MAX) OF AttributeValue }
 </pre>
 *
 */
public class Attribute extends Sequence {
    private AttributeType mType = new AttributeType("type");
    private SetOf mValues;

    /**
     * Default constructor.
     */
    public Attribute() {
        // The listener must run once the type is decoded, so that the values are parsed with the
        // matching class.
        mType.addDecodeListener(new DecodeListener() {
            public void objectDecoded(AsnObject object)
                throws DecodeException
            {
                determineContentType(object); }
            });
        // The type is added before the values, so it is decoded first and the listener fires
        // before the values are read.
        addComponent(mType);
        mValues = new SetOf("values");
        // The generic value class applies until a decoded type replaces it.
        mValues.setComponentClass(AttributeValue.class);
        // Enforces SIZE(1..MAX) from the definition: at least one value.
        mValues.setMinimumSize(1);
        addComponent(mValues); }

    public Attribute(String identifier) {
        this();
        setIdentifier(identifier); }

    /**
     * Get the object representing the attribute type
     *
     * @return attribute type
     */
    public AttributeType getType() {
        return mType; }

    /**
     * Get the object for the attribute values
     *
     * @return attribute values
     */
    public SetOf getValues() {
        return mValues; }

    /**
     * Determine the value class based on the attribute type.
     *
     * @param object the object that has been decoded
     * @throws DecodeException error decoding content type
     */
    private void determineContentType(AsnObject object)
        throws DecodeException
    {
        com.zentafen.security.pki.custom.Identifiers.touch();
        if (object.equals(Identifiers.id_aca_authenticationInfo)) {
            // Both authenticationInfo and accessIdentity values use SvceAuthInfo.
            mValues.setComponentClass(SvceAuthInfo.class);
        }
        else if (object.equals(Identifiers.id_aca_accessIdentity)) {
            mValues.setComponentClass(SvceAuthInfo.class);
        }
        else if (object.equals(Identifiers.id_aca_chargingIdentity)) {
            mValues.setComponentClass(IetfAttrSyntax.class);
        }
        else if (object.equals(Identifiers.id_aca_group)) {
            mValues.setComponentClass(IetfAttrSyntax.class);
        }
        else if (object.equals(Identifiers.id_at_role)) {
            mValues.setComponentClass(RoleSyntax.class);
        }
        else {
            // An unrecognised attribute type aborts the decode instead of falling back to the
            // generic value class.
            throw new DecodeException("unimplemented ContentType " +
                                      object.toString());
        }
    }
}
