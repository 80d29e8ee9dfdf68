package kl.security.util;

/**
 * Byte-order and width helpers for the fixed-size blobs of C key and
 * cipher structures.
 */
public class BlobUtil
{
  /**
   * Drop the leading zero sign byte that BigInteger.toByteArray() adds.
   * @param bytes two's-complement bytes
   * @return the bytes without a leading zero byte
   */
  public static byte[] firstZeroByteTrim(byte[] bytes)
  {
    if (bytes.length > 1 && bytes[0] == 0) {
      byte[] trimmed = new byte[bytes.length - 1];
      System.arraycopy(bytes, 1, trimmed, 0, trimmed.length);
      return trimmed;
    }
    return bytes;
  }

  /**
   * Reverse the byte order of an int read in the other order.
   */
  public static int little2BigEndian(int value)
  {
    return Integer.reverseBytes(value);
  }

  /**
   * A new array holding the bytes in reverse order.
   */
  public static byte[] endianReverse(byte[] bytes)
  {
    byte[] reversed = new byte[bytes.length];
    for (int i = 0; i < bytes.length; i++) {
      reversed[i] = bytes[bytes.length - 1 - i];
    }
    return reversed;
  }

  /**
   * The four bytes of an int, most significant first.
   */
  public static byte[] intToByteArray(int value)
  {
    return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
  }
}
