package kl.security.asn1;

import kl.security.util.NestedException;

/**
 * Exception thrown on an error decoding an ASN.1 stream.
 */
public class DecodeException
  extends NestedException
{
  /** Create a DecodeException without an exception detail message. */
  public DecodeException()
  {
  }

  /**
   * Create a DecodeException with a detail message.
   * @param msg Exception detail message
   */
  public DecodeException(String msg)
  {
    super(msg);
  }

  /**
   * Create a DecodeException with a nested exception.
   * @param e nested exception
   */
  public DecodeException(Throwable e)
  {
    super(e);
  }

  /**
   * Create a DecodeException with a detail message and nested exception.
   * @param msg Exception detail message
   * @param e nested exception
   */
  public DecodeException(String msg, Throwable e)
  {
    super(msg, e);
  }
}
