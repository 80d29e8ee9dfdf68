package com.zentafen.common.config;

/**
 * Raised when a configuration cannot be read, parsed or decrypted.
 */
public class ConfigException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConfigException(String message) {
		super(message);
	}

	public ConfigException(String message, Throwable cause) {
		super(message, cause);
	}
}
