// Stand-in for the certificate-status-query (SCSQ) server the SCSQ client queries; not part of the product (see README, stubs/).
package stubs.scsq;

import java.io.Closeable;
import java.io.IOException;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERTaggedObject;

import stubs.SerialList;
import stubs.StubHttpServer;

/**
 * Stands in for the simple certificate status query (SCSQ) server. It takes
 * {@code application/koal-cert-status-query-request} bodies, {@code SEQUENCE { INTEGER serial }},
 * and answers {@code application/koal-cert-status-query-response}: {@code [0] EXPLICIT NULL} (good)
 * or {@code [1] EXPLICIT ENUMERATED CRLReason} (revoked) from a {@link SerialList}. The format has
 * no "unknown", so a serial that is not listed as revoked is good. The format is not signed.
 * <p>
 * Usage: {@code ScsqStub <port> <serial list file>}
 */
public class ScsqStub implements Closeable {

	private final SerialList serials;
	private final StubHttpServer http;

	public ScsqStub(int port, SerialList serials) throws IOException {
		this.serials = serials;
		this.http = new StubHttpServer(port, (type, body) -> "application/koal-cert-status-query-request".equalsIgnoreCase(type)
				? new StubHttpServer.Reply("application/koal-cert-status-query-response", answer(body)) : null);
	}

	public int getPort() {
		return http.getPort();
	}

	@Override
	public void close() throws IOException {
		http.close();
	}

	/**
	 * The DER answer for a DER request.
	 */
	public byte[] answer(byte[] request) throws IOException {
		BigInteger serial = ASN1Integer.getInstance(ASN1Sequence.getInstance(request).getObjectAt(0)).getValue();
		Integer st = serials.lookup(serial);
		boolean revoked = st != null && st != SerialList.GOOD;
		System.out.println("SCSQ " + serial.toString(16) + " -> " + (revoked ? "revoked " + st : "good"));
		return (revoked ? new DERTaggedObject(true, 1, new ASN1Enumerated(st)) : new DERTaggedObject(true, 0, DERNull.INSTANCE)).getEncoded();
	}

	public static void main(String[] args) throws Exception {
		ScsqStub stub = new ScsqStub(Integer.parseInt(args[0]), SerialList.read(args[1]));
		System.out.println("SCSQ stand-in on http://127.0.0.1:" + stub.getPort());
	}
}
