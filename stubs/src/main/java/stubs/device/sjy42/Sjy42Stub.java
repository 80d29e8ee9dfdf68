// Stand-in for the SJY42 device (tests only): PKCS#11-style commands over TCP; SSF33 and SM1 are computed with SM4 in their place; not part of the product.
package stubs.device.sjy42;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAPrivateKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

import stubs.device.DeviceServer;
import stubs.device.Sm2DigestSigner;

/**
 * Stands in for the SJY42 device that SJY42Socket and SJY42ASocket (HemConnection) talk to. A
 * request is a 4-byte big-endian total length (itself included), a 4-byte command and the
 * command's fields; the device reads each frame whole by that length, since SJY42ASocket sends a
 * 10-byte PIN under an 8-byte PIN length. A reply is the total length, a 4-byte PKCS#11 return
 * value and, on success only, the command's output.
 * <p>
 * At start-up the device holds RSA key pairs with CKA_ID 1 (1024 bits) and 2 (2048 bits), found by
 * class, key type and id (0x7015) and also used by index (0x3002), and SM2 key pairs at indexes 1
 * and 2 (0x2001, 0x3002). A card (0x7003) takes commands once it has logged in (0x7009) with the
 * device's PIN. RSA private operations are raw, on the block the engine padded itself. The SSF33
 * and SM1 commands compute SM4 (ECB, or CBC for SM1 with an IV): both algorithms are unpublished.
 * <p>
 * Usage: {@code Sjy42Stub <port> [<PIN>]}; the PIN defaults to CHANGEME, the one SJY42Socket sends.
 */
public class Sjy42Stub implements DeviceServer.Protocol, Closeable {

	static final int CKR_ARGUMENTS_BAD = 0x07, CKR_ATTRIBUTE_SENSITIVE = 0x11, CKR_ATTRIBUTE_TYPE_INVALID = 0x12,
			CKR_DATA_LEN_RANGE = 0x21, CKR_ENCRYPTED_DATA_INVALID = 0x40, CKR_FUNCTION_NOT_SUPPORTED = 0x54,
			CKR_KEY_HANDLE_INVALID = 0x60, CKR_KEY_SIZE_RANGE = 0x62, CKR_KEY_TYPE_INCONSISTENT = 0x63,
			CKR_MECHANISM_INVALID = 0x70, CKR_OBJECT_HANDLE_INVALID = 0x82, CKR_OPERATION_NOT_INITIALIZED = 0x91,
			CKR_PIN_INCORRECT = 0xA0, CKR_SESSION_HANDLE_INVALID = 0xB3, CKR_USER_NOT_LOGGED_IN = 0x101,
			CKR_BUFFER_TOO_SMALL = 0x150;

	static final int CKA_CLASS = 0x00, CKA_VALUE = 0x11, CKA_KEY_TYPE = 0x100, CKA_ID = 0x102, CKA_SENSITIVE = 0x103,
			CKA_MODULUS = 0x120, CKA_MODULUS_BITS = 0x121, CKA_PUBLIC_EXPONENT = 0x122, CKA_PRIVATE_EXPONENT = 0x123,
			CKA_COEFFICIENT = 0x128;

	static final int CKM_RSA_PKCS_KEY_PAIR_GEN = 0x00, CKM_RSA_PKCS = 0x01, CKM_SSF33 = 0x80001061;

	/** Key types of the commands without a card handle, and the SM1 modes. */
	static final int SGD_RSA = 0x00010000, SGD_SM2_1 = 0x00020100, SM1_CBC = 0x00000102;

	static final byte[] CKO_PUBLIC_KEY = { 2, 0, 0, 0 }, CKO_PRIVATE_KEY = { 3, 0, 0, 0 }, CKK_RSA = { 0, 0, 0, 0 };

	private static final ECDomainParameters SM2;
	static {
		X9ECParameters p = GMNamedCurves.getByName("sm2p256v1");
		SM2 = new ECDomainParameters(p.getCurve(), p.getG(), p.getN(), p.getH());
	}

	/** A command the device refuses, with its return value. */
	static final class Refused extends Exception {
		private static final long serialVersionUID = 1L;
		final int rv;

		Refused(int rv) {
			super(null, null, false, false);
			this.rv = rv;
		}
	}

	private final byte[] pin;
	private final SecureRandom random = new SecureRandom();
	/** Object handle -> attributes, in handle order (the keys made at start-up come first). */
	private final Map<Integer, Map<Integer, byte[]>> objects = new TreeMap<Integer, Map<Integer, byte[]>>();
	private final Map<Integer, AsymmetricCipherKeyPair> sm2Keys = new HashMap<Integer, AsymmetricCipherKeyPair>();
	/** Card handle -> logged in. */
	private final Map<Integer, Boolean> cards = new HashMap<Integer, Boolean>();
	/** SSF33 operation handle -> its cipher. */
	private final Map<Integer, BlockCipher> operations = new HashMap<Integer, BlockCipher>();
	private int nextHandle = 0x100;
	private final DeviceServer server;

	public Sjy42Stub(int port, String pin) throws Exception {
		this.pin = pin.getBytes();
		for (int index = 1; index <= 2; index++) {
			Map<Integer, byte[]> pub = new LinkedHashMap<Integer, byte[]>();
			pub.put(CKA_CLASS, CKO_PUBLIC_KEY);
			pub.put(CKA_KEY_TYPE, CKK_RSA);
			pub.put(CKA_ID, le(index));
			Map<Integer, byte[]> prv = new LinkedHashMap<Integer, byte[]>(pub);
			prv.put(CKA_CLASS, CKO_PRIVATE_KEY);
			prv.put(CKA_SENSITIVE, new byte[] { 1 });
			rsaKeyPair(pub, prv, 512 << index);
			sm2Keys.put(index, sm2KeyPair());
		}
		server = new DeviceServer(port, this);
	}

	public int getPort() {
		return server.getPort();
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	@Override
	public void serve(Socket socket) throws Exception {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		OutputStream out = socket.getOutputStream();
		// the SM3 digest in progress on this connection (0x7A05 .. 0x7A07)
		SM3Digest[] sm3 = new SM3Digest[1];
		while (true) {
			int length;
			try {
				length = in.readInt();
			} catch (EOFException e) {
				return;
			}
			byte[] frame = new byte[length - 4];
			in.readFully(frame);
			out.write(answer(ByteBuffer.wrap(frame), sm3));
			out.flush();
		}
	}

	private synchronized byte[] answer(ByteBuffer req, SM3Digest[] sm3) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int rv = 0;
		try {
			command(req.getInt(), req, new DataOutputStream(bytes), sm3);
		} catch (Refused e) {
			rv = e.rv;
		} catch (RuntimeException e) {
			// a frame shorter than its fields say
			rv = CKR_ARGUMENTS_BAD;
		}
		byte[] output = rv == 0 ? bytes.toByteArray() : new byte[0];
		return ByteBuffer.allocate(8 + output.length).putInt(8 + output.length).putInt(rv).put(output).array();
	}

	private void command(int cmd, ByteBuffer b, DataOutputStream out, SM3Digest[] sm3) throws Exception {
		switch (cmd) {
		case 0x7003: // open the card
			cards.put(nextHandle, false);
			out.writeInt(nextHandle++);
			break;
		case 0x7001: // initialise
			break;
		case 0x7009: { // log in: card, device, user, PIN length, the PIN, the returned value's size
			Integer card = b.getInt();
			b.position(b.position() + 12);
			byte[] sent = new byte[b.remaining() - 4];
			b.get(sent);
			if (!cards.containsKey(card))
				throw new Refused(CKR_SESSION_HANDLE_INVALID);
			if (!Arrays.equals(sent, pin))
				throw new Refused(CKR_PIN_INCORRECT);
			cards.put(card, true);
			out.writeInt(0);
			break;
		}
		case 0x702F: { // random: card, device, length
			card(b);
			b.getInt();
			int n = b.getInt();
			if (n < 0 || n > 0xFFFF)
				throw new Refused(CKR_DATA_LEN_RANGE);
			byte[] r = new byte[n];
			random.nextBytes(r);
			out.write(r);
			break;
		}
		case 0x702A: { // generate an RSA key pair: card, user, mechanism, public and private templates
			card(b);
			b.getInt();
			if (mechanism(b) != CKM_RSA_PKCS_KEY_PAIR_GEN)
				throw new Refused(CKR_MECHANISM_INVALID);
			Map<Integer, byte[]> pub = template(b), prv = template(b);
			byte[] bits = pub.get(CKA_MODULUS_BITS);
			int n = bits == null ? 0 : ByteBuffer.wrap(bits).order(ByteOrder.LITTLE_ENDIAN).getInt();
			if (n < 512 || n > 4096)
				throw new Refused(CKR_KEY_SIZE_RANGE);
			out.write(rsaKeyPair(pub, prv, n));
			break;
		}
		case 0x7010: // create an object: card, user, template
			card(b);
			b.getInt();
			objects.put(nextHandle, template(b));
			out.writeInt(nextHandle++);
			break;
		case 0x7012: // destroy an object: card, user, handle
			card(b);
			b.getInt();
			if (objects.remove(b.getInt()) == null)
				throw new Refused(CKR_OBJECT_HANDLE_INVALID);
			break;
		case 0x7015: { // find objects: card, user, template, how many at most
			card(b);
			b.getInt();
			Map<Integer, byte[]> match = template(b);
			int max = b.getInt();
			List<Integer> found = new ArrayList<Integer>();
			for (Map.Entry<Integer, Map<Integer, byte[]>> o : objects.entrySet()) {
				if (found.size() < max && matches(o.getValue(), match))
					found.add(o.getKey());
			}
			out.writeInt(found.size());
			for (int h : found)
				out.writeInt(h);
			break;
		}
		case 0x7013: { // get attribute values: card, user, handle, template of types and buffer sizes
			card(b);
			b.getInt();
			Map<Integer, byte[]> object = object(b.getInt());
			boolean sensitive = Arrays.equals(object.get(CKA_SENSITIVE), new byte[] { 1 });
			for (Map.Entry<Integer, byte[]> a : template(b).entrySet()) {
				byte[] v = object.get(a.getKey());
				if (v == null)
					throw new Refused(CKR_ATTRIBUTE_TYPE_INVALID);
				if (sensitive && a.getKey() >= CKA_PRIVATE_EXPONENT && a.getKey() <= CKA_COEFFICIENT)
					throw new Refused(CKR_ATTRIBUTE_SENSITIVE);
				if (v.length > a.getValue().length)
					throw new Refused(CKR_BUFFER_TOO_SMALL);
				out.writeInt(a.getKey());
				out.writeInt(v.length);
				out.write(v);
			}
			break;
		}
		case 0x7020: { // sign: card, user, mechanism, key handle, PIN length and PIN, data, ...
			card(b);
			b.getInt();
			if (mechanism(b) != CKM_RSA_PKCS)
				throw new Refused(CKR_MECHANISM_INVALID);
			Map<Integer, byte[]> key = object(b.getInt());
			int pinLength = b.getInt();
			b.position(b.position() + pinLength);
			if (!Arrays.equals(key.get(CKA_CLASS), CKO_PRIVATE_KEY) || !Arrays.equals(key.get(CKA_KEY_TYPE), CKK_RSA))
				throw new Refused(CKR_KEY_HANDLE_INVALID);
			lengthAndValue(out, rsaPrivate(key, value(b)));
			break;
		}
		case 0x7052: // SSF33 with the key in the request: card, device, user, mechanism, 0, template, data, ...
		case 0x7053: {
			card(b);
			b.getLong();
			if (mechanism(b) != CKM_SSF33)
				throw new Refused(CKR_MECHANISM_INVALID);
			b.getInt();
			BlockCipher c = sm4(cmd == 0x7052, template(b).get(CKA_VALUE), null);
			lengthAndValue(out, blocks(c, value(b)));
			break;
		}
		case 0x7016: // SSF33 encrypt or decrypt init: card, user, mechanism, key handle
		case 0x7019:
			card(b);
			b.getInt();
			if (mechanism(b) != CKM_SSF33)
				throw new Refused(CKR_MECHANISM_INVALID);
			operations.put(nextHandle, sm4(cmd == 0x7016, object(b.getInt()).get(CKA_VALUE), null));
			out.writeInt(nextHandle++);
			out.writeInt(0);
			break;
		case 0x7017: // SSF33 update: card, operation, data, ...
		case 0x701A:
			card(b);
			lengthAndValue(out, blocks(operation(b.getInt(), false), value(b)));
			break;
		case 0x7018: // SSF33 final: card, operation, ...
		case 0x701B:
			card(b);
			operation(b.getInt(), true);
			out.writeInt(0);
			break;
		case 0x2009: { // SM1 key: the key value
			Map<Integer, byte[]> key = new HashMap<Integer, byte[]>();
			key.put(CKA_VALUE, value(b));
			objects.put(nextHandle, key);
			out.writeInt(nextHandle++);
			break;
		}
		case 0x200A: // SM1 key destroyed
			if (objects.remove(b.getInt()) == null)
				throw new Refused(CKR_OBJECT_HANDLE_INVALID);
			break;
		case 0x4001: // SM1 encrypt or decrypt: mode, key handle, IV, data
		case 0x4002: {
			boolean cbc = b.getInt() == SM1_CBC;
			byte[] key = object(b.getInt()).get(CKA_VALUE);
			byte[] iv = value(b);
			byte[] data = value(b);
			if (b.hasRemaining() || cbc && iv.length != 16)
				throw new Refused(CKR_ARGUMENTS_BAD);
			byte[] result = blocks(sm4(cmd == 0x4001, key, cbc ? iv : null), data);
			// the IV that chains on: the last cipher block
			byte[] cipher = cmd == 0x4001 ? result : data;
			lengthAndValue(out, cbc ? Arrays.copyOfRange(cipher, cipher.length - 16, cipher.length) : new byte[0]);
			lengthAndValue(out, result);
			break;
		}
		case 0x7A05: // SM3 init: [public key x || y, user id]
			sm3[0] = new SM3Digest();
			if (b.remaining() > 4) {
				byte[] xy = new byte[64];
				b.get(xy);
				byte[] z = z(xy, value(b));
				sm3[0].update(z, 0, z.length);
			}
			break;
		case 0x7A06: { // SM3 update: data
			byte[] data = value(b);
			if (sm3[0] == null)
				throw new Refused(CKR_OPERATION_NOT_INITIALIZED);
			sm3[0].update(data, 0, data.length);
			break;
		}
		case 0x7A07: { // SM3 final: the 32-byte digest
			if (sm3[0] == null)
				throw new Refused(CKR_OPERATION_NOT_INITIALIZED);
			byte[] hash = new byte[32];
			sm3[0].doFinal(hash, 0);
			sm3[0] = null;
			out.write(hash);
			break;
		}
		case 0x2001: { // export an SM2 public key: key type, index
			ECPublicKeyParameters pub = (ECPublicKeyParameters) sm2Key(b.getInt(), b.getInt()).getPublic();
			lengthAndValue(out, xy(pub.getQ()));
			break;
		}
		case 0x2003: { // generate an SM2 key pair: key type, bits
			if (b.getInt() != SGD_SM2_1)
				throw new Refused(CKR_KEY_TYPE_INCONSISTENT);
			if (b.getInt() != 256)
				throw new Refused(CKR_KEY_SIZE_RANGE);
			AsymmetricCipherKeyPair pair = sm2KeyPair();
			lengthAndValue(out, xy(((ECPublicKeyParameters) pair.getPublic()).getQ()));
			lengthAndValue(out, BigIntegers.asUnsignedByteArray(32, ((ECPrivateKeyParameters) pair.getPrivate()).getD()));
			break;
		}
		case 0x3002: // private key operation with a key the device holds: key type, 0 sign / 1 decrypt, index, ...
			lengthAndValue(out, privateOperation(b));
			break;
		default:
			throw new Refused(CKR_FUNCTION_NOT_SUPPORTED);
		}
	}

	private byte[] privateOperation(ByteBuffer b) throws Exception {
		int keyType = b.getInt(), op = b.getInt(), index = b.getInt();
		if (b.getInt() != 0) // a key sent with the request: the engines send none
			throw new Refused(CKR_FUNCTION_NOT_SUPPORTED);
		if (keyType == SGD_RSA) {
			Map<Integer, byte[]> match = new HashMap<Integer, byte[]>();
			match.put(CKA_CLASS, CKO_PRIVATE_KEY);
			match.put(CKA_KEY_TYPE, CKK_RSA);
			match.put(CKA_ID, le(index));
			for (Map<Integer, byte[]> key : objects.values()) {
				if (matches(key, match))
					return rsaPrivate(key, value(b));
			}
			throw new Refused(CKR_KEY_HANDLE_INVALID);
		}
		ECPrivateKeyParameters key = (ECPrivateKeyParameters) sm2Key(keyType, index).getPrivate();
		byte[] data = value(b);
		if (op == 0) { // sign a 32-byte hash: r || s
			if (data.length != 32)
				throw new Refused(CKR_DATA_LEN_RANGE);
			return Sm2DigestSigner.sign(SM2, key.getD(), data);
		}
		// decrypt: C from offset 0 (its length follows the data), C1's x and y at 928, the hash at 992
		int cLength = b.getInt();
		if (data.length != 1024 || cLength < 1 || cLength > 32)
			throw new Refused(CKR_DATA_LEN_RANGE);
		ByteArrayOutputStream c1c2c3 = new ByteArrayOutputStream();
		c1c2c3.write(4);
		c1c2c3.write(data, 928, 64);
		c1c2c3.write(data, 0, cLength);
		c1c2c3.write(data, 992, 32);
		SM2Engine sm2 = new SM2Engine(SM2Engine.Mode.C1C2C3);
		sm2.init(false, key);
		try {
			return sm2.processBlock(c1c2c3.toByteArray(), 0, c1c2c3.size());
		} catch (InvalidCipherTextException e) {
			throw new Refused(CKR_ENCRYPTED_DATA_INVALID);
		}
	}

	/** Makes an RSA key pair into the two templates, stores both and returns their handles. */
	private byte[] rsaKeyPair(Map<Integer, byte[]> pub, Map<Integer, byte[]> prv, int bits) throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(bits, random);
		RSAPrivateCrtKey k = (RSAPrivateCrtKey) gen.generateKeyPair().getPrivate();
		BigInteger[] parts = { k.getModulus(), null, k.getPublicExponent(), k.getPrivateExponent(), k.getPrimeP(),
				k.getPrimeQ(), k.getPrimeExponentP(), k.getPrimeExponentQ(), k.getCrtCoefficient() };
		for (int i = 0; i < parts.length; i++) {
			if (parts[i] == null)
				continue;
			byte[] v = BigIntegers.asUnsignedByteArray(parts[i]);
			if (i < 3)
				pub.put(CKA_MODULUS + i, v);
			prv.put(CKA_MODULUS + i, v);
		}
		objects.put(nextHandle++, pub);
		objects.put(nextHandle++, prv);
		return ByteBuffer.allocate(8).putInt(nextHandle - 2).putInt(nextHandle - 1).array();
	}

	private AsymmetricCipherKeyPair sm2KeyPair() {
		ECKeyPairGenerator gen = new ECKeyPairGenerator();
		gen.init(new ECKeyGenerationParameters(SM2, random));
		return gen.generateKeyPair();
	}

	private static byte[] rsaPrivate(Map<Integer, byte[]> key, byte[] data) throws Exception {
		Cipher c = Cipher.getInstance("RSA/ECB/NoPadding");
		c.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateKeySpec(
				new BigInteger(1, key.get(CKA_MODULUS)), new BigInteger(1, key.get(CKA_PRIVATE_EXPONENT)))));
		try {
			return c.doFinal(data);
		} catch (GeneralSecurityException e) {
			// longer than the modulus, or not below it
			throw new Refused(CKR_DATA_LEN_RANGE);
		}
	}

	private static BlockCipher sm4(boolean encrypt, byte[] key, byte[] iv) throws Refused {
		if (key == null || key.length != 16)
			throw new Refused(CKR_KEY_SIZE_RANGE);
		BlockCipher c = iv == null ? new SM4Engine() : CBCBlockCipher.newInstance(new SM4Engine());
		c.init(encrypt, iv == null ? new KeyParameter(key) : new ParametersWithIV(new KeyParameter(key), iv));
		return c;
	}

	private static byte[] blocks(BlockCipher c, byte[] data) throws Refused {
		if (data.length % 16 != 0)
			throw new Refused(CKR_DATA_LEN_RANGE);
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i += 16)
			c.processBlock(data, i, out, i);
		return out;
	}

	/** Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA), the hash an SM2 signature starts from. */
	private static byte[] z(byte[] xy, byte[] id) {
		SM3Digest d = new SM3Digest();
		d.update((byte) (id.length >> 5));
		d.update((byte) (id.length << 3));
		d.update(id, 0, id.length);
		byte[] curve = org.bouncycastle.util.Arrays.concatenate(SM2.getCurve().getA().getEncoded(),
				SM2.getCurve().getB().getEncoded(), xy(SM2.getG()), xy);
		d.update(curve, 0, curve.length);
		byte[] z = new byte[32];
		d.doFinal(z, 0);
		return z;
	}

	private static byte[] xy(ECPoint p) {
		p = p.normalize();
		return org.bouncycastle.util.Arrays.concatenate(p.getAffineXCoord().getEncoded(),
				p.getAffineYCoord().getEncoded());
	}

	private void card(ByteBuffer b) throws Refused {
		if (!Boolean.TRUE.equals(cards.get(b.getInt())))
			throw new Refused(CKR_USER_NOT_LOGGED_IN);
	}

	private Map<Integer, byte[]> object(int handle) throws Refused {
		Map<Integer, byte[]> o = objects.get(handle);
		if (o == null)
			throw new Refused(CKR_OBJECT_HANDLE_INVALID);
		return o;
	}

	private BlockCipher operation(int handle, boolean end) throws Refused {
		BlockCipher c = end ? operations.remove(handle) : operations.get(handle);
		if (c == null)
			throw new Refused(CKR_OPERATION_NOT_INITIALIZED);
		return c;
	}

	private AsymmetricCipherKeyPair sm2Key(int keyType, int index) throws Refused {
		if (keyType != SGD_SM2_1)
			throw new Refused(CKR_KEY_TYPE_INCONSISTENT);
		AsymmetricCipherKeyPair pair = sm2Keys.get(index);
		if (pair == null)
			throw new Refused(CKR_KEY_HANDLE_INVALID);
		return pair;
	}

	private static boolean matches(Map<Integer, byte[]> object, Map<Integer, byte[]> template) {
		for (Map.Entry<Integer, byte[]> a : template.entrySet()) {
			if (!Arrays.equals(object.get(a.getKey()), a.getValue()))
				return false;
		}
		return true;
	}

	/** An attribute count, the attributes' byte length, then each as type, value length, value. */
	private static Map<Integer, byte[]> template(ByteBuffer b) {
		int count = b.getInt();
		b.getInt();
		Map<Integer, byte[]> t = new LinkedHashMap<Integer, byte[]>();
		for (int i = 0; i < count; i++)
			t.put(b.getInt(), value(b));
		return t;
	}

	/** A mechanism: its length, then its type and (empty) parameter. */
	private static int mechanism(ByteBuffer b) {
		b.getInt();
		int type = b.getInt();
		value(b);
		return type;
	}

	private static byte[] value(ByteBuffer b) {
		byte[] v = new byte[b.getInt()];
		b.get(v);
		return v;
	}

	private static void lengthAndValue(DataOutputStream out, byte[] v) throws IOException {
		out.writeInt(v.length);
		out.write(v);
	}

	private static byte[] le(int i) {
		return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(i).array();
	}

	public static void main(String[] args) throws Exception {
		Sjy42Stub stub = new Sjy42Stub(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "CHANGEME");
		System.out.println("SJY42 stand-in on 127.0.0.1:" + stub.getPort());
		stub.server.join();
	}
}
