package kl.pki.platform.ocsp.asn;

import java.math.BigInteger;

import kl.security.asn1.Enumerated;

/**
 * Processing status of an OCSP request.
 *
 * <pre>
 *     OCSPResponseStatus ::= ENUMERATED {
 *         successful            (0),  -- Response has valid confirmations
 *         malformedRequest      (1),  -- Illegal confirmation request
 *         internalError         (2),  -- Internal error in issuer
 *         tryLater              (3),  -- Try again later
 *                                     -- (4) is not used
 *         sigRequired           (5),  -- Must sign the request
 *         unauthorized          (6)   -- Request unauthorized }
 * </pre>
 */
public class OCSPResponseStatus extends Enumerated
{
	/**
	 * The named values, each with its number on the wire.
	 */
	public enum Status
	{
		successful(0), malformedRequest(1), internalError(2), tryLater(3), sigRequired(5), unauthorized(6);

		private final int mValue;

		private Status(int value)
		{
			mValue = value;
		}

		public int getValue()
		{
			return mValue;
		}

		/**
		 * Looks a status up by its number. 4 and numbers outside the list are refused with
		 * IllegalArgumentException, as valueOf(String) refuses an unknown name.
		 */
		public static Status valueOf(int value)
		{
			for (Status status : values())
			{
				if (status.mValue == value)
					return status;
			}
			throw new IllegalArgumentException("unknown OCSPResponseStatus " + value);
		}
	}

	public OCSPResponseStatus()
	{
	}

	public OCSPResponseStatus(String identifier)
	{
		this();
		setIdentifier(identifier);
	}

	/**
	 * Sets the number of the given status as the value.
	 */
	public void setValue(Status status)
	{
		setValue(BigInteger.valueOf(status.getValue()));
	}
}
