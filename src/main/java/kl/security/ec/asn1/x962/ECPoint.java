package kl.security.ec.asn1.x962;

import kl.security.asn1.OctetString;

/**
 * ECPoint ::= OCTET STRING,<br>
 * at present, only use the uncompressed form. <br>
 * The first byte of a uncompressed ponit is 0x04, <br>
 * then bytes of the x coordinate, then bytes of the y coordinate.
 */
public class ECPoint extends OctetString{

}
