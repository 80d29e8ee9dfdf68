package kl.security.asn1;

/**
 * the object interface.
 *
 * the constant fields are added to make this implementation self-
 * documenting.
 */
public interface AsnObject
{
    /**
     * The class bits fill the top two bits of the identifier octet and are ORed with CONSTRUCTED
     * and the tag number. For example, CONTEXT | CONSTRUCTED | 3 = 0xA3.
     */
    static final int UNIVERSAL = 0x00;         // bits 8 and 7 - UNIV in DER
    static final int APPLICATION = 0x40;       // bit 7        - APPL in DER
    static final int CONTEXT = 0x80;           // bit 8        - CONT in DER
    static final int PRIVATE = 0xC0;           // bits 8 and 7 - PRIV in DER

    static final int CLASS_MASK = 0xC0;        // bits 8 and 7

    /**
     * Tag numbers need to fit in the low five bits. In BER, the all-ones value 0x1F marks the
     * high-tag-number form.
     */
    static final int CONSTRUCTION_MASK = 0x20; // 001 00000
    static final int TAG_MASK = 0x1F;          // 000 11111

    static final int PRIMITIVE = 0x00;         // bit 6 - "primitive"     in DER
    static final int CONSTRUCTED = 0x20;       // bit 6 - "constructed"   in DER

    /**
     * NONE means untagged. IMPLICIT replaces the type's own tag. EXPLICIT wraps the complete
     * encoding in an outer constructed tag.
     */
    static final int NONE = 0x00;              // 0
    static final int IMPLICIT = 0x01;          // 1
    static final int EXPLICIT = 0x02;          // 2

    /**
     * 0x00 is used here as the type code for ANY. It has the same value as UNIVERSAL and NONE.
     */
    static final int ANY = 0x00;
    static final int BOOLEAN = 0x01;
    static final int INTEGER = 0x02;
    static final int BIT_STRING = 0x03;
    static final int OCTET_STRING = 0x04;
    static final int NULL = 0x05;

    static final int OBJECT_IDENTIFIER = 0x06;
    static final int OBJECT_DESCRIPTOR = 0x07;
    static final int EXTERNAL = 0x08;
    static final int REAL = 0x09;
    static final int ENUMERATED = 0x0A;
    static final int EMBEDDED_PDV = 0x0B;

    /**
     * These type codes are the universal tag numbers of X.680. Numbers in the gaps, such as 0x12,
     * have no constant here.
     */
    static final int UTF8String = 0x0C;

    static final int SEQUENCE = 0x10;
    static final int SET = 0x11;

    static final int PrintableString = 0x13;
    static final int T61String = 0x14;
    static final int IA5String = 0x16;
    static final int UTCTime = 0x17;
    static final int GeneralizedTime = 0x18;
    static final int GRAPHICSTR = 0x19;
    static final int VISIBLESTR = 0x1A;
    static final int GENERALSTR = 0x1B;
    static final int UniversalString = 0x1C;
    
    static final int BMPString = 0x1E;

    /**
     * Values for the optional argument of setTag and setOptional.
     */
    static final boolean OPTIONAL = true;
    static final boolean REQUIRED = false;

    /**
     * sets the identifier of this object.  identifiers are used in toString
     * methods and debugging output.
     *
     * @param identifier identifier string
     */
    void setIdentifier(String identifier);

    /**
     * gets the identifier of this object.
     *
     * @return role identifier. see setIdentifier
     */
    String getIdentifier();

    /**
     * sets the tag for this object.  only asn objects that are declared as
     * tagged types or used as components of a structured type use this field.
     *
     * @param tagClass    tag class
     * @param tagNumber   tag value
     * @param tagMethod   tag method
     * @param optional    if optional
     */
    void setTag(int tagClass, int tagNumber, int tagMethod, boolean optional);

    /**
     * gets the tag class for this object.
     *
     * @return tag class. see UNIVERSAL, APPLICATION, CONTEXT and PRIVATE in this class
     */
    int getTagClass();

    /**
     * gets the tag number for this object.
     *
     * @return identifier type number.
     */
    int getTagNumber();

    /**
     * gets the tag method of this object.
     *
     * @return tag method. see NONE, EXPLICIT or IMPLICIT in this class
     */
    int getTagMethod();

    /**
     * set if this object is OPTIONAL in a parent object.
     *
     * @param optional optional boolean
     */
    void setOptional(boolean optional);

    /**
     * get if this object is optional in a parent object.
     *
     * @return optional boolean
     */
    boolean isOptional();

    /**
     * tests if the given identifier octets are a match for this tag.
     *
     * @param tag decoded identifier octets.
     * @return true if this object should decode data identified by the given tag.
     * @see DecodeTag
     */
    boolean matchTag(DecodeTag tag);

    /**
     * return the value of this object.  this value is an object of whatever
     * java class is used to represent an asn type, for example
     * an AsnInteger uses java.math.BigInteger.
     *
     * @return object representing the encoded value.
     * @see #setValue
     */
    Object getValue();

    /**
     * set the given object as the value of this object.
     *
     * @see #getValue
     * @param object this object must be the native representation of the asn object value.
     */
    void setValue(Object object);

    /**
     * get the default value for this object.
     *
     * @return the default value, see setDefaultValue
     */
    Object getDefaultValue();

    /**
     * set the default value for this object.
     *
     * @see #getDefaultValue
     * @param object this object must be the native representation of the asn object value.
     */
    void setDefaultValue(Object object);

    /**
     * test if the value of this object is the same as the default.
     *
     * @see #setDefaultValue
     * @return true if the current value is the default value.
     */
    boolean isDefaultValue();

    /**
     * encode identifier, length, and contents octets.
     *
     * @return object's contents octets with identifier and length octets
     * @exception EncodeException if the object cannot be encoded.
     */
    byte[] encode() throws EncodeException;

    /**
     * decode the BER data in the given byte array.
     *
     * @param octets encoding of ASN object
     * @exception DecodeException the octets do not match this object
     */
    void decode(byte[] octets) throws DecodeException;

    /**
     * decode the BER data in the given stream.
     *
     * @param stream the stream of bytes to read from
     * @exception DecodeException the octets do not match this object
     */
    void decode(DecodeStream stream) throws DecodeException;

    /**
     * be notified of decode events.
     *
     * @param decodeListener
     * @see #removeDecodeListener
     */
    void addDecodeListener(DecodeListener decodeListener);

    /**
     * stop receiving decode event notifications for this object
     *
     * @see #addDecodeListener
     * @param decodeListener
     */
    void removeDecodeListener(DecodeListener decodeListener);

    /**
     * if compatible, copy the values from the right hand side (rhs)
     * to this object.
     *
     * @param rhs object to copy from
     */
    void copy(AsnObject rhs);

    /**
     * get a byte array that holds the encoded data, or null if no data.
     *
     * @see #encode
     * @return encoded data or null if there is no encoded data.
     */
    byte[] getEncoded();
}
