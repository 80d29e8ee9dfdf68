package kl.security.asn1;

/**
 * BitString value.
 * A string of small integers each 0 or 1.
 *
 * <p>bits in an array of octets are ordered from high to low.
 * an array of length 1 contains 8 bits.  For two bits b[0] and b[1] in the first octet,
 * b0 refers to the high bit (1000 0000) and b1 refers to the next lower bit (0100 0000).
 * b2 is the next lower bit (0010 0000), and so on until you reach b7 (0000 0001).
 * Likewise b8 is the high bit of the second octet.
 */
public class BitString extends AbstractDataString
{
    public BitString()
    {
        setType(AsnObject.BIT_STRING);
    }

    public BitString(String identifier)
    {
        this();
        setIdentifier(identifier);
    }

    /**
     * return the value of the given bit.
     *
     * @param bitIndex bit number (bit 0 is the high bit of the first octet)
     * @return bit value of the requested bit
     */
    public boolean getBit(int bitIndex)
    {
        byte[] octets = (byte[])getValue();
        int byteIndex = bitIndex / 8;
        // getBit does not grow the array. An index past the last octet throws
        // ArrayIndexOutOfBoundsException.
        int currentOctet = (int)octets[byteIndex];

        // % binds tighter than >>, so bit 10 selects octet 1 with mask 0x80 >> 2 = 0x20.
        int bitMask = 0x80 >> bitIndex % 8;
        return (currentOctet & bitMask) != 0;
    }

    /**
     * set the given bit, growing the value if needed.
     *
     * @param bitIndex bit number (bit 0 is the high bit of the first octet)
     * @param b bit value to set the given bit
     */
    public void setBit(int bitIndex, boolean b)
    {
        // Growing first keeps byteIndex in range for the read below.
        checkArraySize(bitIndex);
        byte[] octets = (byte[])getValue();
        int byteIndex = bitIndex / 8;
        int currentOctet = (int)octets[byteIndex];
        int bitMask = 0x80 >> bitIndex % 8;
        if (b)
            octets[byteIndex] = (byte)(currentOctet | bitMask);
        else
            octets[byteIndex] = (byte)(currentOctet & ~bitMask);
    }

    private void checkArraySize(int bitIndex)
    {
        byte[] value = (byte[])getValue();
        // Bit 8 needs 2 octets. Added octets are zero, and existing octets are kept.
        int minByteCount = (bitIndex / 8) + 1;
        if (value == null || value.length < minByteCount)
        {
            byte[] newValue = new byte[minByteCount];
            if (value != null)
                System.arraycopy(value, 0, newValue, 0, value.length);
            setValue(newValue);
        }
    }

    /**
     * makes the primitive contents octets.  the first octet holds the
     * number of unused bits in the last octet, which is always 0 here,
     * followed by the value octets.
     *
     * @see #decodePrimitive()
     * @return primitive contents octets
     */
    protected byte[] makeContentsOctets()
    {
        byte[] value = (byte[])getValue();
        byte[] octets = new byte[value.length + 1];

        // 000 implies that the object is a multiple of eight bits long
        octets[0] = 0;

        System.arraycopy(getValue(), 0, octets, 1, value.length);

        return octets;
    }

    /**
     * decode the primitive contents octets into the value octets.
     *
     * @see #makeContentsOctets()
     */
    protected byte[] decodePrimitive()
    {
        byte[] src = mDecodeTag.getOctets();
        int contentOffset = mDecodeTag.getContentOffset();
        int srcOffset = contentOffset + 1;
        // One octet less than the content length, for the unused-bits octet. For example, 4
        // content octets give 3 value octets.
        int length = mDecodeTag.getContentLength() - 1;

        byte[] dest = new byte[length];
        System.arraycopy(src, srcOffset, dest, 0, length);

        // the unused-bits octet is skipped and not applied to the last octet
        return dest;
    }

    /**
     * return the number of bits represented by the instance length.
     * each byte in the value array is fully extended out to eight bits.
     *
     * @return the total number of bits available from the object.
     */
    public int getBitCount()
    {
        byte[] value = (byte[])getValue();
        return value == null ? 0 : value.length * 8;
    }

    /**
     * return a string representation of the value of
     * this object.  octets are given as pairs of
     * hex digits.
     *
     * @return debugging string representing the data octets
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        boolean spacer = true;

        byte[] octets = (byte[]) getValue();

        if (octets == null)
        {
            sb.append("null");
        }
        else
        {
            sb.append("[");
            sb.append(getBitCount());
            sb.append(" bits] ");
            for (int k = 0; k < octets.length; k++)
            {
                // little tricky step to ensure that the value is positive
                int i = octets[k];
                // Bytes are signed, so -1 becomes 255 and prints as "ff".
                if (i < 0) i += 256;
                if (spacer) sb.append(' ');
                // A space comes before every other octet, so octets appear in pairs. Four octets
                // 01 02 03 04 print as "[32 bits]  0102 0304".
                spacer = !spacer; // used above, flipflop
                String hex = Integer.toHexString(i);
                if (hex.length() == 1) sb.append('0'); // pad left with zero
                sb.append(hex);
            }
        }

        return sb.toString();
    }
}
