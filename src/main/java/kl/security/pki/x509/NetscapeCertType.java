/*
 * Models the Netscape certificate type as an ASN.1 bit string with eight named flags, each tied to
 * a fixed bit index from 0 (sslClient) to 7 (objectSigningCA). Each setter writes its bit through
 * setBit, and the matching getter reads the same index through getBit, so a setter and its getter
 * always agree. toString reads the flags through the getters in index order and appends the
 * inherited bit-string text.
 */
package kl.security.pki.x509;

import kl.security.asn1.BitString;

public class NetscapeCertType extends BitString
{

  public NetscapeCertType()
  {}

  public NetscapeCertType(final String identifier)
  {
    this();
    setIdentifier(identifier);
  }

  /**
   * This method returns textual representation of this object: the names of
   * the set bits followed by the bit string in parentheses.
   * 
   * @return the textual representation
   */
  @Override
  public String toString()
  {
    // Names are appended in bit order, each followed by a space, so bits 0 and 5 set give
    // "sslClient sslCA (" plus the inherited text plus ")"; with no named bit set, only the
    // parenthesised part remains.
    final StringBuffer sb = new StringBuffer();
    if (isSslClient())
    {
      sb.append("sslClient ");
    }
    if (isSslServer())
    {
      sb.append("sslServer ");
    }
    if (isS_mime())
    {
      sb.append("s_mime ");
    }
    if (isObjectSigning())
    {
      sb.append("objectSigning ");
    }
    if (isReserved())
    {
      sb.append("reserved ");
    }
    if (isSslCA())
    {
      sb.append("sslCA ");
    }
    if (isS_mimeCA())
    {
      sb.append("s_mimeCA ");
    }
    if (isObjectSigningCA())
    {
      sb.append("objectSigningCA ");
    }
    sb.append("(");
    sb.append(super.toString());
    sb.append(")");
    return sb.toString();
  }

  public void setSslClient(final boolean set)
  {
    setBit(0, set);
  }

  public void setSslServer(final boolean set)
  {
    setBit(1, set);
  }

  public void setS_mime(final boolean set)
  {
    setBit(2, set);
  }

  public void setObjectSigning(final boolean set)
  {
    setBit(3, set);
  }

  public void setReserved(final boolean set)
  {
    setBit(4, set);
  }

  public void setSslCA(final boolean set)
  {
    setBit(5, set);
  }

  public void setS_mimeCA(final boolean set)
  {
    setBit(6, set);
  }

  public void setObjectSigningCA(final boolean set)
  {
    setBit(7, set);
  }

  public boolean isSslClient()
  {
    return getBit(0);
  }

  public boolean isSslServer()
  {
    return getBit(1);
  }

  public boolean isS_mime()
  {
    return getBit(2);
  }

  public boolean isObjectSigning()
  {
    return getBit(3);
  }

  public boolean isReserved()
  {
    return getBit(4);
  }

  public boolean isSslCA()
  {
    return getBit(5);
  }

  public boolean isS_mimeCA()
  {
    return getBit(6);
  }

  public boolean isObjectSigningCA()
  {
    return getBit(7);
  }

}
