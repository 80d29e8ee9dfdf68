/*
 * Binds a new Blowfish block algorithm to the shared block-cipher wrapper.
 */
package kl.security.provider.symmetric;

public class BlowfishCipher extends SymmetricBlockCipher
{
	public BlowfishCipher()
	{
		super(new Blowfish());
	}
}
