package kl.security.util;

/**
 * Hexadecimal text to bytes.
 */
public class Hex
{
  /**
   * Convert hex digits to bytes. Spaces and other non-hex characters
   * between the digits are skipped.
   * @param hex hex digits, two per byte
   * @return the bytes
   */
  public static byte[] string2hexbytes(String hex)
  {
    StringBuffer digits = new StringBuffer(hex.length());
    for (int i = 0; i < hex.length(); i++) {
      char c = hex.charAt(i);
      if (Character.digit(c, 16) >= 0) {
        digits.append(c);
      }
    }
    if (digits.length() % 2 != 0) {
      throw new IllegalArgumentException("odd number of hex digits: " + hex);
    }
    byte[] bytes = new byte[digits.length() / 2];
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
    }
    return bytes;
  }
}
