/*
 * Static transfer overloads between SymmAlgo and int; they return the constants 0 and null.
 */
package com.quatetix.grUtil;

import koal.common.emengine.SymmAlgo;

public class AlgoTranferUtil
{

    public static int transfer(SymmAlgo algo)
    {
        return 0;

    }

    public static SymmAlgo transfer(int algId)
    {

        return null;
    }

}
