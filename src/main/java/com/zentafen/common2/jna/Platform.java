/*
 * Two processor-architecture constants, X86 and X64, with no attached behavior.
 */
package com.zentafen.common2.jna;

public enum Platform {
    X86,
    X64
}
