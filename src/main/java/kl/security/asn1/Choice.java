package kl.security.asn1;

/**
 * ASN.1 CHOICE.
 * <p>
 * The valid alternatives are held as components of this structured
 * object. When decoding, the component whose tag class and number match
 * the incoming tag becomes the actual object and is decoded. If no
 * component matches, the decode fails. All alternatives must therefore
 * have unique tags.
 * </p>
 */
public class Choice
  extends AbstractStructuredObject
{
  /** The actual object type, as determined at decode time. */
  private AsnObject mActual;

  /** Initialize an unnamed Choice object. */
  public Choice()
  {
    setType(-1);                                    // no type of its own
  }

  /**
   * Initialize a Choice object with the specified object identifier.
   * @param identifier object identifier
   */
  public Choice(String identifier)
  {
    this();
    setIdentifier(identifier);
  }

  /**
   * Test for equality of two Choice objects by their actual objects.
   * @param rhs object to be compared to this object
   * @return true if the two objects are equal.
   */
  public boolean equals(Object rhs)
  {
    if (rhs instanceof Choice) {
      Choice rhsChoice = (Choice) rhs;
      AsnObject actual = getActual();
      AsnObject rhsActual = rhsChoice.getActual();
      if (actual == null) {
        return (rhsActual == null);
      } else {
        return actual.equals(rhsActual);
      }
    }

    return false;
  }

  /**
   * Copy a Choice.
   * <p>
   * The index of the RHS actual object within the RHS components is
   * determined, and the LHS component at that index becomes the LHS
   * actual object. If the RHS has no actual object, the LHS has none
   * either.
   * </p>
   */
  public void copy(AsnObject rhs)
  {
    super.copy(rhs);
    Choice choice = (Choice) rhs;
    int index = choice.indexOf(choice.getActual());
    if (index >= 0) {
      setActual(getComponent(index));
    } else {
      setActual(null);
    }
  }

  /**
   * Return the Choice class for the Choice.copy() implementation.
   * @return copyable class
   */
  protected Class getCopyableClass()
  {
    return Choice.class;
  }

  /**
   * Get the actual object.
   * @return actual object
   */
  public AsnObject getActual()
  {
    return mActual;
  }

  /**
   * Set the actual object for the choice.
   * @param actual actual object
   */
  public void setActual(AsnObject actual)
  {
    mActual = actual;
  }

  /**
   * Return the value of the actual object.
   * @return actual object value
   */
  public Object getValue()
  {
    return (mActual == null) ? null : mActual.getValue();
  }

  /**
   * Set the actual object's value. setActual() must be called first.
   * @param value actual object's value.
   */
  public void setValue(Object value)
  {
    if (mActual != null) {
      mActual.setValue(value);
    } else {
      throw new IllegalStateException(
          "cannot setValue() without setActual()");
    }
  }

  /**
   * Determine if the actual choice has the default value.
   * @return true if there is no actual choice or it has the default value
   */
  public boolean isDefaultValue()
  {
    return (mActual == null) ? true : mActual.isDefaultValue();
  }

  /**
   * Return a stringified representation of the actual object value.
   * @return actual object's string value
   */
  public String toString()
  {
    return (mActual == null) ? null : mActual.toString();
  }

  /**
   * Match a decode tag against this Choice.
   * <p>
   * If a tag number has been set on this Choice, only that number is
   * compared. Otherwise the components are searched for one that
   * matches the tag, and the first matching component becomes the
   * actual object.
   * </p>
   * @param tag decode tag
   * @return true if the tag matches
   */
  public boolean matchTag(DecodeTag tag)
  {
    if (mTagNumber != -1) {                         // tag number set
      return (tag.getTagNumber() == mTagNumber);
    } else {
      for (int i = 0; i < getComponentCount(); i++) {
        AsnObject component = getComponent(i);
        if (component.matchTag(tag)) {
          mActual = component;
          return true;
        }
      }
      return false;
    }
  }

  /**
   * Encode the actual object.
   * @return actual object's encoded form.
   * @throws EncodeException on ASN.1 encoding error
   */
  public byte[] encode()
    throws EncodeException
  {
    trace("" + getIdentifier() + " CHOICE");
    indent();

    byte[] octets = mActual.encode();
    // explicit tagging: wrap the encoding in a constructed tag
    if (mActual.getTagMethod() == EXPLICIT) {
      byte[] identOctets = makeIdentifierOctets(mActual.getTagClass(),
          CONSTRUCTED, mActual.getTagNumber());
      byte[] lengthOctets = makeLengthOctets(octets.length);

      byte[] tagOctets = (byte[]) arraycat(identOctets, lengthOctets);

      octets = (byte[]) arraycat(tagOctets, octets);
    }

    outdent();

    return octets;
  }

  /**
   * Unused method.
   * @return always throws UnsupportedOperationException
   */
  protected byte[] makeContentsOctets()
  {
    throw new UnsupportedOperationException("Choice.makeContentsOctets()");
  }

  /**
   * Decode the actual object.
   * <p>
   * The decode tag is read, the actual object is chosen by the
   * {@link #determineContentType(DecodeTag,DecodeStream) determineContentType}
   * method, and then the actual object is decoded.
   * </p>
   * @param stream input ASN.1 stream
   * @throws DecodeException on ASN.1 decoding error
   */
  public void decode(DecodeStream stream)
    throws DecodeException
  {
    trace("" + getIdentifier() + " CHOICE");
    indent();

    // get the decode tag for the tagged choice field.
    stream.mark(0);
    DecodeTag tag = new DecodeTag(stream);
    stream.reset();

    mActual = determineContentType(tag, stream);
    if (mActual == null) {
      throw new DecodeException(getIdentifier() +
                                " (CHOICE): data doesn't match valid choices.");
    }

    // if explicit tagging was used then toss the redundant tag.
    if (mActual.getTagMethod() == EXPLICIT) {
      stream.skip(tag.getTagLength());
    }

    mActual.decode(stream);

    outdent();
  }

  /**
   * Unused decodeContentsConstructed() implementation.
   * @param stream input ASN.1 stream
   * @param end end position
   * @throws DecodeException never
   */
  protected void decodeContentsConstructed(DecodeStream stream, int end)
    throws DecodeException
  {
    throw new UnsupportedOperationException("Choice.decodeContentsOctets()");
  }

  /**
   * Search the components for one whose tag class and number match the
   * specified decode tag. Subclasses may override this to choose
   * differently.
   * @param tag decode tag
   * @param stream input ASN.1 stream
   * @return first component whose tag matches, or null.
   */
  protected AsnObject determineContentType(DecodeTag tag, DecodeStream stream)
  {
    AsnObject actual = null;
    for (int i = 0; i < getComponentCount(); i++) {
      AsnObject component = getComponent(i);
      if (component.getTagClass() == tag.getTagClass()
          && component.getTagNumber() == tag.getTagNumber()) {
        actual = component;
        break;
      }
    }
    return actual;
  }
}
