package com.zentafen.security.asn1;

import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * An ASN.1 Object Identifier.
 */

public class ObjectIdentifier
    extends AbstractPrimitiveObject
{
    /**
     * Stays null until a value is set or the decoded contents are first read through evaluate().
     */
    private long[] mValue;
    private long[]	mDefaultValue;

    public ObjectIdentifier() {
        // 6 is the ASN.1 universal tag number for OBJECT IDENTIFIER.
        setType(6); }
    public ObjectIdentifier(String identifier) {
        this();
        setIdentifier(identifier); }

    protected Class getCopyableClass() {
        return ObjectIdentifier.class; }
    public Object getValue() {
        evaluate();
        return mValue; }
    // This shouldn't be necessary - just call copy()
    /**
     * Copy the value from another ObjectIdentifier.
     * @param rhs The ObjectIdentifer object whose value will be copied.
     */
    public void setValue(ObjectIdentifier rhs) {
        // Reads rhs's value through getValue(), so a decoded rhs is evaluated first. The array
        // reference is shared, not copied.
        setValue(rhs.getValue()); }
    /**
     * Sets the value of this ObjectIdentifier, using the dotted integer string
     * method of identification.
     * @param stringValue The string containing the dot-delimited set
     * of integers.
     */
    public void setValue(String stringValue) {
        setValue(makeValue(stringValue)); }
    /**
     * Initializes the contents of this object.
     * @param value An array of <code>long</code> that identifies the object.
     */
    public void setValue(Object value) {
        // Keeps the caller's array, so later changes to that array change this identifier.
        mValue = (long[])value; }
    /**
     * Builds a related ObjectIdentifer.
     * This allows a new ObjectIdentifier to be created based on an existing
     * one with a dotted-integer string representing the difference. The creates
     * a new Object Identifier with <code>rhs</code> as its base, and using
     * the values in the stringSuffix to add suffix identifiers.
     * <UL>
     * <LI>For example, <code>anObject.setValue(X509.id_at_commonName,
     * "22.33")</code> would set the value of anObject to
     * 2.5.4.3.22.33.
     * </UL>
     * @param base The ObjectIdentifier whose value will be used as the basis.
     * @param stringSuffix The &quot;.&quot; separated integers that
     *   identify the suffix nodes.
     */
    public void setValue(ObjectIdentifier base, String stringSuffix) {
        setValue((long[])arraycat((long[])base.getValue(), makeValue(stringSuffix))); }

    public Object getDefaultValue() {
		return mDefaultValue; }
	public void setDefaultValue(Object value) {
		mDefaultValue = (long[])value; }
	public boolean isDefaultValue() {
		evaluate();
		// An identifier with no value counts as being in the default.
		if(mValue == null) {
			return true; }
		return Arrays.equals(mValue, mDefaultValue); }

    /**
     * Parses a dotted-integer string into a long array.
     * @param stringValue The string to be parsed.
     * @return the long array.
     */
    public long[] makeValue(String stringValue) {
        Vector vectorValue = new Vector();
        // Break the string into its component numbers.
        StringTokenizer st = new StringTokenizer(stringValue, ".", false);
        while(st.hasMoreElements()) {
            vectorValue.addElement(new Long(st.nextToken())); }
        // Now copy back into an array.
        long[] arrayValue = new long[vectorValue.size()];
        for(int k = 0; k < vectorValue.size(); k++) {
            arrayValue[k] = ((Long)vectorValue.elementAt(k)).longValue(); }
        return arrayValue; }
	public String toString() {
		// Called first so that undecoded contents are parsed. Returns null when there is no value.
		getValue();
		if(mValue != null) {
			StringBuffer sb = new StringBuffer();
			// Requires at least one arc.
			sb.append(mValue[0]);
            for(int k = 1; k < mValue.length; k++) {
            	sb.append('.');
            	sb.append(mValue[k]); }
			return sb.toString(); }
		return null; }
    public int hashCode() {
        long hash = 0;
        long[] value = (long[])getValue();
        if(value == null) {
            return super.hashCode(); }
        hash = value.length;
        for(int i = 0; i < value.length; i++) {
            hash += value[i]; }
        return (int)hash; }
    public boolean equals(Object rhs) {
        if(rhs == null) {
            return false; }
        if(!(rhs instanceof ObjectIdentifier)) {
            return false; }
        // getValue() forces the lazy decode on both sides before the arrays are compared.
        long[] lhsValue = (long[])getValue(); // just in case...
        long[] rhsValue = (long[])((ObjectIdentifier)rhs).getValue();
        if(lhsValue == null) {
            // Two identifiers without values compare equal.
            return (rhsValue == null ? true : false); }
        if(rhsValue == null || lhsValue.length != rhsValue.length) {
            return false; }
        for(int i = 0; i < lhsValue.length; i++) {
            if(lhsValue[i] != rhsValue[i]) {
                return false; } }
        return true; }
    /**
     * When the contents octets have been decoded, they are retained until
     * the value is first used. At that time the value is decoded, and the
     * value is retained.
     */
    protected void evaluate() {
        // First check to see if we need to decode the contents.
        if(mDecodeTag != null && mValue == null) {
            // Decoding happens only once: when a decode tag exists and no value has been set yet.
            byte[] octets = mDecodeTag.getEncodedContents();
            if(octets == null || octets.length == 0) {
                throw new RuntimeException("empty OID contents"); }
            long value = 0;
            Vector values = new Vector();
            for(int i = 0; i < octets.length; i++) {
                value = 0;
                int numBytes = 1;       // Number of bytes in number
                // A set high bit means more bytes of the same arc follow. The scan counts them,
                // then adds one for the final byte.
                if((octets[i] & 0x80) != 0) { // Continuation
                    for(; i + numBytes < octets.length
                            && (octets[i + numBytes] & 0x80) != 0; numBytes++);
                    numBytes++; }           // Last byte of number
                // An arc cut off by the end of the contents is rejected.
                if(i + numBytes > octets.length) {
                    throw new RuntimeException("malformed OID contents"); }
                for(int j = 0; j < numBytes; j++) {
                    int k = octets[i + j];
                    k &= 0x7F; // Remove MSB (continuation bit)
                    // For example, 0x86 0x48 gives 6 * 128 + 72 = 840.
                    value = (value << 7) | k; }
                if(i == 0) {
                    // The first subidentifier holds the first two arcs as 40 * first + second.
                    long first = (value < 80) ? value / 40 : 2;
                    values.addElement(new Long(first));
                    values.addElement(new Long(value - first * 40)); }
                else {
                    values.addElement(new Long(value)); }
                // Skips the bytes already consumed; the loop's i++ steps past the last one.
                i += (numBytes - 1); }
            mValue = new long[values.size()];
            for(int i = 0; i < values.size(); i++) {
                mValue[i] = ((Long)values.elementAt(i)).longValue(); }
        }
    }
    // Powers of 128 used for the base-128 encoding of the arcs.
    private static int	exp2 = (int)Math.pow(128, 2);
    private static int	exp3 = (int)Math.pow(128, 3);
    /**
     * mults[k] is 128^k for k = 0..3.
     */
    private static int[]	mults = { 1, 128, exp2, exp3 };
    protected byte[] makeContentsOctets() {
        Vector bytes = new Vector();
        byte[] ba = new byte[1];
        // Requires at least two arcs. For example, 1.2 gives 40 * 1 + 2 = 42. A sum above 127
        // turns negative through the byte cast and is refused below.
        ba[0] =(byte) (40 * mValue[0] + mValue[1]);
        if(ba[0] < 0){
        	String szOID = "";
        	for(int n=0; n<mValue.length; n++){
        		szOID += (n>0?".":"") + mValue[n];
        	}
        	throw new RuntimeException("'" + szOID + "'为非法的OID");
        }
		bytes.addElement(ba);
        // Running total of the contents length, starting with the single first octet.
        int cl = 1;
        for(int i = 2; i < mValue.length; i++) {
            // Each arc is narrowed to int before encoding.
            int num =(int) mValue[i];
            int l = 1;		// byte length
            // Determine len of bytes required to store.
            if(num / mults[3] >= 128) {
                l = 5; }
            else if(num / mults[3] > 0) {
                l = 4; }
            else if(num / mults[2] > 0) {
                l = 3; }
            else if(num / mults[1] > 0) {
                l = 2; }
            ba = new byte[l];
            for(int j = 0; j < l; j++) {
                int k = l - j - 1;
                long mult = k < mults.length ? mults[k] : (long)mults[3] * 128;
                // Most significant 7-bit group first. For 840: ba[0] = 6, num becomes 840 - 768 =
                // 72, then ba[1] = 72, giving 0x86 0x48.
                ba[j] =(byte)(num / mult);
                // Subtracts before the continuation bit is set, so ba[j] still holds the bare
                // digit here.
                num -= ba[j] * mult;
                if(j < l - 1) {
                    ba[j] |= 0x80; } }
            bytes.addElement(ba);
            cl += l; }
        byte[] contents = new byte[cl];
        int j = 0;
        // Joins the pieces in arc order, with the first octet leading.
        for(int i = 0; i < bytes.size(); i++) {
            ba =(byte[])bytes.elementAt(i);
            System.arraycopy(ba, 0, contents, j, ba.length);
            j += ba.length; }
        return contents; }
}
