package kl.security.asn1;

import java.util.Hashtable;

/**
 * Configurable mapping from ObjectIdentifier to a Class, according
 * to the valid mappings in the class.
 */
public class ConfigurableTypeMapper
  implements TypeMapper
{
  /** Object identifier to class mapping table. */
  private Hashtable mMapping = new Hashtable();

  /**
   * Add an object identifier to class mapping.
   * @param oid object identifier
   * @param c class mapped from the object identifier.
   */
  public void addMapping(ObjectIdentifier oid, Class c)
  {
    mMapping.put(oid, c);
  }

  /**
   * Get the actual class, or null if there was no match for the
   * specified object identifier.
   * @param oid object identifier
   * @return class or null.
   */
  public Class getActualClass(ObjectIdentifier oid)
  {
    return (Class) mMapping.get(oid);
  }
}
