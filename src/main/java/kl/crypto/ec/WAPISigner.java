/*
 * Signs and verifies like ECDSASigner, but always uses the whole hash as e.
 */
package kl.crypto.ec;

import java.math.BigInteger;

public class WAPISigner extends ECDSASigner {

	/**
	 * WAPI协议在摘要值的转换时与标准算法不同
	 */
	@Override
	protected BigInteger calculateE(BigInteger n, byte[] hash) {
		return new BigInteger(1, hash);
	}
}
