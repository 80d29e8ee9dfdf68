package kl.security.pki.x509;

/**
 * This class holds only the NameConstraints definition below as documentation. It declares no
 * fields or methods and parses nothing.
 */
public class NameConstraints {

	/**
	 * <pre>
	 * NameConstraints ::= SEQUENCE {
	 *      permittedSubtrees       [0]     GeneralSubtrees OPTIONAL,
	 *      excludedSubtrees        [1]     GeneralSubtrees OPTIONAL }
	 * 
	 * GeneralSubtrees ::= SEQUENCE SIZE (1..MAX) OF GeneralSubtree
	 * 
	 * GeneralSubtree ::= SEQUENCE {
	 *      base                    GeneralName,
	 *      minimum         [0]     BaseDistance DEFAULT 0,
	 *      maximum         [1]     BaseDistance OPTIONAL }
	 * 
	 * BaseDistance ::= INTEGER (0..MAX)
	 * </pre>
	 */
	
}
