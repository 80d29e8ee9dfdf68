/*
 * Empty public class that declares no fields, constructors or methods.
 */
package com.zentafen.common2.jna;

public class JNAHelper {
}
