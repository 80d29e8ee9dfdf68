package com.zentafen.security.asn1;

/**
 * Implement an untyped object in ASN.1. This can contain any arbitrary object
 * at decode time (but only one).
 * 
**/
public class Any extends AbstractConstructedObject
{
	/**
	 * The contained AsnObject.
	 */
	private AsnObject mActual;


	/**
	 * Constructs an empty Any object.
	**/
	public Any()
	{
		// Type 0 (ANY) serves only until an actual object is set.
		setType(0); // ANY
	}

	/**
	 * Constructs an empty Any object, specifying the identifier.
	 * @param identifier the name of the object.
	**/
	public Any(String identifier)
	{
		this();
		setIdentifier(identifier);
	}

	/**
	 * Override hashCode because a the base AsnObject uses type, which
	 * in this case depends on the actual contents.  The two actual
	 * elements may hash to a different value.
	 * @return hashCode of the actual element.
	 * @see java.lang.Object#hashCode()
	 **/
	public int hashCode ()
	{
		// The hash follows the actual object, so an Any and the object it wraps hash alike.
		if (mActual == null)
		{
			return super.hashCode();
		}
		else
		{
			return mActual.hashCode();
		}
	}

	/**
	 * Copy another object into this object using the "lowest common denominator"
	 * copy method.
	 * @param rhs {@link AsnObject} derived class of lvalue
	 **/
	public void copy (AsnObject rhs)
	{
		if (getCopyableClass().isInstance(rhs))
		// only copy from other Any objects
		{
			AsnObject actual = getActual ();
			AsnObject rhsActual = ((Any) rhs).getActual ();
			// Without an actual, the stored encoding is carried over. The same DecodeTag reference
			// is shared, not copied.
			if (rhsActual == null)
			{
				setActual (null);
				mDecodeTag = ((Any) rhs).mDecodeTag;
			}
			else
			{
				try
				{
					// An existing actual is reused and must accept a copy from rhs's actual.
					// Otherwise one is built through the no-arg constructor of rhs's actual class.
					if (actual == null)
					{
						actual = (AsnObject) rhsActual.getClass().newInstance();
						// setActual replaces the identifier set here with this Any's own
						// identifier, if it has one.
						actual.setIdentifier (rhsActual.getIdentifier());
						setActual (actual);
					}
					actual.copy (rhsActual);
				} catch (IllegalAccessException e)
				{
					throw new IllegalArgumentException ();
				} catch (InstantiationException e)
				{
					throw new IllegalArgumentException ();
				}
			}
		}
		else
		{
			// Only another Any can be copied in.
			throw new IllegalArgumentException ("cannot copy values from "
					+ rhs.getClass().getName() + " to " + getClass().getName()
					+ ".  copyable base class is " + getCopyableClass().getName());
		}
	}
	


  /**
   * Records the common base class to all objects of this type so they can be copied.
   */
  protected Class getCopyableClass()
  {
    return Any.class;
  }


	/**
	 * Get the value of this instance.
	 * 
	 * @return value of the actual object, or null if there is none.
	 **/
	public Object getValue()
	{
		if (mActual == null)
		{
			return null;
		}
		return mActual.getValue ();
	}

	/**
	 * Set the value of this instance.
	 * 
	 * @param value
	 *            value of correct type
	 **/
	public void setValue(Object value)
	{
		if (mActual == null)
		{
			// With no actual there is no typed value to hold, so value setters and default getters
			// throw, while getValue returns null.
			throw new UnsupportedOperationException("cannot setValue() on an ANY without setActual()");
		}
		else
		{
			mActual.setValue (value);
		}
	}

	/**
	 * Get the default value of this instance.
	 * 
	 * @return a default or known value for the current object.
	 * @see #isDefaultValue()
	 **/
	public Object getDefaultValue()
	{
		if (mActual == null)
		{
			throw new UnsupportedOperationException("cannot getDefaultValue() on an ANY without setActual()");
		}
		else
		{
			return mActual.getDefaultValue ();
		}
	}

	/**
	 * Set the default value of this instance.
	 * 
	 * @param value
	 *            default value
	 * @see #isDefaultValue()
	 * @see #getDefaultValue()
	 **/
	public void setDefaultValue(Object value)
	{
		if (mActual == null)
		{
			throw new UnsupportedOperationException("cannot setDefaultValue() on an ANY without setActual()");
		}
		else
		{
			mActual.setDefaultValue (value);
		}
	}

	/**
	 * Compare the current with default.
	 * 
	 * @return true if the default value is the current value.
	 * @see #getDefaultValue()
	 * @see #setDefaultValue(Object)
	 **/
	public boolean isDefaultValue()
	{
		// An Any with no actual counts as default. A structured encoder therefore treats an empty
		// Any like any other default-valued component.
		return ((mActual == null) || (mActual.isDefaultValue ()));
	}

	/**
	 * Implement ToString, the text representation of the object's value(s).
	 * @return the current value as String
	 **/
	public String toString ()
	{
		return (mActual == null) ? null : mActual.toString();
	}

	public AsnObject getActual()
	{
		return mActual;
	}

	public void setActual(AsnObject actual)
	{
		mActual = actual;
		if (mActual != null)
		{
			// Tag method 0 means the Any has no tag of its own. In that case the actual keeps its
			// tag and takes only the optional flag.
			if (mTagMethod != 0)
			// constructed encoding has a tag
			{
				mActual.setTag (mTagClass, mTagNumber, mTagMethod, mOptional);
			}
			else
			// constructed encoding does not have a tag, but the
			// component that is replaced does
			{
				mActual.setOptional (mOptional);
			}
			// the component's tag replaces the original component
			// take the identifier from the Any object identifier
			// because the name may be important.
			String identifier = super.getIdentifier();
			if (identifier != null)
			{
				mActual.setIdentifier (identifier);
			}
		}
	}
  
  
  /**
   * Decode the stored encoding into the actual object.
   **/
  public void decodeActual () throws DecodeException
  {
    if (mDecodeTag != null)
    {
      // The actual must be set. Decoding starts at the tag offset, so the actual re-reads the full
      // stored element, tag included.
      DecodeStream ds = new DecodeStream (mDecodeTag.getOctets(), mDecodeTag.getTagOffset());
      mActual.decode (ds);
    }
    
  }

	/**
	 * @return the object's identifier or the contained object's if available.
	 * @see AsnObject#getIdentifier()
	 **/
	public String getIdentifier()
	{
		if (mActual == null)
		{
			return super.getIdentifier();
		}
		else
		{
			return mActual.getIdentifier();
		}
	}

	/**
	 * Compare the tag of this object to a decoded tag to see if it is the same.
	 * If there is no actual value, then I don't do any comparison.
	 * 
	 * @return Return true if this Any object is capable of decoding tag.
	 **/
	public boolean matchTag(DecodeTag tag)
	{
		// With no actual, any tag matches, so an empty Any absorbs whatever element comes next in
		// a SEQUENCE.
		return (mActual == null) || (mActual.matchTag (tag));
	}

	/**
	 * Encode the current object for anything. If it has an actual, just return
	 * the production of that. Otherwise, return the stored encoding.
	 **/
	public byte[] encode() throws EncodeException
	{
		// With no actual, the stored encoding, such as previously decoded octets, is returned as
		// is. If nothing is stored, encoding fails.
		if (mActual == null)
		{
			trace (getAsnText ());
			byte[] encoded = getEncoded ();
			if (encoded == null)
			{
				throw new EncodeException (getAsnText() + ": nothing to encode.");
			}
			return encoded;
		}
		else
		// return the actual object's encoding
		{
			return mActual.encode ();
		}
	}

  /**
   * The actual must be an AbstractAsnObject, or the cast fails.
   */
  protected void evaluate()
  {
  	if (mActual!= null)
  		((AbstractAsnObject)mActual).evaluate();
  }
  
	/**
	 * Not supported: this object doesn't care about the contents octets.
	 * It only has components.
	 * Throw a UnsupportedOperation exception so it is detectable.
	 * @see AbstractTaggableObject#makeContentsOctets()
	**/
	protected byte[] makeContentsOctets()
	{
		throw new UnsupportedOperationException("Any.makeContentsOctets()");
	}
  

	/**
	 * Decode the object.
	 * @param stream a DecodeStream containing the data.
	 * @exception DecodeException Thrown if an exception occurs.
	 *      Typically, this means there is a specification mismatch or the data file is in error.
	**/
	public void decode (DecodeStream stream)
		throws DecodeException
	{
		// With no actual, the generic decode keeps the raw element for later decodeActual or
		// encode.
		if (mActual == null)
		{
			super.decode (stream);
		}
    else
    {
			mActual.decode (stream);
  		fireObjectDecoded();
    }
  }

  /**
   * We should be able to decode <i>anything</i>, so don't care.
   **/
  protected void validateTag (DecodeTag tag)
    throws DecodeException
  {
    // we should be able to decode <i>anything</i>, so don't care.
  }
  
	/**
	 * Decode the contents of an ANY object.
	 * Loop until we are at the end of the stream, instantiating a component for each
	 * item.
	 *
	 * @param stream an open topped and tailed decode stream.
   * @param end point to decode to after which is not part of this decode
   * @exception DecodeException an exception has occurred.  The contents might be corrupt.
	 **/
	protected void decodeContentsConstructed (DecodeStream stream, int end)
		throws DecodeException
	{
		// loop through the components in the stream.
		// there might be no end-of-contents tag.
		while (!stream.atEnd (end))
		{
			// Each element of the contents is wrapped in its own Any named "any". It is added
			// before it is decoded.
			Any any = new Any("any");
			addComponent (any);
			any.decode (stream);
		} // while
		// make sure we are at the end of this component
		stream.assertEnd (end);
	}


}
