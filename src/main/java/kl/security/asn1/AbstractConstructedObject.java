package kl.security.asn1;

import java.util.Vector;

/**
 * Parent for ASN objects that hold components: SEQUENCE, SET, their
 * -OF forms, CHOICE, ANY and the segments of a constructed string.
 * <p>
 * The components are kept in order in a vector. An element is normally
 * an AsnObject; a subclass may also keep an element as its encoded
 * octets and turn it back into an object in its own getComponent().
 * </p>
 */
public abstract class AbstractConstructedObject
  extends AbstractAsnObject
{
  /** The components, created on the first add. */
  protected Vector mComponents;

  /**
   * Add a component at the end of the component list.
   * @param component object to be added
   */
  public void addComponent(AsnObject component)
  {
    addElement(component);
  }

  /**
   * Add a component kept as its encoded octets.
   * @param encoded encoding of the component
   */
  public void addComponent(byte[] encoded)
  {
    addElement(encoded);
  }

  private void addElement(Object element)
  {
    if (mComponents == null) {
      mComponents = new Vector();
    }
    mComponents.addElement(element);
  }

  /**
   * Get the component at the given position.
   * @param index position in the component list
   * @return component object
   */
  public AsnObject getComponent(int index)
  {
    return (AsnObject) mComponents.elementAt(index);
  }

  /**
   * Replace the component at the given position.
   * @param component new component
   * @param index position in the component list
   */
  public void setComponent(AsnObject component, int index)
  {
    mComponents.setElementAt(component, index);
  }

  /**
   * Get the number of components.
   * @return number of components, 0 when none were added
   */
  public int getComponentCount()
  {
    return (mComponents == null) ? 0 : mComponents.size();
  }

  /**
   * Determine if any component was added.
   * @return true if there are components
   */
  public boolean hasComponents()
  {
    return getComponentCount() > 0;
  }

  /** Remove all components. */
  public void clearComponents()
  {
    if (mComponents != null) {
      mComponents.removeAllElements();
    }
  }

  /**
   * Find the position of the given component object (the same instance).
   * @param component component to look for
   * @return its position, or -1 if it is not a component
   */
  public int indexOf(AsnObject component)
  {
    for (int i = 0; i < getComponentCount(); i++) {
      if (getComponent(i) == component) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Test the value for existence: true when some component is set.
   * Constructed components are asked in turn; other components count as
   * set when they do not have their default value.
   * @return true when a value is set
   */
  public boolean isValueSetted()
  {
    for (int i = 0; i < getComponentCount(); i++) {
      AsnObject component = getComponent(i);
      if (component instanceof AbstractConstructedObject) {
        if (((AbstractConstructedObject) component).isValueSetted()) {
          return true;
        }
      } else if (!component.isDefaultValue()) {
        return true;
      }
    }
    return false;
  }
}
