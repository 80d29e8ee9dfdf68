/*
 * A loopback thread plays the device: it reads length-prefixed requests, records their bodies and
 * sends prepared replies. This lets the tests check both the bytes HsmApp frames and how it turns
 * replies into return codes. Two more tests cover a device that closes without replying and a
 * session whose connection never succeeded. The last test lays out a key pair in the device's
 * fixed-width form by hand and checks that ConversionRSArefKeyPair's output decodes to the same
 * numbers through RSARefPublicKey and RSArefPrivateKey.
 */
package koal.common.emengine.impl.sjy15v2003;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * HsmApp frames its commands on an HsmSession to a loopback socket, copies the reply data into
 * the caller's buffer or returns the device's error status (the receive error when the device
 * closes without answering); ConversionRSArefKeyPair lays a key pair out again for the RSAref
 * readers.
 */
public class HsmAppTest {

	@Test(timeout = 30000)
	public void commandsAreFramedAndRepliesCopied() throws Exception {
		final ServerSocket server = new ServerSocket(0);
		// Filled by the device thread and read only after the join below.
		final List<byte[]> requests = new ArrayList<byte[]>();
		Thread device = new Thread() {
			public void run() {
				try {
					Socket s = server.accept();
					DataInputStream in = new DataInputStream(s.getInputStream());
					OutputStream out = s.getOutputStream();
					// a signature, then a device error
					byte[][] replies = { { 0, 7, 0, 0, 4, 1, 2, 3, 4 }, { 0, 1, 0x21 } };
					for (byte[] reply : replies) {
						// Each request starts with a two-byte big-endian length, which is
						// DataInputStream's order; only the body after it is recorded.
						byte[] req = new byte[in.readUnsignedShort()];
						in.readFully(req);
						requests.add(req);
						out.write(reply);
						out.flush();
					}
					s.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		device.start();
		HsmSession session = new HsmSession("127.0.0.1", "127.0.0.1", server.getLocalPort());
		HsmApp app = new HsmApp();
		try {
			byte[] sig = new byte[130];
			// The first reply is a success, so Signature returns 0 and copies the reply data into
			// the caller's 130-byte buffer.
			assertEquals(0, app.Signature(session, 8, 3, 0, 3, null, new byte[] { 9, 8, 7 }, sig));
			assertArrayEquals(new byte[] { 0, 4, 1, 2, 3, 4 }, Arrays.copyOf(sig, 6));

			// The second reply carries status 0x21, which VerifySignature returns and the session
			// keeps as its last error.
			assertEquals(0x21, app.VerifySignature(session, 6, 3, 0, 4, 3, null, new byte[] { 1, 2, 3, 4 },
					new byte[] { 9, 8, 7 }));
			assertEquals(0x21, session.GetLastError());
			// Joining the device thread makes its additions to requests visible here and ensures
			// both requests were recorded.
			device.join();
			// Each recorded body begins with the command constant, followed by the call's
			// arguments and data.
			assertArrayEquals(new byte[] { HsmApp.CMD_SIGNATURE, 0, 8, 0, 3, 0, 0, 0, 3, 9, 8, 7 }, requests.get(0));
			assertArrayEquals(new byte[] { HsmApp.CMD_VERIFY_SIGNATURE, 0, 6, 0, 3, 0, 0, 0, 4, 1, 2, 3, 4, 0, 3, 9, 8,
					7 }, requests.get(1));
		} finally {
			// The session is ended whatever the outcome, and then the port is freed.
			session.hsmSessionEnd();
			server.close();
		}
	}

	@Test(timeout = 30000)
	public void aDeviceClosingWithoutAnAnswerGivesTheReceiveError() throws Exception {
		final ServerSocket server = new ServerSocket(0);
		new Thread() {
			public void run() {
				try {
					Socket s = server.accept();
					// Reads the request once and closes without answering.
					s.getInputStream().read(new byte[64]);
					s.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		HsmSession session = new HsmSession("127.0.0.1", "127.0.0.1", server.getLocalPort());
		try {
			// HsmApp reports the receive error as a return code rather than throwing.
			assertEquals(session.ERR_RECVFORM_HSM,
					new HsmApp().Signature(session, 8, 1, 0, 3, null, new byte[] { 9, 8, 7 }, new byte[130]));
		} finally {
			session.hsmSessionEnd();
			server.close();
		}
	}

	@Test
	public void withoutAConnectionTheSessionErrorIsReturned() throws Exception {
		// Taking a free port and then closing it leaves nothing listening there, so the connection
		// is refused.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		HsmSession session = new HsmSession("127.0.0.1", "127.0.0.1", port);
		// The constructor does not throw; it records the connect error instead.
		assertEquals(session.ERR_CONNECT_HSM, session.GetLastError());
		// A later command on that session returns the not-initialised error, not the connect
		// error.
		assertEquals(session.ERR_SESSION_NOT_INIT, new HsmApp().GenWKeybyMk(session, 2, new byte[34]));
	}

	/** value right-aligned in the field of width bytes at off */
	private static void put(byte[] buf, int off, int width, BigInteger value) {
		byte[] b = value.toByteArray();
		// toByteArray may add a leading zero sign byte, which is skipped. For example, 0x80 gives
		// {0x00, 0x80}: start is 1, and one byte is written at off + width - 1.
		int start = b[0] == 0 ? 1 : 0;
		System.arraycopy(b, start, buf, off + width - (b.length - start), b.length - start);
	}

	@Test
	public void conversionLaysTheKeyPairOutForTheReaders() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		RSAPrivateCrtKey key = (RSAPrivateCrtKey) kpg.generateKeyPair().getPrivate();
		// the device form: 4-byte bit length (low byte first), numbers in 256/128-byte fields
		byte[] pub = new byte[4 + 2 * 256];
		// 4 + 3*256 + 5*128 = 1412 bytes: three full-width numbers, then five half-width ones.
		byte[] prv = new byte[4 + 3 * 256 + 5 * 128];
		// Byte 1 of the low-byte-first bit length is 4, so the length is 4 * 256 = 1024 bits.
		pub[1] = prv[1] = 4;
		put(pub, 4, 256, key.getModulus());
		put(pub, 260, 256, key.getPublicExponent());
		BigInteger[] full = { key.getModulus(), key.getPublicExponent(), key.getPrivateExponent() };
		BigInteger[] half = { key.getPrimeP(), key.getPrimeQ(), key.getPrimeExponentP(), key.getPrimeExponentQ(),
				key.getCrtCoefficient() };
		for (int i = 0; i < 3; i++)
			put(prv, 4 + i * 256, 256, full[i]);
		for (int i = 0; i < 5; i++)
			put(prv, 772 + i * 128, 128, half[i]);

		byte[] pubOut = new byte[1044];
		byte[] prvOut = new byte[1044];
		HsmApp app = new HsmApp();
		assertEquals(0, app.ConversionRSArefKeyPair(pub, pubOut, pub.length, prv, prvOut, prv.length));
		RSARefPublicKey refPub = new RSARefPublicKey();
		refPub.decode(pubOut);
		RSArefPrivateKey refPrv = new RSArefPrivateKey();
		refPrv.decode(prvOut);
		assertEquals(1024, refPub.getBits());
		assertEquals(key.getModulus(), refPub.getM());
		assertEquals(key.getPublicExponent(), refPub.getE());
		assertEquals(key.getPrivateExponent(), refPrv.getD());
		assertEquals(key.getPrimeQ(), refPrv.getPrimeQ());
		assertEquals(key.getCrtCoefficient(), refPrv.getCoefIQMP());

		// the 1044-byte fields are too narrow for the private numbers of a 2048-bit key
		prv[1] = 8;
		// Byte 1 set to 8 declares 8 * 256 = 2048 bits, and the conversion returns 1.
		assertEquals(1, app.ConversionRSArefKeyPair(pub, pubOut, pub.length, prv, prvOut, prv.length));
	}
}
