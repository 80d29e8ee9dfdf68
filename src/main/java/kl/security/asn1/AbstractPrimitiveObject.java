package kl.security.asn1;

/**
 * Parent for ASN objects whose contents are a single primitive value:
 * BOOLEAN, INTEGER, NULL, OBJECT IDENTIFIER and the time types.
 * Their encoding is always primitive, so a constructed encoding is refused.
 */
public abstract class AbstractPrimitiveObject
  extends AbstractAsnObject
{
  /**
   * A primitive type has no constructed form.
   * @param stream input ASN.1 stream
   * @param end end position
   * @throws DecodeException always
   */
  protected void decodeContentsConstructed(DecodeStream stream, int end)
    throws DecodeException
  {
    throw new DecodeException(getIdentifier() + ": constructed encoding of "
        + getTagNumberText(mBaseTagNumber) + " is not allowed.");
  }
}
