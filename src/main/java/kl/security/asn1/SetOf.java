package kl.security.asn1;

/**
 * ASN.1 SET OF.
 */
public class SetOf
  extends Set
{
  private Class mComponentClass;
  private Integer mMinimumSize;
  private Integer mMaximumSize;

  /**
   * Create a new un-named SetOf instance.
   */
  public SetOf()
  {
  }

  /**
   * Constructor that sets the identifier for the class.
   * @param identifier Identifier
   */
  public SetOf(String identifier)
  {
    this();
    setIdentifier(identifier);
  }

  /** Return this object's class for copying. */
  protected Class getCopyableClass()
  {
    return SetOf.class;
  }
  
  /**
   * Set the component class.
   * @param componentClass class of the components
   */
  public void setComponentClass(Class componentClass)
  {
    mComponentClass = componentClass;
  }

  public void setMinimumSize(int min)
  {
    mMinimumSize = new Integer(min);
  }

  public void setMaximumSize(int max)
  {
    mMaximumSize = new Integer(max);
  }

  /**
   * Add the component to the component vector, using the component class.
   * @param component object to be added to the component list
   */
  public void addComponent(AsnObject component)
  {
    addComponent(component, mComponentClass);
  }

  /** Copy using the component class. */
  public void copy(AsnObject rhs)
  {
    copy(rhs, mComponentClass);
  }

  /** Decode contents. */
  protected void decodeContentsConstructed(DecodeStream stream, int end)
    throws DecodeException
  {
    decodeContentsConstructed(stream, end, mComponentClass);
  }
}
