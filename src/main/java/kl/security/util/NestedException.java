package kl.security.util;

/**
 * Checked exception that carries the exception that caused it.
 */
public class NestedException
  extends Exception
{
  private static final long serialVersionUID = 1L;

  public NestedException()
  {
  }

  public NestedException(String msg)
  {
    super(msg);
  }

  public NestedException(Throwable e)
  {
    super(e);
  }

  public NestedException(String msg, Throwable e)
  {
    super(msg, e);
  }
}
