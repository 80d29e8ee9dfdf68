// Stand-in for the SJJ1012 device (tests only): the protocol of SWEngineSocket and com.quatetix's Command; SSF33 and SM1 are computed with SM4 in their place; not part of the product.
package stubs.device.sjj1012;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

import com.quatetix.crypto.hsm.AlgrithmType;
import com.quatetix.crypto.hsm.KeyType;
import com.quatetix.crypto.hsm.cmd.ICommand;
import com.quatetix.crypto.swxa.bean.GlobalData;
import com.quatetix.crypto.swxa.bean.RSArefPrivateKey;
import com.quatetix.crypto.swxa.bean.RSArefPublicKey;
import com.quatetix.crypto.swxa.bean.SM2refCipher;
import com.quatetix.crypto.swxa.bean.SM2refPrivateKey;
import com.quatetix.crypto.swxa.bean.SM2refPublicKey;
import com.quatetix.crypto.swxa.bean.SM2refSignature;

import stubs.StubCerts;
import stubs.device.DeviceServer;
import stubs.device.Sm2DigestSigner;

/**
 * Stands in for the SJJ1012 device that the SJJ1012RSA and SJJ1012ECC engines (SWEngineSocket with
 * the com.quatetix Command) and com.quatetix.test.CmdTestSuite talk to. Every int is 4 bytes, low
 * byte first. A connection starts with the 60-byte login (length 60, protocol version SDR_BASE,
 * session id, the 16-byte connection password the code fixes, "11111111"); the reply carries a
 * device handle. Then each request is total length, serial number, command word (SWC_*), parameters;
 * each reply is total length, the same serial number, return code (0 = done), output.
 * <p>
 * At start-up it makes an RSA 2048 pair, an SM2 pair and a 16-byte key-encryption key at every index
 * of the device's range (1..10), and does each job with the JDK or BouncyCastle: the raw RSA private
 * operation (the PKCS#1 padding is done by the engine), SM2 signing and checking of the hash the
 * engine sends (Z already folded in), key pair generation, session keys under a KEK, an internal or
 * an external public key (RSA PKCS#1 v1.5, SM2 in the SM2refCipher layout) and their import, and
 * ECB/CBC with a session key handle. SM1 and SSF33 are unpublished: they are computed with SM4 in
 * their place (same key and block size); AES and 3DES are themselves. Session key handles belong to
 * the device, not to one connection, as the engine may use a handle on any of its pooled connections.
 * <p>
 * Checked as the device would: the login password and protocol version, the private-key access
 * password (GlobalData.DEFAULT_SKAC_PASSWORD, asked for by the engine with its EMPasswd) when the
 * access right is asked for, key index range, algorithm ids, key handles, lengths and that a request
 * is exactly as long as its fields. The access right is not required before a private-key job, as the
 * code's own CmdTestSuite signs without it. Errors come back as GlobalData's SWR_* codes, a failed
 * signature check and a failed decryption as codes of this stand-in above SDR_BASE; the code tells
 * only 0 from the rest.
 * <p>
 * Usage: {@code Sjj1012Stub <port>} (CmdTestSuite always uses port 8008).
 */
public class Sjj1012Stub implements Closeable {

	/** A signature that does not check out. */
	static final int VERIFY_FAILED = GlobalData.SDR_BASE + 0x100;
	/** Protected key data that does not decrypt. */
	static final int DECRYPT_FAILED = GlobalData.SDR_BASE + 0x101;

	static final byte[] LOGIN_PASSWORD = Arrays.copyOf(GlobalData.DEFALUT_CONN_PASSWORD.getBytes(), 16);
	static final byte[] ACCESS_PASSWORD = GlobalData.DEFAULT_SKAC_PASSWORD.getBytes();

	static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
	static final ECDomainParameters DOMAIN = new ECDomainParameters(SM2);

	private final SecureRandom random = new SecureRandom();
	private final KeyPair[] rsa = new KeyPair[ICommand.MAX_KEY_INDEX + 1];
	private final BigInteger[] sm2 = new BigInteger[ICommand.MAX_KEY_INDEX + 1];
	private final byte[][] kek = new byte[ICommand.MAX_KEY_INDEX + 1][];
	private final Map<Integer, byte[]> sessionKeys = new ConcurrentHashMap<Integer, byte[]>();
	private final AtomicInteger handles = new AtomicInteger(0x100);
	private final DeviceServer server;

	public Sjj1012Stub(int port) throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048, random);
		for (int i = ICommand.MIN_KEY_INDEX; i <= ICommand.MAX_KEY_INDEX; i++) {
			rsa[i] = g.generateKeyPair();
			sm2[i] = sm2PrivateKey();
			kek[i] = new byte[16];
			random.nextBytes(kek[i]);
		}
		server = new DeviceServer(port, this::serve);
	}

	public int getPort() {
		return server.getPort();
	}

	/** The public key the device holds at an index (1..10) for RSA signing. */
	public PublicKey rsaPublicKey(int index) {
		return rsa[index].getPublic();
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	/** A request the device refuses with a return code. */
	static class Refused extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;

		Refused(int code) {
			this.code = code;
		}
	}

	/** The parameters of a request, read in order. */
	static class Fields {
		private final ByteBuffer buf;

		Fields(byte[] frame, int offset) {
			buf = ByteBuffer.wrap(frame, offset, frame.length - offset).order(ByteOrder.LITTLE_ENDIAN);
		}

		int u32() throws Refused {
			need(4);
			return buf.getInt();
		}

		byte[] bytes(int n) throws Refused {
			need(n);
			byte[] b = new byte[n];
			buf.get(b);
			return b;
		}

		/** 4-byte length, then that many bytes. */
		byte[] lv() throws Refused {
			return bytes(u32());
		}

		/** The request must end where its last field ends. */
		void end() throws Refused {
			if (buf.hasRemaining()) {
				throw new Refused(GlobalData.SWR_INVALID_PACKAGE);
			}
		}

		private void need(int n) throws Refused {
			if (n < 0 || n > buf.remaining()) {
				throw new Refused(GlobalData.SWR_INVALID_PACKAGE);
			}
		}
	}

	private void serve(Socket socket) throws Exception {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		OutputStream out = socket.getOutputStream();
		int deviceHandle = 0;
		while (true) {
			byte[] frame;
			try {
				byte[] head = new byte[4];
				in.readFully(head);
				int len = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt();
				if (len < 12 || len > 64 * 1024) {
					return;
				}
				frame = Arrays.copyOf(head, len);
				in.readFully(frame, 4, len - 4);
			} catch (EOFException e) {
				return;
			}
			Fields f = new Fields(frame, 4);
			int serial = f.u32();
			byte[] output = new byte[0];
			int code = 0;
			try {
				if (deviceHandle == 0) {
					// the login: the second word is the protocol version, not a serial number
					login(frame, serial, f);
					deviceHandle = handles.incrementAndGet();
					output = le(deviceHandle);
				} else {
					int command = f.u32();
					if (command == ICommand.SWC_LOG_OUT) {
						// the handle sent is not compared: CmdTestSuite logs out with 0
						f.u32();
						f.end();
						deviceHandle = 0;
					} else {
						output = answer(command, f);
					}
				}
			} catch (Refused e) {
				code = e.code;
				output = new byte[0];
			}
			ByteBuffer reply = ByteBuffer.allocate(12 + output.length).order(ByteOrder.LITTLE_ENDIAN);
			reply.putInt(12 + output.length).putInt(serial).putInt(code).put(output);
			out.write(reply.array());
			out.flush();
		}
	}

	private static void login(byte[] frame, int version, Fields f) throws Refused {
		if (frame.length != 60) {
			throw new Refused(GlobalData.SWR_INVALID_PACKAGE);
		}
		if (version != GlobalData.SDR_BASE) {
			throw new Refused(GlobalData.SWR_PROTOCOL_VER_ERR);
		}
		f.u32(); // session id
		if (!Arrays.equals(f.bytes(16), LOGIN_PASSWORD)) {
			throw new Refused(GlobalData.SWR_INVALID_USER);
		}
	}

	private byte[] answer(int command, Fields f) throws Refused {
		try {
			switch (command) {
			case ICommand.SWC_GET_DEVICE_INFO:
				f.end();
				return deviceInfo();
			case ICommand.SWC_GEN_RANDOM: {
				int n = f.u32();
				f.end();
				if (n < 1 || n > ICommand.RANDOM_MAX_LENGTH) {
					throw new Refused(GlobalData.SWR_INVALID_PARAMETERS);
				}
				byte[] r = new byte[n];
				random.nextBytes(r);
				return lv(r);
			}
			case ICommand.SWC_GET_PRI_KEY_ACCESS: {
				index(f.u32());
				int alg = f.u32();
				byte[] password = f.lv();
				f.end();
				if (alg != KeyType.SGD_RSA && alg != KeyType.SGD_SM2) {
					throw new Refused(GlobalData.SWR_INVALID_PARAMETERS);
				}
				if (!Arrays.equals(password, ACCESS_PASSWORD)) {
					throw new Refused(GlobalData.SWR_INVALID_AUTHENCODE);
				}
				return new byte[0];
			}
			case ICommand.SWC_EXP_PUB_KEY: {
				int i = index(f.u32());
				int usage = f.u32();
				f.end();
				if (usage == KeyType.SGD_RSA_SIGN) {
					return rsaRef((RSAPublicKey) rsa[i].getPublic()).toByte();
				}
				if (usage == KeyType.SGD_SM2_1) {
					return sm2Ref(DOMAIN.getG().multiply(sm2[i])).toByte();
				}
				throw new Refused(GlobalData.SWR_INVALID_PARAMETERS);
			}
			case ICommand.SWC_GEN_KEY_PAIR:
				return generateKeyPair(f.u32(), f.u32(), f);
			case ICommand.SWC_RSA_PRI_KEY_OPT:
				return rsaPrivate(f);
			case ICommand.SWC_ECC_SIGN:
				return sign(f);
			case ICommand.SWC_ECC_VERIFY:
				return verify(f);
			case ICommand.SWC_IMPORT_KEY: {
				byte[] key = f.lv();
				f.end();
				return newHandle(key);
			}
			case ICommand.SWC_DESTROY_KEY: {
				int h = f.u32();
				f.end();
				if (sessionKeys.remove(h) == null) {
					throw new Refused(GlobalData.SWR_INVALID_PARAMETERS);
				}
				return new byte[0];
			}
			case ICommand.SWC_SYMM_ENCRYPT:
			case ICommand.SWC_SYMM_DECRYPT: {
				byte[] key = sessionKey(f.u32());
				int alg = f.u32();
				byte[] iv = f.lv();
				byte[] data = f.lv();
				f.end();
				return lv(symmetric(command == ICommand.SWC_SYMM_ENCRYPT, alg, key, iv, data));
			}
			case ICommand.SWC_GEN_KEY_WITH_KEK: {
				int alg = f.u32();
				byte[] key = newKey(f.u32());
				byte[] kekValue = kek[index(f.u32())];
				f.end();
				return join(newHandle(key), lv(symmetric(true, ecb(alg), kekValue, new byte[0], key)));
			}
			case ICommand.SWC_IMP_KEY_WITH_KEK: {
				int alg = f.u32();
				byte[] kekValue = kek[index(f.u32())];
				byte[] data = f.lv();
				f.end();
				return newHandle(symmetric(false, ecb(alg), kekValue, new byte[0], data));
			}
			case ICommand.SWC_GEN_KEY_WITH_PUK:
				return generateKeyWithPublicKey(f);
			case ICommand.SWC_IMP_KEY_WITH_PRK:
				return importKeyWithPrivateKey(f);
			default:
				throw new Refused(GlobalData.SWR_INVALID_COMMAND);
			}
		} catch (Refused e) {
			throw e;
		} catch (Exception e) {
			// a key, point or block the cryptography refuses
			throw new Refused(GlobalData.SWR_INVALID_PARAMETERS);
		}
	}

	private static int index(int i) throws Refused {
		if (i < ICommand.MIN_KEY_INDEX || i > ICommand.MAX_KEY_INDEX) {
			throw new Refused(GlobalData.SWR_INVALID_PARAMETERS);
		}
		return i;
	}

	/** 40-byte issuer, 16-byte name and serial, versions, abilities, buffer size (DeviceInfo's layout). */
	private static byte[] deviceInfo() {
		ByteBuffer b = ByteBuffer.allocate(96).order(ByteOrder.LITTLE_ENDIAN);
		b.put(Arrays.copyOf("stand-in".getBytes(), 40)).put(Arrays.copyOf("SJJ1012".getBytes(), 16));
		b.put(Arrays.copyOf("0000000001".getBytes(), 16));
		b.putInt(1).putInt(1).putInt(KeyType.SGD_RSA | KeyType.SGD_SM2).putInt(0);
		b.putInt((AlgrithmType.SGD_SM1_ECB | AlgrithmType.SGD_SSF33_ECB | AlgrithmType.SGD_AES_ECB | AlgrithmType.SGD_3DES_ECB
				| AlgrithmType.SGD_SM4_ECB) & ~0xff).putInt(GlobalData.MAX_BUFFER_SIZE);
		return b.array();
	}

	private byte[] generateKeyPair(int alg, int bits, Fields f) throws Exception {
		f.end();
		if (alg == KeyType.SGD_RSA && (bits == 1024 || bits == 2048)) {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(bits, random);
			KeyPair kp = g.generateKeyPair();
			RSAPrivateCrtKey k = (RSAPrivateCrtKey) kp.getPrivate();
			int len = bits / 8;
			RSArefPrivateKey prv = new RSArefPrivateKey();
			prv.setN(BigIntegers.asUnsignedByteArray(len, k.getModulus()));
			prv.setE(k.getPublicExponent().toByteArray());
			prv.setD(BigIntegers.asUnsignedByteArray(len, k.getPrivateExponent()));
			prv.setP1(BigIntegers.asUnsignedByteArray(len / 2, k.getPrimeP()));
			prv.setP2(BigIntegers.asUnsignedByteArray(len / 2, k.getPrimeQ()));
			prv.setQ1(BigIntegers.asUnsignedByteArray(len / 2, k.getPrimeExponentP()));
			prv.setQ2(BigIntegers.asUnsignedByteArray(len / 2, k.getPrimeExponentQ()));
			prv.setCoef(BigIntegers.asUnsignedByteArray(len / 2, k.getCrtCoefficient()));
			return join(rsaRef((RSAPublicKey) kp.getPublic()).toByte(), prv.toByte());
		}
		if (alg == KeyType.SGD_SM2 && bits == 256) {
			BigInteger d = sm2PrivateKey();
			return join(sm2Ref(DOMAIN.getG().multiply(d)).toByte(), new SM2refPrivateKey(unsigned32(d)).toByte());
		}
		throw new Refused(GlobalData.SWR_INVALID_PARAMETERS);
	}

	/** The raw private-key operation on one block as long as the modulus. */
	private byte[] rsaPrivate(Fields f) throws Refused {
		int i = index(f.u32());
		int usage = f.u32();
		f.u32();
		f.u32();
		byte[] data = f.lv();
		f.end();
		RSAPrivateCrtKey k = (RSAPrivateCrtKey) rsa[i].getPrivate();
		int len = (k.getModulus().bitLength() + 7) / 8;
		BigInteger m = new BigInteger(1, data);
		if (usage != KeyType.SGD_RSA_SIGN || data.length != len || m.compareTo(k.getModulus()) >= 0) {
			throw new Refused(GlobalData.SWR_INVALID_PARAMETERS);
		}
		return lv(BigIntegers.asUnsignedByteArray(len, m.modPow(k.getPrivateExponent(), k.getModulus())));
	}

	/** SM2 signature of a 32-byte hash with an internal key (index 1..10) or the key sent (index 0). */
	private byte[] sign(Fields f) throws Refused {
		int i = f.u32();
		if (f.u32() != KeyType.SGD_SM2_1) {
			throw new Refused(GlobalData.SWR_INVALID_PARAMETERS);
		}
		BigInteger d;
		if (i == 0) {
			SM2refPrivateKey key = new SM2refPrivateKey();
			key.parse(f.bytes(key.sizeof()));
			d = new BigInteger(1, key.getD());
			if (d.signum() == 0 || d.compareTo(SM2.getN().subtract(BigInteger.ONE)) >= 0) {
				throw new Refused(GlobalData.SWR_INVALID_PARAMETERS);
			}
		} else {
			d = sm2[index(i)];
		}
		byte[] e = hash(f.lv());
		f.end();
		return Sm2DigestSigner.sign(DOMAIN, d, e);
	}

	private static byte[] verify(Fields f) throws Refused {
		if (f.u32() != KeyType.SGD_SM2_1) {
			throw new Refused(GlobalData.SWR_INVALID_PARAMETERS);
		}
		ECPoint q = point(f);
		byte[] e = hash(f.lv());
		byte[] rs = f.bytes(new SM2refSignature().sizeof());
		f.end();
		if (!Sm2DigestSigner.verify(DOMAIN, q, e, rs)) {
			throw new Refused(VERIFY_FAILED);
		}
		return new byte[0];
	}

	private static byte[] hash(byte[] e) throws Refused {
		if (e.length != 32) {
			throw new Refused(GlobalData.SWR_INVALID_PARAMETERS);
		}
		return e;
	}

	/** An SM2refPublicKey; the point must lie on the curve. */
	private static ECPoint point(Fields f) throws Refused {
		SM2refPublicKey pub = new SM2refPublicKey();
		pub.parse(f.bytes(SM2refPublicKey.getSize()));
		ECPoint q = SM2.getCurve().createPoint(new BigInteger(1, pub.getX()), new BigInteger(1, pub.getY()));
		if (pub.getBits() != 256 || !q.isValid()) {
			throw new Refused(GlobalData.SWR_INVALID_PARAMETERS);
		}
		return q;
	}

	/**
	 * A new session key, kept under a handle and sent back protected by an internal public key
	 * (index 1..10) or by the public key that follows (index 0): RSA PKCS#1 v1.5 as a
	 * length-prefixed block, SM2 as an SM2refCipher.
	 */
	private byte[] generateKeyWithPublicKey(Fields f) throws Exception {
		int i = f.u32();
		int alg = f.u32();
		byte[] key = newKey(f.u32());
		if (alg == KeyType.SGD_RSA) {
			PublicKey pub;
			if (i == 0) {
				RSArefPublicKey ref = new RSArefPublicKey();
				int bits = f.u32();
				ref.parse(join(le(bits), f.bytes(bits > 2048 ? 1024 : 512)));
				pub = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(new BigInteger(1, ref.getN()), new BigInteger(1, ref.getE())));
			} else {
				pub = rsa[index(i)].getPublic();
			}
			f.end();
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.ENCRYPT_MODE, pub, random);
			return join(newHandle(key), lv(c.doFinal(key)));
		}
		if (alg == KeyType.SGD_SM2_3) {
			ECPoint q = i == 0 ? point(f) : DOMAIN.getG().multiply(sm2[index(i)]);
			f.end();
			return join(newHandle(key), sm2Encrypt(q, key));
		}
		throw new Refused(GlobalData.SWR_INVALID_PARAMETERS);
	}

	private byte[] importKeyWithPrivateKey(Fields f) throws Exception {
		int i = index(f.u32());
		int alg = f.u32();
		if (alg == KeyType.SGD_RSA) {
			byte[] data = f.lv();
			f.end();
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.DECRYPT_MODE, rsa[i].getPrivate());
			try {
				return newHandle(c.doFinal(data));
			} catch (Exception e) {
				throw new Refused(DECRYPT_FAILED);
			}
		}
		if (alg == KeyType.SGD_SM2_3) {
			int bits = f.u32();
			byte[] data = f.lv();
			f.end();
			SM2refCipher cipher = new SM2refCipher();
			if (data.length != cipher.sizeof()) {
				throw new Refused(GlobalData.SWR_INVALID_PARAMETERS);
			}
			cipher.parse(data);
			byte[] key = sm2Decrypt(sm2[i], cipher);
			if (key.length * 8 != bits) {
				throw new Refused(GlobalData.SWR_INVALID_PARAMETERS);
			}
			return newHandle(key);
		}
		throw new Refused(GlobalData.SWR_INVALID_PARAMETERS);
	}

	/** SM2 encryption laid out as SM2refCipher: cLength, C1 x and y, C2 in 136 bytes, C3 (the hash). */
	private byte[] sm2Encrypt(ECPoint q, byte[] data) throws Exception {
		SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
		engine.init(true, new ParametersWithRandom(new ECPublicKeyParameters(q, DOMAIN), random));
		byte[] c = engine.processBlock(data, 0, data.length);
		int cLen = c.length - 97;
		ByteBuffer b = ByteBuffer.allocate(new SM2refCipher().sizeof()).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(cLen).put(c, 1, 64);
		b.put(Arrays.copyOf(Arrays.copyOfRange(c, 97, c.length), GlobalData.ECCref_MAX_CIPHER_LEN));
		b.put(c, 65, 32);
		return b.array();
	}

	private static byte[] sm2Decrypt(BigInteger d, SM2refCipher cipher) throws Refused {
		int cLen = cipher.getCLength();
		if (cLen < 1 || cLen > GlobalData.ECCref_MAX_CIPHER_LEN) {
			throw new Refused(GlobalData.SWR_INVALID_PARAMETERS);
		}
		byte[] c = join(new byte[] { 4 }, join(cipher.getX(), cipher.getY()));
		c = join(c, join(cipher.getM(), Arrays.copyOf(cipher.getC(), cLen)));
		try {
			SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
			engine.init(false, new ECPrivateKeyParameters(d, DOMAIN));
			return engine.processBlock(c, 0, c.length);
		} catch (Exception e) {
			throw new Refused(DECRYPT_FAILED);
		}
	}

	/** The ECB id of the algorithm an id names (the session key is protected in ECB). */
	private static int ecb(int alg) throws Refused {
		if ((alg & 0xff) != 0x01) {
			throw new Refused(GlobalData.SWR_INVALID_PARAMETERS);
		}
		return alg;
	}

	/** ECB or CBC without padding; the SM1 and SSF33 ids are computed with SM4. */
	private static byte[] symmetric(boolean encrypt, int alg, byte[] key, byte[] iv, byte[] data) throws Exception {
		String name;
		switch (alg & ~0xff) {
		case AlgrithmType.SGD_SM1_ECB & ~0xff:
		case AlgrithmType.SGD_SSF33_ECB & ~0xff:
		case AlgrithmType.SGD_SM4_ECB & ~0xff:
			name = "SM4";
			break;
		case AlgrithmType.SGD_AES_ECB & ~0xff:
			name = "AES";
			break;
		case AlgrithmType.SGD_3DES_ECB & ~0xff:
			name = "DESede";
			break;
		default:
			throw new Refused(GlobalData.SWR_INVALID_PARAMETERS);
		}
		Cipher c;
		int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
		if ((alg & 0xff) == 0x01 && iv.length == 0) {
			c = Cipher.getInstance(name + "/ECB/NoPadding", StubCerts.BC);
			c.init(mode, new SecretKeySpec(key, name));
		} else if ((alg & 0xff) == 0x02) {
			c = Cipher.getInstance(name + "/CBC/NoPadding", StubCerts.BC);
			c.init(mode, new SecretKeySpec(key, name), new IvParameterSpec(iv));
		} else {
			throw new Refused(GlobalData.SWR_INVALID_PARAMETERS);
		}
		if (data.length == 0 || data.length % c.getBlockSize() != 0) {
			throw new Refused(GlobalData.SWR_INVALID_PARAMETERS);
		}
		return c.doFinal(data);
	}

	private byte[] newKey(int bits) throws Refused {
		if (bits < 64 || bits > 256 || bits % 64 != 0) {
			throw new Refused(GlobalData.SWR_INVALID_PARAMETERS);
		}
		byte[] key = new byte[bits / 8];
		random.nextBytes(key);
		return key;
	}

	private byte[] newHandle(byte[] key) throws Refused {
		if (key.length == 0 || key.length > GlobalData.MAX_KEY_LENGTH) {
			throw new Refused(GlobalData.SWR_INVALID_PARAMETERS);
		}
		int h = handles.incrementAndGet();
		sessionKeys.put(h, key);
		return le(h);
	}

	private byte[] sessionKey(int handle) throws Refused {
		byte[] key = sessionKeys.get(handle);
		if (key == null) {
			throw new Refused(GlobalData.SWR_INVALID_PARAMETERS);
		}
		return key;
	}

	private BigInteger sm2PrivateKey() {
		return BigIntegers.createRandomInRange(BigInteger.ONE, SM2.getN().subtract(BigInteger.valueOf(2)), random);
	}

	private static RSArefPublicKey rsaRef(RSAPublicKey pub) {
		RSArefPublicKey ref = new RSArefPublicKey();
		ref.setN(BigIntegers.asUnsignedByteArray((pub.getModulus().bitLength() + 7) / 8, pub.getModulus()));
		ref.setE(pub.getPublicExponent().toByteArray());
		return ref;
	}

	private static SM2refPublicKey sm2Ref(ECPoint q) {
		q = q.normalize();
		return new SM2refPublicKey(unsigned32(q.getAffineXCoord().toBigInteger()), unsigned32(q.getAffineYCoord().toBigInteger()));
	}

	private static byte[] unsigned32(BigInteger v) {
		return BigIntegers.asUnsignedByteArray(32, v);
	}

	private static byte[] le(int v) {
		return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array();
	}

	private static byte[] lv(byte[] v) {
		return join(le(v.length), v);
	}

	private static byte[] join(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	public static void main(String[] args) throws Exception {
		Sjj1012Stub stub = new Sjj1012Stub(Integer.parseInt(args[0]));
		System.out.println("SJJ1012 stand-in on 127.0.0.1:" + stub.getPort());
		stub.server.join();
	}
}
