package kl.security.pki.x509;

/**
 * Placemarker class. This SequenceOf type is used by extensions.
 *
 * <p>
 * The ASN1 notation is:
 * </p>
 *
 * <pre>
 *     GeneralSubtrees ::= SEQUENCE SIZE (1..MAX) OF GeneralSubtree
 * </pre>
 */
public class GeneralSubtrees {

} // end of class
