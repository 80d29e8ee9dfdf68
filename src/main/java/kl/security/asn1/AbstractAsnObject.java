package kl.security.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Vector;

/**
 * Base for all ASN.1 objects. Control tagging. Encode Tags.
 */
public abstract class AbstractAsnObject implements AsnObject {

	protected String	mIdentifier;
	/**
	 * Tag class is 0, 64, 128 or 192, the top two bits of the identifier octet, so it can be ORed
	 * in directly.
	 */
	protected int		mTagClass = 0;
	protected int		mTagNumber;
	/**
	 * Tag method 0 none, 1 implicit, 2 explicit. Only 1 changes the identifier written or
	 * expected; in encoding and validation 2 is handled like 0.
	 */
	protected int		mTagMethod = 0;
	protected boolean	mOptional = false;

	/**
	 * Universal type number. It is used whenever tagging is not implicit, and it alone decides
	 * whether the object is constructed.
	 */
	protected int		mBaseTagNumber;		// main tag number for this object type

	protected DecodeTag				mDecodeTag;
	protected Vector<DecodeListener>		mDecodeListeners;

	public static final String ENCODE_PREFIX = " > ";
	public static final String DECODE_PREFIX = " < ";
	public static final String NO_PREFIX = " ";
	
	/**
	 * Default constructor.
	 */
	public AbstractAsnObject() {
	}
	
	/**
	 * Construct with identifier text
	 */
	public AbstractAsnObject(String identMsg) {
		this();
		setIdentifier(identMsg);
	}
	
	/**
	 * Support human-readability.
	 */
	public void setIdentifier(String identifier) {
		mIdentifier = identifier;
	}
	
	/**
	 * Support human-readability.
	 */
	public String getIdentifier() {
		return mIdentifier;
	}
	
	/**
	 * For ANY & CHOICE; choose to be something else.
	 * 为 Any 或者 Choice 选择一个类型
	 */
	public void setType(int type) {
		// Both numbers are set, so an untagged object encodes and validates as this type.
		mTagNumber = type;
		mBaseTagNumber = type;
	}
	
	/**
	 * Set up tagging for this object.
	 * 
	 * @param tagClass	Tag class (0 universal, 64 application, 128 context, 192 private).
	 * @param tagNumber	Tag number (user's responsibility)
	 * @param tagMethod	Tag method (0 none, 1 implicit, 2 explicit).
	 * @param optional	True if OPTIONAL was specified
	 */
	public void setTag(int tagClass, int tagNumber, int tagMethod, boolean optional) {
		mTagClass = tagClass;
		mTagNumber = tagNumber;
		mTagMethod = tagMethod;
		mOptional = optional;
	}
	
	/**
	 * Set tagging only for tag method for this object.
	 * Use when the standard-specified tag information has already been set with setType().
	 * 
	 * @param tagMethod	Tag method (0 none, 1 implicit, 2 explicit).
	 */
	public void setTag(int tagMethod) {
		mTagMethod = tagMethod;
	}
	
	/**
	 * Accessor.
	 */
	public int getTagClass() {
		return mTagClass;
	}

	/**
	 * Accessor.
	 */
	public int getTagNumber() {
		return mTagNumber;
	}

	/**
	 * Accessor.
	 */
	public int getTagMethod() {
		return mTagMethod;
	}

	/**
	 * Support OPTIONALity.
	 */
	public void setOptional(boolean optional) {
		mOptional = optional;
	}
	
	/**
	 * Accessor.
	 */
	public boolean isOptional() {
		return mOptional;
	}
	
	/**
	 * Provide access to encoded bytes.
	 */
	public byte[] getEncoded() {
		return (mDecodeTag == null) ? null : mDecodeTag.getEncodedObject();
	}
	
	/** 
	 * Compare "me" to other object for equality.  Some other object might  or
	 * might not be another object of the same class.  Make both attempts to
	 * compare.
	 */
	public boolean equals(Object rhs) {
		// Compares values, not identity; getValue() may first build the value from decoded octets.
		Object value = getValue();
		
		// first preference (an instance of the copyable class):
		if (getCopyableClass().isInstance(rhs)) {
			Object rhsValue = ((AsnObject) rhs).getValue();
			if (value == null) {
				return rhsValue == null;
			} else {
				return value.equals(rhsValue);
			}
		}
		
		// second preference (rhs is an instance of my value's class):
		if (value != null && value.getClass().isInstance(rhs)) return value.equals(rhs);
		
		// otherwise not equal:
		return false;
	}
	
	/**
	 * Hash on the value, consistent with equals().
	 */
	public int hashCode() {
		Object value = getValue();
		return (value == null) ? 0 : value.hashCode();
	}
	
	/**
	 * Set my value from another object of a class that I support
	 * (the basis for getCopyableClass() ).
	 */
	public void copy(AsnObject rhs) {
		// Any instance of the copyable base class is accepted, so sibling subclasses can copy each
		// other's values.
		if (getCopyableClass().isInstance(rhs)) {
			setValue(rhs.getValue());
		} else {
			throw new IllegalArgumentException("cannot copy values from " + rhs.getClass().getName() + " to " + getClass().getName() + ".  copyable base class is " + getCopyableClass().getName());
		}
	}
	
	/**
	 * Returns the abstract class upon which this instance draws
	 * for the purpose of value copies and comparisons.
	 */
	protected abstract Class getCopyableClass();
	
	/**
	 * Most of these things can reasonably implement toString() on their value.
	 * 
	 * 默认实现，详细实现需要所有子类实现
	 */
	public String toString() {
		return getValue().toString();
	}
	
	/**
	 * Encode this tag:
	 *
	 *		[tag] [length] [contents]
	 */
	public byte[] encode() throws EncodeException {
		// Indenting before the contents are built makes nested objects trace one level deeper.
		trace(getAsnText());
		indent();

		// trace contents for primitive types:
		if (mTraceEnable && !isConstructed()) {
			trace(toString());
		}								
		
		// create contents octets:
		byte[] contentsOctets = makeContentsOctets();

		// create identifier&length octets and concatenate:
		byte[] tagOctets = makeTagOctets(contentsOctets.length);
		
		outdent();
		return (byte []) arraycat(tagOctets, contentsOctets);
	}
	
	/**
	 * Create the contents octets of this object.
	 */
	protected abstract byte[] makeContentsOctets() throws EncodeException;

	/**
	 * Make both identifier & length fields of tag.
	 */
	public byte[] makeTagOctets(int contentsOctetsLength) {
		byte[] identifierOctets = makeIdentifierOctets();
		byte[] lengthOctets = makeLengthOctets(contentsOctetsLength);
		return (byte[]) arraycat(identifierOctets, lengthOctets);
	}
	
	/**
	 * Make identifier field of tag.
	 */
	public byte[] makeIdentifierOctets() {
		// only implicit tagging uses the own tag class and number
		int tagClass = (mTagMethod == IMPLICIT) ? mTagClass : UNIVERSAL;
		int construction = isConstructed() ? CONSTRUCTED : PRIMITIVE;
		int typeNumber = (mTagMethod == IMPLICIT) ? mTagNumber : mBaseTagNumber;
		return makeIdentifierOctets(tagClass, construction, typeNumber);
	}
	
	/**
	 * Return true if I have embedded stuff and contentsOctets will need to know
	 * about (like) a set/sequence length.
	 */
	protected boolean isConstructed() {
		// Only the base tag counts, so an implicitly tagged SEQUENCE is still encoded as
		// constructed.
		switch (mBaseTagNumber) {
			case SEQUENCE:
			case SET:
				return true;
				
			default:
				return false;
		}
	}

	/**
	 * Make identifier field of tag.
	 */
	public byte[] makeIdentifierOctets(int tagClass, int construction, int typeNumber) {
		byte[] octets;
		// Numbers 0 to 30 fit the low five bits: context class 128, primitive, tag 3 gives 0x83.
		// The value 31 (0x1f) signals high-tag-number form.
		if (typeNumber < 31) {
			octets = new byte[1];
			octets[0] = (byte) (tagClass | construction | typeNumber);
		} else if (typeNumber >= 128) {
			throw new UnsupportedOperationException("high-tag-number form (tag number > 128) not implemented.");
		} else {
			// high-tag-number form with a single subsequent octet
			octets = new byte[2];
			// One following octet holds numbers 31 to 127, whose top bit is clear, marking it as
			// the last tag octet.
			octets[0] = (byte) (tagClass | construction | 0x1f);
			octets[1] = (byte) (typeNumber & 0xff);
		}
		return octets;
	}
	
	/**
	 * Return bytes representing contentOctetsLength.
	 */
	protected byte[] makeLengthOctets(int length) {
		byte[] octets;
		// Zero length is a single 0x00 octet.
		if (length == 0) {
			// no contents, skip the rest;
			octets = new byte[1];
			octets[0] = 0;
		} else if (length < 128) {
			// short-form:
			octets = new byte[1];
			octets[0] = (byte) length;
		} else {
			// long-form, need to make up byte array
			String ls = Integer.toString(length);
			BigInteger bi = new BigInteger(ls);
			octets = bi.toByteArray();
			// If the value's top bit is set, toByteArray already leads with a zero sign byte, and
			// that slot is reused: 200 gives 00 C8, then 81 C8.
			if (octets[0] != 0) {
				byte[] temp = new byte[octets.length + 1];
				System.arraycopy(octets, 0, temp, 1, octets.length);
				octets = temp;
			}
			octets[0] = (byte) (0x80 | (octets.length - 1));
		}
		return octets;
	}

	/**
	 * 解码:解码{@code byte[]}.
	 * 
	 */
	public void decode(byte[] octets) throws DecodeException {
		try {
			DecodeStream stream = new DecodeStream(octets);
			decode(stream);
		} catch (RuntimeException re) {
			// Malformed input shows up as runtime exceptions; wrapping them means callers only
			// handle DecodeException.
			throw new DecodeException("Invalid ASN.1 bytes", re);
		}
	}
	
	/**
	 * 解码:解码{@link InputStream}.
	 * 
	 */
	public void decode(InputStream in) throws DecodeException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int i;
			while ((i = in.read()) != -1) out.write(i);
			decode(out.toByteArray());
		} catch (IOException e) {
			throw new DecodeException("Decoding failed.", e);
		} catch (RuntimeException re) {
			throw new DecodeException("Invalid ASN.1 bytes", re);
		}
	}

	/**
	 * 解码:解码{@link DecodeStream}.
	 * 
	 */
	public void decode(DecodeStream stream) throws DecodeException {
		try {
			// The tag is validated before any contents are read, so a mismatch stops decoding at
			// this object.
			mDecodeTag = new DecodeTag(stream);
			validateTag(mDecodeTag);
			
			trace(mDecodeTag.getTagOffset(), getAsnText() + " {" + mDecodeTag.getTagLength() + " + " + mDecodeTag.getContentLength() + "}");						
			indent();
			try {
		
			if (mDecodeTag.isConstructed()) {
				// set the end boundary for the stream:
				int end = -1;
				if (mDecodeTag.isDefiniteLength()) {
					end = mDecodeTag.getContentOffset() + mDecodeTag.getContentLength();
				}
		
				// decode the contents of this structured type to the stream:
				decodeContentsConstructed(stream, end);
				mDecodeTag.markContentEnd(stream);
			} else {
				// skip past the contents, to stream offset (which is beyond my object boundary):
				stream.skip(mDecodeTag.getContentLength());
				
				// trace the contents of the primitive object:
				if (mTraceEnable)
					trace(toString());						
			}
			} finally {
				outdent();
			}
			// Listeners fire only after this object, including all nested contents, has been
			// decoded.
			fireObjectDecoded();
		} catch (RuntimeException re) {
			throw new DecodeException("Invalid ASN.1 bytes", re);
		}
	}
	
	/**
	 * 解码:Callback method for leaf decoding.
	 */
	protected abstract void decodeContentsConstructed(DecodeStream stream, int endOffset) throws DecodeException;

	/**
	 * 处理:Evaluate value only when requested.
	 * 
	 * 子类实现
	 */
	protected abstract void evaluate();
	
	/**
	 * 匹配标签:On receipt of tag, try to match self.
	 */
	public boolean matchTag(DecodeTag tag) {
		// Only the tag number is compared; the tag class is ignored.
		return tag.getTagNumber() == mTagNumber;
	}

	/**
	 * Check the decoded tag against the expected tagging.
	 */
	protected void validateTag(DecodeTag tag) throws DecodeException {
		// Implicit tagging expects this object's own class and number. Otherwise a UNIVERSAL tag
		// with the base number is expected, so an explicit tag is checked against the inner type.
		if (mTagMethod == IMPLICIT) {
			if (tag.getTagClass() != mTagClass) {
				throw new DecodeException(getIdentifier() + ": wrong tag class. expected " + getTagClassText(mTagClass) + " got " + getTagClassText(tag.getTagClass()));
			}
			if (tag.getTagNumber() != mTagNumber) {
				throw new DecodeException(getIdentifier() + ": wrong tag number. expected " + getTagNumberText(mTagNumber) + " got " + getTagNumberText(tag.getTagNumber()));
			}
		} else {
			if (tag.getTagClass() != UNIVERSAL) {
				throw new DecodeException(getIdentifier() + ": wrong tag class.  expected UNIVERSAL got " + getTagClassText(tag.getTagClass()));
			}
			if (tag.getTagNumber() != mBaseTagNumber) {
				throw new DecodeException(getIdentifier() + ": wrong tag number. expected " + getTagNumberText(mBaseTagNumber) + " got " + getTagNumberText(tag.getTagNumber()));
			}
		}
	}
		
	/**
	 * All decoding to be notified of data eval.
	 */
	public void addDecodeListener(DecodeListener listener) {
		// The listener list is created on first add.
		if (mDecodeListeners == null) mDecodeListeners = new Vector<DecodeListener>();
		mDecodeListeners.addElement(listener);
	}

	/**
	 * Be all done with decode notifications.
	 */
	public void removeDecodeListener(DecodeListener listener) {
		mDecodeListeners.removeElement(listener);
	}
	
	/**
	 * Throw notification that I just got evaluated.
	 */
	protected void fireObjectDecoded() throws DecodeException {
		if (mDecodeListeners != null) {
			for (int i = 0; i < mDecodeListeners.size(); ++i) {
				DecodeListener listener = mDecodeListeners.elementAt(i);
				listener.objectDecoded(this);
			} // listeners
		} // has listeners
	}

	/**
	 * Concatenate same-type arrays.
	 */
	public Object arraycat(Object lhs, Object rhs) {
		// Both arguments must be arrays of the same runtime class, e.g. two byte[]. A new array is
		// always returned.
		Class lhsClass = lhs.getClass();
		Class rhsClass = rhs.getClass();
		if (lhsClass != rhsClass) {
			throw new IllegalArgumentException("differing types passed to arraycat");
		}
		
		Class componentClass = lhsClass.getComponentType();
		int lhsLength = Array.getLength(lhs);
		int rhsLength = Array.getLength(rhs);
		int catLength = lhsLength + rhsLength;
		
		Object cat = java.lang.reflect.Array.newInstance(componentClass, catLength);
		
		System.arraycopy(lhs, 0, cat, 0, lhsLength);
		System.arraycopy(rhs, 0, cat, lhsLength, rhsLength);
		return cat;
	}

	// ///////////////////////////////////////////////////////////
	// trace/debugging:
	// /////////////////////////////////////////////////////////
	
	private static int mIndentLevel = 0;
	/**
	 * Trace settings and indent level are static, so they are shared by every object and thread.
	 */
	private static boolean mTraceEnable = false;
	private static String mTracePrefix = NO_PREFIX;
	private static final NumberFormat mTraceNumberFormat = new DecimalFormat("00000");
	private static final String mTraceNumberBlank = "     ";
	private static final String mTraceIndent = "  ";
	private static StringBuffer mTraceBuffer = new StringBuffer();

	/**
	 * Toggle program trace of ASN encode & decode operations.
	 */
	public static void setTraceEnable(boolean enable) {
		mTraceEnable = enable;
	}

	/**
	 * Set prefix for trace line, to distinguish decode steps from encode steps in the trace.
	 * <br/>Use NO_PREFIX for the normal " " prefix.  Use ENCODE_PREFIX for the " > " prefix.  Use DECODE_PREFIX for the " < " prefix.
	 */
	public static void setTracePrefix(String tracePrefix) {
		mTracePrefix = tracePrefix;
	}
	
	protected static void indent() {
		++mIndentLevel;
	}
	
	protected static void outdent() {
		--mIndentLevel;
	}

	protected static void trace(String message) {
		trace(mTraceNumberBlank, message);
	}

	protected static void trace(int byteOffset, String message) {
		trace(mTraceNumberFormat.format(byteOffset), message);
	}
	
	private static void trace(String byteOffset, String message) {
		if (mTraceEnable) {
			// A fresh buffer per line means no earlier text is carried over.
			mTraceBuffer = new StringBuffer();
			mTraceBuffer.append(byteOffset);
			mTraceBuffer.append(mTracePrefix);
			
			for (int i = 0; i < mIndentLevel; ++i) {
				mTraceBuffer.append(mTraceIndent);
			}
			
			mTraceBuffer.append(message);
			System.out.println(mTraceBuffer);
		}
	}

	/**
	 * For human-readability sake.
	 */
	public String getAsnText() {
		StringBuffer sb = new StringBuffer();

		sb.append(getIdentifier());
		sb.append(' ');
		
		if (mTagMethod != NONE) {
			sb.append('[');
			// context class is the default and is not written out
			if (mTagClass != CONTEXT) {
				sb.append(getTagClassText(mTagClass));
				sb.append(' ');
			}
			sb.append(mTagNumber);
			sb.append("] ");
			sb.append(getTagMethodText(mTagMethod));
			sb.append(" ");
		}
		sb.append(getTagNumberText(mBaseTagNumber));
		if (mOptional) sb.append(" OPTIONAL");
		return sb.toString();
	}

	protected static String getTagClassText(int tagClass) {
		switch (tagClass) {
			case UNIVERSAL:
				return "UNIVERSAL";
			case APPLICATION:
				return "APPLICATION";
			case CONTEXT:
				return "CONTEXT";
			case PRIVATE:
				return "PRIVATE";
		}
		return Integer.toString(tagClass);
	}

	protected static String getTagMethodText(int tagMethod) {
		switch (tagMethod) {
			case NONE:
				return "NONE";
			case IMPLICIT:
				return "IMPLICIT";
			case EXPLICIT:
				return "EXPLICIT";
		}
		return Integer.toString(tagMethod);
	}

	protected static String getTagNumberText(int tagNumber) {
		switch (tagNumber) {
			case -1: return "<various>";
			case ANY: return "ANY";
			case BOOLEAN: return "BOOLEAN";
			case INTEGER: return "INTEGER";
			case BIT_STRING: return "BIT STRING";
			case OCTET_STRING: return "OCTET STRING";
			case NULL: return "NULL";
			case OBJECT_IDENTIFIER: return "OBJECT IDENTIFIER";
			case OBJECT_DESCRIPTOR: return "OBJECT DESCRIPTOR";
			case EXTERNAL: return "EXTERNAL";
			case REAL: return "REAL";
			case ENUMERATED: return "ENUMERATED";
			case EMBEDDED_PDV: return "EMBEDDED PDV";
			case UTF8String: return "UTF8String";
			case SEQUENCE: return "SEQUENCE";
			case SET: return "SET";

			case IA5String: return "IA5String";

			case PrintableString: return "PrintableString";
			case T61String: return "T61String";

			case UTCTime: return "UTCTime";
			case GeneralizedTime: return "GeneralizedTime";
			case GRAPHICSTR: return "GRAPHICSTR";
			case VISIBLESTR: return "VISIBLESTR";
			case GENERALSTR: return "GENERALSTR";
			case UniversalString: return "UNIVERSALSTR";

			case BMPString: return "BMPSTR";
		}
		return Integer.toString(tagNumber);
	}

}
