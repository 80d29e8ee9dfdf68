package com.zentafen.engine.data;

/**
 * Out-parameter of the SimpleEngine natives that return a string (a key handle or a Base64 key).
 */
public class ReturnString {
	String value;

	public String getValue() {
		return value;
	}
}
