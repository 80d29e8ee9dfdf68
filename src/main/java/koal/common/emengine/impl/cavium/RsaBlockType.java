/*
 * RSA padding block types; rsaBlockType maps BT1 to 0 and BT2 to 1.
 */
package koal.common.emengine.impl.cavium;

public enum RsaBlockType
{
	BT1,
	BT2;
	
	public int rsaBlockType()
	{
		int type = 0;
		switch (this)
		{
		case BT1:
			type = 0;
			break;
		case BT2:
			type = 1;
			break;
		}
		return type;
	}
	
}
