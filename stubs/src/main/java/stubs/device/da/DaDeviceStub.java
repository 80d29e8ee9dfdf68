// Stand-in for the cipher device of the DAJCE provider (DASocketService, tests only): random, SM3, SM2 signatures and block ciphers with BouncyCastle; SSF33 and SCB2 are computed with SM4 in their place; not part of the product.
package stubs.device.da;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

import stubs.device.DeviceServer;
import stubs.device.Sm2DigestSigner;

/**
 * Stands in for the cipher device the DAJCE provider reaches through DASocketService (address from
 * the system properties com.dalverio.jce.provider.host and .port). Each way a package is framed by
 * its 4-byte big-endian length; a package is the command word, the length of what follows and the
 * parameters. A reply is the command word, the length of what follows, a zero status word and the
 * data (the SM3 start reply has no status word); an error is the command word and the error code
 * (see ERR_*), 8 bytes, which the client reads as an error by its length.
 * <p>
 * It answers the commands the provider's SecureRandom, KeyGenerator, Cipher and Signature classes
 * send: random bytes (0x6100); SSF33 ECB (0x5800/0x5900) and CBC (0x5810/0x5910) and SCB2 ECB
 * (0x5911/0x5912) and CBC (0x5913/0x5914), each computed with SM4, the key sent with the data;
 * an SM3 digest over one connection (0x7601 start with the public key, the ID and the curve,
 * 0x7602 data, 0x7604 result), which starts from Z of GB/T 32918 so that it is the SM2 message
 * digest; SM2 signing (0x7530) and verification (0x7540) of a digest on the curve the key carries.
 * EC keys come as the provider's structures (EcKeyToByte): the curve p, a, b, Gx, Gy, n, the
 * cofactor and the curve number (5: 192 bits, 7: 256 bits), Qx, Qy and, for a private key, d. A
 * signature is r || s; a verification answers 1 (holds) or 0, as a little-endian int. The device
 * keeps no keys: a key number other than 0 is refused.
 * <p>
 * Usage: {@code DaDeviceStub <port>}
 */
public class DaDeviceStub implements Closeable {

	/** Unknown command. */
	public static final int ERR_COMMAND = 1;
	/** Parameters of the wrong length or value. */
	public static final int ERR_PARAM = 2;
	/** A key number: the device keeps no keys. */
	public static final int ERR_NO_KEY = 3;
	/** SM3 data or result for a digest not started on this connection. */
	public static final int ERR_SESSION = 4;

	static final int RANDOM_MAX = 1520;
	static final int EC_PUB = 260;
	static final int EC_PRI = 292;

	private final SecureRandom random = new SecureRandom();
	private final DeviceServer server;

	public DaDeviceStub(int port) throws IOException {
		this.server = new DeviceServer(port, this::serve);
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
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		// the SM3 digests started on this connection, by the context number handed to the client
		Map<Integer, SM3Digest> digests = new HashMap<>();
		while (true) {
			int len = in.readInt();
			if (len < 8 || len > 0x10000) {
				return;
			}
			byte[] pkg = new byte[len];
			in.readFully(pkg);
			ByteBuffer p = ByteBuffer.wrap(pkg);
			int command = p.getInt();
			byte[] reply;
			try {
				if (p.getInt() != p.remaining()) {
					throw new DeviceError(ERR_PARAM);
				}
				reply = answer(command, p, digests);
			} catch (DeviceError e) {
				reply = ByteBuffer.allocate(8).putInt(command).putInt(e.code).array();
			} catch (BufferUnderflowException | IllegalArgumentException e) {
				reply = ByteBuffer.allocate(8).putInt(command).putInt(ERR_PARAM).array();
			}
			out.writeInt(reply.length);
			out.write(reply);
			out.flush();
		}
	}

	private byte[] answer(int command, ByteBuffer p, Map<Integer, SM3Digest> digests) throws DeviceError {
		switch (command) {
		case 0x6100: {
			int n = p.getInt();
			if (n <= 0 || n > RANDOM_MAX) {
				throw new DeviceError(ERR_PARAM);
			}
			byte[] b = new byte[n];
			random.nextBytes(b);
			return reply(command, b);
		}
		case 0x5800:
		case 0x5900: {
			p.getInt();
			byte[] key = take(p, p.getInt());
			return reply(command, sm4(command == 0x5800, key, null, take(p, p.getInt())));
		}
		case 0x5810:
		case 0x5910: {
			byte[] iv = take(p, 16);
			byte[] key = take(p, 16);
			return reply(command, sm4(command == 0x5810, key, iv, take(p, p.getInt())));
		}
		case 0x5911:
		case 0x5912:
		case 0x5913:
		case 0x5914: {
			noKeyNumber(p.getInt());
			byte[] key = take(p, p.getInt());
			byte[] iv = command >= 0x5913 ? take(p, p.getInt()) : null;
			return reply(command, sm4(command == 0x5911 || command == 0x5913, key, iv, take(p, p.getInt())));
		}
		case 0x7601:
			return sm3Start(command, p, digests);
		case 0x7602: {
			noKeyNumber(p.getInt());
			SM3Digest sm3 = session(p, digests);
			byte[] data = take(p, p.getInt());
			sm3.update(data, 0, data.length);
			return reply(command, new byte[0]);
		}
		case 0x7604: {
			if (p.getInt() != 32) {
				throw new DeviceError(ERR_PARAM);
			}
			SM3Digest sm3 = session(p, digests);
			byte[] digest = new byte[32];
			sm3.doFinal(digest, 0);
			return reply(command, digest);
		}
		case 0x7530: {
			noKeyNumber(p.getInt());
			byte[] key = take(p, p.getInt());
			byte[] digest = take(p, p.getInt());
			ECDomainParameters domain = curve(key, EC_PRI);
			BigInteger d = new BigInteger(1, Arrays.copyOfRange(key, 260, 292));
			if (d.signum() == 0 || d.compareTo(domain.getN()) >= 0 || digest.length == 0) {
				throw new DeviceError(ERR_PARAM);
			}
			return reply(command, Sm2DigestSigner.sign(domain, d, digest));
		}
		case 0x7540: {
			noKeyNumber(p.getInt());
			byte[] key = take(p, p.getInt());
			byte[] digest = take(p, p.getInt());
			byte[] sig = take(p, p.getInt());
			ECDomainParameters domain = curve(key, EC_PUB);
			boolean holds = Sm2DigestSigner.verify(domain, point(domain, key, 196), digest, sig);
			return reply(command, new byte[] { (byte) (holds ? 1 : 0), 0, 0, 0 });
		}
		default:
			throw new DeviceError(ERR_COMMAND);
		}
	}

	/**
	 * Key number 0, then length-value pairs: the flag, the ID, the public key and the curve number
	 * (the flag and the curve number little-endian). The digest starts from Z = SM3(ENTL || ID ||
	 * a || b || Gx || Gy || Qx || Qy); the reply carries the context number the client sends back.
	 */
	private byte[] sm3Start(int command, ByteBuffer p, Map<Integer, SM3Digest> digests) throws DeviceError {
		noKeyNumber(p.getInt());
		take(p, p.getInt());
		byte[] id = take(p, p.getInt());
		byte[] key = take(p, p.getInt());
		byte[] curveNum = take(p, p.getInt());
		ECDomainParameters domain = curve(key, EC_PUB);
		if (curveNum.length != 4 || curveNum[0] != key[195] || id.length > 0x1FFF) {
			throw new DeviceError(ERR_PARAM);
		}
		int len = (domain.getCurve().getFieldSize() + 7) / 8;
		SM3Digest sm3 = new SM3Digest();
		sm3.update((byte) (id.length * 8 >> 8));
		sm3.update((byte) (id.length * 8));
		sm3.update(id, 0, id.length);
		ECPoint q = point(domain, key, 196);
		for (BigInteger v : new BigInteger[] { domain.getCurve().getA().toBigInteger(),
				domain.getCurve().getB().toBigInteger(), domain.getG().getAffineXCoord().toBigInteger(),
				domain.getG().getAffineYCoord().toBigInteger(), q.getAffineXCoord().toBigInteger(),
				q.getAffineYCoord().toBigInteger() }) {
			sm3.update(BigIntegers.asUnsignedByteArray(len, v), 0, len);
		}
		byte[] z = new byte[32];
		sm3.doFinal(z, 0);
		sm3.update(z, 0, z.length);
		int context = digests.size() + 1;
		digests.put(context, sm3);
		// the client takes everything after the command word and the length as the context
		return ByteBuffer.allocate(12).putInt(command).putInt(4).putInt(context).array();
	}

	private static SM3Digest session(ByteBuffer p, Map<Integer, SM3Digest> digests) throws DeviceError {
		SM3Digest sm3 = digests.get(p.getInt());
		if (sm3 == null) {
			throw new DeviceError(ERR_SESSION);
		}
		return sm3;
	}

	/**
	 * The curve of an EC key structure, 32-byte fields: p, a, b, Gx, Gy, n at 0..191, the cofactor
	 * at 192 and the curve number at 194 (2 bytes each). Curve 5 has 192-bit numbers, curve 7
	 * 256-bit ones.
	 */
	private static ECDomainParameters curve(byte[] key, int len) throws DeviceError {
		if (key.length != len) {
			throw new DeviceError(ERR_PARAM);
		}
		int curveNum = ((key[194] & 0xFF) << 8) | (key[195] & 0xFF);
		BigInteger p = number(key, 0);
		if ((curveNum != 5 && curveNum != 7) || p.bitLength() != (curveNum == 5 ? 192 : 256)) {
			throw new DeviceError(ERR_PARAM);
		}
		BigInteger h = new BigInteger(1, Arrays.copyOfRange(key, 192, 194));
		ECCurve curve = new ECCurve.Fp(p, number(key, 32), number(key, 64), number(key, 160), h);
		return new ECDomainParameters(curve, point(curve, key, 96), number(key, 160), h);
	}

	private static ECPoint point(ECDomainParameters domain, byte[] key, int offset) throws DeviceError {
		return point(domain.getCurve(), key, offset);
	}

	private static ECPoint point(ECCurve curve, byte[] key, int offset) throws DeviceError {
		try {
			return curve.validatePoint(number(key, offset), number(key, offset + 32));
		} catch (IllegalArgumentException e) {
			throw new DeviceError(ERR_PARAM);
		}
	}

	private static BigInteger number(byte[] key, int offset) {
		return new BigInteger(1, Arrays.copyOfRange(key, offset, offset + 32));
	}

	/** SM4, ECB when iv is null, else CBC; whole blocks, no padding. */
	private static byte[] sm4(boolean encrypt, byte[] key, byte[] iv, byte[] data) throws DeviceError {
		if (key.length != 16 || (iv != null && iv.length != 16) || data.length == 0 || data.length % 16 != 0) {
			throw new DeviceError(ERR_PARAM);
		}
		BlockCipher cipher = iv == null ? new SM4Engine() : CBCBlockCipher.newInstance(new SM4Engine());
		cipher.init(encrypt, iv == null ? new KeyParameter(key) : new ParametersWithIV(new KeyParameter(key), iv));
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i += 16) {
			cipher.processBlock(data, i, out, i);
		}
		return out;
	}

	private static void noKeyNumber(int keyNumber) throws DeviceError {
		if (keyNumber != 0) {
			throw new DeviceError(ERR_NO_KEY);
		}
	}

	private static byte[] take(ByteBuffer p, int len) {
		if (len < 0) {
			throw new IllegalArgumentException("negative length");
		}
		byte[] b = new byte[len];
		p.get(b);
		return b;
	}

	private static byte[] reply(int command, byte[] data) {
		return ByteBuffer.allocate(12 + data.length).putInt(command).putInt(4 + data.length).putInt(0).put(data).array();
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
		DaDeviceStub stub = new DaDeviceStub(Integer.parseInt(args[0]));
		System.out.println("DAJCE device stand-in on 127.0.0.1:" + stub.getPort());
		stub.server.join();
	}
}
