/*
 * Builds each request kind through MsgHelper, encodes it to DER, decodes it into a fresh
 * SCEMessage and checks the chosen body alternative and its fields. A second test runs a one-shot
 * loopback service that reads the engine's sign request as a single DER element, records it and
 * answers with an error body. The engine is configured through InitParams and EngineFactory to
 * that service's port. The test then checks both the EMException it throws and the key index and
 * hash the request carried.
 */
package koal.common.emengine.impl.scesocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import kl.security.asn1.UTF8String;
import kl.security.gb.Identifiers;
import koal.common.emengine.EMECPrivateKey;
import koal.common.emengine.EMException;
import koal.common.emengine.Engine;
import koal.common.emengine.EngineFactory;
import koal.common.emengine.EngineType;
import koal.common.emengine.ErrorCode;
import koal.common.emengine.InitParams;
import koal.common.emengine.util.IntByteArrayTrans;
import koal.security.scemock.SCEMessage;
import koal.security.scemock.SCESymKey;

/**
 * The SCE requests MsgHelper builds survive DER encoding and decoding with their alternative and
 * fields; SCESocketEngine sends such a request over its socket and turns the service's error reply
 * into its own EMException.
 */
public class MsgHelperTest {

	/**
	 * Encodes, decodes into a new message and encodes again; equal bytes show that decoding kept
	 * every field the encoder wrote, and the decoded copy is what the callers inspect.
	 */
	private static SCEMessage roundTrip(SCEMessage msg) throws Exception {
		byte[] der = msg.encode();
		SCEMessage decoded = new SCEMessage();
		decoded.decode(der);
		assertArrayEquals(der, decoded.encode());
		return decoded;
	}

	@Test
	public void requestsRoundTrip() throws Exception {
		SCEMessage akr = roundTrip(MsgHelper.createAppKeyReqSCEMsg(256));
		// The body is a choice: assertSame shows the decoded message selected the app-key-request
		// alternative, not merely that such a field exists.
		assertSame(akr.getBody().getAkr(), akr.getBody().getActual());
		assertEquals(256, akr.getBody().getAkr().getLength().getIntValue());
		assertEquals(1, akr.getHeader().getPvno().getIntValue());

		// The key index travels as a byte array; intToByteArray(5) must come back as the integer 5
		// inside the key's keyIndex alternative.
		byte[] index5 = IntByteArrayTrans.intToByteArray(5);
		SCEMessage shr = roundTrip(MsgHelper.createSignDataReqSCEMsg(index5, new byte[32]));
		assertSame(shr.getBody().getShr(), shr.getBody().getActual());
		assertSame(shr.getBody().getShr().getKey().getKeyIndex(), shr.getBody().getShr().getKey().getActual());
		assertEquals(5, shr.getBody().getShr().getKey().getKeyIndex().getIntValue());

		// A 65-byte key value with a leading 4, the layout of an uncompressed 256-bit EC point;
		// only its bytes are compared after the round trip.
		byte[] pub = new byte[65];
		pub[0] = 4;
		SCEMessage vhr = roundTrip(MsgHelper.createVerifyDataReqSCEMsg(pub, new byte[20], new byte[70]));
		assertSame(vhr.getBody().getVhr(), vhr.getBody().getActual());
		assertArrayEquals(pub, (byte[]) vhr.getBody().getVhr().getKey().getKeyValue().getValue());
		assertArrayEquals(new byte[70], (byte[]) vhr.getBody().getVhr().getSignature().getValue());

		byte[] key = "0123456789abcdef".getBytes();
		SCEMessage edr = roundTrip(
				MsgHelper.createSymmEncryptReq(key, new byte[16], Identifiers.id_cn_gmj_algo_ssf33));
		assertSame(edr.getBody().getEdr(), edr.getBody().getActual());
		SCESymKey symKey = edr.getBody().getEdr().getKey().getSymKey();
		assertArrayEquals(key, (byte[]) symKey.getKeyValue().getValue());
		assertEquals(Identifiers.id_cn_gmj_algo_ssf33, symKey.getTypeId());

		SCEMessage dhr = roundTrip(MsgHelper.createDigestHashReqSCEMsg("abc".getBytes()));
		// The digest request built here carries key index -1 in its key field.
		assertEquals(-1, dhr.getBody().getDhr().getKey().getKeyIndex().getIntValue());
		assertArrayEquals("abc".getBytes(), (byte[]) dhr.getBody().getDhr().getBeHashData().getValue());

		SCEMessage ekr = roundTrip(MsgHelper.createExportKeyReqSCEMsg(9));
		assertEquals(9, ekr.getBody().getEkr().getKeyIndex().getIntValue());
		// Decrypt requests take the same byte-array key index as sign requests, so index 2 must
		// decode to 2.
		SCEMessage ddr = roundTrip(
				MsgHelper.createDecryptDataReqSCEMsg(IntByteArrayTrans.intToByteArray(2), new byte[8]));
		assertEquals(2, ddr.getBody().getDdr().getKey().getKeyIndex().getIntValue());
	}

	/**
	 * Reads one DER element (tag, length, contents) from the stream.
	 */
	private static byte[] readDer(DataInputStream in) throws Exception {
		ByteArrayOutputStream der = new ByteArrayOutputStream();
		der.write(in.readUnsignedByte());
		int first = in.readUnsignedByte();
		der.write(first);
		// A length byte up to 0x80 is the length itself. Above 0x80, its low seven bits count the
		// big-endian length bytes that follow: 0x82 0x01 0x00 means two bytes and a length of 256.
		// Every byte read is kept so that decode gets the whole element.
		int len = first;
		if (first > 0x80) {
			len = 0;
			for (int i = 0; i < (first & 0x7f); i++) {
				int b = in.readUnsignedByte();
				der.write(b);
				len = (len << 8) | b;
			}
		}
		byte[] contents = new byte[len];
		in.readFully(contents);
		der.write(contents);
		return der.toByteArray();
	}

	@Test(timeout = 30000)
	public void errorReplyOfTheServiceEndsInEMException() throws Exception {
		// Port 0 lets the system choose a free port; the engine is pointed at getLocalPort below.
		final ServerSocket server = new ServerSocket(0);
		// A one-element array lets the anonymous thread hand the decoded request back to the test,
		// because captured locals must stay final.
		final SCEMessage[] received = new SCEMessage[1];
		Thread service = new Thread() {
			public void run() {
				try {
					Socket s = server.accept();
					received[0] = new SCEMessage();
					received[0].decode(readDer(new DataInputStream(s.getInputStream())));

					SCEMessage reply = new SCEMessage();
					reply.getHeader().copy(MsgHelper.getSCEHeader());
					// Selecting the error alternative makes this an error reply; status 2 and the
					// status string below are what the engine puts into its exception message.
					reply.getBody().setActual(reply.getBody().getError());
					reply.getBody().getError().getPKIStatusInfo().getStatus().setValue(BigInteger.valueOf(2));
					UTF8String text = new UTF8String("statusString");
					text.setValue("key not found");
					reply.getBody().getError().getPKIStatusInfo().getStatusString().addComponent(text);
					s.getOutputStream().write(reply.encode());
					s.getOutputStream().flush();
					// Reading until end of stream means the service closes its socket only after
					// the engine has closed its own side.
					InputStream rest = s.getInputStream();
					while (rest.read() >= 0) {
					}
					s.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		service.start();
		try {
			InitParams params = new InitParams();
			params.setEMType(EngineType.SCESOCKET);
			params.setEMIp("127.0.0.1");
			params.setEMPort(server.getLocalPort());
			params.setCbcIV(Engine.iv);
			// The factory takes these parameters through updateEngine before getEngine hands the
			// engine out, so the engine talks to this test's service.
			EngineFactory.updateEngine(params);
			Engine engine = EngineFactory.getEngine(params);
			try {
				EMECPrivateKey deviceKey = new EMECPrivateKey(256, IntByteArrayTrans.intToByteArray(3));
				engine.sign(deviceKey, new byte[100], "SHA256withECDSA");
				fail("signed although the service refused");
			} catch (EMException e) {
				assertEquals(ErrorCode.EM_RETURN_ERROR.getCode(), e.getErrorCode());
				// The message is the error code's description, then the status string, then the
				// status in parentheses: status 2 with "key not found" gives the description plus
				// "key not found(2)".
				assertEquals(ErrorCode.EM_RETURN_ERROR.getDesc() + "key not found(2)", e.getMessage());
			}
			// Checked after sign has failed; by then the service thread has already decoded the
			// request.
			assertEquals(3, received[0].getBody().getShr().getKey().getKeyIndex().getIntValue());
			// The 100 bytes to sign are hashed before sending, so under SHA256withECDSA the
			// request carries a 32-byte hash, not the data itself.
			assertEquals(32, ((byte[]) received[0].getBody().getShr().getHash().getValue()).length);
		} finally {
			// Closing the server also ends a service thread that is still blocked in accept if the
			// engine never connected.
			server.close();
		}
	}
}
