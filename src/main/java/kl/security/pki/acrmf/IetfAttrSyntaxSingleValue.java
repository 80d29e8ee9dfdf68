/*
 * Models a CHOICE of three alternatives: an octet string, an object identifier or a UTF-8 string.
 * Each alternative is created once in the constructor, and the getters return those same component
 * objects, so callers fill or read the chosen alternative in place.
 */
package kl.security.pki.acrmf;

import kl.security.asn1.Choice;
import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.OctetString;
import kl.security.asn1.UTF8String;

/**
 * Just a Choice
 */
public class IetfAttrSyntaxSingleValue extends Choice {

    private OctetString octets;
    private ObjectIdentifier oid;
    private UTF8String string;

    /**
     * The order of the addComponent calls fixes the order of the alternatives. None of them is
     * given an explicit tag here.
     */
    public IetfAttrSyntaxSingleValue() {
        octets = new OctetString("octets");
        addComponent(octets);

        oid = new ObjectIdentifier("oid");
        addComponent(oid);

        string = new UTF8String("string");
        addComponent(string);
    }

    public IetfAttrSyntaxSingleValue(String id_) {
        this();
        setIdentifier(id_);
    }

    public OctetString getOctets() {
        return this.octets;
    }

    public ObjectIdentifier getOid() {
        return this.oid;
    }

    public UTF8String getString() {
        return this.string;
    }
}
