/*
 * Builds a PKCS#7 ContentInfo of type digestedData with Bouncy Castle's DER classes and decodes it
 * with the project's ContentInfo. The DigestedData, its inner data ContentInfo and its digest must
 * come out, and the whole structure must re-encode to the same bytes.
 */
package kl.security.pki.pkcs7;

import static org.junit.Assert.assertArrayEquals;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.junit.Test;

public class ContentInfoTest {

	/**
	 * A ContentInfo is the type OID followed by the content under explicit context tag [0]; it is
	 * used for both the outer and the inner ContentInfo.
	 */
	private static DERSequence contentInfo(String type, ASN1Encodable content) {
		return new DERSequence(new ASN1Encodable[] { new ASN1ObjectIdentifier(type), new DERTaggedObject(true, 0, content) });
	}

	/** A digestedData content is read as the DigestedData sequence (PKCS #7 section 12). */
	@Test
	public void digestedDataContentDecodes() throws Exception {
		byte[] digest = new byte[20];
		// DigestedData fields in order: version 0, a SHA-1 algorithm identifier with NULL
		// parameters, the inner data ContentInfo holding "hi", and the digest, which is only
		// compared, never checked against the content.
		byte[] der = contentInfo("1.2.840.113549.1.7.5", new DERSequence(new ASN1Encodable[] { new ASN1Integer(0),
				new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.3.14.3.2.26"), DERNull.INSTANCE),
				contentInfo("1.2.840.113549.1.7.1", new DEROctetString("hi".getBytes())), new DEROctetString(digest) }))
				.getEncoded();
		ContentInfo info = new ContentInfo();
		info.decode(der);
		DigestedData digested = (DigestedData) info.getContent().getActual();
		assertArrayEquals(digest, (byte[]) digested.getDigest().getValue());
		assertArrayEquals("hi".getBytes(), (byte[]) digested.getContentInfo().getContent().getActual().getValue());
		assertArrayEquals(der, info.encode());
	}
}
