/*
 * Keeps one property name and, each time run is called, returns that system property's current
 * value, or null if unset.
 */
package com.zentafen.common.util;

import java.security.PrivilegedAction;

/**
 * Reads one system property inside AccessController.doPrivileged.
 */
public class GetPropertyAction implements PrivilegedAction<String> {
	private String name;

	public GetPropertyAction(String name) {
		this.name = name;
	}

	public String run() {
		// A null name throws NullPointerException here, not in the constructor.
		return System.getProperty(name);
	}
}
