package com.zentafen.security.asn1;

/**
 * ASN.1 Sequence structured data type.
 * <br><br><B>Default Values</B>
 * <UL>
 * <LI>A Sequence object is considered to have the default value if all of
 * its fields are in the default.
 * <LI>If a component of a Sequence that has a defined default value is in the
 * default, then it is not encoded.
 * </UL>
 */
public class Sequence
	extends AbstractStructuredObject
{
	/** 
	 * Default constructor.
	 */
	public Sequence()
	{
		// 16 is the ASN.1 universal tag number for SEQUENCE.
		setType(16);
	}

	/**
	 * Construct an instance with the specified identifier.
	 *
	 * @param identifier name of the object to create
	 */
	public Sequence(String identifier)
	{
		this();
		setIdentifier(identifier);
	}

	/**
	 * Return the class for this AsnObject
	 *
	 * @return the class for this AsnObject
	 */
	protected Class getCopyableClass()
	{
		return Sequence.class;
	}

	/**
	 * Encode the contents octets.
	 * The Sequence implementation encodes the contained fields and
	 * concatenates the encodings. Values that are in the default
	 * are not encoded.
	 *
	 * @return array of bytes representing the contents octets
	 * @throws EncodeException error encoding contents octets
	 * @see com.zentafen.security.asn1.AbstractObject#makeContentsOctets
	 * @see com.zentafen.security.asn1.AbstractObject#encode(boolean)
	 */
	protected byte[] makeContentsOctets()
		throws EncodeException
	{
		// Components are encoded in the order they were added; unlike Set, nothing is sorted.
		return catentateComponentEncodings(encodeComponents());
	}

	/**
	 * Method that determines if this object has the same value as the
	 * default value.
	 * 	<br><br><B>Default Values</B>
	 *	<UL>
	 *	<LI>A Sequence without components does not have the default value.
	 *	<LI>Otherwise it has the default value if every component has
	 *	    the default value.
	 *	</UL>
	 *
	 * @return true if the component has the default value
	 * @see com.zentafen.security.asn1.AbstractObject#hasDefaultValue
	 */
	public boolean isDefaultValue()
	{
        // A Sequence with no components is never treated as default, so it is not dropped as a
        // defaulted field.
        if(hasComponents() == false) {
            return false; }
		for(int i = 0; i < getComponentCount(); i++) {
			AsnObject component = getComponent(i);
			if(!component.isDefaultValue()) {
				return false; } }
		return true; }

	/**
	 * Method that determines if component objects with a default value
	 * and which actually have the default value should be included
	 * during encoding.
	 *
	 * @return false
	 */
	protected boolean bIncludeDefaultValueComponent()
	{
		// Returning false means components equal to their default are left out of the encoding.
		return false;
	}

}
