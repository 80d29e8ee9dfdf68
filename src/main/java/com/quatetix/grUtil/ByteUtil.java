package com.quatetix.grUtil;

/**
 * Byte helpers for the device packets: 4-byte ints in the device's byte order (low byte first)
 * and hex text.
 */
public class ByteUtil
{
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Upper-case hex, two characters per byte.
     */
    public static String bytes2hex(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes)
        {
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Hex text (either case) to bytes; an odd or non-hex string throws IllegalArgumentException.
     */
    public static byte[] hex2bytes(String hex)
    {
        if (hex.length() % 2 != 0)
        {
            throw new IllegalArgumentException("hex string of odd length: " + hex.length());
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++)
        {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0)
            {
                throw new IllegalArgumentException("not a hex string: " + hex);
            }
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        return bytes;
    }

    public static int bytes2int(byte[] bytes)
    {
        return bytes2int(bytes, 0);
    }

    /**
     * The 4 bytes at offset, low byte first.
     */
    public static int bytes2int(byte[] bytes, int offset)
    {
        return (bytes[offset] & 0xFF) | ((bytes[offset + 1] & 0xFF) << 8)
            | ((bytes[offset + 2] & 0xFF) << 16) | ((bytes[offset + 3] & 0xFF) << 24);
    }

    public static byte[] int2bytes(int value)
    {
        byte[] bytes = new byte[4];
        int2byteCat(value, bytes, 0);
        return bytes;
    }

    /**
     * Writes value into dest at offset, low byte first.
     */
    public static void int2byteCat(int value, byte[] dest, int offset)
    {
        dest[offset] = (byte) value;
        dest[offset + 1] = (byte) (value >>> 8);
        dest[offset + 2] = (byte) (value >>> 16);
        dest[offset + 3] = (byte) (value >>> 24);
    }
}
