/*
 * Holds an int handle, initially zero, returned widened to long.
 */
package koal.common.emengine.impl.jwtecc;

public class KeyHandle {
	private int handle = 0;

	KeyHandle() {
	}

	public long handleValue() {
		return handle;
	}
};
