package com.zentafen.security.asn1;

/**
 * Implement a CHOICE in ASN.1.
 */
public class Choice extends AbstractStructuredObject
{

	/**
	 * The contained AsnObject.
	 */
	private AsnObject mActual;


	/**
	 * Constructs an empty choice object.
	 * Sets type to CHOICE.
	 */
	public Choice()
	{
		super();
		// Type -1 marks a CHOICE, which has no tag of its own.
		setType(-1); // CHOICE
	}

	/**
	 * Constructs an empty object with an identifier.
	 * Sets type to CHOICE.
	 * @param identifier the identifier for the object
	 */
	public Choice(String identifier)
	{
		this();
		setIdentifier(identifier);
	}


	/**
	 * Compute equality with another object using: this object's actual must be
	 * equal.
	 * 
	 * @return true if o is a Choice and 
	 * this actual object is equals the other's actual.
	 */
	public boolean equals(Object rhs)
	{
		boolean bRet = false;
		// Only the actuals are compared, not the components. Two Choices with no actual are equal.
		if (rhs instanceof Choice)
		{
			Choice rhsChoice = (Choice) rhs;			
			AsnObject actual = getActual();
			AsnObject rhsActual = rhsChoice.getActual();
			if (actual == null)
			{
				bRet = (rhsActual == null);
			}
			else
			{
				bRet = (actual.equals(rhsActual));
			}
		}
		return bRet;
	}

	/**
	 * Copy another object into this object.
	 * 
	 * @param rhs
	 *            {@link AsnObject} derived class of lvalue
	 */
	public void copy(AsnObject rhs)
	{
		// super.copy copies the components by position. The actual then points at this Choice's
		// own component at rhs's index, not at rhs's object.
		super.copy(rhs);
		// take care of the actual value
		Choice choice = (Choice) rhs;
		int index = choice.indexOf(choice.getActual());
		// A negative index leaves this Choice without an actual.
		if (index >= 0)
		{
			setActual(getComponent(index));
		}
		else
		{
			setActual(null);
		}
	}
  /**
   * Gets a class that values of this object type can be copied to.
   * @return the base copyable class which must be an instance of {@link AsnObject}
   */
  protected Class getCopyableClass ()
  {
    return Choice.class;
  }
	
	/**
	 * Getter for actual.
	 * @return The contained AsnObject.
	 */
	public AsnObject getActual()
	{
		return mActual;
	}

  
  /**
   * Setter for actual.
   * If this does not reference a component of the Choice, you'll be sorry.
   * @param actual the actual choice
   * @see AbstractStructuredObject#indexOf(AsnObject)
   */
  public void setActual (AsnObject actual)
  {
    // copy locates the actual by its index among the components, so it must be one of this
    // Choice's own components.
    mActual = actual;
  }
	

	/**
	 * Get the value of this instance.
	 * Delegates to getActual().getValue().
	 * @return value of this object or null if there is no actual.
	 */
	public Object getValue ()
	{
		return (mActual == null) ? null : mActual.getValue();
	}

	/**
	 * Set the value of this instance.
	 * @param value of correct type
	 */
	public void setValue (Object value)
	{
		if (mActual != null)
		{
			mActual.setValue (value);
		}
		else
		{
			throw new IllegalStateException("cannot setValue() without setActual()");
		}
	}

	/**
	 * Compare the current with default.
	 * Delegates to getActual().isDefaultValue().
   * If mActual is null, return true so you can define null to be the default.
	 * @return true if the default value is the current value.
	 */
	public boolean isDefaultValue()
	{
		return (mActual == null) ? true : mActual.isDefaultValue ();
	}

	/**
	 * Implement ToString, the text representation of the object's value(s).
	 * @return the current value as String
	 */
	public String toString()
	{
		return (mActual == null) ? null : mActual.toString();
	}

	/**
	 * Match the tag against each component; the first match becomes the actual.
	 */
	public boolean matchTag(DecodeTag tag)
	{
		// Matching also selects the actual. When several components match, the first in component
		// order wins.
		for (int i = 0; i < getComponentCount(); i++)
		{
			AsnObject component = getComponent(i);
      if (component.matchTag(tag))
      {
        mActual = component;
        return true;
      }
		}
		return false;
	}

	/**
	 * Encode the data for transmission.
	 */
	public byte[] encode () throws EncodeException
	{
		trace (getIdentifier () + " CHOICE");
		indent ();
		// encode the chosen component
		byte[] octets = mActual.encode ();
		if (mActual.getTagMethod () == 2)
  		// explicit tagging: need to put the element into another tag
		{
			byte[] identOctets = makeIdentifierOctets (
				mActual.getTagClass(),
				32, // constructed
				mActual.getTagNumber()
			);
			byte[] lengthOctets = makeLengthOctets (octets.length);
			byte[] tagOctets = (byte[]) arraycat (identOctets, lengthOctets);
			octets = (byte[]) arraycat (tagOctets, octets);
		}
		outdent ();

		return octets;
	}

  /**
   * Not supported: this object doesn't care about the contents octets.
   * Throw a UnsupportedOperation exception so it is detectable.
   */
  protected byte[] makeContentsOctets ()
  {
    throw new UnsupportedOperationException ("Choice.makeContentsOctets()");
  }


	/**
	 * Decode the data.
	 */
	public void decode (DecodeStream stream) throws DecodeException
	{
		trace (getIdentifier () + " CHOICE");
		indent ();
      
    // peek at the tag without consuming it
		stream.mark (0);
		// The tag is peeked and the stream reset, so the chosen component decodes it from the
		// start.
		DecodeTag tag = new DecodeTag(stream);      
		stream.reset();
		// now that we know what is there, pick the matching component.
		mActual = determineContentType(tag, stream);
		if (mActual == null)
		{
			throw new DecodeException(getIdentifier() + " (CHOICE): data doesn't match valid choices.");
		}
		else
		{
			// decode the component
			if (mActual.getTagMethod() == 2) // explicit tagging
			{
				// With explicit tagging, the outer tag header is skipped so the component sees its
				// own inner tag.
				stream.skip (tag.getTagLength());
			}
			mActual.decode (stream);
		}
		outdent ();
	}


  /**
   * Decode the contents of a constructed object.
   * Not used by the <tt>Choice</tt>.
   * Throws an UnsupportedOperationException.
   **/
  protected void decodeContentsConstructed (DecodeStream stream, int end)
    throws DecodeException
  {
    throw new UnsupportedOperationException ("Choice.decodeContentsOctets()");
  }

	/**
	 * Determine the specific type of a choice by comparing tag classes and numbers.
	 * @return the first component whose tag matches, or null
	 */
	protected AsnObject determineContentType(DecodeTag tag, DecodeStream stream)
	{
		AsnObject actual = null;
		for (int i=0; i<getComponentCount(); i++)
		{
			AsnObject component = getComponent(i);
			// The tag class is compared as well as the tag number.
			if (component.getTagClass() == tag.getTagClass()
				&& component.getTagNumber() == tag.getTagNumber())
			{
				actual = component;
				break;
			}
		}
		return actual;
	}




}
