package com.zentafen.engine.data;

/**
 * Out-parameter of the SimpleEngine natives: the native side fills value with the bytes it returns.
 */
public class ReturnByteArray {
	byte[] value;

	public byte[] getValue() {
		return value;
	}
}
