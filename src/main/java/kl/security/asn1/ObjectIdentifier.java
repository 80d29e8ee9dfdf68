package kl.security.asn1;

import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * ASN.1 OBJECT IDENTIFIER.
 * An object identifier is a sequence of non-negative integers returned by
 * the toString() method as a dot-separated string. Internally it is
 * represented as an array of longs, one for each element. For example,
 * the object identifier 1.2.840 is represented as {1, 2, 840}.
 */

public class ObjectIdentifier
  extends AbstractPrimitiveObject
{
  /** Object identifier value array. */
  private long[] mValue;

  /** Default object identifier value array. */
  private long[] mDefaultValue;

  /**
   * Create a new un-named ObjectIdentifier instance.
   */
  public ObjectIdentifier()
  {
    setType(OBJECT_IDENTIFIER);
  }

  /**
   * Constructor that sets the identifier for the class.
   * @param identifier Identifier
   */
  public ObjectIdentifier(String identifier)
  {
    this();
    setIdentifier(identifier);
  }


  /** Return this object's class for copying. */
  protected Class getCopyableClass()
  {
    return ObjectIdentifier.class;
  }

  /**
   * Get the value of this object, as a long[].
   * @return long[] value
   */
  public Object getValue()
  {
    evaluate();
    return mValue;
  }
	
  /**
   * Set the value of this object to the value of another ObjectIdentifier.
   * @param rhs object whose value array is used
   */
  public void setValue(ObjectIdentifier rhs)
  {
    setValue(rhs.getValue());
  }

  /**
   * Helper method that converts a string value to a long[] and sets it
   * as the value of this object.
   * @param stringValue String to convert and set as the value of this object.
   */
  public void setValue(String stringValue)
  {
    setValue(makeValue(stringValue));
  }
	
  /**
   * Set the value of this object.
   * @param value long[] value of this object
   */
  public void setValue(Object value)
  {
    mValue = (long[]) value;
  }

  /**
   * Set the object to the value of another ObjectIdentifier followed by
   * the elements of stringSuffix.
   * @param base ObjectIdentifier value from which value of this object will be formed.
   * @param stringSuffix Suffix which will be concatenated to the base.
   */
  public void setValue(ObjectIdentifier base, String stringSuffix)
  {
    setValue((long[]) arraycat((long[]) base.getValue(), makeValue(stringSuffix)));
  }

  /**
   * Get the default value of this object.
   * @return default value
   */
  public Object getDefaultValue()
  {
    return mDefaultValue;
  }

  /**
   * Set the default value of this object.
   * @param value default value
   */
  public void setDefaultValue(Object value)
  {
    mDefaultValue = (long[]) value;
  }
	
  /**
   * Determine if this object has no value or its value array is the
   * default value array.
   * @return true if no value or the default value is set
   */
  public boolean isDefaultValue()
  {
    evaluate();
    if (mValue == null) {
      return true;
    } else {
      return Arrays.equals(mValue, mDefaultValue);
    }
  }

  /**
   * Convert a string-form of an object identifier to a long[].
   * @param stringValue string form
   * @return array form
   */
  public long[] makeValue(String stringValue)
  {
    Vector vectorValue = new Vector();
    StringTokenizer st = new StringTokenizer(stringValue, ".", false);
    while (st.hasMoreElements()) {
      vectorValue.addElement(new Long(st.nextToken()));
    }

    long[] arrayValue = new long[vectorValue.size()];
    for (int k = 0; k < vectorValue.size(); k++) {
      arrayValue[k] = ((Long) vectorValue.elementAt(k)).longValue();
    }

    return arrayValue;
  }
	
  /**
   * Return the dot-separated form of the ObjectIdentifier.
   */
  public String toString()
  {
    getValue();
    if (mValue != null) {
      StringBuffer sb = new StringBuffer();
      sb.append(mValue[0]);
      for (int k = 1; k < mValue.length; k++) {
        sb.append('.');
        sb.append(mValue[k]);
      }

      return sb.toString();
    } else {
      return null;
    }
  }
	
  /**
   * Compute the hash code as the element count plus the sum of the
   * elements. Different OIDs may hash to the same value.
   */
  public int hashCode()
  {
    long[] value = (long[]) getValue();
    if (value == null) {
      return super.hashCode();
    }
    
    long hash = value.length;
    for (int i = 0; i < value.length; i++) {
      hash += value[i];
    }
    return (int) hash;
  }
  
  public boolean equals(Object rhs)
  {
    if (rhs == null) {
      return false;
    } else if (!(rhs instanceof ObjectIdentifier)) {
      return false;
    }
    
    long[] lhsValue = (long[]) getValue();
    long[] rhsValue = (long[]) ((ObjectIdentifier) rhs).getValue();
    
    if (lhsValue == null) {
      return (rhsValue == null);
    } else if (rhsValue == null || lhsValue.length != rhsValue.length) {
      return false;
    }
    
    for (int i = 0; i < lhsValue.length; i++) {
      if (lhsValue[i] != rhsValue[i]) {
        return false;
      }
    }
    
    return true;
  }
  
  /**
   * Evaluate an ObjectIdentifier.
   * If mDecodeTag has been set and no value is present, the encoded
   * contents are transformed into the array of longs.
   */
  protected void evaluate()
  {
    if (mDecodeTag != null && mValue == null) {
      byte[] octets = mDecodeTag.getEncodedContents();
      long valueX = 0;
      Vector values = new Vector();

      int numBytes;
      for (int i = 0; i < octets.length; i += numBytes) {
        valueX = 0;
        numBytes = 1;
        if ((octets[i] & 0x80) != 0) {
          while ((octets[i + numBytes] & 0x80) != 0) {
            numBytes++;
          }

          numBytes++;
        }

        for (int j = 0; j < numBytes; j++) {
          int k = octets[i + j] & 0x7f;
          valueX = (valueX << 7) | k;
        }

        if (i == 0) {
          // the first subidentifier holds the first two elements
          long first = (valueX < 80) ? valueX / 40 : 2;
          values.addElement(new Long(first));
          values.addElement(new Long(valueX - first * 40));
        } else {
          values.addElement(new Long(valueX));
        }
      }

      mValue = new long[values.size()];
      for (int i = 0; i < values.size(); i++) {
        mValue[i] = ((Long) values.elementAt(i)).longValue();
      }
    }
  }

  private static int exp2 = (int) Math.pow(128, 2);
  private static int exp3 = (int) Math.pow(128, 3);
  private static int[] mults = {1, 128, exp2, exp3};

  /**
   * Makes the octets for contents. 
   */
  protected byte[] makeContentsOctets()
  {
    Vector bytes = new Vector();

    byte[] ba = new byte[1];
    ba[0] = (byte) (mValue[0] * 40 + mValue[1]);
    if (ba[0] < 0) {
      String szOID = "";
      for (int n = 0; n < mValue.length; n++) {
        szOID += (n > 0 ? "." : "") + mValue[n];
      }
      throw new RuntimeException("'" + szOID + "'为非法的OID");
    }
    bytes.addElement(ba);

    int cl = 1;
    for (int i = 2; i < mValue.length; i++) {
      int num = (int) mValue[i];
      int l = 1;
      if ((num / mults[3]) >= 128) {
        l = 5;
      } else if ((num / mults[3]) > 0) {
        l = 4;
      } else if ((num / mults[2]) > 0) {
        l = 3;
      } else if ((num / mults[1]) > 0) {
        l = 2;
      }

      ba = new byte[l];
      for (int j = 0; j < l; j++) {
        int k = l - j - 1;
        long mult = (k < mults.length) ? mults[k] : (long) mults[3] * 128;
          
        ba[j] = (byte) (num / mult);
        num = (int) (num - ba[j] * mult);
        
        if (j < l - 1) {
          ba[j] = (byte) (ba[j] | 0x80);
        }
      }

      bytes.addElement(ba);
      cl += l;
    }

    byte[] contents = new byte[cl];

    int j = 0;
    for (int i = 0; i < bytes.size(); i++) {
      ba = (byte[]) bytes.elementAt(i);
      System.arraycopy(ba, 0, contents, j, ba.length);
      j += ba.length;
    }

    return contents;
  }
}
