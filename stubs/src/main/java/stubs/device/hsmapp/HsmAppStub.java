// Stand-in for the SJY15 and PM233 devices (HsmApp protocol, tests only); SSF33 is computed with SM4 in its place; not part of the product.
package stubs.device.hsmapp;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import koal.common.emengine.impl.sjy15v2003.HsmApp;
import stubs.device.DeviceServer;

/**
 * Stands in for the cryptographic machine that SJY15Engine and Pm233Engine reach through HsmApp and
 * HsmSession. Each way a message is a 2-byte big-endian length and its bytes; a request is a command
 * byte, 2-byte numbers and fields of a 2-byte length and their bytes; a reply is a status byte (0 =
 * done) and its data. It answers the commands the two engines send:
 * <ul>
 * <li>0x14 export public key: the DER PKCS#1 RSAPublicKey of a stored pair;</li>
 * <li>0x16 private key operation: raw RSA with a stored private key (the engine pads in Java);</li>
 * <li>0x17 sign, 0x18 verify (PM233): SHA-1 with RSA, PKCS#1 v1.5, with a stored pair. The engine
 * sends algorithm 8 to sign and 6 to sign or verify, and checks keys it doesn't hold with
 * SHA1withRSA, so both codes are taken for that;</li>
 * <li>0x10 generate a key pair: two lengths, then the RSAref blobs (4-byte bit length low byte
 * first, modulus and exponents right-aligned in 256-byte fields, primes and CRT values in 128-byte
 * fields);</li>
 * <li>0x02 work key (algorithm 2): 16 random bytes, returned under the main key;</li>
 * <li>SSF33 (algorithm 1): 0x15 public key operation (raw RSA) with the communication key 0x61,
 * 0x08 turns a key so wrapped (index 0 and no key sent: the communication key; block type 1
 * padding) into one under the main key, 0x03/0x04 encrypt/decrypt with such a key in ECB.</li>
 * </ul>
 * SSF33 is unpublished: this stand-in computes SM4 (same key and block size) in its place, and keeps
 * its main key, a random one, under SM4 too. Key pairs 0 to 9 and the communication key (1024 bits)
 * are made at start-up. An index it doesn't hold, an algorithm code the engines don't send, a key
 * sent in the request, data the operation can't take, a signature that doesn't verify or another
 * command get an error status of the stand-in's own.
 * <p>
 * Usage: {@code HsmAppStub <port>}
 */
public class HsmAppStub implements Closeable {

	public static final int ERR_COMMAND = 0x41;
	public static final int ERR_INDEX = 0x42;
	public static final int ERR_ALGORITHM = 0x43;
	public static final int ERR_DATA = 0x44;
	public static final int ERR_VERIFY = 0x45;

	private static final int COMM_KEY = 0x61;
	private static final BouncyCastleProvider BC = new BouncyCastleProvider();

	private final KeyPair[] pairs = new KeyPair[10];
	private final KeyPair commKey;
	private final SecretKeySpec mainKey;
	private final SecureRandom random = new SecureRandom();
	private final DeviceServer server;

	/**
	 * A refused request: its error status.
	 */
	private static class Refused extends Exception {
		final int status;

		Refused(int status) {
			this.status = status;
		}
	}

	/**
	 * Makes the key pairs and the main key, then listens on 127.0.0.1:port (0 picks a free port).
	 */
	public HsmAppStub(int port) throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		for (int i = 0; i < pairs.length; i++) {
			pairs[i] = gen.generateKeyPair();
		}
		commKey = gen.generateKeyPair();
		mainKey = new SecretKeySpec(randomBytes(16), "SM4");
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
		DataInputStream in = new DataInputStream(socket.getInputStream());
		while (true) {
			byte[] request = new byte[in.readUnsignedShort()];
			in.readFully(request);
			byte[] reply = answer(ByteBuffer.wrap(request));
			ByteArrayOutputStream msg = new ByteArrayOutputStream();
			msg.write(reply.length >> 8);
			msg.write(reply.length);
			msg.write(reply);
			socket.getOutputStream().write(msg.toByteArray());
		}
	}

	/**
	 * The reply to one request: status 0 and the data, or the error status alone.
	 */
	private byte[] answer(ByteBuffer req) {
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		reply.write(0);
		try {
			int cmd = req.get() & 0xff;
			switch (cmd) {
			case HsmApp.CMD_GEN_WK_BY_MK:
				algorithm(req, 2);
				value(reply, sm4(Cipher.ENCRYPT_MODE, mainKey, randomBytes(16)));
				break;
			case HsmApp.CMD_ENCRYPT_BY_WK:
			case HsmApp.CMD_DECRYPT_BY_WK: {
				algorithm(req, 1);
				SecretKeySpec wk = new SecretKeySpec(sm4(Cipher.DECRYPT_MODE, mainKey, field(req)), "SM4");
				int mode = cmd == HsmApp.CMD_ENCRYPT_BY_WK ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
				value(reply, sm4(mode, wk, field(req)));
				break;
			}
			case HsmApp.CMD_TRANSFORM_WK_PROTECT_MODE: {
				algorithm(req, 1);
				KeyPair pair = stored(req.getShort() == 0 ? COMM_KEY : -1, req);
				value(reply, sm4(Cipher.ENCRYPT_MODE, mainKey, unpadType1(raw(pair.getPrivate(), field(req)))));
				break;
			}
			case HsmApp.CMD_GEN_RSAREF_KEYPAIR:
				refKeyPair(reply, req.getShort());
				break;
			case HsmApp.CMD_EXPORT_RSA_DER_PUBKEY: {
				RSAPublicKey pub = (RSAPublicKey) stored(req.getShort(), null).getPublic();
				value(reply, new org.bouncycastle.asn1.pkcs.RSAPublicKey(pub.getModulus(), pub.getPublicExponent())
						.getEncoded());
				break;
			}
			case HsmApp.CMD_PUBLIC_KEY_OPERATION:
				value(reply, raw(stored(req.getShort(), req).getPublic(), field(req)));
				break;
			case HsmApp.CMD_PRIVATE_KEY_OPERATION:
				value(reply, raw(stored(req.getShort(), req).getPrivate(), field(req)));
				break;
			case HsmApp.CMD_SIGNATURE: {
				algorithm(req, 6, 8);
				Signature s = Signature.getInstance("SHA1withRSA");
				s.initSign(stored(req.getShort(), req).getPrivate());
				s.update(field(req));
				value(reply, s.sign());
				break;
			}
			case HsmApp.CMD_VERIFY_SIGNATURE: {
				algorithm(req, 6, 8);
				Signature s = Signature.getInstance("SHA1withRSA");
				s.initVerify(stored(req.getShort(), req).getPublic());
				byte[] sig = field(req);
				s.update(field(req));
				if (!s.verify(sig)) {
					throw new Refused(ERR_VERIFY);
				}
				break;
			}
			default:
				throw new Refused(ERR_COMMAND);
			}
			return reply.toByteArray();
		} catch (Refused e) {
			return new byte[] { (byte) e.status };
		} catch (Exception e) {
			// a short request, a bad length, data the key or cipher can't take
			return new byte[] { (byte) ERR_DATA };
		}
	}

	/**
	 * Reads the algorithm number; it must be one of those given.
	 */
	private static void algorithm(ByteBuffer req, int... codes) throws Refused {
		int alg = req.getShort();
		for (int code : codes) {
			if (alg == code) {
				return;
			}
		}
		throw new Refused(ERR_ALGORITHM);
	}

	/**
	 * The pair stored under index: 0 to 9, or the communication key. With req, the key field that
	 * follows is read and must be empty (the engines send no key of their own).
	 */
	private KeyPair stored(int index, ByteBuffer req) throws Refused {
		if (req != null && field(req).length != 0) {
			throw new Refused(ERR_DATA);
		}
		if (index == COMM_KEY) {
			return commKey;
		}
		if (index < 0 || index >= pairs.length) {
			throw new Refused(ERR_INDEX);
		}
		return pairs[index];
	}

	private static byte[] field(ByteBuffer req) {
		byte[] f = new byte[req.getShort() & 0xffff];
		req.get(f);
		return f;
	}

	/**
	 * A 2-byte length and the value.
	 */
	private static void value(ByteArrayOutputStream out, byte[] v) {
		out.write(v.length >> 8);
		out.write(v.length);
		out.write(v, 0, v.length);
	}

	private byte[] randomBytes(int n) {
		byte[] b = new byte[n];
		random.nextBytes(b);
		return b;
	}

	/**
	 * SM4 in ECB without padding, in place of SSF33.
	 */
	private static byte[] sm4(int mode, SecretKeySpec key, byte[] data) throws Exception {
		Cipher c = Cipher.getInstance("SM4/ECB/NoPadding", BC);
		c.init(mode, key);
		return c.doFinal(data);
	}

	/**
	 * Raw RSA; the result has the length of the modulus.
	 */
	private static byte[] raw(Key key, byte[] data) throws Exception {
		Cipher c = Cipher.getInstance("RSA/ECB/NoPadding");
		c.init(Cipher.ENCRYPT_MODE, key);
		return c.doFinal(data);
	}

	/**
	 * The value of a block 00 01 FF..FF 00 value.
	 */
	private static byte[] unpadType1(byte[] block) throws Refused {
		int i = 2;
		while (i < block.length && block[i] == (byte) 0xff) {
			i++;
		}
		if (block[0] != 0 || block[1] != 1 || i < 10 || i >= block.length || block[i] != 0) {
			throw new Refused(ERR_DATA);
		}
		byte[] v = new byte[block.length - i - 1];
		System.arraycopy(block, i + 1, v, 0, v.length);
		return v;
	}

	/**
	 * A new pair of the bits asked (512 to 2048, what the RSAref fields hold): the lengths of the
	 * public and private blobs, then the blobs.
	 */
	private void refKeyPair(ByteArrayOutputStream out, int bits) throws Exception {
		if (bits < 512 || bits > 2048) {
			throw new Refused(ERR_DATA);
		}
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(bits, random);
		RSAPrivateCrtKey k = (RSAPrivateCrtKey) gen.generateKeyPair().getPrivate();
		byte[] pub = refBlob(new BigInteger[] { k.getModulus(), k.getPublicExponent() }, 2);
		byte[] prv = refBlob(new BigInteger[] { k.getModulus(), k.getPublicExponent(), k.getPrivateExponent(),
				k.getPrimeP(), k.getPrimeQ(), k.getPrimeExponentP(), k.getPrimeExponentQ(), k.getCrtCoefficient() },
				3);
		out.write(pub.length >> 8);
		out.write(pub.length);
		out.write(prv.length >> 8);
		out.write(prv.length);
		out.write(pub, 0, pub.length);
		out.write(prv, 0, prv.length);
	}

	/**
	 * The bit length of the first number, then the first full numbers in 256-byte fields and the
	 * rest in 128-byte fields, each right-aligned.
	 */
	private static byte[] refBlob(BigInteger[] numbers, int full) {
		byte[] blob = new byte[4 + full * 256 + (numbers.length - full) * 128];
		int bits = numbers[0].bitLength();
		blob[0] = (byte) bits;
		blob[1] = (byte) (bits >> 8);
		int off = 4;
		for (int i = 0; i < numbers.length; i++) {
			off += i < full ? 256 : 128;
			byte[] b = numbers[i].toByteArray();
			int start = b[0] == 0 ? 1 : 0;
			System.arraycopy(b, start, blob, off - (b.length - start), b.length - start);
		}
		return blob;
	}

	public static void main(String[] args) throws Exception {
		HsmAppStub stub = new HsmAppStub(Integer.parseInt(args[0]));
		System.out.println("HsmApp device stand-in on 127.0.0.1:" + stub.getPort() + ", key pairs 0 to 9");
		stub.server.join();
	}
}
