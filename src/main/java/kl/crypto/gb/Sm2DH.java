/*
 * Declares the class Sm2DH, which has no fields or methods.
 */
package kl.crypto.gb;

public class Sm2DH {
}
