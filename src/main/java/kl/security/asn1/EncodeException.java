package kl.security.asn1;

import kl.security.util.NestedException;

/**
 * Exception thrown on an error encoding an ASN.1 stream.
 */
public class EncodeException
  extends NestedException
{
  /**
   * No-arg constructor. Nested exception and detail set to null.
   */
  public EncodeException()
  {
  }

  /**
   * Create an EncodeException with a detail message.
   */
  public EncodeException(String msg)
  {
    super(msg);
  }

  /**
   * Create an EncodeException with a nested exception.
   */
  public EncodeException(Throwable e)
  {
    this(null, e);
  }

  /**
   * Create an EncodeException with a detail message and nested exception.
   */
  public EncodeException(String msg, Throwable e)
  {
    super(msg, e);
  }
}
