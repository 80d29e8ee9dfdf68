/*
 * Empty class with only a no-argument constructor and no state.
 */
package kl.security.pki.x509;

public class BaseCRLNumber {

	public BaseCRLNumber() {
	}

}
