/*
 * Cavium request modes; n1RequestType maps each constant to the native integer, 0 through 3 in
 * declaration order.
 */
package koal.common.emengine.impl.cavium;

public enum N1RequestType
{
	CAVIUM_BLOCKING,
	CAVIUM_NON_BLOCKING,
	CAVIUM_SIGNAL,
	CAVIUM_SPEED;

	public int n1RequestType()
	{
		int type = 0;
		switch (this)
		{
		case CAVIUM_BLOCKING:
			type = 0;
			break;
		case CAVIUM_NON_BLOCKING:
			type = 1;
			break;
		case CAVIUM_SIGNAL:
			type = 2;
			break;
		case CAVIUM_SPEED:
			type = 3;
			break;
		}
		return type;
	}
}
