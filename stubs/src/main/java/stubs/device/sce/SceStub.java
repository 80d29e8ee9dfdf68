// Stand-in for the SCE service that SCESocketEngine reaches (tests only): SCEMessage requests answered with BouncyCastle, SSF33 and SM1 computed as SM4; not part of the product.
package stubs.device.sce;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.crypto.agreement.ECDHBasicAgreement;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.IESEngine;
import org.bouncycastle.crypto.generators.KDF2BytesGenerator;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.IESParameters;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;

import kl.security.asn1.AsnObject;
import kl.security.asn1.OctetString;
import kl.security.asn1.UTF8String;
import kl.security.ec.asn1.x962.X9ObjectIdentifier;
import kl.security.gb.Identifiers;
import koal.security.scemock.SCEBody;
import koal.security.scemock.SCEKey;
import koal.security.scemock.SCEKeyPair;
import koal.security.scemock.SCEMessage;
import koal.security.scemock.SCESymKey;
import stubs.StubCerts;
import stubs.device.DeviceServer;

/**
 * Stands in for the SCE service of SCESocketEngine (impl/scesocket). Each request is a bare DER
 * SCEMessage, read and written with the koal.security.scemock classes; request [0], [2] ... [12]
 * gets reply [1], [3] ... [13], and a request it can't serve gets an error in [14]: a PKIStatusInfo
 * with status 2 (rejection) and the reason. Nine key pairs on the SM2 curve, indexes 1 to 9, are
 * made at start-up; key generation makes a new one and returns its SubjectPublicKeyInfo and
 * PrivateKeyInfo. A key is an index or a key value (public: SubjectPublicKeyInfo, private:
 * PrivateKeyInfo), as the engine sends it.
 * <ul>
 * <li>sign / verify: ECDSA over the hash the engine sends (SHA-1 made by the engine, or SM3 made
 * here by a digest request), the signature as DER r and s, as the engine's own software path
 * checks it;</li>
 * <li>encrypt / decrypt with a key pair: the engine's ECIES form (one length byte, the IES text with
 * its SHA-1 HMAC, the ephemeral SubjectPublicKeyInfo);</li>
 * <li>digest: SM3 of the data, for key index -1 (no key) only;</li>
 * <li>encrypt / decrypt with a symmetric key: SSF33 and SM1 are unpublished, so SM4 (ECB, the same
 * 16-byte key and block) is computed in their place.</li>
 * </ul>
 * Usage: {@code SceStub <port>}
 */
public class SceStub implements DeviceServer.Protocol {

	public static final int MIN_KEY_INDEX = 1;
	public static final int MAX_KEY_INDEX = 9;

	/** Derivation and encoding values and MAC key size of the engine's ECIES. */
	private static final IESParameters IES = new IESParameters("1234567887654321".getBytes(),
			"8765432112345678".getBytes(), 128);

	private final KeyPair[] keys = new KeyPair[MAX_KEY_INDEX + 1];

	public SceStub() throws Exception {
		for (int i = MIN_KEY_INDEX; i <= MAX_KEY_INDEX; i++) {
			keys[i] = generate();
		}
	}

	public static void main(String[] args) throws Exception {
		DeviceServer server = new DeviceServer(Integer.parseInt(args[0]), new SceStub());
		System.out.println("SCE stand-in on 127.0.0.1:" + server.getPort() + ", key indexes " + MIN_KEY_INDEX + "-"
				+ MAX_KEY_INDEX);
		server.join();
	}

	private static KeyPair generate() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("EC", StubCerts.BC);
		g.initialize(new ECGenParameterSpec("sm2p256v1"));
		return g.generateKeyPair();
	}

	@Override
	public void serve(Socket socket) throws Exception {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		OutputStream out = socket.getOutputStream();
		while (true) {
			byte[] der;
			try {
				der = readDer(in);
			} catch (EOFException e) {
				return;
			}
			SCEMessage request = new SCEMessage();
			request.decode(der);
			out.write(answer(request).encode());
			out.flush();
		}
	}

	/**
	 * Reads one DER element: tag, length (short or long form), contents.
	 */
	private static byte[] readDer(DataInputStream in) throws Exception {
		ByteArrayOutputStream der = new ByteArrayOutputStream();
		der.write(in.readUnsignedByte());
		int first = in.readUnsignedByte();
		der.write(first);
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

	/**
	 * The service refuses the request with this reason.
	 */
	private static class Refused extends Exception {
		private static final long serialVersionUID = 1L;

		Refused(String reason) {
			super(reason);
		}
	}

	private SCEMessage answer(SCEMessage request) {
		SCEMessage reply = new SCEMessage();
		reply.getHeader().copy(request.getHeader());
		SCEBody in = request.getBody();
		SCEBody out = reply.getBody();
		try {
			AsnObject actual = in.getActual();
			if (actual == in.getAkr()) {
				if (!X9ObjectIdentifier.id_ecPublicKey.equals(in.getAkr().getTypeId())
						|| in.getAkr().getLength().getIntValue() != 256) {
					throw new Refused("unsupported key type or length");
				}
				KeyPair kp = generate();
				out.setActual(out.getAkp());
				SCEKeyPair pair = out.getAkp().getKeypair();
				pair.getPublicKey().setValue(kp.getPublic().getEncoded());
				pair.getPrivateKey().setValue(privateKeyInfo(kp));
			} else if (actual == in.getEkr()) {
				KeyPair kp = held(in.getEkr().getKeyIndex().getIntValue());
				out.setActual(out.getEkp());
				out.getEkp().getKeypair().getPublicKey().setValue(kp.getPublic().getEncoded());
			} else if (actual == in.getShr()) {
				Signature s = Signature.getInstance("NONEwithECDSA", StubCerts.BC);
				s.initSign(privateKey(in.getShr().getKey()));
				s.update(bytes(in.getShr().getHash()));
				out.setActual(out.getShp());
				out.getShp().getSignature().setValue(s.sign());
			} else if (actual == in.getVhr()) {
				Signature s = Signature.getInstance("NONEwithECDSA", StubCerts.BC);
				s.initVerify(publicKey(in.getVhr().getKey()));
				s.update(bytes(in.getVhr().getHash()));
				boolean good;
				try {
					good = s.verify(bytes(in.getVhr().getSignature()));
				} catch (SignatureException e) {
					good = false;
				}
				out.setActual(out.getVhp());
				out.getVhp().getResult().setValue(Boolean.valueOf(good));
			} else if (actual == in.getEdr()) {
				SCEKey key = in.getEdr().getKey();
				byte[] data = bytes(in.getEdr().getData());
				out.setActual(out.getEdp());
				out.getEdp().getEncrypedData().setValue(key.getActual() == key.getSymKey()
						? symmetric(Cipher.ENCRYPT_MODE, key.getSymKey(), data) : encrypt(publicKey(key), data));
			} else if (actual == in.getDdr()) {
				SCEKey key = in.getDdr().getKey();
				byte[] data = bytes(in.getDdr().getEncrypedData());
				out.setActual(out.getDdp());
				out.getDdp().getData().setValue(key.getActual() == key.getSymKey()
						? symmetric(Cipher.DECRYPT_MODE, key.getSymKey(), data) : decrypt(privateKey(key), data));
			} else if (actual == in.getDhr()) {
				SCEKey key = in.getDhr().getKey();
				if (key.getActual() != key.getKeyIndex() || key.getKeyIndex().getIntValue() != -1) {
					throw new Refused("digest with a key is not supported");
				}
				out.setActual(out.getDhp());
				out.getDhp().getHashValue().setValue(
						MessageDigest.getInstance("SM3", StubCerts.BC).digest(bytes(in.getDhr().getBeHashData())));
			} else {
				throw new Refused("not a request");
			}
		} catch (Exception e) {
			reply = new SCEMessage();
			reply.getHeader().copy(request.getHeader());
			out = reply.getBody();
			out.setActual(out.getError());
			out.getError().getPKIStatusInfo().getStatus().setValue(BigInteger.valueOf(2));
			UTF8String text = new UTF8String("statusString");
			text.setValue(e instanceof Refused ? e.getMessage() : e.toString());
			out.getError().getPKIStatusInfo().getStatusString().addComponent(text);
		}
		return reply;
	}

	/**
	 * The PrivateKeyInfo of a new key pair in its plainest form: the curve in the algorithm, and an
	 * ECPrivateKey of version and private value only.
	 */
	private static byte[] privateKeyInfo(KeyPair kp) throws Exception {
		ECPrivateKey key = (ECPrivateKey) kp.getPrivate();
		AlgorithmIdentifier algorithm = PrivateKeyInfo.getInstance(key.getEncoded()).getPrivateKeyAlgorithm();
		return new PrivateKeyInfo(algorithm, new org.bouncycastle.asn1.sec.ECPrivateKey(256, key.getS())).getEncoded();
	}

	private static byte[] bytes(OctetString value) {
		return (byte[]) value.getValue();
	}

	private KeyPair held(int index) throws Refused {
		if (index < MIN_KEY_INDEX || index > MAX_KEY_INDEX) {
			throw new Refused("no key pair at index " + index);
		}
		return keys[index];
	}

	private PrivateKey privateKey(SCEKey key) throws Exception {
		if (key.getActual() == key.getKeyIndex()) {
			return held(key.getKeyIndex().getIntValue()).getPrivate();
		} else if (key.getActual() == key.getKeyValue()) {
			return KeyFactory.getInstance("EC", StubCerts.BC).generatePrivate(
					new PKCS8EncodedKeySpec(bytes(key.getKeyValue())));
		}
		throw new Refused("not a private key");
	}

	private PublicKey publicKey(SCEKey key) throws Exception {
		if (key.getActual() == key.getKeyIndex()) {
			return held(key.getKeyIndex().getIntValue()).getPublic();
		} else if (key.getActual() == key.getKeyValue()) {
			return KeyFactory.getInstance("EC", StubCerts.BC).generatePublic(
					new X509EncodedKeySpec(bytes(key.getKeyValue())));
		}
		throw new Refused("not a public key");
	}

	private static IESEngine ies() {
		return new IESEngine(new ECDHBasicAgreement(), new KDF2BytesGenerator(new SHA1Digest()),
				new HMac(new SHA1Digest()));
	}

	private static byte[] encrypt(PublicKey key, byte[] data) throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("EC", StubCerts.BC);
		g.initialize(((ECPublicKey) key).getParams());
		KeyPair ephemeral = g.generateKeyPair();
		IESEngine ies = ies();
		ies.init(true, ECUtil.generatePrivateKeyParameter(ephemeral.getPrivate()), ECUtil.generatePublicKeyParameter(key),
				IES);
		byte[] text = ies.processBlock(data, 0, data.length);
		if (text.length > 0xff) {
			throw new Refused("data too long");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(text.length);
		out.write(text);
		out.write(ephemeral.getPublic().getEncoded());
		return out.toByteArray();
	}

	private static byte[] decrypt(PrivateKey key, byte[] data) throws Exception {
		int len = data[0] & 0xff;
		PublicKey ephemeral = KeyFactory.getInstance("EC", StubCerts.BC).generatePublic(
				new X509EncodedKeySpec(Arrays.copyOfRange(data, 1 + len, data.length)));
		IESEngine ies = ies();
		ies.init(false, ECUtil.generatePrivateKeyParameter(key), ECUtil.generatePublicKeyParameter(ephemeral), IES);
		return ies.processBlock(data, 1, len);
	}

	private static byte[] symmetric(int mode, SCESymKey key, byte[] data) throws Exception {
		if (!Identifiers.id_cn_gmj_algo_ssf33.equals(key.getTypeId())
				&& !Identifiers.id_cn_gmj_algo_sm1.equals(key.getTypeId())) {
			throw new Refused("unsupported symmetric algorithm");
		}
		byte[] keyValue = bytes(key.getKeyValue());
		if (keyValue.length != 16 || data.length % 16 != 0) {
			throw new Refused("key or data length not a 16-byte block");
		}
		Cipher c = Cipher.getInstance("SM4/ECB/NoPadding", StubCerts.BC);
		c.init(mode, new SecretKeySpec(keyValue, "SM4"));
		return c.doFinal(data);
	}
}
