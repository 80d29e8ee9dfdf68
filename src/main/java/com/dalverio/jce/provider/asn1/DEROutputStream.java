package com.dalverio.jce.provider.asn1;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stream that writes the DER encoding of ASN.1 values.
 */
public class DEROutputStream extends FilterOutputStream
{
	public DEROutputStream(OutputStream out)
	{
		super(out);
	}

	/**
	 * Writes obj, which must be a DERObject.
	 */
	public void writeObject(Object obj) throws IOException
	{
		if (!(obj instanceof DERObject))
		{
			throw new IOException("object not encodable: " + (obj == null ? null : obj.getClass().getName()));
		}
		out.write(((DERObject) obj).getEncoded());
	}
}
