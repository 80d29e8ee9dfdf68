package com.zentafen.security.asn1;

import java.util.Vector;

/**
 * An object that is constructed from a number of other objects.
 * It is typically defined in ASN1 via SEQUENCE or SET.
 * @see AbstractConstructedObject
 **/
public abstract class AbstractStructuredObject extends AbstractConstructedObject
{

  /** 
   * Text representation of a structured object: the number of its components.
   * @return the component count as text
   **/
  public String toString ()
  {
    return getComponentCount () + " components";
  }
  
  /** 
   * Cannot get a value for a complex structured object.
   * Prints a stack trace and throws an UnsupportedOperationException.
   * @return never returns
   **/
  public Object getValue ()
  {
    try
    {
      // The Exception is thrown and caught only so printStackTrace records who called getValue
      // before the UnsupportedOperationException propagates.
      throw new Exception ( );
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new UnsupportedOperationException ("cannot getValue() on a structured type.");
    }
  }


  /** 
   * Cannot set a value for a complex structured object.
   * Throw an UnsupportedOperationException.
   * @param value unused
   **/
  public void setValue (Object value)
  {
    throw new UnsupportedOperationException ("cannot setValue() on a structured type.");
  }


  /** 
   * Cannot get a default value for a complex structured object.
   * Throw an UnsupportedOperationException.
   * @return never returns
   **/
  public Object getDefaultValue ()
  {
    throw new UnsupportedOperationException ("cannot getDefaultValue() on a structured type.");
  }


  /** 
   * Cannot set a default value for a complex structured object.
   * Throw an UnsupportedOperationException.
   * @param value unused
   **/
  public void setDefaultValue (Object value)
  {
    throw new UnsupportedOperationException ("cannot setDefaultValue() on a structured type.");
  }
  
  
  /**
   * Compute equality with another object using: all of the components must be equal.
   * @return true if o is an instance of the copyable class and all components equal.
   **/
  public boolean equals (Object rhs)
  {
    boolean bRet = false;
    // A null rhs, or one that is not an instance of the copyable class, gives false. The cast
    // below relies on the copyable class being an AbstractStructuredObject.
    if (getCopyableClass().isInstance (rhs))
    {
      AbstractStructuredObject rhsStructured = (AbstractStructuredObject) rhs;
      if (getComponentCount() == rhsStructured.getComponentCount())
      {
        int i = 0;
        bRet = true;
        // Components are compared pairwise by position, and the loop stops at the first mismatch.
        // Two objects with no components compare equal.
        while (i < getComponentCount() && bRet)
        {
          if (!getComponent (i).equals (rhsStructured.getComponent (i)))
          {
            bRet = false;
          }
          i++;
        }
      }
    }
    return bRet;
  }
  
  
  /**
   * Copy another object by copying each component.
   * @param rhs component type does not have to match type of this.
   **/
  public void copy (AsnObject rhs)
  {
    // A rhs that is not an instance of the copyable class is silently ignored. Components are
    // paired by index, so this object must hold a component at every index rhs has.
    if (getCopyableClass().isInstance (rhs))
    {
      AbstractStructuredObject rhsStructured = (AbstractStructuredObject) rhs;
      for (int i = 0; i < rhsStructured.getComponentCount(); i++)
      {
        getComponent (i).copy (rhsStructured.getComponent (i));
      }
    }
  }
  

	/**
	 * Copy another object which is a SEQUENCE OF 'componentClass'.
	 * @param rhs another object which is a SEQUENCE OF 'componentClass'.
	 * @param componentClass class of the components inside a SEQUENCE/SET OF.
	 * @see AbstractStructuredObject#addComponent(com.zentafen.security.asn1.AsnObject, java.lang.Class)
	 **/
	public void copy (AsnObject rhs, Class componentClass)
	{
		if (getCopyableClass().isInstance (rhs))
		{
			AbstractStructuredObject rhsStructured = (AbstractStructuredObject) rhs;
			try
			{
        // Clearing first makes the result hold exactly rhs's components rather than appending to
        // them. If instantiation fails partway, this object keeps only the components added before
        // the failure.
        clearComponents();
        for (int i=0; i < rhsStructured.getComponentCount(); i++)
        {
					// componentClass needs an accessible no-arg constructor. Failures are reported
					// as IllegalArgumentException.
					AsnObject component = (AsnObject) componentClass.newInstance();
					component.copy (rhsStructured.getComponent (i));
					addComponent (component);
        }
			}
			catch (InstantiationException e)
			{
				throw new IllegalArgumentException (
					"argument class " + componentClass.getName()
					+ " caused InstantiationException");
			}
			catch (IllegalAccessException e)
			{
				throw new IllegalArgumentException (
					"argument class " + componentClass.getName()
					+ " caused IllegalAccessException");
			}
		}
	}


	/**
	 * Add a component to the list and give it an ID.
	 * @param component {@link AsnObject} to be appended
	 * @param componentClass class of the components inside a SEQUENCE/SET OF for type checking.
	 * 			If this is not valid, throw an exception.
   *
   * @exception IllegalStateException if componentClass == null.
   * @exception IllegalArgumentException if component's class does not match componentClass.
	 **/
	public void addComponent (AsnObject component, Class componentClass)
	{
	  // Only the SEQUENCE/SET OF path passes a class, so a null here is a caller error rather than
	  // bad data.
	  if (componentClass == null)
	  {
	    throw new IllegalStateException ("SEQUENCE/SET OF must have a component class specified.");
	  }

	  if (!componentClass.isInstance (component))
	    // if the component is not right for this list, blow up.
	  {
	    throw new IllegalArgumentException (
        "tried to add " + component.getClass().getName()
        + " to " + getIdentifier()
        + " SEQUENCE/SET OF " + componentClass.getName()
      );
	  }
    // The count is read before the add, so it is the index the component is about to take. For
    // example, the third element of "certs" gets "certs-2".
    component.setIdentifier ( getIdentifier() + '-' + getComponentCount() );
		super.addComponent (component);
	}
  
  
  /**
   * Decide if the object should try to encode components with default values.
   * Default is true.
   * @return true unless overridden
   **/
  protected boolean bIncludeDefaultValueComponent()
  {
    // Overriding this to false drops default-valued components from the encoding and lets decode
    // accept their absence.
    return true;
  }
  
  
  /**
   * Encode the contents octets for encoding.
   * @return a Vector of byte[], one per encoded component
   **/
  protected Vector encodeComponents() throws EncodeException
  {
    // The capacity is only a hint. Skipped components leave fewer elements.
    Vector componentEncodings = new Vector (getComponentCount ());
    for (int i = 0; i < getComponentCount (); i++)
    {
			AsnObject component = getComponent (i);
			// A default-valued component is written only when defaults are included and it is not
			// optional. Otherwise it produces no bytes.
			if (component.isDefaultValue())
			{
        if (bIncludeDefaultValueComponent() && !component.isOptional())
        {
          // Only tag method 1 is accepted here. Such a component is encoded as is, without the
          // explicit wrapper used below.
          if (component.getTagMethod () != 1)
          // only implicitly tagged components may be encoded here
          {
            throw new IllegalStateException (
              component.getIdentifier() + " is default value but not optional."
            );
          }
          byte[] octets = component.encode ();
          componentEncodings.addElement (octets);
        }
      }
      else
      // not default
      {
        // An optional structured component with no components produces no bytes, so an empty
        // optional SEQUENCE OF vanishes from the encoding.
        if (component.isOptional() && (component instanceof AbstractStructuredObject))
        // some structured objects may be universally optional
        {
          AbstractStructuredObject structureComponent = (AbstractStructuredObject) component;
          if (!structureComponent.hasComponents())
          {
            continue;  // go to next component
          }
        }
        byte[] octets = component.encode();
        // With tag method 2, the component's own encoding is wrapped in an outer constructed tag
        // (bit 32) carrying the component's tag class and number. The result is identifier octets,
        // then length octets for the inner size, then the inner octets.
        if (component.getTagMethod () == 2)
        // explicit tagging: need to put the element into another tag
        {
          byte[] identOctets = makeIdentifierOctets (
            component.getTagClass(),
            32, // constructed
            component.getTagNumber()
          );
          byte[] lengthOctets = makeLengthOctets (octets.length);
          byte[] tagOctets = (byte[]) arraycat (identOctets, lengthOctets);
          octets = (byte[]) arraycat (tagOctets, octets);
        }
        componentEncodings.addElement (octets);
			}
    }
    return componentEncodings;
  }
  
  
  /**
   * Put the encoding of each component together.
   * @param componentEncodings a Vector of byte[]
   * @return the per-component encodings catenated together.
   **/
  protected byte[] catentateComponentEncodings (Vector componentEncodings)
  {
    // make each element of componentEncodings contiguous
    int length = 0;
    // The first pass sizes the result exactly and the second copies at a running offset. For
    // example, parts of 3, 0 and 4 bytes give a 7-byte array filled at offsets 0, 3 and 3. An
    // empty Vector gives a zero-length array.
    for (int i = 0; i < componentEncodings.size(); i++)
    // for each component
    {
      byte[] componentOctets = (byte[]) componentEncodings.elementAt (i);
      length += componentOctets.length;
    }

    byte[] octets = new byte[length];
    length =0;  // reset length for use again
    for (int i = 0; i < componentEncodings.size(); i++)
    {
      byte[] componentOctets = (byte[]) componentEncodings.elementAt (i);
      System.arraycopy (componentOctets,0,octets,length,componentOctets.length);
      length += componentOctets.length;
    }
    return octets;
  }
  

  /**
   * Decode the contents of a constructed object.
   * This is a recursive call that loops through each of the components
   * of this object.  The current decode position of stream is <i>inside</i>
   * the tag, the contents octets for which we are about to process.
   * Loop through each component and pass the stream to each.
   *
   * @param stream an open topped and tailed decode stream.
   * @param end point to decode to after which is not part of this decode
   * @exception DecodeException an exception has occurred.  The contents might be corrupt.
   **/
  protected void decodeContentsConstructed (DecodeStream stream, int end)
    throws DecodeException
  {
    
    DecodeTag tag = new DecodeTag ();
    // The loop stops at whichever runs out first: the components or the contents up to end.
    for (int i = 0; i < getComponentCount() && !stream.atEnd (end); i++)
    {
			AsnObject component = getComponent (i);
      
      // The tag is only peeked. reset() returns to its start so the component decodes the tag
      // itself.
      stream.mark (0);  // zero-length mark
      tag.decode (stream);
      stream.reset ();
      
      if (component.matchTag (tag))
      {
        // decode the component
        if (component.getTagMethod() == 2) // explicit tagging
        {
          // With explicit tagging, the outer tag header is skipped so the component sees its own
          // inner tag.
          stream.skip (tag.getTagLength());
        }
        component.decode (stream);
				if ( (component.getTagMethod () == 2)
					&&  !tag.isDefiniteLength()
				)
        // swallow the end tag
        {
          // An indefinite-length explicit wrapper ends with two zero octets that must be consumed
          // here. A nonzero first octet fails without reading the second.
          if ( (stream.read() != 0) || (stream.read() != 0))
          {
            throw new DecodeException ("Illegal end-of-contents tag");
          }
        }
      }
      else
      // could not match the tag -- make sure it is optional.
      // make sure it can be MissingValue...
      {
        // The stream is not advanced on a tolerated mismatch, so the same element is tried against
        // the next component.
        if ((component.isDefaultValue() && !bIncludeDefaultValueComponent())
          ||
          component.isOptional()
        )
        {
          // ignore non-matches for optional or MissingValue components
        }
        else
        {
          throw new DecodeException (
            "missing non-optional component " + component.getIdentifier()
            + " of " + getIdentifier()
            + ". expected " + getTagNumberText (component.getTagNumber())
            + ", got " + getTagNumberText (tag.getTagNumber())
          );
        }
      }
    }
    // make sure we are at the end of this component
    stream.assertEnd (end);
  }




  /**
	 * Decode the contents of a constructed object.
	 * The current decode position of stream is <i>inside</i>
	 * the tag, the contents octets for which we are about to process.
	 * Loop until we are at the end of the stream, instantiating a component for each
	 * item.  This only happens for SEQUENCE/SET OF.
	 * The {@link Class} <i>must</i> implement a <b>public</b> unparameterized
	 * constructor because it will be called via {@link Class#newInstance}.
	 *
	 * @param stream an open topped and tailed decode stream.
	 * @param componentClass class of the component objects
	 * @param end point to decode to after which is not part of this decode
	 *
	 * @exception DecodeException an exception has occurred.  The contents might be corrupt.
	 **/
	protected void decodeContentsConstructed (DecodeStream stream, int end, Class componentClass)
		throws DecodeException
	{

    try
    {
      // loop through the components in the stream.
      // there might be no end-of-contents tag.
      DecodeTag tag = new DecodeTag ();
      while (!stream.atEnd (end))
      {
        // The tag is peeked in the same way as for SEQUENCE, so each new instance decodes it from
        // the start.
        stream.mark (0);  // re-set the mark to zero-length
        tag.decode (stream);
        stream.reset ();

				// Each element gets a fresh instance from the no-arg constructor. Decoded elements
				// are appended to any components already present.
				AsnObject component = (AsnObject) componentClass.newInstance();
        if (component.matchTag (tag))
        {
          // The component is added before it is decoded, so it is already in the list if its
          // decode throws. Empty contents add nothing.
          addComponent (component);
          component.decode (stream);
        }
        else
        // every element of a SEQUENCE/SET OF must match the component class
        {
          throw new DecodeException (
            "wrong type for SEQUENCE/SET OF.  expected " + getTagNumberText (component.getTagNumber())
            + ", got " + getTagNumberText (tag.getTagNumber())
          );
        }
      } // while
      // make sure we are at the end of this component
      stream.assertEnd (end);
    }
    catch (InstantiationException e)
    {
      throw new DecodeException ("problem with class passed to AbstractStructuredObject.decodeContentsConstructed()", e);
    }
    catch (IllegalAccessException e)
    {
      throw new DecodeException ("problem with class passed to AbstractStructuredObject.decodeContentsConstructed()", e);
    }
	}


  /**
   * A structured object cannot evaluate because this doesn't mean anything.
   * This is overridden to throw an UnsupportedOperationException.
   **/
  protected void evaluate ()
  {
    throw new UnsupportedOperationException ("cannot evaluate() a structured object.");
  }

}
