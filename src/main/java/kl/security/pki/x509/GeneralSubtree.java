package kl.security.pki.x509;

/**
 * Placemarker class. This type is a generic type used by certain extensions.
 *
 * <pre>The ASN1 notation is:
 *
 *     GeneralSubtree ::= SEQUENCE {
 *         base             GeneralName,
 *         minimum     [0]  BaseDistance DEFAULT 0,
 *         maximum     [1]  BaseDistance OPTIONAL }
 *
 *     BaseDistance ::= INTEGER (0..MAX)</pre>
 */
public class GeneralSubtree {

} // end of class
