package kl.security.pki.x509;

import kl.security.asn1.Any;
import kl.security.asn1.DecodeException;
import kl.security.asn1.DecodeStream;
import kl.security.asn1.Null;

/**
 * The Class OptionalNullAny.
 * 
 * Instances of this class detect an encoded NULL value and use the proper ASN class for it.
 */
public class OptionalNullAny extends Any
{

  /**
   * Instantiates a new optional null any.
   */
  public OptionalNullAny()
  {}

  /**
   * Instantiates a new optional null any.
   * 
   * @param identifier
   *          the identifier
   */
  public OptionalNullAny(final String identifier)
  {
    super(identifier);
  }

  /*
   * (non-Javadoc)
   * @see kl.security.asn1.Any#decode(kl.security.asn1.DecodeStream)
   */
  @Override
  public void decode(final DecodeStream stream) throws DecodeException
  {
    // The probe runs only when no actual type has been chosen yet and at least two bytes remain. A
    // NULL needs a tag byte plus a length byte.
    if (getActual() == null && stream.available() > 1)
    {
      stream.mark(stream.getPosition());
      int tag = stream.read();
      // 5 is the ASN.1 NULL tag
      if (tag == 5)
      {
        super.setActual(new Null("OptionalNull"));
      }
      // Rewinds to the mark so that super.decode reads the tag byte again.
      stream.reset();
    }
    super.decode(stream);
  }
}
