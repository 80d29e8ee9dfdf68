package koal.common.emengine.util;

/**
 * A padder that adds PKCS7/PKCS5 padding to a block.
 */
public class PKCS7Padding
{
    public static String getPaddingName()
    {
        return "PKCS7";
    }

    /**
     * add the pad bytes to the passed in block, returning the
     * number of bytes added.
     */
    public static int addPadding(
        byte[]      in,
        int         inOff)
    {
        // The pad value is the number of free bytes: a 16-byte block with inOff 13 gets three
        // bytes of 0x03. An inOff equal to in.length writes nothing and returns 0.
        byte code = (byte)(in.length - inOff);

        while (inOff < in.length)
        {
            in[inOff] = code;
            inOff++;
        }

        return code;
    }

    /**
     * return the number of pad bytes present in the block.
     * @throws Exception if the padded block is corrupted.
     */
    public static int padCount(
        byte[]  in) 
        throws Exception
    {
        
        int count = in[in.length - 1] & 0xff;

        if (count > in.length || count == 0)
        {
            throw new Exception("pad block corrupted");
        }

        for (int i = 1; i <= count; i++)
        {
            if (in[in.length - i] != count)
            {
                throw new Exception("pad block corrupted");
            }
        }

        return count;

    }
    
    /**
     * add the pad bytes to the start of the passed in block, returning the
     * number of bytes added.
     */
    public static int addLeftPadding(
    		byte[]      in,
            int         inOff)
    {
    	// Fills the first in.length - inOff bytes with that count: length 8 and inOff 5 set bytes
    	// 0 to 2 to 3.
    	byte code = (byte)(in.length - inOff);

    	for (int n = 0; n < in.length - inOff; n++) {
    		in[n] = code;
    	}

        return code;
    }
    
    /**
     * return the number of pad bytes present at the start of the block.
     * @throws Exception if the padded block is corrupted.
     */
    public static int padLeftCount(
        byte[]  in) 
        throws Exception
    {
    	
    	// Rejects an empty array before in[0] is read.
    	if (in.length <= 0) {
    		throw new Exception("pad block corrupted");
    	}
    	
        int count = in[0] & 0xff;

        if (count > in.length)
        {
            throw new Exception("pad block corrupted");
        }

        // Starts at 1 because in[0] is the count byte itself.
        for (int i = 1; i < count; i++)
        {
            if (in[i] != count)
            {
                throw new Exception("pad block corrupted");
            }
        }

        return count;

    }
}
