/*
 * Checks WAPI signing and encryption on the 192-bit WAPI curve, whose parameters come from the
 * engine's generated keys. bcDomain rebuilds those parameters as a BouncyCastle domain. The
 * signature test crosses with BouncyCastle's ECDSASigner, fed the SHA-256 value reduced mod n. The
 * encryption test round-trips, rebuilds the expected ciphertext for a fixed k and padding, and
 * checks that the engine decrypts it. The last test checks the 22-byte text limit and the exact
 * ciphertext length.
 */
package kl.crypto.gb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.util.BigIntegers;
import org.junit.Test;

import kl.crypto.ec.WAPIECES;
import kl.security.ec.KoalEcPrivateKey;
import kl.security.ec.KoalEcPublicKey;
import kl.security.ec.asn1.ECDSASignature;

/**
 * WAPI signing (WAPISigner: ECDSA over the 192-bit WAPI curve with the whole SHA-256 value as e)
 * and WAPI encryption (WAPIECES), as WapiEngine drives them.
 */
public class WapiEngineTest {

	private static ECDomainParameters bcDomain(ECParameterSpec spec) {
		// The BouncyCastle curve takes the field prime from the JDK's ECFieldFp, the order n and
		// cofactor 1.
		ECCurve curve = new ECCurve.Fp(((ECFieldFp) spec.getCurve().getField()).getP(), spec.getCurve().getA(),
				spec.getCurve().getB(), spec.getOrder(), BigInteger.ONE);
		ECPoint g = spec.getGenerator();
		return new ECDomainParameters(curve, curve.createPoint(g.getAffineX(), g.getAffineY()), spec.getOrder());
	}

	@Test
	public void signaturesVerifyWithBouncyCastleEcdsaOnTheUntruncatedHash() throws Exception {
		WapiEngine engine = new WapiEngine();
		KeyPair kp = engine.genKeyPair();
		KoalEcPublicKey pub = (KoalEcPublicKey) kp.getPublic();
		ECDomainParameters domain = bcDomain(pub.getParams());
		byte[] data = "WAPI certificate body".getBytes();

		// ECDSA reduces e mod n, so the 256-bit e of WAPI signs as its residue does in plain ECDSA
		BigInteger n = pub.getParams().getOrder();
		// After reduction mod n the value fits in 24 bytes, and BouncyCastle's ECDSA, which
		// truncates e to the bit length of n, then uses it unchanged.
		byte[] e = BigIntegers.asUnsignedByteArray(24,
				new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(data)).mod(n));
		ECDSASigner bc = new ECDSASigner();

		ECDSASignature sig = new ECDSASignature("signature");
		// The engine returns DER (r, s), which ECDSASignature decodes into its two integers.
		sig.decode(engine.sign(kp.getPrivate(), data));
		bc.init(false, new ECPublicKeyParameters(domain.getCurve().createPoint(pub.getW().getAffineX(),
				pub.getW().getAffineY()), domain));
		assertTrue(bc.verifySignature(e, (BigInteger) sig.getR().getValue(), (BigInteger) sig.getS().getValue()));

		bc.init(true, new ParametersWithRandom(
				new ECPrivateKeyParameters(((KoalEcPrivateKey) kp.getPrivate()).getS(), domain), new SecureRandom()));
		BigInteger[] rs = bc.generateSignature(e);
		// Re-encoded as the DER ECDSASignature that engine.verify reads.
		byte[] bcSig = new ECDSASignature("signature", rs[0], rs[1]).encode();
		assertTrue(engine.verify(pub, data, bcSig));

		byte[] changed = data.clone();
		changed[0] ^= 1;
		// A flipped data bit changes the SHA-256 value and must fail.
		assertFalse(engine.verify(pub, changed, bcSig));
		// A freshly generated key must not verify the signature.
		assertFalse(engine.verify(engine.genKeyPair().getPublic(), data, bcSig));
	}

	@Test
	public void encryptionIsKTimesGAndTheBlockTimesXOfKTimesQ() throws Exception {
		WapiEngine engine = new WapiEngine();
		KeyPair kp = engine.genKeyPair();
		byte[] data = "22 bytes at the most!!".getBytes();
		// 22 bytes fill the 24-byte block with only the two zero bytes, leaving no PS.
		assertEquals(22, data.length);
		assertArrayEquals(data, engine.priDec(kp.getPrivate(), engine.pubEnc(kp.getPublic(), data)));
		// One byte takes a PS of 21 bytes, the other end of the range.
		byte[] shortData = { 7 };
		assertArrayEquals(shortData, engine.priDec(kp.getPrivate(), engine.pubEnc(kp.getPublic(), shortData)));

		// fixed k and PS: the output is 04 || kG (49 bytes) || m * x(kQ) mod p (24 bytes), with the
		// 24-byte block m = 00 || PS || 00 || data
		KoalEcPublicKey pub = (KoalEcPublicKey) kp.getPublic();
		ECDomainParameters domain = bcDomain(pub.getParams());
		BigInteger p = ((ECFieldFp) pub.getParams().getCurve().getField()).getP();
		BigInteger k = new BigInteger("123456789abcdef0123456789abcdef", 16);
		byte[] text = "abc".getBytes();
		// 24 - 1 - 1 - 3 leaves 19 PS bytes for the 3-byte text.
		byte[] ps = new byte[19];
		java.util.Arrays.fill(ps, (byte) 0x55);
		// pubEnc here takes k and PS from the caller instead of drawing them, so the output is
		// fixed.
		byte[] c = new WAPIECES().pubEnc(pub, text, k.toByteArray(), ps);

		byte[] block = new byte[24];
		// PS starts at offset 1, leaving block[0] zero; block[20] stays zero as the separator and
		// the text fills 21 to 23.
		System.arraycopy(ps, 0, block, 1, ps.length);
		System.arraycopy(text, 0, block, 21, text.length);
		org.bouncycastle.math.ec.ECPoint kq = domain.getCurve()
				.createPoint(pub.getW().getAffineX(), pub.getW().getAffineY()).multiply(k).normalize();
		// The expected second part is the block times x(kQ), reduced mod p.
		BigInteger expected = new BigInteger(1, block).multiply(kq.getAffineXCoord().toBigInteger()).mod(p);
		// The first 49 bytes are kG uncompressed: 04, then x and y at 24 bytes each.
		assertArrayEquals(domain.getG().multiply(k).normalize().getEncoded(false), java.util.Arrays.copyOf(c, 49));
		// The next 24 bytes are the product, left-padded to 24 bytes; 49 + 24 gives the 73-byte
		// ciphertext.
		assertArrayEquals(BigIntegers.asUnsignedByteArray(24, expected), java.util.Arrays.copyOfRange(c, 49, 73));
		assertArrayEquals(text, engine.priDec(kp.getPrivate(), c));
	}

	@Test
	public void overlongTextOrCiphertextOfTheWrongLengthIsRefused() throws Exception {
		WapiEngine engine = new WapiEngine();
		KeyPair kp = engine.genKeyPair();
		try {
			// 23 bytes cannot fit beside the two zero bytes in a 24-byte block.
			engine.pubEnc(kp.getPublic(), new byte[23]);
			fail("23 bytes encrypted");
		} catch (Exception expected) {
		}
		try {
			// 72 bytes is one short of the 73-byte ciphertext, so priDec must refuse it.
			engine.priDec(kp.getPrivate(), new byte[72]);
			fail("72 bytes decrypted");
		} catch (Exception expected) {
		}
	}
}
