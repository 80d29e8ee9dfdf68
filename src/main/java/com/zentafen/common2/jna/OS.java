/*
 * Five operating-system constants, with no fields or behavior attached.
 */
package com.zentafen.common2.jna;

public enum OS {
    XP,
    WIN7,
    Linux,
    AIX,
    Solaris
}
