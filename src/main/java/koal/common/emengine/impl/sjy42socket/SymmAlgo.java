/*
 * Lists symmetric algorithms, each with a hardware flag, an alias, a key-type id from Constants
 * (null for DES and 3DES) and a key length. algoNameOf maps free-form algorithm strings to one of
 * these constants.
 */
package koal.common.emengine.impl.sjy42socket;

public enum SymmAlgo
{
    SM1(true, "SCB2", Constants.CKK_SGD_SM1_ECB, 16),
    SSF33(true, "SSF33", Constants.CKK_SSF33, 16),
    DES(false, "DES", null, 8),
    TripDES(false, "3DES", null, 24),;

    private int keyLength;
    private boolean isHardwareAlgo;
    private String alias;
    private byte[] algoId;

    SymmAlgo(boolean isHardwareAlgo, String alias, byte[] algoId, int keyLength)
    {
        this.isHardwareAlgo = isHardwareAlgo;
        this.alias = alias;
        this.algoId = algoId;
        this.keyLength = keyLength;
    }

    public static SymmAlgo algoNameOf(String algoName)
    {
        // A null name throws NullPointerException here.
        algoName = algoName.toUpperCase();
        SymmAlgo[] allAlgo = SymmAlgo.values();
        // 取匹配最长的算法，避免"3DES"被识别为"DES"
        SymmAlgo matched = null;
        int matchedLen = 0;
        for (int n = 0; n < allAlgo.length; n++)
        {
            SymmAlgo algo = allAlgo[n];
            String name = algo.name().toUpperCase();
            String alias = algo.alias.toUpperCase();

            // Name and alias are matched as substrings of the uppercased input, keeping the
            // longest hit. "3DES/CBC" contains both "DES" (3) and "3DES" (4), so TripDES wins, and
            // "SCB2_ECB" maps to SM1. A later match of equal length does not replace an earlier
            // one.
            if (algoName.indexOf(name) != -1 && name.length() > matchedLen)
            {
                matched = algo;
                matchedLen = name.length();
            }
            if (algoName.indexOf(alias) != -1 && alias.length() > matchedLen)
            {
                matched = algo;
                matchedLen = alias.length();
            }
        }
        if (matched != null)
        {
            return matched;
        }
        throw new IllegalArgumentException("不支持的对称算法: " + algoName);
    }

    public boolean isHardwareAlgo()
    {
        return this.isHardwareAlgo;
    }

    public byte[] algoId()
    {
        return this.algoId;
    }

    public int keyLength()
    {
        return this.keyLength;
    }
}
