package kl.security.util;

/**
 * Base64 codec (RFC 4648). Decoding skips line breaks and other characters
 * outside the Base64 alphabet, so PEM bodies can be given as they are.
 */
public class Base64
{
  public static byte[] encode(byte[] data)
  {
    return java.util.Base64.getEncoder().encode(data);
  }

  public static byte[] decode(byte[] data)
  {
    return java.util.Base64.getMimeDecoder().decode(data);
  }
}
