/*
 * Binds a new ArcFour stream algorithm to the shared stream-cipher wrapper.
 */
package kl.security.provider.symmetric;

public class ArcFourCipher extends SymmetricStreamCipher
{
	public ArcFourCipher()
	{
		super(new ArcFour());
	}
}
