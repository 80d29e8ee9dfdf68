package kl.security.asn1;

/**
 * ASN.1 ANY type.
 * unlike most objects in this package, you do not set the value
 * of an Any object by calling setValue().  call setActual(actualObject).
 */
public class Any extends AbstractConstructedObject
{
    /**
     * While this is null, the Any holds only the raw decoded data.
     */
    private AsnObject mActual;

    /**
     * construct an empty Any object.
     */
    public Any()
    {
        setType(ANY);
    }

    /**
     * construct an Any object with the given identifier string.
     *
     * @param identifier
     */
    public Any(String identifier)
    {
        this();
        setIdentifier(identifier);
    }

    /**
     * uses the hash code of the actual object, if any.
     */
    public int hashCode()
    {
        // Delegates to the actual object, so an Any hashes like the object it wraps.
        if (mActual == null)
            return super.hashCode();
        else
            return mActual.hashCode();
    }

    /**
     * if compatible, copy the values from the right hand side (rhs)
     * to this object.  if the rhs has no actual object, its decoded
     * data is taken over; otherwise an actual object of the same class
     * is created if needed and the values are copied into it.
     *
     * @param rhs object to copy from
     * @exception IllegalArgumentException    rhs is not compatible
     */
    public void copy( AsnObject rhs )
    {
        if ( ! getCopyableClass().isInstance(rhs) )
        {
            // Unlike AbstractStructuredObject.copy, an incompatible rhs raises an exception
            // instead of being ignored.
            throw new IllegalArgumentException("cannot copy values from "+rhs.getClass().getName()+" to "+getClass().getName()+".  copyable base class is "+getCopyableClass().getName());
        }
        AsnObject actual = getActual();
        AsnObject rhsActual = ((Any)rhs).getActual();
        if ( rhsActual == null )
        {
            // The actual object is dropped, and the rhs DecodeTag object is shared, not
            // duplicated.
            setActual(null);

            // to be consistent, take over the raw data as well
            mDecodeTag = ((Any)rhs).mDecodeTag;
        }
        else
        {
            try
            {
                if ( actual == null )
                {
                    // The actual class needs an accessible no-argument constructor. setActual then
                    // applies this Any's tag method and optional flag to it.
                    actual = (AsnObject)rhsActual.getClass().newInstance();
                    actual.setIdentifier( rhsActual.getIdentifier() );
                    setActual(actual);
                }
                // An existing actual is kept even if its class differs from the rhs actual's. The
                // copy result then depends on that class's own copy().
                actual.copy(rhsActual);
            }
            catch( IllegalAccessException e1 )
            {
                throw new IllegalArgumentException();
            }
            catch( InstantiationException e2 )
            {
                throw new IllegalArgumentException();
            }
        }
    }

    protected Class getCopyableClass()
    {
        return Any.class;
    }

    /**
     * Returns the actual getValue().
     *
     * @return object representing the encoded value, or null without an actual
     */
    public Object getValue()
    {
        // getValue returns null without an actual, while setValue and the default-value methods
        // throw.
        if ( mActual == null ) return null;
        return mActual.getValue();
    }

    /**
     * Calls the actual setValue()
     * if setActual() has already been called.
     *
     * @param value object representing the encoded value
     * @exception UnsupportedOperationException no actual set. call setActual()
     */
    public void setValue( Object value )
    {
        if ( mActual == null )
        {
            throw new UnsupportedOperationException("cannot setValue() on an ANY without setActual()");
        }
        mActual.setValue(value);
    }

    /**
     * Returns the actual getDefaultValue().
     *
     * @return object representing the default value
     * @exception UnsupportedOperationException no actual set. call setActual()
     */
    public Object getDefaultValue()
    {
        if ( mActual == null )
        {
            throw new UnsupportedOperationException("cannot getDefaultValue() on an ANY without setActual()");
        }
        return mActual.getDefaultValue();
    }

    /**
     * Calls the actual setDefaultValue()
     * if setActual() has already been called.
     *
     * @param value object representing the default value
     * @exception UnsupportedOperationException no actual set. call setActual()
     */
    public void setDefaultValue( Object value )
    {
        if ( mActual == null )
        {
            throw new UnsupportedOperationException("cannot setDefaultValue() on an ANY without setActual()");
        }
        mActual.setDefaultValue(value);
    }

    /**
     * Tells whether this component has the value configured as its default
     * value.
     *
     * @return true when there is neither an actual nor decoded data, or the actual has its default value
     */
    public boolean isDefaultValue()
    {
        // An Any without an actual counts as holding its default value unless it holds decoded data,
        // which encode() gives back as it is.
        return mActual == null ? getEncoded() == null : mActual.isDefaultValue();
    }

    /**
     * Test the value for existence.
     * Constructed actual objects are asked directly; other actual
     * objects count as set when they do not have their default value.
     *
     * @return true when the value is set
     */
    public boolean isValueSetted()
    {
        // Constructed actuals report their own state. Primitive actuals count as set only when
        // they differ from their default.
        if ( mActual == null ) return false;
        if ( mActual instanceof AbstractConstructedObject )
        {
            return ((AbstractConstructedObject)mActual).isValueSetted();
        }
        else
        {
            return !mActual.isDefaultValue();
        }
    }

    /**
     * return the string representation of the actual object.
     *
     * @return debugging text, or null without an actual
     */
    public String toString()
    {
        // May return null, unlike Object.toString.
        return mActual==null ? null : mActual.toString();
    }

    /**
     * return the current "actual" property.
     *
     * @see #setActual(AsnObject)
     * @see #getIdentifier
     * @return actual ASN.1 object
     */
    public AsnObject getActual()
    {
        return mActual;
    }

    /**
     * set the "actual" property.  the given object will take
     * the tag and identifier settings of this object.
     *
     * @see #getActual
     * @see #getIdentifier
     */
    public void setActual(AsnObject actual)
    {
        mActual = actual;
        if ( mActual != null )
        {
            // Tag class, number and method are pushed onto the actual only when this Any is itself
            // tagged. Otherwise only the optional flag is passed on.
            if ( mTagMethod != NONE )
            {
                mActual.setTag( mTagClass, mTagNumber, mTagMethod, mOptional );
            }
            else
            {
                mActual.setOptional(mOptional);
            }
            if ( super.getIdentifier() != null ) mActual.setIdentifier(super.getIdentifier());
        }
    }

    /**
     * decodes the previously decoded data into the actual object.
     */
    public void decodeActual() throws DecodeException
    {
        // Requires an actual once decoded data exists. The actual is decoded again from the stored
        // octets, starting at the tag offset.
        if (mDecodeTag != null)
        {
            DecodeStream ds = new DecodeStream( mDecodeTag.getOctets(), mDecodeTag.getTagOffset() );
            mActual.decode( ds );
        }
    }

    /**
     * get the identifier of the "actual".
     *
     * @return identifier of the actual, or of this object if the actual is null.
     */
    public String getIdentifier()
    {
        if ( mActual == null ) return super.getIdentifier();
        return mActual.getIdentifier();
    }

    /**
     * returns true if the given tag is a match.
     *
     * @param tag decoded identifier octets
     * @return true if there is no actual or the actual matches the given tag.
     */
    public boolean matchTag(DecodeTag tag)
    {
        // Without an actual, every tag matches. As a component of a structure, an empty Any takes
        // whatever element comes next.
        if ( mActual == null ) return true;
        return mActual.matchTag(tag);
    }

    /**
     * encode the actual object, or return the stored encoding without an actual.
     *
     * @return object contents octets with identifier and length octets
     */
    public byte[] encode() throws EncodeException
    {
        // Without an actual, the stored encoding is returned unchanged.
        if ( mActual == null )
        {
            trace( getAsnText() );

            byte[] encoded = getEncoded();

            if ( encoded == null )
            {
                throw new EncodeException( getAsnText()+": nothing to encode." );
            }

            return encoded;
        }

        return mActual.encode();
    }

    /**
     * evaluates the actual object, if any.
     */
    protected void evaluate()
    {
        // The actual must extend AbstractAsnObject, or this cast throws ClassCastException.
        if( mActual != null )
            ((AbstractAsnObject)mActual).evaluate();
    }

    /**
     * not used by Any objects.
     * contents octets is handled directly by the actual object.
     *
     * @see #getActual
     * @return value of the property contents
     */
    protected byte[] makeContentsOctets()
    {
        throw new UnsupportedOperationException("Any.makeContentsOctets()");
    }

    /**
     * decode the octets from the given stream.
     * if the actual object is null, call the parent class method.
     * otherwise decode into the actual.
     *
     * @see #getActual
     * @param stream the stream of bytes to read from
     */
    public void decode( DecodeStream stream ) throws DecodeException
    {
        if ( mActual == null )
            super.decode(stream);
        else
        {
            // The decode event is fired for this Any, after the actual has decoded.
            mActual.decode(stream);
            fireObjectDecoded();
        }
    }

    /**
     * an Any object accepts every tag.
     *
     * @param tag decoded identifier octets
     */
    protected void validateTag(DecodeTag tag) throws DecodeException
    {
    }

    /**
     * decodes each contained element into a new Any component.
     */
    protected void decodeContentsConstructed( DecodeStream stream, int end ) throws DecodeException
    {
        // Each element becomes a child Any with no actual, so it accepts any tag. The child is
        // added before it decodes.
        while ( !stream.atEnd(end) )
        {
            Any any = new Any("any");
            addComponent(any);
            any.decode(stream);
        }
        stream.assertEnd(end);
    }
}
