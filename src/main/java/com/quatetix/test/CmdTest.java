/*
 * Contract for one device command: build request bytes, parse the reply, then read the result.
 */
package com.quatetix.test;

import koal.common.emengine.gb.HsmException;

public interface CmdTest
{



     public byte[] getRequestCmd();



     public void parseResponse(byte[] bytesResponse)
         throws HsmException;


         public Object getResult();



}
