package kl.security.asn1;

import java.math.BigInteger;

/**
 * ASN Integers may be any size.
 * This implementation represents the ASN Integers as
 * java.math.BigInteger objects rather than converting
 * them into java classes of fixed size.
 */
public class AsnInteger extends AbstractPrimitiveObject
{
    private BigInteger mValue;
    private BigInteger mDefaultValue;

    /**
     * construct a Integer object.
     */
    public AsnInteger()
    {
        setType(INTEGER);
    }

    /**
     * construct a Integer object with the given identifier string.
     *
     * @param identifier
     */
    public AsnInteger(String identifier)
    {
        this();
        setIdentifier(identifier);
    }

    public Class getCopyableClass()
    {
        return AsnInteger.class;
    }

    /**
     * This function decodes the contents on demand.
     * After that the same value is returned.
     *
     * @return object representing the encoded value, or the default value if unset
     */
    public Object getValue()
    {
        evaluate();
        // getValue falls back to the default, but getIntValue does not.
        if (mValue != null)
            return mValue;
        return mDefaultValue;
    }

    /**
     * sets the value.
     *
     * @param value BigInteger representing the encoded value
     */
    public void setValue(Object value)
    {
        mValue = (BigInteger) value;
    }

    public Object getDefaultValue()
    {
        return mDefaultValue;
    }

    public void setDefaultValue(Object value)
    {
        mDefaultValue = (BigInteger) value;
    }

    /**
     * Tells whether this component has the value configured as its default
     * value.
     * This is implemented by comparing the value with the default value.
     *
     * @return true when the value is absent or the default value is used
     */
    public boolean isDefaultValue()
    {
        evaluate();
        if (mValue == null)
            return true;
        return mValue.equals(mDefaultValue);
    }

    /**
     * make a value suitable for the Value or DefaultValue fields of
     * an Asn Integer.
     *
     * @param value the value to be converted to an Integer
     * @return the value of this constant
     */
    public static BigInteger makeValue(int value)
    {
        // The value goes through its decimal text, so makeValue(-1) yields BigInteger -1.
        return new BigInteger(Integer.toString(value));
    }

    /**
     * make a value suitable for the Value or DefaultValue fields of
     * an Asn Integer.
     *
     * @param value the value to be converted to an Integer
     * @return the value of this constant
     */
    public static BigInteger makeValue(long value)
    {
        return new BigInteger(Long.toString(value));
    }

    /**
     * make a value suitable for the Value or DefaultValue fields of
     * an Asn Integer.
     *
     * @param value the value to be converted to an Integer
     * @return the value of this constant
     */
    public static BigInteger makeValue(String value)
    {
        return new BigInteger(value);
    }

    /**
     * get the value as a java int.
     *
     * @return integer value
     */
    public int getIntValue()
    {
        evaluate();
        // intValue keeps only the low 32 bits, so 2^32 + 5 returns 5. Without a value or decoded
        // contents this throws NullPointerException.
        return mValue.intValue();
    }

    /**
     * If value is not set, decodes the value from the decoded contents.
     */
    protected void evaluate()
    {
        if (mDecodeTag != null && mValue == null)
        {
            // The contents are read as big-endian two's complement: 0xFF gives -1, and 0x00 0xFF
            // gives 255.
            mValue = new BigInteger(mDecodeTag.getEncodedContents());
        }
    }

    /**
     * Makes primitive contents octets.
     *
     * @return value of the property contents
     */
    protected byte[] makeContentsOctets()
    {
    	// A decoded but unevaluated integer is filled in here, so it can be encoded again. The
    	// default value is not used.
    	if (mDecodeTag != null && mValue == null)
    		mValue = new BigInteger(mDecodeTag.getEncodedContents());
        // toByteArray gives the shortest two's complement form, so 128 becomes 0x00 0x80.
        return mValue.toByteArray();
    }
}
