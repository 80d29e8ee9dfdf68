package kl.security.pki.custom.kmc;

import java.util.Hashtable;

import kl.security.asn1.ObjectIdentifier;

/**
 * Table of the ASN.1 classes of the KMC info types, keyed by their infoType OID. The library
 * defines no KMC info-type class, so the table is empty.
 */
public class Identifiers
{
	private static Hashtable mClasses = new Hashtable();

	/**
	 * @return the class registered for the OID, or null if there is none.
	 */
	public static Class findClass(ObjectIdentifier p_oid)
	{
		return (Class) mClasses.get(p_oid);
	}
}
