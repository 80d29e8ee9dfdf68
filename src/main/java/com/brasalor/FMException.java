package com.brasalor;

/**
 * Error raised by the device client when a socket to the device cannot be opened, written, read
 * or closed.
 */
public class FMException extends Exception {
	private static final long serialVersionUID = 1L;

	public FMException(String message) {
		super(message);
	}
}
