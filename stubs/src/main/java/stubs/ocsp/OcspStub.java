// Stand-in for the OCSP responder the OCSP client API queries; not part of the product (see README, stubs/).
package stubs.ocsp;

import java.io.Closeable;
import java.io.IOException;
import java.util.Date;

import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.UnknownStatus;

import stubs.SerialList;
import stubs.StubCerts;
import stubs.StubHttpServer;

/**
 * Stands in for the OCSP responder (RFC 6960 over HTTP) that the OCSP client API and its programs
 * query. It takes {@code application/ocsp-request} bodies and answers each requested serial from a
 * {@link SerialList}: good, revoked (with reason) or unknown when not listed, in a BasicOCSPResponse
 * signed SHA256withRSA by a responder certificate made at start-up. An unreadable request gets
 * malformedRequest.
 * <p>
 * Usage: {@code OcspStub <port> <serial list file>}
 */
public class OcspStub implements Closeable {

	private final SerialList serials;
	private final StubCerts responder;
	private final Date revokedAt = seconds(new Date());
	private final StubHttpServer http;

	public OcspStub(int port, SerialList serials) throws Exception {
		this.serials = serials;
		this.responder = StubCerts.rsa("OCSP stand-in", KeyPurposeId.id_kp_OCSPSigning);
		this.http = new StubHttpServer(port, (type, body) -> "application/ocsp-request".equalsIgnoreCase(type)
				? new StubHttpServer.Reply("application/ocsp-response", answer(body)) : null);
	}

	public int getPort() {
		return http.getPort();
	}

	@Override
	public void close() throws IOException {
		http.close();
	}

	/**
	 * The DER OCSPResponse for a DER OCSPRequest.
	 */
	public byte[] answer(byte[] request) throws Exception {
		Req[] reqs;
		try {
			reqs = new OCSPReq(request).getRequestList();
		} catch (Exception e) {
			return new OCSPRespBuilder().build(OCSPRespBuilder.MALFORMED_REQUEST, null).getEncoded();
		}
		Date now = seconds(new Date());
		BasicOCSPRespBuilder b = new BasicOCSPRespBuilder(new RespID(responder.holder.getSubject()));
		for (Req req : reqs) {
			CertificateID id = req.getCertID();
			Integer st = serials.lookup(id.getSerialNumber());
			CertificateStatus status = st == null ? new UnknownStatus()
					: st == SerialList.GOOD ? CertificateStatus.GOOD : new RevokedStatus(revokedAt, st);
			b.addResponse(id, status, now, (Date) null);
			System.out.println("OCSP " + id.getSerialNumber().toString(16) + " -> "
					+ (st == null ? "unknown" : st == SerialList.GOOD ? "good" : "revoked " + st));
		}
		BasicOCSPResp basic = b.build(responder.signer("SHA256withRSA"), new X509CertificateHolder[] { responder.holder }, now);
		return new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, basic).getEncoded();
	}

	/** BouncyCastle writes milliseconds into GeneralizedTime when a date has them. */
	static Date seconds(Date d) {
		return new Date(d.getTime() / 1000 * 1000);
	}

	public static void main(String[] args) throws Exception {
		OcspStub stub = new OcspStub(Integer.parseInt(args[0]), SerialList.read(args[1]));
		System.out.println("OCSP stand-in on http://127.0.0.1:" + stub.getPort());
	}
}
