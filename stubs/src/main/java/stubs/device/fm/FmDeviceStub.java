// Stand-in for the SJJ1115 cipher device (the FmBaseApi/FmSocket protocol, tests only): RSA, SM2 and block ciphers done with the JDK and BouncyCastle; SM1 is computed with SM4 in its place; not part of the product.
package stubs.device.fm;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

import stubs.device.DeviceServer;
import stubs.device.Sm2DigestSigner;

/**
 * Stands in for the cipher device the SJJ1115RSA and SJJ1115ECC engines reach through FmBaseApi.
 * The client always connects to port 8012 (fixed in FmSocket); the address comes from the engine's
 * EMIp, or from the device list file FmBaseApi is given. Each request is a big-endian order code
 * 0x010000xx, the length of what follows and the parameters; the 4-byte keep-alive 0x02000005 gets
 * no answer. A reply is the order code, the length of what follows and the data; an error is
 * 0x08000000 and the error code (see ERR_*).
 * <p>
 * It answers the orders the engines send: open (the 8-byte password), random, RSA and SM2 key pair
 * generation and export, raw RSA with the public or private key, SM2 encryption, decryption,
 * signing and verification of a digest, and block encryption and decryption (DES, 3DES, AES, and
 * SM1, for which it computes SM4). Keys live under indexes 0..63; an order names an index, or
 * sends the key itself (index 0x2FFFFFF). Key generation for index 0x1FFFFFF keeps no key. At
 * start-up it makes RSA key pairs at indexes 1 (1024 bits) and 2 (2048 bits) and SM2 key pairs at
 * indexes 1 and 2. Key blobs are laid out as the engines read them: RSA public key 516 bytes (bits,
 * n, e), private key 1412 bytes (bits, n, e, d, p, q, dP, dQ, qInv); SM2 public key 68 bytes
 * (00 01 00 00, x, y), private key 36 bytes (00 01 00 00, d); SM2 cipher text 260 bytes (length of
 * the data, x1, y1, the data in a 160-byte slot, the SM3 check value).
 * <p>
 * Usage: {@code FmDeviceStub [<port, default 8012> [<password, default 12345678>]]}
 */
public class FmDeviceStub implements Closeable {

	public static final int PORT = 8012;
	public static final String PASSWORD = "12345678";

	/** Unknown order code. */
	public static final int ERR_ORDER = 1;
	/** Parameters of the wrong length or value. */
	public static final int ERR_PARAM = 2;
	/** Wrong password, or an order before the device was opened on this connection. */
	public static final int ERR_LOGIN = 3;
	/** Key index out of range. */
	public static final int ERR_INDEX = 4;
	/** No key under the index. */
	public static final int ERR_NO_KEY = 5;
	/** The signature does not verify. */
	public static final int ERR_VERIFY = 6;
	/** The SM2 cipher text does not decrypt (its check value fails). */
	public static final int ERR_DECRYPT = 7;

	static final int KEEP_ALIVE = 0x02000005;
	static final int ERROR = 0x08000000;
	static final int KEY_SENT = 0x2FFFFFF;
	static final int KEY_NOT_KEPT = 0x1FFFFFF;
	static final int KEYS = 64;
	static final int RSA_PUB = 516;
	static final int RSA_PRI = 1412;
	static final int ECC_PUB = 68;
	static final int ECC_PRI = 36;
	static final int ECC_CIPHER = 260;
	static final int ECC_DATA_SLOT = 160;

	private static final ECDomainParameters SM2;
	static {
		X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
		SM2 = new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN(), x9.getH());
	}

	private final SecureRandom random = new SecureRandom();
	private final byte[] password;
	private final Map<Integer, KeyPair> rsaKeys = new ConcurrentHashMap<>();
	private final Map<Integer, BigInteger> eccKeys = new ConcurrentHashMap<>();
	private final DeviceServer server;

	public FmDeviceStub(int port, String password) throws Exception {
		this.password = password.getBytes(StandardCharsets.US_ASCII);
		rsaKeys.put(1, rsaKeyPair(1024, 65537));
		rsaKeys.put(2, rsaKeyPair(2048, 65537));
		eccKeys.put(1, eccPrivate());
		eccKeys.put(2, eccPrivate());
		this.server = new DeviceServer(port, this::serve);
	}

	public int getPort() {
		return server.getPort();
	}

	/**
	 * Closes the port and waits until it refuses connections: a client connection taken in just
	 * before would never be answered, and the client retries such a connection without end.
	 */
	@Override
	public void close() throws IOException {
		int port = getPort();
		server.close();
		for (int i = 0; i < 500; i++) {
			try (Socket probe = new Socket(InetAddress.getLoopbackAddress(), port)) {
				Thread.sleep(10);
			} catch (IOException e) {
				return;
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	private void serve(Socket socket) throws Exception {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		OutputStream out = socket.getOutputStream();
		// the device is opened per connection: the client sends its open order on the connection it then uses
		boolean[] opened = new boolean[1];
		while (true) {
			int order = in.readInt();
			if (order == KEEP_ALIVE) {
				continue;
			}
			int len = in.readInt();
			if (len < 0 || len > 0x10000) {
				out.write(error(ERR_PARAM));
				return;
			}
			byte[] body = new byte[len];
			in.readFully(body);
			byte[] reply;
			try {
				reply = answer(order, ByteBuffer.wrap(body), opened);
			} catch (DeviceError e) {
				reply = error(e.code);
			} catch (BufferUnderflowException | IllegalArgumentException e) {
				reply = error(ERR_PARAM);
			}
			// the client reads an error reply with a single read: one write per reply
			out.write(reply);
			out.flush();
		}
	}

	private byte[] answer(int order, ByteBuffer p, boolean[] opened) throws Exception {
		if (order == 0x01000001) {
			byte[] pass = take(p, 8);
			if (!Arrays.equals(pass, password)) {
				throw new DeviceError(ERR_LOGIN);
			}
			opened[0] = true;
			return reply(order, new byte[0]);
		}
		if (!opened[0]) {
			throw new DeviceError(ERR_LOGIN);
		}
		switch (order) {
		case 0x01000003:
			return reply(order, withLength(randomBytes(p.getInt())));
		case 0x01000004:
			return genRsa(order, p);
		case 0x01000007:
			return exportRsa(order, p);
		case 0x01000008:
		case 0x01000009:
			return rawRsa(order, p);
		case 0x01000058:
			return genEcc(order, p);
		case 0x01000061:
			return exportEcc(order, p);
		case 0x01000062:
			return eccEncrypt(order, p);
		case 0x01000063:
			return eccDecrypt(order, p);
		case 0x01000064:
			return eccSign(order, p);
		case 0x01000065:
			return eccVerify(order, p);
		case 0x01000017:
		case 0x01000021:
			return blockCipher(order, p);
		default:
			throw new DeviceError(ERR_ORDER);
		}
	}

	private byte[] randomBytes(int len) throws DeviceError {
		if (len <= 0 || len > 0x4000) {
			throw new DeviceError(ERR_PARAM);
		}
		byte[] b = new byte[len];
		random.nextBytes(b);
		return b;
	}

	// ---- RSA

	private KeyPair rsaKeyPair(int bits, int e) throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(new RSAKeyGenParameterSpec(bits, BigInteger.valueOf(e)), random);
		return kpg.generateKeyPair();
	}

	/** bits, keynum, e: the pair is kept under keynum unless that is 0x1FFFFFF. */
	private byte[] genRsa(int order, ByteBuffer p) throws Exception {
		int bits = p.getInt();
		int keynum = p.getInt();
		int e = p.getInt();
		if ((bits != 1024 && bits != 2048) || e < 3 || (e & 1) == 0) {
			throw new DeviceError(ERR_PARAM);
		}
		if (keynum != KEY_NOT_KEPT) {
			checkIndex(keynum);
		}
		KeyPair kp = rsaKeyPair(bits, e);
		if (keynum != KEY_NOT_KEPT) {
			rsaKeys.put(keynum, kp);
		}
		return reply(order, keyBlobs(rsaPubBlob((RSAPublicKey) kp.getPublic()), rsaPriBlob((RSAPrivateCrtKey) kp.getPrivate())));
	}

	/** keynum, flag (1 public key, 2 private key, 3 both). */
	private byte[] exportRsa(int order, ByteBuffer p) throws DeviceError {
		int keynum = p.getInt();
		int flag = p.getInt();
		KeyPair kp = stored(rsaKeys, keynum);
		if ((flag & 3) == 0) {
			throw new DeviceError(ERR_PARAM);
		}
		return reply(order, keyBlobs((flag & 1) != 0 ? rsaPubBlob((RSAPublicKey) kp.getPublic()) : null,
				(flag & 2) != 0 ? rsaPriBlob((RSAPrivateCrtKey) kp.getPrivate()) : null));
	}

	/**
	 * keynum, data length, data, key length, key: data^e (0x01000008, public key) or data^d
	 * (0x01000009, private key) mod n, as long as the modulus.
	 */
	private byte[] rawRsa(int order, ByteBuffer p) throws Exception {
		boolean pub = order == 0x01000008;
		int keynum = p.getInt();
		byte[] data = take(p, p.getInt());
		byte[] blob = take(p, p.getInt());
		BigInteger n;
		BigInteger exp;
		if (blob.length > 0) {
			if (blob.length != (pub ? RSA_PUB : RSA_PRI)) {
				throw new DeviceError(ERR_PARAM);
			}
			int k = blobModulusLength(blob);
			n = new BigInteger(1, Arrays.copyOfRange(blob, 4, 4 + k));
			exp = pub ? exponent(blob) : new BigInteger(1, Arrays.copyOfRange(blob, 516, 516 + k));
		} else {
			KeyPair kp = stored(rsaKeys, keynum);
			n = ((RSAPublicKey) kp.getPublic()).getModulus();
			exp = pub ? ((RSAPublicKey) kp.getPublic()).getPublicExponent()
					: ((RSAPrivateCrtKey) kp.getPrivate()).getPrivateExponent();
		}
		int k = BigIntegers.getUnsignedByteLength(n);
		BigInteger m = new BigInteger(1, data);
		if (data.length > k || m.compareTo(n) >= 0 || n.signum() == 0) {
			throw new DeviceError(ERR_PARAM);
		}
		return reply(order, withLength(BigIntegers.asUnsignedByteArray(k, m.modPow(exp, n))));
	}

	private static int blobModulusLength(byte[] blob) throws DeviceError {
		int bits = ByteBuffer.wrap(blob).getInt();
		if (bits < 512 || bits > 2048 || bits % 8 != 0) {
			throw new DeviceError(ERR_PARAM);
		}
		return bits / 8;
	}

	/** e is written from byte 260 without its leading zero bytes, so trailing zeros are padding. */
	private static BigInteger exponent(byte[] blob) {
		int end = 264;
		while (end > 260 && blob[end - 1] == 0) {
			end--;
		}
		return new BigInteger(1, Arrays.copyOfRange(blob, 260, end));
	}

	private static byte[] rsaPubBlob(RSAPublicKey key) {
		byte[] blob = new byte[RSA_PUB];
		putNumbers(blob, key.getModulus(), key.getPublicExponent());
		return blob;
	}

	private static byte[] rsaPriBlob(RSAPrivateCrtKey key) {
		byte[] blob = new byte[RSA_PRI];
		int k = putNumbers(blob, key.getModulus(), key.getPublicExponent());
		BigIntegers.asUnsignedByteArray(key.getPrivateExponent(), blob, 516, k);
		BigInteger[] crt = { key.getPrimeP(), key.getPrimeQ(), key.getPrimeExponentP(), key.getPrimeExponentQ(),
				key.getCrtCoefficient() };
		for (int i = 0; i < crt.length; i++) {
			BigIntegers.asUnsignedByteArray(crt[i], blob, 772 + 128 * i, k / 2);
		}
		return blob;
	}

	/** bits at 0, n at 4 (as many bytes as it has), e at 260 without its leading zeros. */
	private static int putNumbers(byte[] blob, BigInteger n, BigInteger e) {
		int k = BigIntegers.getUnsignedByteLength(n);
		ByteBuffer.wrap(blob).putInt(k * 8);
		BigIntegers.asUnsignedByteArray(n, blob, 4, k);
		byte[] eb = BigIntegers.asUnsignedByteArray(e);
		System.arraycopy(eb, 0, blob, 260, eb.length);
		return k;
	}

	// ---- SM2

	private BigInteger eccPrivate() {
		return BigIntegers.createRandomInRange(BigInteger.ONE, SM2.getN().subtract(BigInteger.valueOf(2)), random);
	}

	private byte[] genEcc(int order, ByteBuffer p) throws DeviceError {
		int keynum = p.getInt();
		if (keynum != KEY_NOT_KEPT) {
			checkIndex(keynum);
		}
		BigInteger d = eccPrivate();
		if (keynum != KEY_NOT_KEPT) {
			eccKeys.put(keynum, d);
		}
		return reply(order, keyBlobs(eccPubBlob(d), eccPriBlob(d)));
	}

	private byte[] exportEcc(int order, ByteBuffer p) throws DeviceError {
		int keynum = p.getInt();
		int flag = p.getInt();
		BigInteger d = stored(eccKeys, keynum);
		if ((flag & 3) == 0) {
			throw new DeviceError(ERR_PARAM);
		}
		return reply(order, keyBlobs((flag & 1) != 0 ? eccPubBlob(d) : null, (flag & 2) != 0 ? eccPriBlob(d) : null));
	}

	/** keynum, alg, data length, data, key length, public key. */
	private byte[] eccEncrypt(int order, ByteBuffer p) throws Exception {
		int keynum = p.getInt();
		checkAlg(p.getInt());
		byte[] data = take(p, p.getInt());
		ECPoint q = eccPublic(keynum, p);
		if (data.length == 0 || data.length > ECC_DATA_SLOT) {
			throw new DeviceError(ERR_PARAM);
		}
		SM2Engine sm2 = new SM2Engine();
		sm2.init(true, new ParametersWithRandom(new ECPublicKeyParameters(q, SM2), random));
		byte[] c = sm2.processBlock(data, 0, data.length);
		// c = 04 || x1 || y1 || C2 || C3
		byte[] blob = new byte[ECC_CIPHER];
		ByteBuffer.wrap(blob).putInt(Integer.reverseBytes(data.length));
		System.arraycopy(c, 1, blob, 4, 64 + data.length);
		System.arraycopy(c, 65 + data.length, blob, ECC_CIPHER - 32, 32);
		return reply(order, withLength(blob));
	}

	/** keynum, alg, cipher length (260), cipher, key length, private key. */
	private byte[] eccDecrypt(int order, ByteBuffer p) throws Exception {
		int keynum = p.getInt();
		checkAlg(p.getInt());
		byte[] blob = take(p, p.getInt());
		BigInteger d = eccPrivate(keynum, p);
		if (blob.length != ECC_CIPHER) {
			throw new DeviceError(ERR_PARAM);
		}
		int len = Integer.reverseBytes(ByteBuffer.wrap(blob).getInt());
		if (len <= 0 || len > ECC_DATA_SLOT) {
			throw new DeviceError(ERR_PARAM);
		}
		byte[] c = new byte[97 + len];
		c[0] = 4;
		System.arraycopy(blob, 4, c, 1, 64 + len);
		System.arraycopy(blob, ECC_CIPHER - 32, c, 65 + len, 32);
		SM2Engine sm2 = new SM2Engine();
		sm2.init(false, new ECPrivateKeyParameters(d, SM2));
		try {
			return reply(order, withLength(sm2.processBlock(c, 0, c.length)));
		} catch (InvalidCipherTextException | IllegalArgumentException e) {
			throw new DeviceError(ERR_DECRYPT);
		}
	}

	/** keynum, alg, digest length (32), digest, key length, private key: r || s. */
	private byte[] eccSign(int order, ByteBuffer p) throws DeviceError {
		int keynum = p.getInt();
		checkAlg(p.getInt());
		byte[] digest = take(p, p.getInt());
		BigInteger d = eccPrivate(keynum, p);
		if (digest.length != 32) {
			throw new DeviceError(ERR_PARAM);
		}
		return reply(order, withLength(Sm2DigestSigner.sign(SM2, d, digest)));
	}

	/**
	 * keynum, alg, digest length, digest, signature length, signature, key length, public key. With
	 * no key the client writes the length 0 and nothing after it: the key under keynum is used
	 * then.
	 */
	private byte[] eccVerify(int order, ByteBuffer p) throws DeviceError {
		int keynum = p.getInt();
		checkAlg(p.getInt());
		byte[] digest = take(p, p.getInt());
		byte[] sig = take(p, p.getInt());
		int keyLen = p.getInt();
		ECPoint q = p.remaining() == 0 ? SM2.getG().multiply(stored(eccKeys, keynum)).normalize()
				: eccPoint(take(p, keyLen));
		if (digest.length != 32 || sig.length != 64) {
			throw new DeviceError(ERR_PARAM);
		}
		if (!Sm2DigestSigner.verify(SM2, q, digest, sig)) {
			throw new DeviceError(ERR_VERIFY);
		}
		return reply(order, new byte[0]);
	}

	private ECPoint eccPublic(int keynum, ByteBuffer p) throws DeviceError {
		byte[] blob = take(p, p.getInt());
		if (blob.length == 0) {
			return SM2.getG().multiply(stored(eccKeys, keynum)).normalize();
		}
		return eccPoint(blob);
	}

	private BigInteger eccPrivate(int keynum, ByteBuffer p) throws DeviceError {
		byte[] blob = take(p, p.getInt());
		if (blob.length == 0) {
			return stored(eccKeys, keynum);
		}
		checkEccBlob(blob, ECC_PRI);
		BigInteger d = new BigInteger(1, Arrays.copyOfRange(blob, 4, 36));
		if (d.signum() == 0 || d.compareTo(SM2.getN().subtract(BigInteger.ONE)) >= 0) {
			throw new DeviceError(ERR_PARAM);
		}
		return d;
	}

	private static ECPoint eccPoint(byte[] blob) throws DeviceError {
		checkEccBlob(blob, ECC_PUB);
		try {
			return SM2.getCurve().validatePoint(new BigInteger(1, Arrays.copyOfRange(blob, 4, 36)),
					new BigInteger(1, Arrays.copyOfRange(blob, 36, 68)));
		} catch (IllegalArgumentException e) {
			throw new DeviceError(ERR_PARAM);
		}
	}

	/** 4-byte header: the key's bits, 256, little-endian. */
	private static void checkEccBlob(byte[] blob, int len) throws DeviceError {
		if (blob.length != len || Integer.reverseBytes(ByteBuffer.wrap(blob).getInt()) != 256) {
			throw new DeviceError(ERR_PARAM);
		}
	}

	private static byte[] eccPubBlob(BigInteger d) {
		ECPoint q = SM2.getG().multiply(d).normalize();
		byte[] blob = eccHeader(ECC_PUB);
		BigIntegers.asUnsignedByteArray(q.getAffineXCoord().toBigInteger(), blob, 4, 32);
		BigIntegers.asUnsignedByteArray(q.getAffineYCoord().toBigInteger(), blob, 36, 32);
		return blob;
	}

	private static byte[] eccPriBlob(BigInteger d) {
		byte[] blob = eccHeader(ECC_PRI);
		BigIntegers.asUnsignedByteArray(d, blob, 4, 32);
		return blob;
	}

	private static byte[] eccHeader(int len) {
		byte[] blob = new byte[len];
		blob[1] = 1;
		return blob;
	}

	/** The SM2 algorithm ids the client sends: 3 (signature), 4 (exchange), 5 (encryption). */
	private static void checkAlg(int alg) throws DeviceError {
		if (alg < 3 || alg > 5) {
			throw new DeviceError(ERR_PARAM);
		}
	}

	// ---- block ciphers

	/**
	 * keynum, alg (2 SM1, 3 3DES, 4 AES, 5 DES), mode (0 ECB, 1 CBC), data length, data, key
	 * length, key, IV length, IV; no padding. The device keeps no symmetric keys: the key is sent.
	 */
	private byte[] blockCipher(int order, ByteBuffer p) throws DeviceError {
		p.getInt();
		int alg = p.getInt();
		int mode = p.getInt();
		byte[] data = take(p, p.getInt());
		byte[] key = take(p, p.getInt());
		byte[] iv = take(p, p.getInt());
		BlockCipher engine;
		switch (alg) {
		case 2:
			engine = new SM4Engine();
			break;
		case 3:
			engine = new DESedeEngine();
			break;
		case 4:
			engine = AESEngine.newInstance();
			break;
		case 5:
			engine = new DESEngine();
			break;
		default:
			throw new DeviceError(ERR_PARAM);
		}
		if (key.length == 0) {
			throw new DeviceError(ERR_NO_KEY);
		}
		int block = engine.getBlockSize();
		if ((mode != 0 && mode != 1) || (mode == 1 && iv.length != block) || data.length % block != 0
				|| (alg == 2 && key.length != 16)) {
			throw new DeviceError(ERR_PARAM);
		}
		if (mode == 1) {
			engine = CBCBlockCipher.newInstance(engine);
		}
		try {
			KeyParameter k = new KeyParameter(key);
			engine.init(order == 0x01000017, mode == 1 ? new ParametersWithIV(k, iv) : k);
		} catch (IllegalArgumentException e) {
			throw new DeviceError(ERR_PARAM);
		}
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i += block) {
			engine.processBlock(data, i, out, i);
		}
		return reply(order, withLength(out));
	}

	// ---- framing

	private static void checkIndex(int keynum) throws DeviceError {
		if (keynum < 0 || keynum >= KEYS) {
			throw new DeviceError(ERR_INDEX);
		}
	}

	private static <T> T stored(Map<Integer, T> keys, int keynum) throws DeviceError {
		checkIndex(keynum);
		T key = keys.get(keynum);
		if (key == null) {
			throw new DeviceError(ERR_NO_KEY);
		}
		return key;
	}

	private static byte[] take(ByteBuffer p, int len) {
		if (len < 0) {
			throw new IllegalArgumentException("negative length");
		}
		byte[] b = new byte[len];
		p.get(b);
		return b;
	}

	/** A data block as the client reads it: its length, then the bytes. */
	private static byte[] withLength(byte[] data) {
		return ByteBuffer.allocate(4 + data.length).putInt(data.length).put(data).array();
	}

	/** Public key length and blob, private key length and blob; a missing key has length 0. */
	private static byte[] keyBlobs(byte[] pub, byte[] pri) {
		byte[] a = pub == null ? new byte[0] : pub;
		byte[] b = pri == null ? new byte[0] : pri;
		return ByteBuffer.allocate(8 + a.length + b.length).putInt(a.length).put(a).putInt(b.length).put(b).array();
	}

	private static byte[] reply(int order, byte[] data) {
		return ByteBuffer.allocate(8 + data.length).putInt(order).putInt(data.length).put(data).array();
	}

	private static byte[] error(int code) {
		return ByteBuffer.allocate(8).putInt(ERROR).putInt(code).array();
	}

	private static class DeviceError extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;

		DeviceError(int code) {
			super("device error " + code);
			this.code = code;
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		FmDeviceStub stub = new FmDeviceStub(port, args.length > 1 ? args[1] : PASSWORD);
		System.out.println("SJJ1115 device stand-in on 127.0.0.1:" + stub.getPort()
				+ " (RSA key pairs at indexes 1 and 2, SM2 key pairs at 1 and 2)");
		stub.server.join();
	}
}
