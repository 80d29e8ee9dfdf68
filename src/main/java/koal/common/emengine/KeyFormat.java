/*
 * Key families used for listing engines; isECC is true for ECC alone.
 */
package koal.common.emengine;

public enum KeyFormat  {
	RSA,
	ECC,
	
	ECC_US;

	public boolean isECC()
	{
		return this == ECC;
	}
	
    public String getName() {
    	return name();
    }
}
