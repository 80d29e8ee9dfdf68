package kl.security.asn1;

/**
 * Provides a mapping between object identifiers and class types.
 */
public interface TypeMapper
{
  /**
   * Get the actual class assigned to the object identifier. 
   * Returns null if no such class exists.
   * @param oid object identifier
   * @return class assigned or null
   */
  public Class getActualClass(ObjectIdentifier oid);
}
