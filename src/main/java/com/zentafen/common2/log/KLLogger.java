/*
 * Declares a public class with no fields, methods or constructors.
 */
package com.zentafen.common2.log;

public class KLLogger {
}
