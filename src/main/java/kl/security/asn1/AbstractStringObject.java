package kl.security.asn1;

/**
 * Parent for the string types (bit, octet and character strings).
 * <p>
 * A string is normally encoded in primitive form. BER also allows the
 * constructed form, whose contents are a series of segments of the same
 * universal string type; each segment is decoded as a component, and the
 * subclasses join the component values into the string value.
 * </p>
 */
public abstract class AbstractStringObject
  extends AbstractConstructedObject
{
  /**
   * A string is set when it holds a value other than its default.
   * @return true when a value is set
   */
  public boolean isValueSetted()
  {
    return !isDefaultValue();
  }

  /**
   * Decode the segments of a constructed string as components.
   * @param stream input ASN.1 stream
   * @param end end position, or negative for indefinite length
   * @throws DecodeException on a malformed segment
   */
  protected void decodeContentsConstructed(DecodeStream stream, int end)
    throws DecodeException
  {
    clearComponents();
    while (!stream.atEnd(end)) {
      AbstractAsnObject segment;
      try {
        segment = (AbstractAsnObject) getClass().newInstance();
      } catch (Exception e) {
        throw new DecodeException("cannot create a segment of " + getClass().getName(), e);
      }
      // segments carry the universal tag of the string type, whatever the tagging of the whole
      segment.setTag(UNIVERSAL, mBaseTagNumber, NONE, false);
      segment.setIdentifier(getIdentifier() + '-' + getComponentCount());
      addComponent(segment);
      segment.decode(stream);
    }
    stream.assertEnd(end);
  }
}
