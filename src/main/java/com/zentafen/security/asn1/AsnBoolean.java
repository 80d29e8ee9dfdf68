package com.zentafen.security.asn1;

/**
 * Implement an ASN.1 Boolean.
 */
public class AsnBoolean extends AbstractPrimitiveObject
{
  /**
   * Value. internal to the class, actually of a Class Boolean rather than boolean for initialization
   */
  private Boolean    mValue;

  /**
   * Default value.
   */
  private Boolean    mDefaultValue;

  /**
   * Whether a FALSE value was decoded while KEEP_OLD_VALUE is in effect;
   * such a value is not treated as the default value.
   */
  private boolean    mDecodedAndValueExisted = false;

  /**
   * The previous behavior. For example. if A::= SEQUENCE { varB BOOLEAN,
   * varC BOOLEAN DEFAULT FALSE} and the B64 A data is "MAA=". When varC is
   * decoded, set varC value is FALSE. This option is for such a case.
   */
  private enum CompatibleOption {
    /**
     * KEEP_OLD_VALUE - keep the old value.
     */
    KEEP_OLD_VALUE,
    /**
     * IGNORE_DEFAULT_VALUE - ignore default value.
     */
    IGNORE_DEFAULT_VALUE
  }

  /**
   * The option is static, so it applies to every instance. It is read during evaluate, so a change
   * affects only objects evaluated afterwards.
   */
  private static CompatibleOption OPTION = CompatibleOption.KEEP_OLD_VALUE;
  
  /**
   * Select how decoded FALSE values are treated.
   * @param enabled
   *            true to use IGNORE_DEFAULT_VALUE, false to use KEEP_OLD_VALUE
   */
  public static void enabledIgnoreOldValueDefaultOption(boolean enabled)
  {
    OPTION = enabled ? CompatibleOption.IGNORE_DEFAULT_VALUE
        : CompatibleOption.KEEP_OLD_VALUE;
  }
  

  /**
   * Constructs an empty boolean object.
   * Sets type to BOOLEAN.
   */
  public AsnBoolean()
  {
    super();
    setType (1); // BOOLEAN
  }

  /**
   * Constructs an empty boolean object.
   * @param identifier the name of the object.
   * @see #AsnBoolean()
   */
  public AsnBoolean(String identifier)
  {
    this();
    setIdentifier (identifier);
  }
  
  /** 
   * Gets a class that values of this object type can be copied to.
   * @return the base copyable class which must be an instance of {@link AsnObject}
   */
  public Class<?> getCopyableClass ()
  {
    return AsnBoolean.class;
  }


  /**
   * Get the value of this instance.
   * @return value of this object.
   */
  public Object getValue ()
  {
    evaluate();
    return mValue;
  }

  /**
   * Set the value of this instance.
   * @param value of correct type
   */
  public void setValue (Object value)
  {
    mValue = (Boolean) value;
  }
  
  /**
   * Copy another object.
   * @param rhs {@link AsnObject} derived class of lvalue
   */
  public void copy (AsnObject rhs)
  {
    // rhs must be an AsnBoolean. Evaluating it first copies a lazily decoded value, and the
    // default value is not copied.
    AsnBoolean old = (AsnBoolean) rhs;
    old.evaluate();
    mValue = old.mValue;
    mDecodedAndValueExisted = old.mDecodedAndValueExisted;
  }

  /**
   * Gets the default value of this instance.
   * @return the default value.
   * @see #isDefaultValue()
   * @see #setDefaultValue(Object)
   */
  public Object getDefaultValue()
  {
    return mDefaultValue;
  }

  /**
   * Set the default value of this instance.  This is what you get when the value is set to null.
   * @param value default value
   * @see #isDefaultValue()
   * @see #getDefaultValue()
   */
  public  void setDefaultValue (Object value)
  {
    mDefaultValue = (Boolean) value;
  }

  /**
   * Compare the current with default.
   * @return true if the default value is the current value.
   * @see #getDefaultValue()
   * @see #setDefaultValue(Object)
   */
  public boolean isDefaultValue()
  {
    evaluate ();
    // a decoded FALSE kept under KEEP_OLD_VALUE is not the default value.
    if (mDecodedAndValueExisted) return false;
    // If the value of current object is null, it is default value.
    if (mValue == null)
    {
      return true;
    }
    else
    {
      return (mValue.equals (mDefaultValue));
    }
  }

  protected void evaluate()
  {
    // A decoded value takes precedence over the default. Only the first contents octet is read,
    // and any nonzero octet is TRUE.
    if ((mDecodeTag != null) && (mValue == null))
    {
      byte value = mDecodeTag.getOctets () [mDecodeTag.getContentOffset ()];
      mValue = new Boolean (value != 0);
      // whether need keep old value
      if (!mValue && OPTION == CompatibleOption.KEEP_OLD_VALUE) mDecodedAndValueExisted = true;
    }
    // Once the default has been filled in, the value equals the default, so isDefaultValue reports
    // true.
    if ((mDefaultValue != null) && (mValue == null))
    {
      mValue = new Boolean (mDefaultValue.booleanValue());
    }
  }

  /**
   * @return the BOOLEAN encoding
   */
  protected byte[] makeContentsOctets ()
  {
    // mValue must be non-null here. evaluate fills it only when a decoding or a default exists.
    byte[] octets = new byte[1];
    // true is encoded as 0xFF, false as 0x00
    octets[0] = (mValue.booleanValue ()) ? (byte) 0xFF : (byte) 0x00;
    return octets;
  }

}
