/*
 * Static helpers for the node connection: loading settings from a properties file into a
 * ConfItemInfo, converting between ints and big-endian bytes, converting bytes to and from
 * upper-case hex text, and packing a tag-length-value record. The hex decoder uses a lookup table
 * filled once in the static block, and setTLV builds both its tag and its length through that
 * decoder. SocketConn uses the int conversions for the 4-byte length prefix of each message.
 */
package com.abc.ebcar.pool.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Properties;

public class PublicFunc {

	
	/**
	 * Indexed by a character's byte value; any entry not set below, including '0', stays zero, so
	 * those characters decode as digit 0.
	 */
	private static byte[] hexDECODECHAR = new byte[256];
	static
	{
		hexDECODECHAR['1'] = 0x01;
		hexDECODECHAR['2'] = 0x02;
		hexDECODECHAR['3'] = 0x03;
		hexDECODECHAR['4'] = 0x04;
		hexDECODECHAR['5'] = 0x05;
		hexDECODECHAR['6'] = 0x06;
		hexDECODECHAR['7'] = 0x07;
		hexDECODECHAR['8'] = 0x08;
		hexDECODECHAR['9'] = 0x09;
		hexDECODECHAR['A'] = 0x0A;
		hexDECODECHAR['B'] = 0x0B;
		hexDECODECHAR['C'] = 0x0C;
		hexDECODECHAR['D'] = 0x0D;
		hexDECODECHAR['E'] = 0x0E;
		hexDECODECHAR['F'] = 0x0F;
		hexDECODECHAR['a'] = 0x0A;
		hexDECODECHAR['b'] = 0x0B;
		hexDECODECHAR['c'] = 0x0C;
		hexDECODECHAR['d'] = 0x0D;
		hexDECODECHAR['e'] = 0x0E;
		hexDECODECHAR['f'] = 0x0F;
	}
	
	/**
	 * 获取连接池配置文件
	 * @return
	 */
	public static int initConfItem(ConfItemInfo confItem) {

		// 1.获取配置文件
		String  filePath = System.getProperty("user.dir");
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(filePath + File.separator + "conf.properties"));

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
        Properties p = new Properties();
        try {
            p.load(fis);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            // The stream is closed whether or not loading succeeded; a failure to close is only
            // printed and does not change the result.
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // 2.初始化连接池配置项
        //前置机ip
        confItem.setSzPhyNodeIP(p.getProperty("ip"));
        //前置机port
        confItem.setnPhyNodePort(Integer.parseInt(p.getProperty("port")));
        //与服务器通信TIME_OUT时间
        confItem.setnTimeOut(Integer.parseInt(p.getProperty("timeOut")));

        // Like port and timeOut above, each key must be present and hold a decimal integer: a
        // missing key gives null, and Integer.parseInt then throws NumberFormatException, which
        // escapes instead of yielding -1.
        confItem.setNComm_Msg_ver(Integer.parseInt(p.getProperty("msg_ver")));
        confItem.setNComm_Msg_reserve(Integer.parseInt(p.getProperty("msg_reserve")));
        confItem.setNComm_Msg_ProcType(Integer.parseInt(p.getProperty("msg_ProcType")));
        confItem.setNComm_Msg_GroupId(Integer.parseInt(p.getProperty("msg_GroupId")));
        confItem.setNComm_Msg_AppNode(Integer.parseInt(p.getProperty("msg_AppNode")));
        
        confItem.setnRSACASign_MsgId(Integer.parseInt(p.getProperty("RSACASign_MsgId")));
        confItem.setnRSACAGetPubKey_MsgId(Integer.parseInt(p.getProperty("RSACAGetPubKey_MsgId")));
        
        return 0;
	}
	
	/**
	 * 整数->byte
	 * @param i
	 * @return
	 */
	public static byte[] convertIntToBytes(int i) {

	    // Most significant byte first, so 258 becomes {0x00, 0x00, 0x01, 0x02} and -1 becomes four
	    // 0xFF bytes.
	    byte[] result = new byte[4];
	    result[0] = (byte) ((i >> 24) & 0xFF);
	    result[1] = (byte) ((i >> 16) & 0xFF);
	    result[2] = (byte) ((i >> 8) & 0xFF);
	    result[3] = (byte) (i & 0xFF);
	    return result;
	}
	
	/**
	 * buf4字节->int
	 * @param buf
	 * @param pos
	 * @return
	 */
	public static int convert4BytesToInt(byte[] buf, int pos) {
        byte[] buffer = new byte[4];
        System.arraycopy(buf, pos, buffer, 0, 4);
        // Signum 1 reads the bytes as an unsigned big-endian number and intValue keeps the low 32
        // bits, so {0x00,0x00,0x01,0x02} gives 258 and four 0xFF bytes give -1; pos + 4 past the
        // array end makes arraycopy throw.
        BigInteger bigInt = new BigInteger(1, buffer);
        return bigInt.intValue();
    }
	
	/**
	 * buf2字节->int
	 * @param buf
	 * @param pos
	 * @return
	 */
	public static int convert2BytesToInt(byte[] buf, int pos) {
        byte[] buffer = new byte[2];
        System.arraycopy(buf, pos, buffer, 0, 2);
        // Read unsigned, two bytes give 0 to 65535 and never a negative: {0xFF,0xFE} gives 65534.
        BigInteger bigInt = new BigInteger(1, buffer);
        return bigInt.intValue();
    }
	
	/**
	 * byte->hexstring
	 * @param value
	 * @return
	 */
	public static String convertByteToString(byte value) {
        String retStr = "";
        // The mask drops the sign bits the shift copies in, so (byte)0xAB gives 'A' here and 'B'
        // on the next line.
        retStr += "0123456789ABCDEF".charAt(0x0F & (value >> 4));
        retStr += "0123456789ABCDEF".charAt(0x0F & value);
        return (retStr);
    }
    
	/**
	 * bytearray->hexstring
	 * @param value
	 * @return
	 */
	public static String convertByteArrayToHEXString(byte[] value) {
        if (value == null) {
            return null;
        }
        int iLen = value.length;
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < iLen; i++) {
            buffer.append(convertByteToString(value[i]));
        }
        return buffer.toString();
    }
    
    /**
     * hexstring->bytearray
     * @param hex
     * @return
     */
	public static final byte[] convertHexStringTobytes(String hex) {
        byte[] bHex = hex.getBytes();
        // Two characters make one byte, so an odd trailing character is dropped.
        byte[] b = new byte[bHex.length / 2];
        for (int i = 0; i < b.length; i++) {
            // High digit times 16 plus low digit: "3F" gives 3 * 16 + 15 = 63.
            b[i] = (byte) (hexDECODECHAR[bHex[i * 2]] * 0x10 + hexDECODECHAR[bHex[i * 2 + 1]]);
        }
        return (b);
    }
	
	/**
	 * 设置TLV格式
	 * @param tag tag域
	 * @param len 数据长度
	 * @param value 数据
	 * @return
	 */
    public static byte[] setTLV(String tag, int len, byte[] value) {
        // The 4 extra bytes are two for the tag and two for the length, so tag must be four hex
        // characters and len at most 0xFFFF; tag "1F01" with len 3 gives 1F 01 00 03 and then
        // three value bytes.
        byte[] tagValue = new byte[4 + len];
        byte[] tagByte = PublicFunc.convertHexStringTobytes(tag);
        byte[] lenByte = PublicFunc.convertHexStringTobytes(String.format("%04X",len));
        int offset = 0;
        System.arraycopy(tagByte, 0, tagValue, offset, tagByte.length);
        offset += tagByte.length;
        System.arraycopy(lenByte, 0, tagValue, offset, lenByte.length);
        offset += lenByte.length;
        // Only the first len bytes of value are copied, so value may be longer than len but not
        // shorter.
        System.arraycopy(value, 0, tagValue, offset, len);
        return tagValue;
    }
}
