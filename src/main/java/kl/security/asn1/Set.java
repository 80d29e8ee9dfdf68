package kl.security.asn1;

import java.util.Vector;

/**
 * ASN.1 SET.
 * When encoding, the component encodings are ordered by their octets.
 */
public class Set
  extends AbstractStructuredObject
{
  /** Create a new un-named Set instance. */
  public Set()
  {
    setType(SET);
  }

  /**
   * Constructor that sets the identifier for the class.
   * @param identifier Identifier
   */
  public Set(String identifier)
  {
    this();
    setIdentifier(identifier);
  }

  /** Return this object's class for copying. */
  protected Class getCopyableClass()
  {
    return Set.class;
  }
  
  /**
   * Determine if there are components and all of them have the default
   * value.
   */
  public boolean isDefaultValue()
  {
    if (hasComponents()) {
      for (int i=0; i < getComponentCount(); i++) {
        AsnObject component = getComponent(i);
        if (!component.isDefaultValue()) {
          return false;
        }
      }

      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns the contents octets.
   * Encode the component objects, ordered by value.
   * @return array of octets containing the encoded contents.
   */
  protected byte[] makeContentsOctets()
    throws EncodeException
  {
    Vector encodings = encodeComponents();
    encodings = sortEncodings(encodings);
    return catentateComponentEncodings(encodings);
  }

  /**
   * Sort encodings by their octets. The input vector is emptied.
   * @param encodings vector of byte[] encodings
   * @return sorted encodings
   */
  protected Vector sortEncodings(Vector encodings)
  {
    Vector sortedEncodings = new Vector(encodings.size());
    while (!encodings.isEmpty()) {
      // find the minimum in the input unsorted vector
      int min = 0;
      for (int i = 1; i < encodings.size(); i++) {
        byte[] elementI = (byte[]) encodings.elementAt(i);
        byte[] elementMin = (byte[]) encodings.elementAt(min);
        if (compareEncodings(elementI, elementMin) < 0) {
          min = i;
        }
      }

      // add the minimum to the output sorted vector and remove it
      // from the unsorted vector
      sortedEncodings.addElement(encodings.elementAt(min));
      encodings.removeElementAt(min);
    }

    return sortedEncodings;
  }

  /**
   * Compare two encodings (as arrays of bytes).
   * If the arrays are identical up to the shorter length
   * then return the difference between the a's and b's length. Otherwise
   * return the difference between the first non-equal bytes, taken
   * as unsigned.
   * @param a first encoding
   * @param b second encoding
   * @return result of comparison
   */
  protected int compareEncodings(byte[] a, byte[] b)
  {
    int length = Math.min(a.length, b.length);
    int i;
    for (i = 0; (i < length) && (a[i] == b[i]); i++) {
    }

    if (i == length) {
      return a.length - b.length;
    } else {
      int x = a[i];
      int y = b[i];
      if (x < 0) {
        x += 256;
      }

      if (y < 0) {
        y += 256;
      }

      return x - y;
    }
  }

  /**
   * Components having the default value are not included.
   * @return false
   */
  protected boolean bIncludeDefaultValueComponent()
  {
    return false;
  }
}
