/*
 * AsnInteger subtype with no members of its own, used as a CRL number.
 */
package kl.security.pki.x509;

import kl.security.asn1.AsnInteger;

public class CRLNumber extends AsnInteger {

}
