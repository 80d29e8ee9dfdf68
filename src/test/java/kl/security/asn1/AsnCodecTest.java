/*
 * Exercises the kl.security.asn1 codec against hand-computed DER. It covers a SEQUENCE with
 * explicit and implicit tags, OPTIONAL and DEFAULT fields, a SEQUENCE OF and an ANY, along with
 * primitive types, SET and CHOICE, BER constructed strings, malformed input and several time
 * formats. Most cases encode a value, compare the result with the expected hex, then decode it
 * into a fresh object and compare the values.
 */
package kl.security.asn1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.util.Date;

import org.junit.Test;

public class AsnCodecTest {

	static byte[] hex(String s) {
		return kl.security.util.Hex.string2hexbytes(s);
	}

	/**
	 * Writes two uppercase digits per byte, so expected strings are written in uppercase hex.
	 */
	static String hex(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (byte x : b) sb.append(String.format("%02X", x));
		return sb.toString();
	}

	/**
	 * Record ::= SEQUENCE {
	 *   version  [0] EXPLICIT INTEGER DEFAULT 0,
	 *   type     OBJECT IDENTIFIER,
	 *   critical BOOLEAN DEFAULT FALSE,
	 *   data     [4] IMPLICIT OCTET STRING OPTIONAL,
	 *   name     UTF8String,
	 *   extra    SEQUENCE OF INTEGER OPTIONAL,
	 *   body     ANY }
	 */
	static class Record extends Sequence {
		AsnInteger version = new AsnInteger("version");
		ObjectIdentifier type = new ObjectIdentifier("type");
		AsnBoolean critical = new AsnBoolean("critical");
		OctetString data = new OctetString("data");
		UTF8String name = new UTF8String("name");
		SequenceOf extra = new SequenceOf("extra");
		Any body = new Any("body");

		Record() {
			// The version is wrapped in [0] and, being optional with default 0, is omitted when it
			// holds 0.
			version.setTag(CONTEXT, 0, EXPLICIT, OPTIONAL);
			version.setDefaultValue(BigInteger.ZERO);
			// critical is left out when it equals FALSE, its DEFAULT.
			critical.setOptional(true);
			critical.setDefaultValue(Boolean.FALSE);
			// IMPLICIT [4] replaces the OCTET STRING tag, so data encodes with tag 0x84 instead of
			// 0x04.
			data.setTag(CONTEXT, 4, IMPLICIT, OPTIONAL);
			// Each decoded element of extra is created as an AsnInteger.
			extra.setComponentClass(AsnInteger.class);
			extra.setOptional(true);
			// Components are encoded and matched in the order they are added, which must follow
			// the SEQUENCE definition.
			addComponent(version);
			addComponent(type);
			addComponent(critical);
			addComponent(data);
			addComponent(name);
			addComponent(extra);
			addComponent(body);
		}
	}

	@Test
	public void sequenceWithTagsOptionalAndDefaultRoundTrips() throws Exception {
		Record r = new Record();
		r.version.setValue(BigInteger.valueOf(2));
		r.type.setValue("1.2.840.113549.1.1.11");
		r.critical.setValue(Boolean.TRUE);
		r.name.setValue("n\u00e4me");
		AsnInteger one = new AsnInteger();
		one.setValue(BigInteger.ONE);
		r.extra.addComponent(one);
		r.body.setActual(new Null());
		byte[] der = r.encode();
		// Length 0x21 = 33 is 5 for the [0]-wrapped version, 11 for the OID, 3 for TRUE, 7 for the
		// name, 5 for extra and 2 for NULL, with data absent. The name takes 7 because ä needs two
		// UTF-8 bytes, so four characters give five.
		assertEquals("3021" + "A003020102" + "06092A864886F70D01010B" + "0101FF"
				+ "0C056EC3A46D65" + "3003020101" + "0500", hex(der));

		Record d = new Record();
		d.decode(der);
		assertEquals(BigInteger.valueOf(2), d.version.getValue());
		assertEquals("1.2.840.113549.1.1.11", d.type.toString());
		assertEquals(Boolean.TRUE, d.critical.getValue());
		assertNull(d.data.getValue());
		assertEquals("n\u00e4me", d.name.getValue());
		assertEquals(1, d.extra.getComponentCount());
		assertEquals(BigInteger.ONE, d.extra.getComponent(0).getValue());
		// the ANY keeps its decoded data and gives it back on encode
		assertArrayEquals(hex("0500"), d.body.getEncoded());
		assertEquals(hex(der), hex(d.encode()));

		// defaults left out, the implicit [4] present, the optional SEQUENCE OF absent
		Record m = new Record();
		m.type.setValue("2.5.4.3");
		m.data.setValue(new byte[] { 7 });
		m.name.setValue("x");
		m.body.setActual(new Null());
		der = m.encode();
		// Length 0x0D = 13 is the OID 5, the [4] data 3, the name 3 and the NULL 2; version 0 and
		// critical FALSE are omitted as defaults, and extra has no components.
		assertEquals("300D" + "0603550403" + "840107" + "0C0178" + "0500", hex(der));
		d = new Record();
		d.decode(der);
		// The absent version decodes to its default.
		assertTrue(d.version.isDefaultValue());
		assertArrayEquals(new byte[] { 7 }, (byte[]) d.data.getValue());
		assertFalse(d.extra.hasComponents());
	}

	@Test
	public void primitivesRoundTrip() throws Exception {
		// Each row holds an empty object, the value to set and its expected DER. -129 needs two
		// content bytes, FF7F, and 128 needs a leading 00 to stay positive. The BIT STRING opens
		// with its unused-bits count of 0, BMPString uses two bytes per character, and
		// GeneralizedTime is two bytes longer than UTCTime for its four-digit year.
		Object[][] cases = {
				{ new AsnInteger(), BigInteger.valueOf(-129), "0202FF7F" },
				{ new AsnInteger(), new BigInteger("128"), "02020080" },
				{ new AsnBoolean(), Boolean.FALSE, "010100" },
				{ new OctetString(), new byte[] { 1, 2 }, "04020102" },
				{ new BitString(), new byte[] { (byte) 0x80 }, "03020080" },
				{ new PrintableString(), "Ab 1", "130441622031" },
				{ new IA5String(), "a@b", "1603614062" },
				{ new VisibleString(), "v", "1A0176" },
				{ new BMPString(), "A", "1E020041" },
				{ new T61String(), "t", "140174" },
				{ new UTCTime(), new Date(1700000000000L), "170D3233313131343232313332305A" },
				{ new GeneralizedTime(), new Date(1700000000000L), "180F32303233313131343232313332305A" },
		};
		for (Object[] c : cases) {
			AsnObject o = (AsnObject) c[0];
			o.setValue(c[1]);
			byte[] der = o.encode();
			assertEquals(o.getClass().getName(), c[2], hex(der));
			// A new instance of the same class does the decoding, so nothing set on the encoder is
			// reused.
			AsnObject d = (AsnObject) o.getClass().newInstance();
			d.decode(der);
			// Arrays are compared by content, other values with equals.
			if (c[1] instanceof byte[]) {
				assertArrayEquals((byte[]) c[1], (byte[]) d.getValue());
			} else {
				assertEquals(c[1], d.getValue());
			}
		}
		assertEquals("0500", hex(new Null().encode()));
		ObjectIdentifier oid = new ObjectIdentifier();
		oid.decode(hex("06032A0304"));
		assertEquals("1.2.3.4", oid.toString());
		// an arc of 2^28 takes five octets, and 2.999 makes a first subidentifier of two octets
		oid = new ObjectIdentifier();
		// 0x2A = 1*40 + 2 gives the arcs 1.2, and 81 80 80 80 00 is 2^28 written in base 128 with
		// continuation bits.
		oid.decode(hex("06072A818080800005"));
		assertEquals("1.2.268435456.5", oid.toString());
		oid = new ObjectIdentifier();
		// 2*40 + 999 = 1079 = 8*128 + 55 is encoded as 0x88 0x37, so the decoder must split off
		// the first arc as 2 and keep 999.
		oid.decode(hex("0603883703"));
		assertEquals("2.999.3", oid.toString());
	}

	@Test
	public void setAndChoiceAndExplicitChoice() throws Exception {
		Set set = new Set();
		AsnInteger i = new AsnInteger("i");
		i.setValue(BigInteger.TEN);
		set.addComponent(i);
		// The SET tag 0x31 wraps INTEGER 10.
		assertEquals("310302010A", hex(set.encode()));

		Choice choice = new Choice("c");
		AsnInteger num = new AsnInteger("num");
		IA5String text = new IA5String("text");
		// EXPLICIT [3] wraps the IA5String, so this alternative is told apart by the outer tag A3.
		text.setTag(AsnObject.CONTEXT, 3, AsnObject.EXPLICIT, false);
		choice.addComponent(num);
		choice.addComponent(text);
		choice.decode(hex("A303160141"));
		assertSame(text, choice.getActual());
		assertEquals("A", choice.getValue());
		assertEquals(1, choice.indexOf(text));
		assertEquals("A303160141", hex(choice.encode()));

		Choice other = new Choice("c");
		other.addComponent(new AsnInteger("num"));
		other.addComponent(new IA5String("text"));
		try {
			// A BOOLEAN tag matches neither alternative, and the choice must refuse it rather than
			// pick one.
			other.decode(hex("0101FF"));
			fail("a BOOLEAN matched an INTEGER / IA5String choice");
		} catch (DecodeException expected) {
		}
	}

	@Test
	public void berConstructedStringsDecode() throws Exception {
		OctetString os = new OctetString();
		// constructed, indefinite length, two segments
		os.decode(hex("2480" + "04020102" + "040103" + "0000"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) os.getValue());
		UTF8String s = new UTF8String();
		// A constructed UTF8String of definite length 7, whose segments "a" and "bc" join into
		// "abc".
		s.decode(hex("2C07" + "0C0161" + "0C026263"));
		assertEquals("abc", s.getValue());
	}

	@Test
	public void malformedEncodingsGiveDecodeException() {
		// Each input must raise DecodeException. Strings starting with 30 go to a SEQUENCE of one
		// INTEGER, the rest to a lone INTEGER.
		String[] bad = {
				"0203", // length past the end
				"04020102", // wrong tag for INTEGER
				"2203020101", // constructed INTEGER
				"3006020101020102", // extra component in a SEQUENCE of one INTEGER
		};
		for (String b : bad) {
			Sequence one = new Sequence();
			one.addComponent(new AsnInteger("i"));
			AsnObject target = b.startsWith("30") ? one : new AsnInteger();
			try {
				target.decode(hex(b));
				// getValue is called as well, so an error that appears only when the value is read
				// still counts as a rejection.
				target.getValue();
				fail("decoded " + b);
			} catch (DecodeException expected) {
			} catch (UnsupportedOperationException structured) {
				fail("decoded " + b);
			}
		}
	}

	@Test
	public void timesWithoutSecondsOrWithANegativeOffsetDecode() throws Exception {
		UTCTime minutes = new UTCTime();
		minutes.decode(hex("170B" + hex("2311142213Z".getBytes())));
		// Without seconds the time is 20 s earlier: 1700000000000 - 20000 = 1699999980000.
		assertEquals(new Date(1699999980000L), minutes.getValue());
		// 22:13:20 at GMT-00:30 is 22:43:20 GMT
		GeneralizedTime offset = new GeneralizedTime();
		offset.decode(hex("1813" + hex("20231114221320-0030".getBytes())));
		assertEquals(new Date(1700000000000L + 30 * 60000L), offset.getValue());
	}

	@Test
	public void generalizedTimeBefore1950KeepsItsYear() throws Exception {
		GeneralizedTime t = new GeneralizedTime();
		t.decode(hex("180F" + hex("19450101000000Z".getBytes())));
		// The expected instant is negative, before the epoch: the four-digit year must be taken as
		// written, not folded into a two-digit-year window.
		assertEquals(new Date(-788918400000L), t.getValue());
	}
}
