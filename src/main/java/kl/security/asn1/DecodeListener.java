package kl.security.asn1;

/**
 * Listener interface for objects being decoded.
 */
public interface DecodeListener
{
  /**
   * Called when an object was decoded.
   * @param object object that was decoded.
   * @throws DecodeException trap to let listeners throw exceptions
   */
  public void objectDecoded(AsnObject object)
    throws DecodeException;
}
