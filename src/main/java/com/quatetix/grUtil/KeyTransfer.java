package com.quatetix.grUtil;

//key transfer 
public class KeyTransfer
{
   /**
     * 对存储区索引进行转换。
     * @param keyIndex 存储区索引
     * @param keyUsage key的用途（usage），为 0x00010200 时得到偶数索引，否则得到奇数索引
     *                 
     * @return int 内部存储区索引
     */
    static public int transferKeyIndex2InternalKeyIndex(int keyIndex, int keyUsage)
    {

        int internalKeyIndex = 0;

        // Each external index owns a pair of internal slots. Index 3 maps to 6 for usage
        // 0x00010200.
        if (keyUsage == 0x00010200)
        {
            internalKeyIndex = keyIndex << 1;

        } else
        {
            // Odd slot of the pair, one below the even one: index 3 maps to 5 here.
            internalKeyIndex = (keyIndex << 1) - 1;
        }


        return internalKeyIndex;

    }
}
