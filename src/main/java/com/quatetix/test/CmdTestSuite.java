/*
 * Command-level test driver for a device reached over TCP: each CmdTest builds a request,
 * Communication sends it and returns the framed reply, and the test parses it. main first runs an
 * empty list, which only opens and closes the device on its own connection, then on a second
 * connection chains open, key generation, key import, symmetric encrypt and decrypt, SM2 sign,
 * public-key export, verify and close. Later steps consume earlier results through getResult
 * casts, so the order of tests in main matters.
 */
package com.quatetix.test;

import com.quatetix.grUtil.ByteUtil;
import com.quatetix.test.cmd.CloseDeviceTest;
import com.quatetix.test.cmd.ExportSm2PublicKeyTest;
import com.quatetix.test.cmd.GenKeyWithKEKTest;
import com.quatetix.test.cmd.ImportKeyKKEKTest;
import com.quatetix.test.cmd.InternalSM2SignTest;
import com.quatetix.test.cmd.InternalSM2VerifyTest;
import com.quatetix.test.cmd.OpenDeviceTest;
import com.quatetix.test.cmd.SymmetryDecryptTest;
import com.quatetix.test.cmd.SymmetryEncryptTest;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import koal.common.emengine.SymmAlgo;

public class CmdTestSuite
{
    final static byte[] LOGIN_PASSWORD = "11111111".getBytes();
    final static BigInteger m = new BigInteger("d127188670a759a8e1f239a70c403778c19f3622990e7c33b2b6f090b13f08ac658d8ae1406a181a2f0263427bf4e0fc373d393b25c0c197c8755fd4f1a900174d7f3a62c5224de5eb9bbba47469f1ace89d49e72124cc58405a943e07cc95ccf092394f17c399f4b8ad5331033ab3898191305d265d5a3d4bc60d74ae84c0dd", 16);
    final static BigInteger e = new BigInteger("10001", 16);
    final static BigInteger d = new BigInteger("b80a32e679d2886eb70331fff023c1ac1c94404a896bd9969437adcf646816f5bc16a49238e0227d47c84e177e83a845c745b44a7b99f5bfddc08aa7124ea7a842034b2bfe4184e41e6867017a05d4a2ddaebc34932401682c459c65bc437406906b5c3f4f2a45fe9b02fdd06023f725dc88f5008e8131da56f587ce855b7a01", 16);
    final static BigInteger p = new BigInteger("f1f2b622ddab33a08cf878785130ba8d959e5367105a19c2e5945d36abb0c8e9e2a7f2ab9354daf7dae6fea01dec4a693b6d14d0722b647f551531e48c952ffd", 16);
    final static BigInteger q = new BigInteger("dd4cc839d332b07c81f8b3b062c2ad415f195754cb8e2e104282b358dc534576e9d322c6a0099490156655551504705cdc94ffa59e6f6eb41ae13b92ea4b7a61", 16);
    final static BigInteger dp = new BigInteger("e426e3e9ecee4c38d1b65ca3d8ac02bf109fc436240d52cd9e805186045128a4a4bf8aee90782c241da045ebe74bb2bf98f23bf67432c709ebc998cad466ba61", 16);
    final static BigInteger dq = new BigInteger("732c4ed8a96e2c23e090cb13f59254113da936a64efa4446fa1683b8af923708d850a63cb175caf7e1eb4c65e77653f44068db541accebd49858b86491c38e81", 16);
    final static BigInteger coef = new BigInteger("426c4429291e935d8f926aa3d42d801ca9e63f0c93b68997fcecd4ac2bd110aba972c48c030318145aef549aaddc479f770c6173770f3d4f7bee204d5ba3195b", 16);


    final static byte[] x = ByteUtil.hex2bytes("FF66C48244FCA2E64882E2F55A1364FE512F9C10E50DA48D4BEE71E0FAB442D9");
    final static byte[] y = ByteUtil.hex2bytes("63D6FC1B5E2C13D5A8C06F29D8B158A088E747BFE9644E2F98A97B7B195B2464");
    final static byte[] D = ByteUtil.hex2bytes("808C1DAC8D1E28A484F3749CF137B33735AC9E8CB6A0888D423FCFE6D64D7C21");

    /**
     * 16 bytes of plaintext for the encrypt and decrypt round trip.
     */
    final static byte[] srcData = ByteUtil.hex2bytes("12345678123456781234567812345678");
    /**
     * Replaced by the decrypt result in main; the initial bytes are not read there.
     */
    static byte[] decData = ByteUtil.hex2bytes(
        "6140E01D4946981046FF670B47BC2AFD8DB355EBB4203A4C8E7E0E05DA6F48CCA4D039D6D7E327E3ED54409393E5F2D88D45D41225EF1A503DC5C34245DBD8F6290FFA1A59AC69D0EBE1C99CFEA9A7067AC86D62CD9D55DAEBA3F279616459D300A825F68BB0AF010EEF29BDE2F0340E5BAF1C8E1E2CA35D5126857B8463CDAE");

    /**
     * Key index shared by key generation, import and signing; the public-key export passes the
     * literal 1 separately.
     */
    final static int keyIndex = 1;

    final static byte[] rsaProtectedKey = ByteUtil.hex2bytes(
        "A0334159142154083183D5EB698A90B21D96216CCF2C88F5372837F0C9C5CED72C112D0186AAC4E3DA49B9595015A6C234E387E656073EBA9B13F5B8A4E663A296D1E1D0EC2ECB550AAAF52C98FF14A4ED041DFEC0C524A690D767F732E52B1248887D02DD3AC9DC5529F454664E1492C3C5906B88DFA88B8D538A70089A8E47");
    final static byte[] eccProtectedKey = ByteUtil.hex2bytes(
        "100000008AB00FFC64B426ADAFFB86AF9A38E0E2454027DC8DA5EFC5D848DDB23D06A31668350367178D0ED0B3DAEE3BF60754898841878A9F8CFC5CD05C2DD70BDCCF657E1FB454E38E4290A4808B1C9442CA770000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000008E20002612987FF807A99B58F4EE429006BB59A0F67A41A5098804F732D53F27");

    /**
     * Algorithm and null IV are passed unchanged to both the encrypt and decrypt tests, so the two
     * steps agree.
     */
    static SymmAlgo algo = SymmAlgo.SM1;
    static byte[] IV = null;
    final static int keyBits = 16;
    static byte[] encData = null;

    public static void main(String[] args)
        throws Exception
    {
    		CmdTestSuite suite=new CmdTestSuite();
    		List<CmdTest> list=new ArrayList<CmdTest>();
    		suite.run(list);
        System.out.println("---------------------------------------------------------");
        System.out.println("\n\n\n\n\n\n");
        System.out.println("---------------------------------------------------------");
        CmdTest tst = null;

        // If the connection fails, the constructor only prints the error and leaves socket null,
        // so the first sendReceive throws NullPointerException.
        Communication talk = new Communication();
        try {

        suite.run(new OpenDeviceTest(), talk);

        byte[] handle = (byte[])null;
        tst = new GenKeyWithKEKTest(algo, keyIndex, keyBits);
        suite.run(tst, talk);
        // The key-generation result is read as a List: element 0 is the handle used for
        // encryption, element 1 the protected key fed to the import test; any other shape fails
        // with ClassCastException.
        handle = (byte[]) ( (List)tst.getResult()).get(0);
        byte[] protectedKey = (byte[]) ( (List)tst.getResult()).get(1);
        tst = new ImportKeyKKEKTest(algo, keyIndex,protectedKey);
        suite.run(tst, talk);


        tst = new SymmetryEncryptTest(algo,handle, srcData, IV);
        suite.run(tst, talk);
        // This ciphertext is the decrypt step's input, with the same algorithm, handle and IV.
        encData = (byte[]) tst.getResult();
        tst = new SymmetryDecryptTest(algo, handle, encData,IV);
        suite.run(tst, talk);
        decData = (byte[]) tst.getResult();

        // A 32-byte input of all 0xFF bytes is signed and then verified.
        byte[] hash=new byte[32];
        for (int i = 0; i < hash.length; i++)
        {
            hash[i]=(byte)0xFF;
        }
        tst = new InternalSM2SignTest(keyIndex,hash);
        suite.run(tst, talk);
        byte[] signature=(byte[]) tst.getResult();
        
        tst = new ExportSm2PublicKeyTest(1);
        suite.run(tst, talk);
        // Elements 0 and 1 of the export result become the first two arguments of the verify test.
        List<byte[]> obj=(List)tst.getResult();
        tst = new InternalSM2VerifyTest(obj.get(0),obj.get(1),hash,signature);
        suite.run(tst, talk);

        // Not in the finally block here: if an earlier test throws, the close-device command is
        // never sent, though the socket is still closed.
        suite.run(new CloseDeviceTest(), talk);
        } finally {
            if (talk.socket != null) {
                talk.socket.close();
            }
        }

    }

    /**
     * Strict order of request, send, parse; an HsmException from parseResponse or an I/O error
     * propagates unchanged.
     */
    public void run(CmdTest tst, Communication talk)
        throws Exception
    {
        byte[] request = tst.getRequestCmd();

        byte[] bytesResponse = talk.sendReceive(request);

        tst.parseResponse(bytesResponse);

    }

    public void run(List<CmdTest> list)
            throws Exception
        {
        	// Each call opens its own socket and closes it when done. If a test throws after the
        	// device is open, the close-device command is still sent.
        	Communication talk = new Communication();
        	try {
        		// If opening the device itself throws, the close-device command is skipped and
        		// only the socket is closed.
        		run(new OpenDeviceTest(), talk);
        		try {
        			for (int i = 0; i < list.size(); i++) {
        				run(list.get(i), talk);
        			}
        		} finally {
        			run(new CloseDeviceTest(), talk);
        		}
        	} finally {
        		if (talk.socket != null) {
        			talk.socket.close();
        		}
        	}
        }
    /**
     * One TCP connection per instance, opened in the constructor and reused for every sendReceive.
     */
    static class Communication{
    	static String HOST="192.168.1.38";
        static {
			// The static block runs after the field initializer, so the host always comes from the
			// quatetix.cmdtest.host system property or its fallback default.
			HOST=System.getProperty("quatetix.cmdtest.host", "192.168.0.239");
		}
        static final int PORT = 8008;
        
        Communication(){
        	try
            {
                socket = new Socket(HOST, PORT);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
        private Socket socket = null;
        
        /**
         * Writes the whole request, then reads one reply frame: a 12-byte header followed by the
         * rest of the frame.
         */
        public byte[] sendReceive(byte[] request) throws Exception{
        	
        	OutputStream out = socket.getOutputStream();
            InputStream in = socket.getInputStream();

			out.write(request);

			ByteArrayOutputStream bufData = new ByteArrayOutputStream();
			int offset = 0;
			byte[] buf = new byte[12];// 12字节头
			while (offset != 12) {
				// read may return fewer bytes than asked, so this loops until the header is
				// complete; end of stream before that throws EOFException.
				int n = in.read(buf, offset, buf.length - offset);
				if (n < 0) {
					throw new EOFException();
				}
				offset = offset + n;
			}
			bufData.write(buf);
			offset = 0;

			// The int decoded from the header is taken as the frame's total length including the
			// header, e.g. 40 leaves 28 bytes to read; 12 leaves an empty body, and a value below
			// 12 makes the array size negative and throws.
			int readLen = ByteUtil.bytes2int(buf) - buf.length;// 计算剩余数据的长度
			buf = new byte[readLen];
			while (offset < readLen) {
				int n = in.read(buf, offset, readLen - offset);
				if (n < 0) {
					throw new EOFException();
				}
				offset = offset + n;
			}
			bufData.write(buf);
			// Returns header and body together, so parseResponse receives the full frame.
			return bufData.toByteArray();
        }
    }
    
   

}
