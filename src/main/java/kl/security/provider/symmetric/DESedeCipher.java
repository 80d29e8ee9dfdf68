/*
 * Binds a new DESede engine, three chained DES passes, to the block-cipher wrapper.
 */
package kl.security.provider.symmetric;

public class DESedeCipher extends SymmetricBlockCipher
{
	public DESedeCipher()
	{
		super(new DESede());
	}
}
