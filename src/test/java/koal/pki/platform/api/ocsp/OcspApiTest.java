/*
 * Runs the OCSP client classes against a local OCSP stub server started once for the class, whose
 * serial list makes one certificate good and one revoked. The tests cover each query form of
 * SimpleOCSPApiClient and OcspHandler, the error codes for a missing issuer, a closed port, a
 * reply of the wrong Content-Type and an unsuccessful response, and that queries leave no threads
 * running. They also drive the sample programs SimpleHttpClient and ThreadOCSPClient. capture is
 * shared with other tests to read what a program prints.
 */
package koal.pki.platform.api.ocsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.URI;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Collections;

import kl.pki.platform.ocsp.asn.OCSPResponse;
import kl.pki.platform.ocsp.helper.OCSPRequestCreator;
import kl.security.util.Base64;
import koal.pki.platform.api.Threads;
import koal.pki.platform.api.ex.ApiErrorCode;
import koal.pki.platform.api.ex.ApiException;
import koal.pki.platform.api.share.RequestContentType;
import koal.pki.platform.api.share.http.HttpMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.SerialList;
import stubs.ocsp.OcspStub;
import stubs.scsq.ScsqStub;
import test.pki.platform.api.ocsp.MultiThreadStatics;
import test.pki.platform.api.ocsp.OcspTestConfig;
import test.pki.platform.api.ocsp.SimpleHttpClient;
import test.pki.platform.api.ocsp.TestOcspClietApi;
import test.pki.platform.api.ocsp.ThreadOCSPClient;

/**
 * The OCSP client API and programs against the OCSP stand-in: CN=ocsp_test is good, the
 * OcspTestConfig certificate (serial 2D35E51500000004) is revoked.
 */
public class OcspApiTest {

	/**
	 * Shared by all tests of the class; started in start and closed in stop.
	 */
	static OcspStub ocsp;
	static URI uri;
	static final String ISSUER = TestOcspClietApi.b64IssuerCert;
	static final String GOOD = TestOcspClietApi.b64TestCert;
	static final String REVOKED = new OcspTestConfig().B64OCSPTESTCERT;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port; serial 3F300000000000B is good and
		// 2D35E51500000004 is revoked with reason 1.
		ocsp = new OcspStub(0, SerialList.of("3F300000000000B good", "2D35E51500000004 revoked 1"));
		uri = new URI("http://127.0.0.1:" + ocsp.getPort());
	}

	@AfterClass
	public static void stop() throws Exception {
		ocsp.close();
	}

	static int code(ApiException e) {
		return e.getErrorCode().getCode();
	}

	/** OcspApiDemo's four ways: decimal and hex serial with the issuer, Base64 and DER certificate. */
	@Test
	public void simpleClientQueryWays() throws Exception {
		SimpleOCSPApiClient client = new SimpleOCSPApiClient(uri);
		// 284571201454473227 is 0x3F300000000000B in decimal, the good serial, giving 1; the
		// revoked hex serial gives -1, and spaces and a newline inside it are accepted.
		assertEquals(1, client.queryBySn(ISSUER, "284571201454473227"));
		assertEquals(-1, client.queryByHexSn(ISSUER, "2D35 E515\n0000 0004"));
		assertEquals(1, client.queryByBase64CertValue(GOOD));
		assertEquals(-1, client.queryByDerCertBytes(Base64.decode(REVOKED.getBytes())));
		// An empty serial gives 0 instead of throwing.
		assertEquals(0, client.queryBySn(ISSUER, ""));
	}

	@Test
	public void handlerJavaCertificateAndUnknownSerial() throws Exception {
		OcspHandler handler = new OcspHandler();
		handler.initUri(uri);
		assertEquals(OcspStatus.GOOD, handler.query(CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(Base64.decode(GOOD.getBytes())))));
		handler.setIssuer(ISSUER);
		// 3f300000000000bd has one more digit than the listed good serial, so the server does not
		// know it.
		assertEquals(OcspStatus.UNKOWN, handler.queryBySN("3f300000000000bd"));
		// each query releases its connection's threads
		int before = Thread.activeCount();
		for (int i = 0; i < 3; i++) {
			handler.queryBySN("3f300000000000bd");
		}
		Threads.assertBackTo(before);
	}

	@Test
	public void serialNeedsIssuer() {
		OcspHandler handler = new OcspHandler();
		handler.initUri(uri);
		try {
			// No setIssuer call was made, and a query by serial alone needs the issuer.
			handler.queryBySN(BigInteger.TEN);
			fail();
		} catch (ApiException e) {
			assertEquals(ApiErrorCode.ISSURE_IS_NULL.getCode(), code(e));
		}
	}

	@Test
	public void serverDownIsServerError() throws Exception {
		// Binding to port 0 and closing at once yields a port that nothing listens on, so the
		// connection is refused.
		ServerSocket s = new ServerSocket(0);
		s.close();
		SimpleOCSPApiClient client = new SimpleOCSPApiClient(new URI("http://127.0.0.1:" + s.getLocalPort()));
		try {
			client.queryByBase64CertValue(GOOD);
			fail();
		} catch (ApiException e) {
			assertEquals(ApiErrorCode.OCSP_SERVER_ERROR.getCode(), code(e));
		}
	}

	/** A reply of another Content-Type comes back as UNSUPPORT_CONTENT_TYPE, from the client too. */
	@Test
	public void wrongContentType() throws Exception {
		// The SCSQ stub answers an OCSP request with 415 and a text/plain body, which is the wrong
		// Content-Type for the client.
		try (ScsqStub scsq = new ScsqStub(0, SerialList.of())) {
			HttpMessage hm = new HttpMessage(uri, "127.0.0.1", scsq.getPort(), false, RequestContentType.OCSP);
			// HttpMessage.query returns the ApiException as its result instead of throwing it,
			// hence the cast.
			Object reply = hm.query(OCSPRequestCreator.constructOCSPRequest(GOOD).encode());
			assertEquals(ApiErrorCode.UNSUPPORT_CONTENT_TYPE.getCode(), code((ApiException) reply));
			try {
				new SimpleOCSPApiClient(new URI("http://127.0.0.1:" + scsq.getPort())).queryByBase64CertValue(GOOD);
				fail();
			} catch (ApiException e) {
				assertEquals(ApiErrorCode.UNSUPPORT_CONTENT_TYPE.getCode(), code(e));
			}
		}
	}

	/** Two requests on one short connection: only the last asks the server to close it. */
	@Test(timeout = 20000)
	public void twoRequestsOnOneShortConnection() throws Exception {
		byte[] req = OCSPRequestCreator.constructOCSPRequest(GOOD).encode();
		HttpMessage hm = new HttpMessage(uri, "127.0.0.1", ocsp.getPort(), false, RequestContentType.OCSP);
		// Both encoded requests go on one connection and a reply is returned for each, in order.
		Object[] replies = hm.query(Arrays.asList(req, req));
		hm.releaseExternalResources();
		assertTrue(replies[0] instanceof OCSPResponse && replies[1] instanceof OCSPResponse);
	}

	@Test
	public void unsuccessfulStatus() throws Exception {
		OCSPResponse malformed = new OCSPResponse();
		// The response is decoded from fixed bytes, so getCertStatus is tested without a server.
		malformed.decode(new byte[] { 0x30, 0x03, 0x0A, 0x01, 0x01 });
		try {
			new OcspHandler().getCertStatus(malformed);
			fail();
		} catch (ApiException e) {
			assertEquals(ApiErrorCode.MALFORM_REQUEST.getCode(), code(e));
		}
	}

	/** SimpleHttpClient: three rounds on one kept-alive connection. */
	@Test
	public void simpleHttpClient() throws Exception {
		String out = capture(() -> SimpleHttpClient.main(new String[] { uri.toString() }));
		// Splitting with limit -1 keeps trailing empty parts, so the part count minus one is the
		// number of REVOKED lines, one per round.
		assertEquals(3, out.split("Cert Status : REVOKED", -1).length - 1);
		// The serial is printed in decimal, so the hex value is converted before searching for it.
		assertTrue(out.contains("Cert SerialNumber : " + new BigInteger("2D35E51500000004", 16)));
	}

	/** One MultiThreadClient worker: 100 requests in turn on one connection. */
	@Test
	public void threadClient() throws Exception {
		byte[] req = OCSPRequestCreator.constructOCSPRequest(GOOD).encode();
		// MultiThreadStatics keeps a static count shared with other runs, so the check is on the
		// increase rather than the total.
		int before = MultiThreadStatics.getSuccessNum();
		new ThreadOCSPClient(uri, "127.0.0.1", ocsp.getPort(), Collections.nCopies(100, req)).run();
		assertEquals(before + 100, MultiThreadStatics.getSuccessNum());
	}

	/**
	 * Unlike Runnable, run may throw checked exceptions, so program mains can be passed as
	 * lambdas.
	 */
	public interface Main {
		void run() throws Exception;
	}

	/** Runs a program and gives what it printed. */
	public static String capture(Main main) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// UTF-8 is used on both sides so Chinese output matches whatever the platform's default
		// charset is.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			main.run();
		} finally {
			System.setOut(old);
		}
		return buf.toString("UTF-8");
	}
}
