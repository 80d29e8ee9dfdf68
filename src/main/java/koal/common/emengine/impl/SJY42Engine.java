/*
 * Adds only a serialization version id to the behaviour it inherits from FileEngine.
 */
package koal.common.emengine.impl;

public class SJY42Engine extends FileEngine{
	private static final long serialVersionUID = 1L;
	
}
