/*
 * Binds a new DES block algorithm to the shared block-cipher wrapper.
 */
package kl.security.provider.symmetric;

public class DESCipher extends SymmetricBlockCipher
{
	public DESCipher()
	{
		super(new DES());
	}
}
