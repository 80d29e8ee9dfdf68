package kl.security.asn1;

/**
 * The Boolean type has two possible values, "true" and "false".
 */
public class AsnBoolean extends AbstractPrimitiveObject
{
    private Boolean mValue;
    private Boolean mDefaultValue;
    /**
     * This flag is true only when the decoded contents octet was zero. A FALSE present in the
     * input then never counts as the default, so it is encoded again even when the default is
     * false.
     */
    private boolean mDecodedAndValueExisted = false;

    /**
     * construct a Boolean object.
     */
    public AsnBoolean()
    {
        setType(BOOLEAN);
    }

    /**
     * construct a Boolean object with the given identifier string.
     *
     * @param identifier
     */
    public AsnBoolean(String identifier)
    {
        this();
        setIdentifier(identifier);
    }

    public Class<?> getCopyableClass()
    {
        return AsnBoolean.class;
    }

    /**
     * This function decodes the contents on demand.
     * After that the same value is returned.
     *
     * @return object representing the encoded value
     */
    public Object getValue()
    {
    	evaluate();
        return mValue;
    }

    /**
     * sets the value.
     *
     * @param value Boolean representing the encoded value
     */
    public void setValue(Object value)
    {
        mValue = (Boolean) value;
    }

    /**
     * copies the value and the decoded-false state from the given AsnBoolean.
     */
    public void copy(AsnObject rhs)
    {
    	// There is no type check: a rhs that is not an AsnBoolean throws ClassCastException. The
    	// rhs is evaluated first so that its decoded value is filled in. The default value is not
    	// copied.
    	AsnBoolean old = (AsnBoolean) rhs;
    	old.evaluate();
    	mValue = old.mValue;
    	mDecodedAndValueExisted = old.mDecodedAndValueExisted;
    }
    
    public Object getDefaultValue()
    {
        return mDefaultValue;
    }

    public void setDefaultValue(Object value)
    {
        mDefaultValue = (Boolean) value;
    }

    /**
     * Tells whether this component has the value configured as its default
     * value.  A decoded false value never counts as default.
     *
     * @return true when the default value is used
     */
    public boolean isDefaultValue()
    {
    	evaluate();
    	if (mDecodedAndValueExisted)
    		return false;
        if (mValue == null)
            return true;
        return mValue.equals(mDefaultValue);
    }

    /**
     * If value is not set, decodes the value from the decoded contents,
     * or falls back to the default value.
     */
    protected void evaluate()
    {
        if (mDecodeTag != null && mValue == null)
        {
            byte value = mDecodeTag.getOctets()[mDecodeTag.getContentOffset()];
            // any non-zero octet is true
            mValue = new Boolean(value != 0);
            if (!mValue)
            	mDecodedAndValueExisted = true;
        }
        // An unset, undecoded value takes the default. isDefaultValue then returns true.
        if (mDefaultValue != null && mValue == null)
            mValue = new Boolean(mDefaultValue.booleanValue());
    }

    /**
     * Makes primitive contents octets.
     *
     * @return value of the property contents
     */
    protected byte[] makeContentsOctets()
    {
        byte[] octets = new byte[1];
        // TRUE is written as 0xFF, the DER form. A null value throws NullPointerException on
        // unboxing.
        octets[0] = mValue ? (byte) 0xFF : (byte) 0x00;
        return octets;
    }
}
