package kl.security.provider;

public class Util
{

	//Bitwise XOR 2 byte arrays, shorter array is padded with 0's
	public static
	byte[]
	xor(byte b1[], byte b2[])
	{
		// The longer array's tail is copied unchanged, as if XORed with zeros: {1,2,3} ^ {1} gives
		// {0,2,3}. Equal lengths skip both copies.
		int length = Math.max(b1.length, b2.length);
		byte[] result = new byte[length];
		int shorterLength = Math.min(b1.length, b2.length);
		
		for(int i=0;i<shorterLength;i++)
			result[i] = (byte)(b1[i] ^ b2[i]);

		if(b1.length > b2.length)
		{
			System.arraycopy(b1, shorterLength, result,  shorterLength, length - shorterLength);
		}
		else if(b2.length > b1.length)
		{
			System.arraycopy(b2, shorterLength, result,  shorterLength, length - shorterLength);
		}
		return result;
	}

	// encode 2 32-bit ints as 8 bytes (4 bytes each), big endian
	public static
	byte[]
	intsToBytes(int int1, int int2)
	{
		// 0x01020304 and 0x0A0B0C0D give 01 02 03 04 0A 0B 0C 0D.
		byte[] result = new byte[8];
		result[0] = (byte)((int1 >> 24) & 0xFF);
		result[1] = (byte)((int1 >> 16) & 0xFF);
		result[2] = (byte)((int1 >> 8) & 0xFF);
		result[3] = (byte)(int1 & 0xFF);
		result[4] = (byte)((int2 >> 24) & 0xFF);
		result[5] = (byte)((int2 >> 16) & 0xFF);
		result[6] = (byte)((int2 >> 8) & 0xFF);
		result[7] = (byte)(int2 & 0xFF);
		return result;
	}

	// decode 32 bit int from array of bytes (starting at *offset*)
	public static
	int
	bytesToInt(byte b[], int offset)
	{
		// The & 0xFF mask stops sign extension of negative bytes; offset+3 must be inside the
		// array.
		int result = (b[offset++] & 0xFF) << 24;
		result = result | (((b[offset++] & 0xFF) << 16));
		result = result | (((b[offset++] & 0xFF) << 8));
		result = result | (b[offset] & 0xFF);
		return result;
	}

	// encode 32 bit int as 4 bytes, big endian
	public static
	byte[]
	intToBytes(int i)
	{
		byte[] result = new byte[4];
		result[0] = (byte)((i >> 24) & 0xFF);
		result[1] = (byte)((i >> 16) & 0xFF);
		result[2] = (byte)((i >> 8) & 0xFF);
		result[3] = (byte)(i & 0xFF);
		return result;
	}

	// encode multiple 32 bit ints in one large (4*ints.length) bytearray, big endian
	public static
	byte[]
	intsToBytes(int[] input)
	{
		byte[] result = new byte[input.length * 4];
		for(int i=0;i<input.length;i++)
		{
			byte temp[] = intToBytes(input[i]);
			System.arraycopy(temp, 0, result, i*4, temp.length);
		}
		return result;
	}

	// decode short at *offset* from byte array as unsigned int, little endian
	public static
	int
	bytesToShort(byte b[], int offset)
	{
		// b[offset] is the low byte: {0x34, 0x12} gives 0x1234. The result is always 0..65535.
		int result = (b[offset+1] & 0xFF) << 8;
		result = result | (b[offset] & 0xFF);
		return result;
	}

	// encode each short (treated as int) as 2 bytes of result, iteratively, little endian
	public static
	byte[]
	shortsToBytes(int a, int b, int c, int d)
	{
		byte[] result = new byte[8];
		// Only the low 16 bits of each argument are kept.
		result[1] = (byte)((a >>> 8) & 0xFF);
		result[0] = (byte)(a & 0xFF);
		result[3] = (byte)((b >>> 8) & 0xFF);
		result[2] = (byte)(b & 0xFF);
		result[5] = (byte)((c >>> 8) & 0xFF);
		result[4] = (byte)(c & 0xFF);
		result[7] = (byte)((d >>> 8) & 0xFF);
		result[6] = (byte)(d & 0xFF);
		return result;
	}

	//get long (64-bit) value from byte array of 8 bytes, big endian
	public static
	long
	bytesToLong(byte b[])
	{
		// Each byte is widened to long before shifting, because an int shift by 56 would wrap to
		// 24. Only b[0..7] is read.
		long result = ((long)(b[0] & 0xFF)) << 56;
		result = result | ((long)(b[1] & 0xFF) << 48);
		result = result | ((long)(b[2] & 0xFF) << 40);
		result = result | ((long)(b[3] & 0xFF) << 32);
		result = result | ((long)(b[4] & 0xFF) << 24);
		result = result | ((long)(b[5] & 0xFF) << 16);
		result = result | ((long)(b[6] & 0xFF) << 8);
		result = result | (long)(b[7] & 0xFF);
		return result;
	}

	//signed byte to its unsigned value (0..255)
	public static
	int
	fixByte(byte input)
	{
		// -1 becomes 255 and -128 becomes 128.
		if(input < 0)
			return input + 256;
		else
			return input;
	}

	// byte array to hex string, a space before every second byte
	public static
	String
	byteArrayToString(byte[] input)
	{
		StringBuffer sb = new StringBuffer();
		// spacer starts true, so output begins with a space: {0x0A,0x0B,0x0C} gives " 0a0b 0c".
		// Hex digits are lower case.
		boolean spacer = true;
		if(input == null)
		{
			sb.append("null");
		}
		else
		{
			for(int k=0;k<input.length;k++)
			{
				int i = input[k];
				if(i < 0)
					i = i + 256;
				if(spacer)
					sb.append(' ');
				spacer = ! spacer;
				String hex = Integer.toHexString(i);
				// Pads single-digit values so every byte takes two characters.
				if(hex.length() == 1)
					sb.append('0');
				sb.append(hex);
			}
		}
		return sb.toString();
	}

	// 2d byte array to hex string, column by column
	public static
	String
	byteArrayToString(byte[][] input)
	{
		// Every row must be at least input[0].length long, and an empty outer array throws.
		// Column-major: {{1,2},{3,4}} gives " 0103 0204".
		byte[] temp = new byte[input[0].length*input.length];
		for(int j=0;j<input[0].length;j++)
			for(int i=0;i<input.length;i++)
				temp[i+(j*input.length)] = input[i][j];
		return byteArrayToString(temp);
	}

	// 2d byte array to hex string, row by row
	public static
	String
	byteArrayToString2(byte[][] input)
	{
		// Row-major: {{1,2},{3,4}} gives " 0102 0304".
		byte[] temp = new byte[input[0].length*input.length];
		for(int j=0;j<input.length;j++)
			for(int i=0;i<input[0].length;i++)
				temp[i+(j*input[0].length)] = input[j][i];
		return byteArrayToString(temp);
	}

	// int array to hex string
	public static
	String
	intArrayToHexString(int[] input)
	{
		byte temp[] = intsToBytes(input);
		return byteArrayToString(temp);
	}

}
