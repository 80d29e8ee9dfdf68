// Stand-in for the time-stamp server (HTTP and TCP framing) the TSA clients use; not part of the product (see README, stubs/).
package stubs.tsa;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.tsp.TimeStampReq;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

import stubs.StubCerts;
import stubs.StubHttpServer;

/**
 * Stands in for the time-stamp server (RFC 3161) that the TSA client API and its programs use, over
 * HTTP ({@code application/timestamp-query} in, {@code application/timestamp-reply} out) and over
 * the TCP framing of TsaTcpClient (each way: 4-byte big-endian length of what follows, a 0x00 flag
 * byte, the DER). Each reply is a granted TimeStampResp with a token over the request's imprint,
 * signed with a key made at start-up the way the client checks it: SHA1withRSA for a SHA-1 imprint,
 * SM3withSM2 for SM3, SHA256withRSA otherwise. The signer certificate is always in the token,
 * whatever certReq says. An unreadable or unsupported request gets a rejection.
 * <p>
 * Usage: {@code TsaStub <http port> [<tcp port>]}
 */
public class TsaStub implements Closeable {

	private final TimeStampTokenGenerator sha1;
	private final TimeStampTokenGenerator sha256;
	private final TimeStampTokenGenerator sm3;
	private final AtomicLong serial = new AtomicLong(System.currentTimeMillis());
	private final StubHttpServer http;
	private ServerSocket tcp;

	/**
	 * @param tcpPort the TCP framing port, -1 for none (0 picks a free port, as for httpPort)
	 */
	public TsaStub(int httpPort, int tcpPort) throws Exception {
		StubCerts rsa = StubCerts.rsa("TSA stand-in RSA", KeyPurposeId.id_kp_timeStamping);
		StubCerts sm2 = StubCerts.sm2("TSA stand-in SM2", KeyPurposeId.id_kp_timeStamping);
		sha1 = generator(rsa, "SHA1withRSA");
		sha256 = generator(rsa, "SHA256withRSA");
		sm3 = generator(sm2, "SM3withSM2");
		http = new StubHttpServer(httpPort, (type, body) -> "application/timestamp-query".equalsIgnoreCase(type)
				? new StubHttpServer.Reply("application/timestamp-reply", answer(body)) : null);
		if (tcpPort >= 0) {
			tcp = new ServerSocket(tcpPort, 50, InetAddress.getLoopbackAddress());
			new Thread(this::acceptTcp, "stub-tsa-tcp").start();
		}
	}

	private static TimeStampTokenGenerator generator(StubCerts key, String sigAlg) throws Exception {
		DigestCalculatorProvider digests = new JcaDigestCalculatorProviderBuilder().setProvider(StubCerts.BC).build();
		// contentType, signingTime and messageDigest; BouncyCastle's newer CMSAlgorithmProtection is left out
		SignerInfoGenerator sig = new JcaSignerInfoGeneratorBuilder(digests)
				.setSignedAttributeGenerator(p -> new DefaultSignedAttributeTableGenerator().getAttributes(p).remove(CMSAttributes.cmsAlgorithmProtect))
				.build(key.signer(sigAlg), key.cert);
		// the policy the project's TimeStampRespCreator gives a request that names none
		TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(sig,
				digests.get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)), new ASN1ObjectIdentifier("2.16.840.1.114412.7.1"));
		tokens.addCertificates(new JcaCertStore(Collections.singletonList(key.cert)));
		return tokens;
	}

	public int getPort() {
		return http.getPort();
	}

	public int getTcpPort() {
		return tcp.getLocalPort();
	}

	@Override
	public void close() throws IOException {
		http.close();
		if (tcp != null) {
			tcp.close();
		}
	}

	/**
	 * The DER TimeStampResp for a DER TimeStampReq.
	 */
	public synchronized byte[] answer(byte[] request) throws Exception {
		TimeStampRequest req;
		try {
			TimeStampReq r = TimeStampReq.getInstance(request);
			// certReq TRUE, so that the generator puts the signer certificate in
			req = new TimeStampRequest(new TimeStampReq(r.getMessageImprint(), r.getReqPolicy(), r.getNonce(), ASN1Boolean.TRUE, r.getExtensions()));
		} catch (Exception e) {
			return new TimeStampResponseGenerator(sha256, TSPAlgorithms.ALLOWED).generateRejectedResponse(e).getEncoded();
		}
		ASN1ObjectIdentifier alg = req.getMessageImprintAlgOID();
		TimeStampTokenGenerator tokens = alg.equals(OIWObjectIdentifiers.idSHA1) ? sha1 : alg.equals(GMObjectIdentifiers.sm3) ? sm3 : sha256;
		Date now = new Date(System.currentTimeMillis() / 1000 * 1000);
		System.out.println("TSA imprint " + alg + " -> token");
		// a response generator keeps the status of its last reply, so each reply gets a new one
		return new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED).generate(req, BigInteger.valueOf(serial.incrementAndGet()), now).getEncoded();
	}

	private void acceptTcp() {
		while (!tcp.isClosed()) {
			try {
				Socket s = tcp.accept();
				Thread t = new Thread(() -> serveTcp(s), "stub-tsa-tcp-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serveTcp(Socket s) {
		try (Socket socket = s) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			while (true) {
				byte[] frame = new byte[in.readInt()];
				in.readFully(frame);
				byte[] request = new byte[frame.length - 1];
				System.arraycopy(frame, 1, request, 0, request.length);
				byte[] reply = answer(request);
				// one write: the client expects the length in its first read
				out.write(ByteBuffer.allocate(reply.length + 5).putInt(reply.length + 1).put((byte) 0).put(reply).array());
				out.flush();
			}
		} catch (EOFException e) {
			// the client closed
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) throws Exception {
		TsaStub stub = new TsaStub(Integer.parseInt(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : -1);
		System.out.println("TSA stand-in on http://127.0.0.1:" + stub.getPort()
				+ (args.length > 1 ? " and tcp 127.0.0.1:" + stub.getTcpPort() : ""));
	}
}
