// Stand-in for the encryption-machine platform that AbcEMPlatformEngine reaches through PoolAPI (tests only): RSA signatures and public keys with the JDK; not part of the product.
package stubs.device.abcemp;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bouncycastle.asn1.x509.DigestInfo;

import stubs.device.DeviceServer;

/**
 * Stands in for the platform of AbcEMPlatformEngine (impl/abcemp, the messages of com.abc.ebcar). Each
 * message, both ways: a 4-byte big-endian length, the 56-byte header (process type, group, version,
 * message id, message type, the 20-byte key sequence number, segment, application, reserve, return
 * code), then TLVs of a 2-byte tag and a 2-byte length. The message id tells the request, as the
 * engine's config sets it (RSACASign_MsgId, RSACAGetPubKey_MsgId):
 * <ul>
 * <li>sign: 0x6001 DigestInfo -> 0x6002 its PKCS#1 v1.5 signature (JDK NONEwithRSA) with the key
 * of the sequence number;</li>
 * <li>public key: no body -> 0x6004 the key's bits (4 bytes), 0x6005 modulus, 0x6006 exponent.</li>
 * </ul>
 * A reply keeps the request's header with message type 1 (reply). A request it can't serve gets an
 * alarm: message type 2 and a return code at offset 52, no body: 1001 unknown sequence number, 1002
 * unknown message id, 1003 a body that isn't one DigestInfo (of at most the key's size less 11
 * bytes). One 1024-bit RSA key pair per sequence number is made at start-up.
 * <p>
 * Usage: {@code AbcEmpStub <port> [<sign msg id> <public key msg id> <seq no>...]}, by default 2, 3,
 * SEQ1 and SEQ2, as in the sample config {@code abcemp.properties}.
 */
public class AbcEmpStub implements DeviceServer.Protocol {

	private static final int HEAD_LEN = 56;
	private static final int MSG_ID = 12;
	private static final int MSG_TYPE = 16;
	private static final int SEQ_NO = 20;
	private static final int RET_CODE = 52;

	private final int signMsgId;
	private final int pubKeyMsgId;
	private final Map<String, KeyPair> keys = new LinkedHashMap<String, KeyPair>();

	public AbcEmpStub(int signMsgId, int pubKeyMsgId, String... seqNos) throws Exception {
		this.signMsgId = signMsgId;
		this.pubKeyMsgId = pubKeyMsgId;
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		for (String seqNo : seqNos) {
			keys.put(seqNo, g.generateKeyPair());
		}
	}

	public static void main(String[] args) throws Exception {
		AbcEmpStub stub = args.length > 3
				? new AbcEmpStub(Integer.parseInt(args[1]), Integer.parseInt(args[2]),
						Arrays.copyOfRange(args, 3, args.length))
				: new AbcEmpStub(2, 3, "SEQ1", "SEQ2");
		DeviceServer server = new DeviceServer(Integer.parseInt(args[0]), stub);
		System.out.println("platform stand-in on 127.0.0.1:" + server.getPort() + ", sign msg id " + stub.signMsgId
				+ ", public key msg id " + stub.pubKeyMsgId + ", key sequence numbers " + stub.keys.keySet());
		server.join();
	}

	@Override
	public void serve(Socket socket) throws Exception {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		while (true) {
			int len;
			try {
				len = in.readInt();
			} catch (EOFException e) {
				return;
			}
			byte[] request = new byte[len];
			in.readFully(request);
			byte[] reply = answer(request);
			out.writeInt(reply.length);
			out.write(reply);
			out.flush();
		}
	}

	private byte[] answer(byte[] request) throws Exception {
		ByteBuffer head = ByteBuffer.wrap(request, 0, HEAD_LEN);
		int msgId = head.getInt(MSG_ID);
		String seqNo = new String(request, SEQ_NO, 20, "ISO-8859-1").replace("\0", "");
		KeyPair kp = keys.get(seqNo);
		if (kp == null) {
			return alarm(request, 1001);
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (msgId == signMsgId) {
			byte[] digestInfo = tlv(request, HEAD_LEN, 0x6001);
			if (digestInfo == null || HEAD_LEN + 4 + digestInfo.length != request.length) {
				return alarm(request, 1003);
			}
			try {
				DigestInfo.getInstance(digestInfo);
				Signature s = Signature.getInstance("NONEwithRSA");
				s.initSign(kp.getPrivate());
				s.update(digestInfo);
				writeTlv(body, 0x6002, s.sign());
			} catch (Exception e) {
				return alarm(request, 1003);
			}
		} else if (msgId == pubKeyMsgId) {
			RSAPublicKey pub = (RSAPublicKey) kp.getPublic();
			writeTlv(body, 0x6004, ByteBuffer.allocate(4).putInt(pub.getModulus().bitLength()).array());
			writeTlv(body, 0x6005, unsigned(pub.getModulus()));
			writeTlv(body, 0x6006, unsigned(pub.getPublicExponent()));
		} else {
			return alarm(request, 1002);
		}
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		reply.write(header(request, 1, 0));
		body.writeTo(reply);
		return reply.toByteArray();
	}

	private static byte[] header(byte[] request, int msgType, int retCode) {
		ByteBuffer head = ByteBuffer.wrap(Arrays.copyOf(request, HEAD_LEN));
		head.putInt(MSG_TYPE, msgType);
		head.putInt(RET_CODE, retCode);
		return head.array();
	}

	private static byte[] alarm(byte[] request, int retCode) {
		return header(request, 2, retCode);
	}

	/**
	 * The value of the TLV at off if it has the tag, else null.
	 */
	private static byte[] tlv(byte[] msg, int off, int tag) {
		if (msg.length < off + 4) {
			return null;
		}
		ByteBuffer b = ByteBuffer.wrap(msg);
		int len = b.getShort(off + 2) & 0xffff;
		if ((b.getShort(off) & 0xffff) != tag || msg.length < off + 4 + len) {
			return null;
		}
		return Arrays.copyOfRange(msg, off + 4, off + 4 + len);
	}

	private static void writeTlv(ByteArrayOutputStream out, int tag, byte[] value) {
		out.write(tag >> 8);
		out.write(tag);
		out.write(value.length >> 8);
		out.write(value.length);
		out.write(value, 0, value.length);
	}

	private static byte[] unsigned(BigInteger n) {
		byte[] b = n.toByteArray();
		return b[0] == 0 && b.length > 1 ? Arrays.copyOfRange(b, 1, b.length) : b;
	}
}
