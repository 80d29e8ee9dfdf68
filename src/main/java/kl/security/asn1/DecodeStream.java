package kl.security.asn1;

import java.io.ByteArrayInputStream;

/**
 * Special input stream that provides useful methods to support decoding
 * ASN.1 objects.
 */
public class DecodeStream
  extends ByteArrayInputStream
{
  /**
   * Initialize a new DecodeStream with the specified input octets.
   * @param octets input octets
   */
  public DecodeStream(byte[] octets)
  {
    super(octets);
  }

  /**
   * Initialize a new DecodeStream with the specified input octets
   * and position.
   * @param octets input octets
   * @param offset input position
   */
  public DecodeStream(byte[] octets, int offset)
  {
    this(octets);
    pos = offset;
  }

  /**
   * Get the current stream position.
   * @return integer position
   */
  public int getPosition()
  {
    return pos;
  }

  /**
   * Return the input bytes. This is provided in order to allow cheap
   * access to the bytes, instead of more taxing indirect access via
   * calls to read() or reset().
   * @return byte array of input octets
   */
  public byte[] getBytes()
  {
    return buf;
  }

  /**
   * Determine if stream has been positioned at end. If the end position
   * is specified then the stream is tested to see if the current
   * position is >= that position. If it is negative (indefinite length)
   * then the next two octets are tested for 0x0000, the end-of-contents
   * terminator.
   * @param expectedLength end position, or negative for indefinite length
   * @return true if stream is at end
   */
  public boolean atEnd(int expectedLength)
  {
    if (expectedLength < 0) {
      return (pos + 1 < count) && (buf[pos] == 0x00) && (buf[pos + 1] == 0x00);
    } else {
      return (pos >= expectedLength);
    }
  }

  /**
   * Assert that we have reached the end of the input stream.
   * This method works with atEnd() to check for the end of the stream,
   * throwing a DecodeException if we are not at end. If we are at end,
   * it then advances the stream past the end-of-contents octets in the
   * indefinite length case.
   * @param expectedLength Expected position at end
   * @throws DecodeException if not at end or read past end
   */
  public void assertEnd(int expectedLength)
    throws DecodeException
  {
    if (!atEnd(expectedLength)) {
      throw new DecodeException("unread data in constructed object.");
    }

    if (expectedLength < 0) {
      skip(2);  // end of contents markers
    } else if (pos > expectedLength) {
      throw new DecodeException("overread data in constructed object.");
    }
  }
}
