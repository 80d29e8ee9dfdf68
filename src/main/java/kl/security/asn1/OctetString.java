package kl.security.asn1;

import java.util.Arrays;

public class OctetString
  extends AbstractDataString
{
  /**
   * Create a new un-named OctetString instance.
   */
  public OctetString()
  {
    setType(OCTET_STRING);
  }

  /**
   * Constructor that sets the identifier for the class.
   * @param identifier Identifier
   */
  public OctetString(String identifier)
  {
    this();
    setIdentifier(identifier);
  }

  /**
   * Get the string formatted byte count.
   */
  public String toString()
  {
    return ((byte[]) getValue()).length + " octets";
  }

  protected byte[] makeContentsOctets()
  {
    return (byte[]) getValue();
  }
	
  /**
   * Decode the contents as a raw sequence of octets.
   * @return array containing raw contents
   */
  protected byte[] decodePrimitive()
  {
    byte[] src = mDecodeTag.getOctets();
    int srcOffset = mDecodeTag.getContentOffset();
    int length = mDecodeTag.getContentLength();
    byte[] dest = new byte[length];
    System.arraycopy(src, srcOffset, dest, 0, length);
    return dest;
  }
	
  /**
   * Two OctetStrings are equal if their contents octets are equal.
   */
  public boolean equals(Object anObj)
  {
    if (!(anObj instanceof OctetString)) {
      return false;
    }

    OctetString comp = (OctetString) anObj;
    return Arrays.equals(makeContentsOctets(), comp.makeContentsOctets());
  }
}
