/*
 * Mutable holder for one key pair's public and private handles, which the native
 * getKeyPairInfoByID fills; id has no accessor.
 */
package koal.common.emengine.impl.SJY42Pkcs11;

public class KeyPairInfo
{
	int id; 
	int pubKeyHandle;
	int prvKeyHandle;
	
	public void setPubKeyHandle(int handle)
	{
		pubKeyHandle = handle;
	}
	public void setPrvKeyHandle(int handle)
	{
		prvKeyHandle = handle;
	}
	public int getPubKeyHandle()
	{
		return pubKeyHandle;
	}
	public int getPrvKeyHandle()
	{
		return prvKeyHandle;
	}
};
