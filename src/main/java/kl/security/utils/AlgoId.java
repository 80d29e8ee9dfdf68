/*
 * Contract for algorithm enums: an ASN.1 object identifier plus a name, which HashAlgo and
 * SignAlgo inherit from Enum.
 */
package kl.security.utils;

import kl.security.asn1.ObjectIdentifier;

public interface AlgoId {
	public ObjectIdentifier oid();
	public String name();
}
