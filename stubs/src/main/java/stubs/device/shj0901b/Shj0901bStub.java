// Stand-in for the SHJ0901B device (tests only): the TCP server the SHJ0901BRSA, SHJ0901BV2RSA and SHJ0901BV2ECC engines talk to; SM1 and SSF33 are computed as SM4; not part of the product.
package stubs.device.shj0901b;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

import stubs.device.DeviceServer;
import stubs.device.Sm2DigestSigner;

/**
 * Stands in for the SHJ0901B device as its socket clients (impl/shj0901bsocket/SJH0901BSocket and
 * socket/impl/SJH0901BSocketV2) talk to it. A request is a 2-byte big-endian length of what follows,
 * the message type and its body; a reply is a 2-byte length, a status byte (0x54 for success, here
 * 0x46 and a 2-byte reason code for a refusal) and, for most commands, a 2-byte data length and the
 * data. Keys use the clients' layouts: RSA keys as RSAref blobs with 2048-bit fields (bit count
 * little-endian), SM2 keys as ECCref blobs (4-byte little-endian bit count, 32-byte values),
 * SM2 ciphertext as x, y, C, M and signatures as r, s, 32 bytes each.
 * <p>
 * Key pairs made at start-up: RSA at indexes 1 (2048-bit) and 2 to 4 (1024-bit), SM2 at 1 to 4.
 * Another index gets a refusal. A private key is used only on a connection that got its access
 * right (type 03, RSA index + 500) with the device password. SM2 signing takes the 32-byte hash
 * with Z that the engine makes. SM1 and SSF33 are unpublished: this stand-in computes SM4 (same key
 * and block size) in their place, so their results are SM4's.
 * <p>
 * To test an idle connection the client sends one urgent byte 0xff and expects no answer. It is
 * read inline here and skipped where a request would start (a length never begins with 0xff).
 * <p>
 * Usage: {@code Shj0901bStub <port> [<password>]}
 */
public class Shj0901bStub implements Closeable {

	public static final String PASSWORD = "12345678";

	static final int OK = 0x54;
	static final int FAIL = 0x46;
	static final int ERR_COMMAND = 1;
	static final int ERR_INDEX = 2;
	static final int ERR_PASSWORD = 3;
	static final int ERR_RIGHT = 4;
	static final int ERR_DATA = 5;
	static final int ERR_VERIFY = 6;
	static final int ERR_HANDLE = 7;
	static final int ERR_ALGO = 8;

	/** RSA indexes are shifted by this in the access-right command. */
	static final int RSA_RIGHT_BASE = 500;
	/** Field width of the RSAref blobs: 2048 bits. */
	static final int RSA_FIELD = 256;

	static final X9ECParameters SM2_CURVE = GMNamedCurves.getByName("sm2p256v1");
	static final ECDomainParameters SM2 = new ECDomainParameters(SM2_CURVE);

	private final SecureRandom random = new SecureRandom();
	private final BouncyCastleProvider bc = new BouncyCastleProvider();
	private final byte[] password;
	private final Map<Integer, KeyPair> rsaKeys = new HashMap<Integer, KeyPair>();
	private final Map<Integer, AsymmetricCipherKeyPair> sm2Keys = new HashMap<Integer, AsymmetricCipherKeyPair>();
	private final DeviceServer server;

	public Shj0901bStub(int port, String password) throws Exception {
		this.password = password.getBytes();
		for (int i = 1; i <= 4; i++) {
			rsaKeys.put(i, rsaKeyPair(i == 1 ? 2048 : 1024));
			sm2Keys.put(i, sm2KeyPair());
		}
		server = new DeviceServer(port, this::serve);
	}

	public int getPort() {
		return server.getPort();
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	private void serve(Socket socket) throws Exception {
		socket.setOOBInline(true);
		DataInputStream in = new DataInputStream(socket.getInputStream());
		OutputStream out = socket.getOutputStream();
		// what this connection holds: access rights granted, session keys imported
		Set<Integer> rights = new HashSet<Integer>();
		Map<Integer, byte[]> sessionKeys = new HashMap<Integer, byte[]>();
		while (true) {
			int b = in.read();
			while (b == 0xff) {
				b = in.read();
			}
			if (b < 0) {
				return;
			}
			byte[] request = new byte[(b << 8) | in.readUnsignedByte()];
			in.readFully(request);
			byte[] reply;
			try {
				reply = answer(request, rights, sessionKeys);
			} catch (RuntimeException e) {
				reply = fail(ERR_DATA);
			}
			byte[] frame = new byte[2 + reply.length];
			frame[0] = (byte) (reply.length >> 8);
			frame[1] = (byte) reply.length;
			System.arraycopy(reply, 0, frame, 2, reply.length);
			out.write(frame);
			out.flush();
		}
	}

	private byte[] answer(byte[] request, Set<Integer> rights, Map<Integer, byte[]> sessionKeys) throws Exception {
		ByteBuffer body = ByteBuffer.wrap(request, 1, request.length - 1);
		switch (request[0] & 0xff) {
		case 0x01: // open device: the device handle is the byte at reply offset 4
			return new byte[] { OK, 0, 1 };
		case 0x02:
			return deviceInfo();
		case 0x03:
			return accessRight(body, rights);
		case 0x10: {
			byte[] r = new byte[body.getShort() & 0xffff];
			random.nextBytes(r);
			return ok(r);
		}
		case 0xa3: {
			KeyPair kp = rsaKeys.get(body.getShort() & 0xffff);
			return kp == null ? fail(ERR_INDEX) : ok(rsaRefPublic((RSAPublicKey) kp.getPublic()));
		}
		case 0x21: {
			AsymmetricCipherKeyPair kp = sm2Keys.get(body.getShort() & 0xffff);
			return kp == null ? fail(ERR_INDEX) : ok(eccRefPublic(((ECPublicKeyParameters) kp.getPublic()).getQ()));
		}
		case 0xe3:
			return generateRsa(body.getShort() & 0xffff);
		case 0x20:
			return generateSm2(body);
		case 0xe5:
			return rsaPrivate(body, rights);
		case 0x24:
			return sm2Sign(body, rights);
		case 0x25:
			return sm2Verify(body);
		case 0x22:
			return sm2Encrypt(body);
		case 0x23:
			return sm2Decrypt(body);
		case 0x28:
			return importKey(body, sessionKeys);
		case 0x2a:
			return sessionKeys.remove(body.getShort() & 0xffff) == null ? fail(ERR_HANDLE) : new byte[] { OK };
		case 0x42:
		case 0x43:
			return symmetric(request[0] == 0x42, body, sessionKeys);
		default:
			return fail(ERR_COMMAND);
		}
	}

	private static byte[] ok(byte[] data) {
		byte[] r = new byte[3 + data.length];
		r[0] = OK;
		r[1] = (byte) (data.length >> 8);
		r[2] = (byte) data.length;
		System.arraycopy(data, 0, r, 3, data.length);
		return r;
	}

	private static byte[] fail(int code) {
		return new byte[] { (byte) FAIL, 0, (byte) code };
	}

	private static byte[] bytes(ByteBuffer b, int n) {
		byte[] r = new byte[n];
		b.get(r);
		return r;
	}

	/** The value right-aligned in a field of the given size, as the RSAref and ECCref blobs hold it. */
	private static void put(ByteBuffer b, BigInteger v, int size) {
		b.put(BigIntegers.asUnsignedByteArray(size, v));
	}

	/** Issuer (40 bytes), device name and serial (16 each), device and standard version (4 each). */
	private static byte[] deviceInfo() {
		ByteBuffer b = ByteBuffer.allocate(1 + 40 + 16 + 16 + 8);
		b.put((byte) OK);
		b.put(Arrays.copyOf("stand-in".getBytes(), 40));
		b.put(Arrays.copyOf("stand-in".getBytes(), 16));
		b.put(Arrays.copyOf("0000000000000001".getBytes(), 16));
		b.putInt(1).putInt(1);
		return b.array();
	}

	/** Index (RSA ones + 500), password length, password. */
	private byte[] accessRight(ByteBuffer body, Set<Integer> rights) {
		int index = body.getShort() & 0xffff;
		byte[] pwd = bytes(body, body.getShort() & 0xffff);
		boolean held = index >= RSA_RIGHT_BASE ? rsaKeys.containsKey(index - RSA_RIGHT_BASE) : sm2Keys.containsKey(index);
		if (!held) {
			return fail(ERR_INDEX);
		}
		if (!Arrays.equals(pwd, password)) {
			return fail(ERR_PASSWORD);
		}
		rights.add(index);
		return new byte[] { OK };
	}

	private KeyPair rsaKeyPair(int bits) throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(bits, random);
		return g.generateKeyPair();
	}

	private AsymmetricCipherKeyPair sm2KeyPair() {
		ECKeyPairGenerator g = new ECKeyPairGenerator();
		g.init(new ECKeyGenerationParameters(SM2, random));
		return g.generateKeyPair();
	}

	private static byte[] rsaRefPublic(RSAPublicKey k) {
		ByteBuffer b = ByteBuffer.allocate(4 + 2 * RSA_FIELD);
		b.putInt(Integer.reverseBytes(k.getModulus().bitLength()));
		put(b, k.getModulus(), RSA_FIELD);
		put(b, k.getPublicExponent(), RSA_FIELD);
		return b.array();
	}

	private static byte[] rsaRefPrivate(RSAPrivateCrtKey k) {
		ByteBuffer b = ByteBuffer.allocate(4 + 3 * RSA_FIELD + 5 * RSA_FIELD / 2);
		b.putInt(Integer.reverseBytes(k.getModulus().bitLength()));
		for (BigInteger v : new BigInteger[] { k.getModulus(), k.getPublicExponent(), k.getPrivateExponent() }) {
			put(b, v, RSA_FIELD);
		}
		for (BigInteger v : new BigInteger[] { k.getPrimeP(), k.getPrimeQ(), k.getPrimeExponentP(),
				k.getPrimeExponentQ(), k.getCrtCoefficient() }) {
			put(b, v, RSA_FIELD / 2);
		}
		return b.array();
	}

	/** Reply: private blob length, then the public and the private blob. */
	private byte[] generateRsa(int bits) throws Exception {
		if (bits != 1024 && bits != 2048) {
			return fail(ERR_DATA);
		}
		KeyPair kp = rsaKeyPair(bits);
		byte[] pub = rsaRefPublic((RSAPublicKey) kp.getPublic());
		byte[] prv = rsaRefPrivate((RSAPrivateCrtKey) kp.getPrivate());
		ByteBuffer b = ByteBuffer.allocate(2 + pub.length + prv.length);
		b.putShort((short) prv.length).put(pub).put(prv);
		return ok(b.array());
	}

	/** Index, block flags, data length, data: the raw private-key operation (the padding is the caller's). */
	private byte[] rsaPrivate(ByteBuffer body, Set<Integer> rights) throws Exception {
		int index = body.getShort() & 0xffff;
		body.getShort();
		byte[] data = bytes(body, body.getShort() & 0xffff);
		KeyPair kp = rsaKeys.get(index);
		if (kp == null) {
			return fail(ERR_INDEX);
		}
		if (!rights.contains(RSA_RIGHT_BASE + index)) {
			return fail(ERR_RIGHT);
		}
		BigInteger n = ((RSAPublicKey) kp.getPublic()).getModulus();
		if (data.length != (n.bitLength() + 7) / 8 || new BigInteger(1, data).compareTo(n) >= 0) {
			return fail(ERR_DATA);
		}
		Cipher c = Cipher.getInstance("RSA/ECB/NoPadding");
		c.init(Cipher.DECRYPT_MODE, kp.getPrivate());
		return ok(c.doFinal(data));
	}

	private static byte[] eccRefPublic(ECPoint q) {
		q = q.normalize();
		ByteBuffer b = ByteBuffer.allocate(68);
		b.putInt(Integer.reverseBytes(256));
		put(b, q.getAffineXCoord().toBigInteger(), 32);
		put(b, q.getAffineYCoord().toBigInteger(), 32);
		return b.array();
	}

	private static ECPoint readEccRefPublic(ByteBuffer b) {
		b.getInt();
		return SM2_CURVE.getCurve().createPoint(new BigInteger(1, bytes(b, 32)), new BigInteger(1, bytes(b, 32)));
	}

	private static BigInteger readEccRefPrivate(ByteBuffer b) {
		b.getInt();
		return new BigInteger(1, bytes(b, 32));
	}

	/** Algorithm (0x0006), bits (256). Reply: public length, public blob, private length, private blob. */
	private byte[] generateSm2(ByteBuffer body) {
		body.getShort();
		if ((body.getShort() & 0xffff) != 256) {
			return fail(ERR_DATA);
		}
		AsymmetricCipherKeyPair kp = sm2KeyPair();
		ByteBuffer b = ByteBuffer.allocate(1 + 2 + 68 + 2 + 36);
		b.put((byte) OK).putShort((short) 68).put(eccRefPublic(((ECPublicKeyParameters) kp.getPublic()).getQ()));
		b.putShort((short) 36).putInt(Integer.reverseBytes(256));
		put(b, ((ECPrivateKeyParameters) kp.getPrivate()).getD(), 32);
		return b.array();
	}

	/**
	 * Index (internal key) or algorithm, key length, data length, private blob (none for an internal
	 * key), the 32-byte hash. Reply: r and s.
	 */
	private byte[] sm2Sign(ByteBuffer body, Set<Integer> rights) {
		int index = body.getShort() & 0xffff;
		body.getShort();
		int keyLength = body.getShort() & 0xffff;
		int dataLength = body.getShort() & 0xffff;
		BigInteger d;
		if (keyLength == 0) {
			AsymmetricCipherKeyPair kp = sm2Keys.get(index);
			if (kp == null) {
				return fail(ERR_INDEX);
			}
			if (!rights.contains(index)) {
				return fail(ERR_RIGHT);
			}
			d = ((ECPrivateKeyParameters) kp.getPrivate()).getD();
		} else if (keyLength == 36) {
			d = readEccRefPrivate(body);
		} else {
			return fail(ERR_DATA);
		}
		if (dataLength != 32) {
			return fail(ERR_DATA);
		}
		return ok(Sm2DigestSigner.sign(SM2, d, bytes(body, 32)));
	}

	/** Algorithm, public, data and signature lengths, public blob, the 32-byte hash, r and s. */
	private byte[] sm2Verify(ByteBuffer body) {
		body.getInt();
		body.getShort();
		int dataLength = body.getShort() & 0xffff;
		int sigLength = body.getShort() & 0xffff;
		ECPoint q = readEccRefPublic(body);
		if (dataLength != 32 || sigLength != 64) {
			return fail(ERR_DATA);
		}
		byte[] digest = bytes(body, 32);
		return Sm2DigestSigner.verify(SM2, q, digest, bytes(body, 64)) ? new byte[] { OK } : fail(ERR_VERIFY);
	}

	/** Algorithm, key length, data length, public blob, the data. Reply: x, y, C, M. */
	private byte[] sm2Encrypt(ByteBuffer body) throws Exception {
		body.getInt();
		body.getShort();
		int dataLength = body.getShort() & 0xffff;
		ECPoint q = readEccRefPublic(body);
		SM2Engine sm2 = new SM2Engine(SM2Engine.Mode.C1C2C3);
		sm2.init(true, new ParametersWithRandom(new ECPublicKeyParameters(q, SM2), random));
		byte[] c = sm2.processBlock(bytes(body, dataLength), 0, dataLength);
		return ok(Arrays.copyOfRange(c, 1, c.length));
	}

	/**
	 * Algorithm, key length, data length, private blob, x, y, C, M. The key length the clients send
	 * (68) is not the blob's (36); the blob is read from what lies before the ciphertext.
	 */
	private byte[] sm2Decrypt(ByteBuffer body) throws Exception {
		body.getInt();
		body.getShort();
		int dataLength = body.getShort() & 0xffff;
		if (body.remaining() - dataLength != 36 || dataLength <= 96) {
			return fail(ERR_DATA);
		}
		BigInteger d = readEccRefPrivate(body);
		byte[] c = new byte[1 + dataLength];
		c[0] = 4;
		body.get(c, 1, dataLength);
		SM2Engine sm2 = new SM2Engine(SM2Engine.Mode.C1C2C3);
		sm2.init(false, new ECPrivateKeyParameters(d, SM2));
		try {
			return ok(sm2.processBlock(c, 0, c.length));
		} catch (Exception e) {
			return fail(ERR_DATA);
		}
	}

	/** Algorithm (6 bytes), key length, 2 bytes, key. Reply: the 2-byte handle at offset 3. */
	private byte[] importKey(ByteBuffer body, Map<Integer, byte[]> sessionKeys) {
		body.position(body.position() + 6);
		int length = body.getShort() & 0xffff;
		body.getShort();
		if (length != 16) {
			return fail(ERR_DATA);
		}
		int handle = sessionKeys.size() + 1;
		while (sessionKeys.containsKey(handle)) {
			handle++;
		}
		sessionKeys.put(handle, bytes(body, 16));
		return new byte[] { OK, (byte) (handle >> 8), (byte) handle };
	}

	/**
	 * Handle, mode, 2 bytes, data length, the IV (CBC only), data. Modes 0x10/0x11 SM1 and 0x30/0x31
	 * SSF33, ECB/CBC, all computed as SM4 here.
	 */
	private byte[] symmetric(boolean encrypt, ByteBuffer body, Map<Integer, byte[]> sessionKeys) throws Exception {
		byte[] key = sessionKeys.get(body.getShort() & 0xffff);
		int mode = body.getShort() & 0xffff;
		body.getShort();
		int length = body.getShort() & 0xffff;
		if (key == null) {
			return fail(ERR_HANDLE);
		}
		if (mode != 0x10 && mode != 0x11 && mode != 0x30 && mode != 0x31) {
			return fail(ERR_ALGO);
		}
		if (length % 16 != 0) {
			return fail(ERR_DATA);
		}
		int op = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
		Cipher c;
		if ((mode & 1) == 1) {
			c = Cipher.getInstance("SM4/CBC/NoPadding", bc);
			c.init(op, new SecretKeySpec(key, "SM4"), new IvParameterSpec(bytes(body, 16)));
		} else {
			c = Cipher.getInstance("SM4/ECB/NoPadding", bc);
			c.init(op, new SecretKeySpec(key, "SM4"));
		}
		return ok(c.doFinal(bytes(body, length)));
	}

	public static void main(String[] args) throws Exception {
		String pwd = args.length > 1 ? args[1] : PASSWORD;
		Shj0901bStub stub = new Shj0901bStub(Integer.parseInt(args[0]), pwd);
		System.out.println("SHJ0901B stand-in on 127.0.0.1:" + stub.getPort() + ", password " + pwd
				+ ", RSA and SM2 key pairs at indexes 1-4");
		stub.server.join();
	}
}
