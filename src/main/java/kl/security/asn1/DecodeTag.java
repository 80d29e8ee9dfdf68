package kl.security.asn1;

/**
 * Gathers the information of an ASN.1 tag and length read from a
 * stream: identifier octet, tag number, content length (or indefinite
 * length) and where the tag and contents lie in the input octets.
 */
public class DecodeTag
{
  /** Input octets. */
  private byte[] mOctets;

  /** Tag offset. */
  private int mOffset;

  /** Identifier octet. */
  private int mIdentifier;

  /** Encoded size of the identifier and length octets. */
  private int mTagLength;

  /** Length of the contents, or -1 for indefinite length. */
  private int mContentLength;

  /** Tag number; read from the following octet when the low bits are 31. */
  private int tagNumber;

  /**
   * Initialize a DecodeTag without a stream.
   */
  public DecodeTag()
  {
  }

  /**
   * Construct a DecodeTag and decode it from the input stream.
   * @param stream input data stream
   */
  public DecodeTag(DecodeStream stream)
  {
    decode(stream);
  }

  /**
   * Decode the tag and length at the current stream position.
   * @param  stream input data stream
   */
  public void decode(DecodeStream stream)
  {
    mOctets = stream.getBytes();
    mOffset = stream.getPosition();
    mIdentifier = stream.read();

    tagNumber = mIdentifier & 0x1f;
    if (tagNumber == 31) {									// high-tag-number form
      tagNumber = stream.read();							// single following octet
    }
    if (getTagNumber() > 127) {
      throw new UnsupportedOperationException("high-tag-number " +
        "form (tag number > 127) not implemented.");
    }

    int length = stream.read();
    int count;

    if ((length & 0x80) == 0) {
      count = 0;											// definite; one octet
      mContentLength = length & 0x7f;
    } else {
      count = length & 0x7f;
      if (count == 0) {
        mContentLength = -1;                    			// indefinite
      } else {                                          	// definite; multi-octet
        if (count > 4) {
          throw new UnsupportedOperationException("more than " +
            "four length octets not supported.");
        }

        mContentLength = 0;
        for (int k = 0; k < count; k++) {
          mContentLength = mContentLength << 8 |
                (stream.read() & 0xff);
        }

        if (mContentLength < 0) {
          throw new IllegalArgumentException("invalid content length.");
        }
      }
    }

    if (mContentLength > stream.available()) {
      throw new IllegalArgumentException("content length exceeds " +
        "available data.");
    }

    mTagLength = stream.getPosition() - mOffset;
  }

  /**
   * Get the entire encoded object, including the identifier octets and
   * length.
   * @return the bytes comprising the entire encoded object.
   */
  public byte[] getEncodedObject()
  {
    byte[] octets = new byte[mTagLength + mContentLength];
    System.arraycopy(mOctets, mOffset, octets, 0, octets.length);
    return octets;
  }

  /**
   * Get the encoded content. Identifier octets and length are not returned.
   * @return the bytes comprising the contents.
   */
  public byte[] getEncodedContents()
  {
    byte[] octets = new byte[mContentLength];
    System.arraycopy(mOctets, getContentOffset(), octets, 0, octets.length);
    return octets;
  }

  /**
   * Determine if this is a constructed value.
   * @return return true if the P/C bit was set.
   */
  public boolean isConstructed()
  {
    return ((mIdentifier & 0x20) == 32);
  }

  /**
   * Get the raw input octets.
   * @return input octets
   */
  public byte[] getOctets()
  {
    return mOctets;
  }

  /**
   * Get the tag offset - where in the input raw octets the tag starts.
   * @return tag offset
   */
  public int getTagOffset()
  {
    return mOffset;
  }

  /**
   * Get the content offset - where in the input raw octets the content starts.
   * @return content offset
   */
  public int getContentOffset()
  {
    return mOffset + mTagLength;
  }

  /**
   * Get the content length, as per the length octet(s).
   * @return content length, or -1 if indefinite
   */
  public int getContentLength()
  {
    return mContentLength;
  }

  /**
   * Determine if there is a definite length (false if indefinite).
   * @return true for definite length
   */
  public boolean isDefiniteLength()
  {
    return (mContentLength >= 0);
  }

  /**
   * If the content length is indefinite, set it from the current
   * stream position.
   * @param stream stream positioned at the end of the contents
   */
  public void markContentEnd(DecodeStream stream)
  {
    if (mContentLength < 0) {
      mContentLength = stream.getPosition() - getContentOffset();
    }
  }

  public boolean isEndOfContents()
  {
    return (mIdentifier == 0x00) && (mContentLength == 0x00);
  }

  /**
   * Get the tag class bits of the identifier octet.
   * @return tag class
   */
  public int getTagClass()
  {
    return (mIdentifier & 0xc0);
  }

  /**
   * Get the tag number.
   * @return tag number
   */
  public int getTagNumber()
  {
    return ((mIdentifier & 0x1f) == 31) ? tagNumber : (mIdentifier & 0x1f);
  }

  /**
   * Get the encoded length of the identifier and length octets.
   * @return encoded length of the tag.
   */
  public int getTagLength()
  {
    return mTagLength;
  }
}
