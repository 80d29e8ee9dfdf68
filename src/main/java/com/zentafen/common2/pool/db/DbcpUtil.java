/*
 * Declares an empty public class with no fields or methods.
 */
package com.zentafen.common2.pool.db;

public class DbcpUtil {
}
