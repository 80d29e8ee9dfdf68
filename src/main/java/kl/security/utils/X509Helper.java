/*
 * Declares an empty helper class that has no members.
 */
package kl.security.utils;

public class X509Helper {
}
