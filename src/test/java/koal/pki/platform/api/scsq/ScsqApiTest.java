/*
 * Runs SimpleCertStatusQueryHandler against an SCSQ stub server on a free local port, one server
 * per test. It checks the good status and the revocation reason, that queries leave no threads
 * running, and the error code when nothing listens.
 */
package koal.pki.platform.api.scsq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.URI;

import koal.pki.platform.api.Threads;
import koal.pki.platform.api.ex.ApiErrorCode;
import koal.pki.platform.api.ex.ApiException;

import org.junit.Test;

import stubs.SerialList;
import stubs.scsq.ScsqStub;

/**
 * The certificate status query client against the SCSQ stand-in.
 */
public class ScsqApiTest {

	@Test
	public void goodAndRevokedWithReason() throws Exception {
		// The revoked serial carries CRLReason 5, which the client returns as its result.
		try (ScsqStub scsq = new ScsqStub(0, SerialList.of("3F300000000000B good", "2D35E51500000004 revoked 5"))) {
			SimpleCertStatusQueryHandler client = new SimpleCertStatusQueryHandler();
			client.initUri(new URI("http://127.0.0.1:" + scsq.getPort()));
			assertEquals(SimpleCertStatusQueryHandler.STATUS_OK, client.queryBySN(new BigInteger("3F300000000000B", 16)));
			// The serial may be given as lowercase hex with spaces.
			assertEquals(5, client.queryBySN("2d35e515 00000004"));
		}
	}

	/** A query releases the connection's threads once it has its answer. */
	@Test(timeout = 60000)
	public void aQueryLeavesNoThreadBehind() throws Exception {
		try (ScsqStub scsq = new ScsqStub(0, SerialList.of("3F300000000000B good"))) {
			SimpleCertStatusQueryHandler client = new SimpleCertStatusQueryHandler();
			client.initUri(new URI("http://127.0.0.1:" + scsq.getPort()));
			// One query first, so that threads started on first use are already counted in before.
			client.queryBySN(BigInteger.ONE);
			int before = Thread.activeCount();
			for (int i = 0; i < 3; i++) {
				assertEquals(SimpleCertStatusQueryHandler.STATUS_OK, client.queryBySN(new BigInteger("3F300000000000B", 16)));
			}
			Threads.assertBackTo(before);
		}
	}

	@Test
	public void serverDown() throws Exception {
		// Closing the socket right after binding leaves a port that refuses connections, which the
		// client reports as SIMPLE_SERVER_ERROR.
		ServerSocket s = new ServerSocket(0);
		s.close();
		SimpleCertStatusQueryHandler client = new SimpleCertStatusQueryHandler();
		client.initUri(new URI("http://127.0.0.1:" + s.getLocalPort()));
		try {
			client.queryBySN(BigInteger.ONE);
			fail();
		} catch (ApiException e) {
			assertEquals(ApiErrorCode.SIMPLE_SERVER_ERROR.getCode(), e.getErrorCode().getCode());
		}
	}
}
