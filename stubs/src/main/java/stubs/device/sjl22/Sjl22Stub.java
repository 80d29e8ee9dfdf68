// Stand-in for the SJL22 device (tests only): the UW, EW, EH and E3 commands SJL22Engine sends; E3 (SSF33) computes SM4 in its place; not part of the product.
package stubs.device.sjl22;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Arrays;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.params.KeyParameter;

import stubs.device.DeviceServer;

/**
 * Stands in for the SJL22 device that SJL22Engine (impl/SJL22, HsmSockConnection) talks to. Each
 * frame, either way, is a 2-byte big-endian length and the body; a request body starts with the
 * two-letter command, a reply with the command's second letter + 1 and "00", or the error code
 * below (the engine turns any code but "00" into its own error). Numbers are ASCII decimal.
 * <ul>
 * <li>UW: mode "0", index (2 digits), encoding "01" -> 4-digit length and the DER PKCS#1 public
 * key of the pair at the index.</li>
 * <li>EW: hash, algorithm "01" (RSA), padding "01" (PKCS#1), 4-digit length, the data, ';', index
 * (2 digits) -> 4-digit length and the signature. Hash "01": SHA-1 over the data; "04": the data
 * is already a DigestInfo.</li>
 * <li>EH: two flags, modulus bits (4 digits), encoding "01", exponent bits (4 digits), the
 * exponent, ';', and ';' with an index (2 digits) to keep the pair there -> 4 bytes of CMAC over
 * the public key, the DER public key, 4-digit length and the private key (PKCS#8) encrypted under
 * the device's storage key; both made with SM4 under a key made at start-up.</li>
 * <li>E3 (SSF33, ECB): algorithm byte 0x50, user data, key scheme, block flag "0", mode ("1"
 * encrypt, "2" decrypt), cipher mode "1" (ECB), key length "0" (16 bytes), the key, padding
 * mode, 4 pad characters, pad flag, 3-hex-digit length, the data in whole blocks -> 3-hex-digit
 * length and the result. SSF33 is unpublished: this stand-in computes SM4 in its place (same key
 * and block size), so the results are not those of the device.</li>
 * </ul>
 * Key indexes run 0-19; at start-up 2048-bit RSA pairs are made at indexes 1 to 4, and an EH
 * with an index keeps its new pair there.
 * <p>
 * Usage: {@code Sjl22Stub <port>}
 */
public class Sjl22Stub implements Closeable, DeviceServer.Protocol {

	public static final int SLOTS = 20;

	/** Error codes: a request that can't be read, a field value the device doesn't take, an index out of range, no pair at the index. */
	static final String ERR_FORMAT = "01";
	static final String ERR_VALUE = "02";
	static final String ERR_INDEX = "03";
	static final String ERR_NO_KEY = "04";

	private final KeyPair[] slots = new KeyPair[SLOTS];
	private final byte[] storageKey = new byte[16];
	private final SecureRandom random = new SecureRandom();
	private final DeviceServer server;

	public Sjl22Stub(int port) throws Exception {
		random.nextBytes(storageKey);
		for (int i = 1; i <= 4; i++) {
			slots[i] = rsa(2048, RSAKeyGenParameterSpec.F4);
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
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			while (true) {
				byte[] request = new byte[in.readUnsignedShort()];
				in.readFully(request);
				byte[] reply = answer(request);
				byte[] frame = new byte[reply.length + 2];
				frame[0] = (byte) (reply.length >> 8);
				frame[1] = (byte) reply.length;
				System.arraycopy(reply, 0, frame, 2, reply.length);
				out.write(frame);
				out.flush();
			}
		} catch (EOFException e) {
			// the client closed
		}
	}

	/**
	 * The reply body for a request body.
	 */
	byte[] answer(byte[] request) throws IOException {
		if (request.length < 2) {
			throw new IOException("no command");
		}
		String cmd = new String(request, 0, 2, StandardCharsets.ISO_8859_1);
		String code = "" + cmd.charAt(0) + (char) (cmd.charAt(1) + 1);
		Reader r = new Reader(request);
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		String err;
		try {
			switch (cmd) {
			case "UW":
				err = exportPublicKey(r, data);
				break;
			case "EW":
				err = sign(r, data);
				break;
			case "EH":
				err = generate(r, data);
				break;
			case "E3":
				err = cipher(r, data);
				break;
			default:
				err = ERR_FORMAT;
			}
		} catch (IndexOutOfBoundsException | NumberFormatException e) {
			err = ERR_FORMAT;
		} catch (Exception e) {
			e.printStackTrace();
			err = ERR_VALUE;
		}
		System.out.println("SJL22 " + cmd + " -> " + code + (err == null ? "00" : err));
		if (err != null) {
			return ascii(code + err);
		}
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		reply.writeBytes(ascii(code + "00"));
		reply.writeBytes(data.toByteArray());
		return reply.toByteArray();
	}

	private String exportPublicKey(Reader r, ByteArrayOutputStream out) {
		String mode = r.text(1);
		int index = r.number(2);
		String encoding = r.text(2);
		r.end();
		if (!mode.equals("0") || !encoding.equals("01")) {
			return ERR_VALUE;
		}
		String err = check(index);
		if (err != null) {
			return err;
		}
		byte[] der = pkcs1((RSAPublicKey) slots[index].getPublic());
		out.writeBytes(ascii(digits(der.length, 4)));
		out.writeBytes(der);
		return null;
	}

	private String sign(Reader r, ByteArrayOutputStream out) throws Exception {
		String hash = r.text(2);
		String algo = r.text(2);
		String pad = r.text(2);
		byte[] data = r.bytes(r.number(4));
		r.expect(';');
		int index = r.number(2);
		r.end();
		if (!(hash.equals("01") || hash.equals("04")) || !algo.equals("01") || !pad.equals("01")) {
			return ERR_VALUE;
		}
		String err = check(index);
		if (err != null) {
			return err;
		}
		// "04": the DigestInfo gets the PKCS#1 type-1 padding and the private-key operation only
		Signature s = Signature.getInstance(hash.equals("01") ? "SHA1withRSA" : "NONEwithRSA");
		s.initSign(slots[index].getPrivate());
		s.update(data);
		byte[] sig = s.sign();
		out.writeBytes(ascii(digits(sig.length, 4)));
		out.writeBytes(sig);
		return null;
	}

	private String generate(Reader r, ByteArrayOutputStream out) throws Exception {
		r.number(1);
		r.number(1);
		int bits = r.number(4);
		String encoding = r.text(2);
		int expBits = r.number(4);
		BigInteger exponent = new BigInteger(1, r.bytes((expBits + 7) / 8));
		r.expect(';');
		int index = -1;
		if (r.left() > 0) {
			r.expect(';');
			index = r.number(2);
		}
		r.end();
		if (bits < 512 || bits > 4096 || bits % 8 != 0 || !encoding.equals("01") || !exponent.testBit(0)
				|| exponent.compareTo(BigInteger.valueOf(3)) < 0) {
			return ERR_VALUE;
		}
		if (index >= SLOTS) {
			return ERR_INDEX;
		}
		KeyPair kp = rsa(bits, exponent);
		if (index >= 0) {
			slots[index] = kp;
		}
		byte[] der = pkcs1((RSAPublicKey) kp.getPublic());
		byte[] mac = new byte[16];
		CMac cmac = new CMac(new SM4Engine());
		cmac.init(new KeyParameter(storageKey));
		cmac.update(der, 0, der.length);
		cmac.doFinal(mac, 0);
		// the private key leaves the device only under its storage key
		byte[] prv = kp.getPrivate().getEncoded();
		byte[] padded = Arrays.copyOf(prv, (prv.length / 16 + 1) * 16);
		Arrays.fill(padded, prv.length, padded.length, (byte) (padded.length - prv.length));
		byte[] wrapped = sm4(true, storageKey, padded);
		out.write(mac, 0, 4);
		out.writeBytes(der);
		out.writeBytes(ascii(digits(wrapped.length, 4)));
		out.writeBytes(wrapped);
		return null;
	}

	private String cipher(Reader r, ByteArrayOutputStream out) {
		int algo = r.bytes(1)[0];
		r.text(2); // user data, key scheme
		int block = r.number(1);
		int mode = r.number(1);
		int cipherMode = r.number(1);
		int keyLen = r.number(1);
		byte[] key = r.bytes(16);
		if (block == 0 || block == 3) {
			r.number(1);
			r.bytes(4);
			r.number(1);
		}
		int length = Integer.parseInt(r.text(3), 16);
		byte[] data = r.bytes(length);
		r.end();
		if (algo != 0x50 || block != 0 || (mode != 1 && mode != 2) || cipherMode != 1 || keyLen != 0
				|| length % 16 != 0) {
			return ERR_VALUE;
		}
		byte[] result = sm4(mode == 1, key, data);
		out.writeBytes(ascii(String.format("%03X", result.length)));
		out.writeBytes(result);
		return null;
	}

	private String check(int index) {
		if (index < 0 || index >= SLOTS) {
			return ERR_INDEX;
		}
		return slots[index] == null ? ERR_NO_KEY : null;
	}

	private KeyPair rsa(int bits, BigInteger exponent) throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(new RSAKeyGenParameterSpec(bits, exponent), random);
		return gen.generateKeyPair();
	}

	private static byte[] pkcs1(RSAPublicKey key) {
		try {
			return new org.bouncycastle.asn1.pkcs.RSAPublicKey(key.getModulus(), key.getPublicExponent()).getEncoded();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] sm4(boolean encrypt, byte[] key, byte[] data) {
		SM4Engine sm4 = new SM4Engine();
		sm4.init(encrypt, new KeyParameter(key));
		byte[] result = new byte[data.length];
		for (int off = 0; off < data.length; off += 16) {
			sm4.processBlock(data, off, result, off);
		}
		return result;
	}

	private static String digits(int n, int width) {
		return String.format("%0" + width + "d", n);
	}

	private static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	/**
	 * Reads a request's fields in order, after the command.
	 */
	private static class Reader {
		private final byte[] buf;
		private int pos = 2;

		Reader(byte[] buf) {
			this.buf = buf;
		}

		byte[] bytes(int n) {
			if (n < 0 || pos + n > buf.length) {
				throw new IndexOutOfBoundsException();
			}
			byte[] b = Arrays.copyOfRange(buf, pos, pos + n);
			pos += n;
			return b;
		}

		String text(int n) {
			return new String(bytes(n), StandardCharsets.ISO_8859_1);
		}

		int number(int n) {
			String s = text(n);
			if (!s.chars().allMatch(Character::isDigit)) {
				throw new NumberFormatException(s);
			}
			return Integer.parseInt(s);
		}

		void expect(char c) {
			if (bytes(1)[0] != c) {
				throw new NumberFormatException("'" + c + "' expected");
			}
		}

		int left() {
			return buf.length - pos;
		}

		void end() {
			if (left() != 0) {
				throw new IndexOutOfBoundsException();
			}
		}
	}

	public static void main(String[] args) throws Exception {
		Sjl22Stub stub = new Sjl22Stub(Integer.parseInt(args[0]));
		System.out.println("SJL22 stand-in on 127.0.0.1:" + stub.getPort() + ", key pairs at indexes 1-4 of 0-" + (SLOTS - 1));
		stub.server.join();
	}
}
