package kl.security.asn1;

import java.util.Vector;

/**
 * This class is the parent class for all ASN constructed objects which
 * are neither tagged types nor CHOICE types, particularly sequence, sequence-of,
 * set, and set-of.
 */
public abstract class AbstractStructuredObject extends AbstractConstructedObject
{
    /**
     * Only the component count is reported, not the component values.
     */
    public String toString()
    {
        return getComponentCount() +" components";
    }

    /**
     * Consistent with equals(): equal objects have the same component count. getValue(), which the
     * inherited hashCode() uses, is not supported here.
     */
    public int hashCode()
    {
        return getComponentCount();
    }

    /**
     * Prints a stack trace and throws an exception. cannot getValue() on a non-primitive.
     *
     * @return never returns normally
     * @exception UnsupportedOperationException     cannot getValue() on a non-primitive.
     */
    public Object getValue()
    {
        // The stack trace of the exception created here shows which caller asked for a value. It
        // is printed to standard error before the real exception is thrown.
        try { throw new Exception(); }catch(Exception e) { e.printStackTrace(); }
        throw new UnsupportedOperationException("cannot getValue() on a structured type.");
    }

    /**
     * Throws an exception. cannot setValue() on a non-primitive.
     *
     * @param value object representing the encoded value
     * @exception UnsupportedOperationException     cannot setValue() on a non-primitive.
     */
    public void setValue( Object value )
    {
        throw new UnsupportedOperationException("cannot setValue() on a structured type.");
    }

    /**
     * Throws an exception. cannot getDefaultValue() on a non-primitive.
     *
     * @return never returns normally
     * @exception UnsupportedOperationException     cannot getDefaultValue() on a non-primitive.
     */
    public Object getDefaultValue()
    {
        throw new UnsupportedOperationException("cannot getDefaultValue() on a structured type.");
    }

    /**
     * Throws an exception. cannot setDefaultValue() on a non-primitive.
     *
     * @param value object representing the default encoded value
     * @exception UnsupportedOperationException     cannot setDefaultValue() on a non-primitive.
     */
    public void setDefaultValue( Object value )
    {
        throw new UnsupportedOperationException("cannot setDefaultValue() on a structured type.");
    }

    /**
     * compare the ASN objects and return true iff they
     * are the same type with equal components.
     *
     * @param rhs objects to compare
     * @return true iff is copyable and has the same values
     */
    public boolean equals( Object rhs )
    {
        // A null rhs fails isInstance, so equals(null) returns false. Components are compared by
        // position, so the same components in a different order are not equal, even for a SET.
        if ( ! getCopyableClass().isInstance(rhs) ) return false;
        AbstractStructuredObject rhsStructured = (AbstractStructuredObject) rhs;
        // The counts must match first, so that getComponent(i) is in range for both objects inside
        // the loop.
        if ( getComponentCount() != rhsStructured.getComponentCount() ) return false;
        for ( int i = 0; i < getComponentCount(); i++ )
        {
            if ( ! getComponent(i).equals( rhsStructured.getComponent(i) ) )
                return false;
        }
        return true;
    }

    /**
     * if compatible, copy the values from the right hand side (rhs)
     * to this object component by component.  an incompatible rhs
     * is ignored.
     *
     * @see #copy(AsnObject,Class)
     * @param rhs object to copy from
     */
    public void copy( AsnObject rhs )
    {
        // An incompatible rhs is silently ignored here, while Any.copy throws instead. This object
        // must already hold at least as many components as rhs. Values are copied pair by pair, in
        // order.
        if ( ! getCopyableClass().isInstance(rhs) ) return;
        AbstractStructuredObject rhsStructured = (AbstractStructuredObject) rhs;
        for ( int i = 0; i < rhsStructured.getComponentCount(); i++ )
        {
            getComponent(i).copy( rhsStructured.getComponent(i) );
        }
    }

    /**
     * copy structured object iff rhs is the same type.
     * creates new instances for each member of the rhs
     * before copying.
     *
     * for sequence-of and set-of objects, creates the same
     * number of objects of the specified type as in the rhs.
     *
     * @param rhs object to copy from
     * @param componentClass the type of component to create
     * @exception IllegalArgumentException componentClass cannot be instantiated
     */
    public void copy( AsnObject rhs, Class componentClass )
    {
        // Incompatible rhs is ignored, as in copy(AsnObject), and the existing components are
        // kept.
        if ( ! getCopyableClass().isInstance(rhs) ) return;
        AbstractStructuredObject rhsStructured = (AbstractStructuredObject) rhs;

        try
        {
            // Existing components are dropped before any new instance is created. If instantiation
            // fails part way, this object keeps only the components added so far.
            clearComponents();
            for ( int i = 0; i < rhsStructured.getComponentCount(); i++ )
            {
                // componentClass needs an accessible no-argument constructor. Failures are
                // rethrown as IllegalArgumentException.
                AsnObject component = (AsnObject) componentClass.newInstance();
                component.copy( rhsStructured.getComponent(i) );
                addComponent(component);
            }
        }
        catch( InstantiationException e1 )
        {
            throw new IllegalArgumentException("argument class "+componentClass.getName()+" caused InstantiationException");
        }
        catch( IllegalAccessException e2 )
        {
            throw new IllegalArgumentException("argument class "+componentClass.getName()+" caused IllegalAccessException");
        }
    }

    public void addComponent(AsnObject component, Class componentClass)
    {
        // A missing component class is checked before the type check. So a null class always gives
        // IllegalStateException, whatever the component is.
        if ( componentClass == null ) throw new IllegalStateException("SEQUENCE/SET OF must have a component class specified.");

        if ( ! componentClass.isInstance(component) )
        {
            throw new IllegalArgumentException("tried to add "+component.getClass().getName()+" to "+getIdentifier()+" SEQUENCE/SET OF "+componentClass.getName());
        }

        // The count is read before super.addComponent, so the suffix equals the new component's
        // index. For example, a parent "certs" holding two components names the third "certs-2".
        component.setIdentifier( getIdentifier() + '-' + getComponentCount() );

        super.addComponent(component);
    }

    /**
     * return true iff default value component should be added on
     * encode() and decode().
     *
     * @return true component should be added
     */
    protected boolean bIncludeDefaultValueComponent()
    {
        // Subclasses return false to leave every component holding its default value out of encode
        // and decode.
        return true;
    }

    /**
     * encodes the components of this object and returns them as a vector of
     * DER data.
     *
     * @return encodings of the components of this object
     * @exception EncodeException if problem encoding a component
     * @exception IllegalStateException if a mandatory component that is not
     *     implicitly tagged has the default value.
     */
    protected Vector encodeComponents() throws EncodeException
    {
        // A default-valued component is emitted only if defaults are included, it is not optional,
        // and it is implicitly tagged. A default-valued optional component is always left out. A
        // default-valued mandatory component that is not implicitly tagged raises
        // IllegalStateException.
        Vector componentEncodings = new Vector(getComponentCount());
        byte[] octets;
        for ( int i = 0; i < getComponentCount(); i++ )
        {
            AsnObject component = getComponent(i);
            if ( component.isDefaultValue() )
            {
                if ( bIncludeDefaultValueComponent() )
                {
                    if ( !component.isOptional() )
                    {
                        if ( component.getTagMethod() == AsnObject.IMPLICIT )
                        {
                            octets = component.encode();
                            componentEncodings.addElement(octets);
                        }
                        else throw new IllegalStateException(component.getIdentifier() + " is default value but not optional.");
                    }
                }
            }
            else
            {
                // optional structured components without components or values are left out
                if ( !(component.isOptional() && component instanceof AbstractStructuredObject && (!((AbstractStructuredObject)component).hasComponents() || !((AbstractStructuredObject)component).isValueSetted())) )
                {
                    octets = component.encode();
                    // An explicit tag wraps the component's complete encoding in an outer
                    // constructed identifier. The length octets give the inner size, so a 5-octet
                    // inner encoding gets an outer length of 5. Implicitly tagged default values
                    // above are not wrapped.
                    if ( component.getTagMethod() == AsnObject.EXPLICIT )
                    {
                        byte[] identOctets = makeIdentifierOctets(component.getTagClass(), AsnObject.CONSTRUCTED, component.getTagNumber());
                        byte[] lengthOctets = makeLengthOctets(octets.length);
                        byte[] tagOctets = (byte[])arraycat(identOctets,lengthOctets);
                        octets = (byte[])arraycat(tagOctets,octets);
                    }
                    componentEncodings.addElement(octets);
                }
            }
        }

        return componentEncodings;
    }

    /**
     * catenate the component encodings.
     * concatenates the DER encodings
     * of the components and returns it.
     *
     * @param componentEncodings the byte arrays to be catenated
     * @return the concatenation of the component encodings
     */
    protected byte[] catentateComponentEncodings(Vector componentEncodings)
    {
        byte[] octets;
        // The first pass sums lengths so the result is allocated once at its exact size. The
        // second pass copies at a running offset. For example, parts of 3 and 5 octets give 8
        // octets, with the second part starting at offset 3. An empty vector gives a zero-length
        // array.
        int length = 0;
        for ( int i = 0; i < componentEncodings.size(); i++ )
        {
            byte[] componentOctets = (byte[]) componentEncodings.elementAt(i);
            length += componentOctets.length;
        }
        octets = new byte[length];
        length = 0;
        for ( int i = 0; i < componentEncodings.size(); i++ )
        {
            byte[] componentOctets = (byte[]) componentEncodings.elementAt(i);
            System.arraycopy( componentOctets, 0, octets, length, componentOctets.length );
            length += componentOctets.length;
        }
        return octets;
    }

    /**
     * decodes the constructed contents into the components of this object.
     *
     * @param stream the stream of bytes to read from
     * @param end end of the structured object
     * @exception DecodeException  if problem decoding a component, or
     *     a non-optional component is missing, or
     *     the stream is not at the end of the structured object afterwards.
     */
    protected void decodeContentsConstructed( DecodeStream stream, int end ) throws DecodeException
    {
        DecodeTag tag = new DecodeTag();
        // The loop stops at whichever runs out first: components or encoded data.
        for ( int i = 0; i < getComponentCount() && !stream.atEnd(end); i++ )
        {
            AsnObject component = getComponent(i);

            // Peek at the next tag without consuming it. The component then decodes starting from
            // the tag itself.
            stream.mark(0);
            tag.decode(stream);
            stream.reset();

            if ( component.matchTag(tag) )
            {
                if ( component.getTagMethod() == AsnObject.EXPLICIT )
                {
                    // Skip the outer explicit identifier and length so that the component sees its
                    // own encoding.
                    stream.skip( tag.getTagLength() );
                }
                component.decode(stream);

                if ( component.getTagMethod() == AsnObject.EXPLICIT && !tag.isDefiniteLength() )
                {
                    // An indefinite-length explicit wrapper must close with two zero
                    // end-of-contents octets. If the first octet is non-zero, the second is not
                    // read.
                    if ( stream.read() != 0 || stream.read() != 0 )
                    {
                        throw new DecodeException("Illegal end-of-contents tag");
                    }
                }
            }
            else
            {
                // No stream data was consumed. So when this component is skipped as absent, the
                // same element is tried against the next component.
                if ( (component.isDefaultValue() && !bIncludeDefaultValueComponent()) || component.isOptional() )
                {
                    // ignore this absent component
                }
                else
                {
                    throw new DecodeException("missing non-optional component "
                        +component.getIdentifier() +" of "+ getIdentifier()
                        +". expected "+getTagNumberText(component.getTagNumber())
                        +", got "+getTagNumberText(tag.getTagNumber()));
                }
            }
        }

        // Data left over after the last component causes a decode error here.
        stream.assertEnd(end);
    }

    /**
     * decodes the constructed contents into the components of this object.
     * for sequence-of and set-of objects, creates the same
     * type and number of objects as decoded from the data.
     *
     * @param stream the stream of bytes to read from
     * @param end end of the structured object
     * @param componentClass the type of component to create
     * @exception DecodeException  if problem decoding a component, or
     *     a component has the wrong type, or
     *     componentClass cannot be instantiated.
     */
    protected void decodeContentsConstructed( DecodeStream stream, int end, Class componentClass ) throws DecodeException
    {
        try
        {
            DecodeTag tag = new DecodeTag();
            while ( !stream.atEnd(end) )
            {
                stream.mark(0);
                tag.decode(stream);
                stream.reset();

                    // A fresh instance is created for each element. It supplies both the tag to
                    // match and the expected tag number for the error message.
                    AsnObject component = (AsnObject) componentClass.newInstance();

                if ( component.matchTag(tag) )
                {
                    // The component is added before decoding. A decode failure therefore leaves a
                    // partly decoded component in the list.
                    addComponent(component);
                    component.decode(stream);
                }
                else
                {
                    throw new DecodeException("wrong type for SEQUENCE/SET OF."
                        +"  expected "+getTagNumberText(component.getTagNumber())
                        +", got "+getTagNumberText(tag.getTagNumber()));
                }
            }

            stream.assertEnd(end);
        }
        catch( InstantiationException e1 )
        {
            throw new DecodeException("problem with class passed to AbstractStructuredObject.decodeContentsConstructed()",e1);
        }
        catch( IllegalAccessException e2 )
        {
            throw new DecodeException("problem with class passed to AbstractStructuredObject.decodeContentsConstructed()",e2);
        }
    }

    /**
     * structured objects cannot be evaluated.
     *
     * @exception UnsupportedOperationException always
     */
    protected void evaluate()
    {
        // Structured objects have no primitive contents to evaluate.
        throw new UnsupportedOperationException("cannot evaluate() a structured object.");
    }
}
