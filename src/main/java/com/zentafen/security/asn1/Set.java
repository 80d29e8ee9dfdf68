package com.zentafen.security.asn1;

import java.util.Vector;

/**
 * ASN.1 Set structured data type.
 * <br><br><B>Default Values</B>
 * <UL>
 * <LI>A Set object is considered to have the default value if all of
 * its fields are in the default value.
 * <LI>If a component of a Set that has a defined default value has the
 * default value, then it is not encoded.
 * </UL>
 */
public class Set
	extends AbstractStructuredObject
{
	/**
	 * Default constructor
	 */
	public Set()
	{
		// 17 is the ASN.1 universal tag number for SET.
		setType(17);
	}

	/**
	 * Construct an instance with the specified identifier.
	 *
	 * @param identifier name of the object to create
	 */
	public Set(String identifier)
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
		return Set.class;
	}

	/**
	 * Encode the contents octets.
	 * The Set implementation encodes the contained fields, sorts the
	 * encodings in ascending byte order and concatenates them. Values
	 * that are in the default are not encoded.
	 *
	 * @return array of bytes representing the contents octets
	 * @throws EncodeException error encoding contents octets
	 * @see com.zentafen.security.asn1.AbstractObject#makeContentsOctets
	 * @see com.zentafen.security.asn1.AbstractObject#encode(boolean)
	 */
	protected byte[] makeContentsOctets()
		throws EncodeException
	{
		Vector encodings = encodeComponents();
		// Sorting makes the output independent of the order in which components were added.
		encodings = sortEncodings(encodings);
		return catentateComponentEncodings(encodings);
	}

	/**
	 * Rearranges the list of component encodings into ascending order
	 * (by byte representation). The given vector is emptied.
	 *
	 * @param encodings <code>Vector</code> of encodings
	 * @return <code>Vector</code> of re-ordered encodings
	 */
	protected Vector sortEncodings(Vector encodings)
	{
		// This is a selection sort, quadratic in the number of components. It removes every
		// element from the argument, so the caller's vector ends up empty.
		Vector sortedEncodings = new Vector(encodings.size());
		for(; encodings.isEmpty() == false; ) {
			int min = 0;
			for(int i = 1; i < encodings.size(); i++) {
				byte[] elementI = (byte[])encodings.elementAt(i);
				byte[] elementMin = (byte[])encodings.elementAt(min);
				// The strict comparison keeps the earliest of equal encodings, so duplicates
				// retain their original relative order.
				if(compareEncodings(elementI, elementMin) < 0) {
					min = i; } }
			sortedEncodings.addElement(encodings.elementAt(min));
			encodings.removeElementAt(min); }
		return sortedEncodings; }
	/**
	 * Method that compares two byte arrays as is specified for the sorting
	 * of SET values.
	 *
	 *
	 * @param a byte[] a to compare to byte[] b.
	 * @param b byte[] b to compare to byte[] a.
	 * @return >0 if a > b, 0 if a == b, <0 if a < b.
	 */
	protected int compareEncodings(byte[] a, byte[] b)
	{
		int length = Math.min(a.length, b.length);
		int i;
		// Stops at the first index where the arrays differ, or at the end of the shorter one.
		for(i = 0; i < length && a[i] == b[i]; i++);
		//
		//  If i == length, then either they are the same, in which 
		//  case return 0, or one is a prefix of the other,
		//  and then we return the difference of the lengths,
		//  which will be < 0 if the first is the prefix, 
		//  > 0 if the second is.
		//
		if(i == length) {
			// A prefix sorts first. For example, {1, 2} comes before {1, 2, 3}.
			return a.length - b.length; }
		//
		//  The arrays differ at location "i", so we return
		//  the numeric difference of the two bytes, taking into
		//  consideration that the bytes are signed.
		//
		int x = a[i];
		int y = b[i];
		//
		//  Move them to +'ve numbers from 0 to 255.
		//
		if(x < 0) {
			// Bytes are compared as unsigned, so 0x80 (-128 as a signed byte) becomes 128 and
			// sorts after 0x7F.
			x = x + 256;
			}
		if(y < 0) {
			y = y + 256;
			}
		//
		//  Make sure the return value takes the sign of the
		//  difference of the numbers, correctly.
		//
		return x - y; }
	/**
	 * Method that determines if component objects with a default value
	 * and which actually have the default value should be included
	 * during encoding.
	 *
	 * @return false
	 */
	protected boolean bIncludeDefaultValueComponent()
	{
		return false;
	}

	/**
	 * Method that determines if this object has the same value as the
	 * default value.
	 * 	<br><br><B>Default Values</B>
	 *	<UL>
	 *	<LI>A Set without components does not have the default value.
	 *	<LI>Otherwise it has the default value if every component has
	 *	    the default value.
	 *	</UL>
	 *
	 * @return true if the component has the default value
	 * @see com.zentafen.security.asn1.AbstractObject#hasDefaultValue
	 */
	public boolean isDefaultValue()
	{
        // Same rule as Sequence: an empty Set is never in the default.
        if(hasComponents() == false) {
            return false; }
		for(int i = 0; i < getComponentCount(); i++) {
			AsnObject component = getComponent(i);
			if(!component.isDefaultValue()) {
				return false; } }
		return true; }

}
