/*
 * Declares a public class with no fields, methods or constructors.
 */
package com.zentafen.common2.pki;

public class AIAHelper {
}
