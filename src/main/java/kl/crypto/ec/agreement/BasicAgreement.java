/*
 * Declares a key-agreement interface that has no methods.
 */
package kl.crypto.ec.agreement;

public interface BasicAgreement {
}
