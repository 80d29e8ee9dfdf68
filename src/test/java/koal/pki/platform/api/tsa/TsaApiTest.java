/*
 * Runs the time-stamp clients against a local TSA stub server that serves HTTP and a TCP port,
 * started once for the class. Over HTTP it applies for tokens and verifies them for three digests,
 * checks that a changed signature or a rejected response fails verification, and checks the
 * results for a server of another kind and for a closed port. Over TCP it sends two requests on
 * one TsaTcpClient connection, and it runs the HttpClientTsa program and reads its printed output.
 */
package koal.pki.platform.api.tsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.net.ServerSocket;

import kl.pki.platform.tsa.asn.TimeStampResp;
import kl.security.util.Base64;
import koal.pki.platform.api.Threads;
import koal.pki.platform.api.ex.ApiErrorCode;
import koal.pki.platform.api.ex.ApiException;
import koal.pki.platform.api.ocsp.OcspApiTest;
import koal.pki.platform.api.share.RequestContentType;
import koal.pki.platform.api.share.http.HttpMessage;
import koal.pki.platform.api.tsa.tcp.TsaTcpClient;
import koal.pki.platform.api.util.TsaUtil;

import java.net.URI;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.SerialList;
import stubs.ocsp.OcspStub;
import stubs.tsa.TsaStub;
import test.pki.platform.api.tsa.HttpClientTsa;

/**
 * The time-stamp clients against the TSA stand-in, over HTTP and over the TCP framing.
 */
public class TsaApiTest {

	static TsaStub tsa;
	static String url;

	@BeforeClass
	public static void start() throws Exception {
		tsa = new TsaStub(0, 0);
		url = "http://127.0.0.1:" + tsa.getPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		tsa.close();
	}

	static int status(TimeStampResp resp) {
		// Reads the PKIStatus integer of the response; under RFC 3161 0 is granted and 2 is
		// rejection.
		return ((BigInteger) resp.getStatus().getStatus().getValue()).intValue();
	}

	/** TSAApiDemo's three digests: RSA-signed for SHA1 and SHA-256, SM2-signed for SM3. */
	@Test
	public void applyAndVerify() throws Exception {
		SimpleTSAApiClient client = new SimpleTSAApiClient(url);
		for (String algo : new String[] { "SHA1", "SHA-256", "SM3" }) {
			// Each token comes back Base64-encoded from applyExt and is passed directly to verify.
			assertTrue(algo, client.verify(client.applyExt(algo, "this is tsa request")));
		}
		// each request releases its connection's threads
		int before = Thread.activeCount();
		for (int i = 0; i < 3; i++) {
			client.applyExt("SHA1", "this is tsa request");
		}
		Threads.assertBackTo(before);
	}

	@Test
	public void verifyFailsOnChangedSignature() throws Exception {
		SimpleTSAApiClient client = new SimpleTSAApiClient(url);
		for (String algo : new String[] { "SHA-256", "SM3" }) {
			byte[] resp = Base64.decode(client.applyExt(algo, "x").getBytes());
			// the SignerInfo's signature ends the token
			resp[resp.length - 2] ^= 1;
			assertFalse(algo, client.verify(new String(Base64.encode(resp))));
		}
	}

	@Test
	public void rejectionIsNotVerified() throws Exception {
		HttpMessage hm = new HttpMessage(new URI(url), "127.0.0.1", tsa.getPort(), false, RequestContentType.TSA);
		// The request body is not a usable time-stamp request, so the server answers with a status
		// rather than a token.
		TimeStampResp resp = (TimeStampResp) hm.query(new byte[] { 0x30, 0x00 });
		assertEquals(2, status(resp));
		assertFalse(new SimpleTSAApiClient(url).verify(new String(Base64.encode(resp.getEncoded()))));
	}

	@Test
	public void otherServerGivesNoResponse() throws Exception {
		try (OcspStub ocsp = new OcspStub(0, SerialList.of())) {
			// The OCSP stub answers a TSA request with 415, and applyExt returns null for that
			// instead of throwing.
			assertNull(new SimpleTSAApiClient("http://127.0.0.1:" + ocsp.getPort()).applyExt("SHA1", "x"));
		}
	}

	@Test
	public void serverDown() throws Exception {
		ServerSocket s = new ServerSocket(0);
		s.close();
		try {
			// The algorithm is null here, yet the failure reported is the connection, refused by
			// the closed port.
			new SimpleTSAApiClient("http://127.0.0.1:" + s.getLocalPort()).applyExt(null, "x");
			fail();
		} catch (ApiException e) {
			assertEquals(ApiErrorCode.CONNECT_FAIL.getCode(), e.getErrorCode().getCode());
		}
	}

	/** Two requests on one TsaTcpClient connection. */
	@Test
	public void tcpClient() throws Exception {
		TsaTcpClient client = new TsaTcpClient();
		// The TCP port is separate from the HTTP port used by the other tests.
		client.init("127.0.0.1", tsa.getTcpPort());
		try {
			for (String algo : new String[] { "SHA1", "SM3" }) {
				// Status 0 is granted, for both requests sent on the same connection.
				assertEquals(0, status(client.sendMsg(TsaUtil.createSimpleTimeStampReq(algo, "x").encode())));
			}
		} finally {
			// Released in finally so the connection is closed even when an assertion fails.
			client.release();
		}
	}

	@Test
	public void httpClientTsa() throws Exception {
		// capture sets System.out to UTF-8, so the Chinese success message can be matched.
		assertTrue(OcspApiTest.capture(() -> HttpClientTsa.main(new String[] { url })).contains("验证通过"));
	}
}
