/*
 * Static helpers for splitting on a literal separator, pulling values out of a comma-separated
 * name=value sequence, lenient integer and boolean parsing, and filling byte ranges. replace hands
 * off to StringUtils.replaceAll.
 */
package com.zentafen.common.util;

import java.util.ArrayList;
import java.util.List;

public class MiscUtil {

	public MiscUtil() {
	}

	/**
	 * Leading and interior empty pieces are kept, but a trailing empty piece is dropped:
	 * split("a,,b,", ",") yields "a", "", "b".
	 */
	public static String[] split(String str, String splitvalue) {
		ArrayList list = new ArrayList();
		for (int i = str.indexOf(splitvalue); i >= 0; i = str.indexOf(splitvalue)) {
			list.add(str.substring(0, i));
			str = str.substring(i + splitvalue.length());
		}

		if (!str.equals(""))
			list.add(str);
		return (String[])list.toArray(new String[list.size()]);
	}

	public static String replace(String str, String toFind, String toReplace) {
		return StringUtils.replaceAll(str, toFind, toReplace);
	}

	public static void main(String[] args) {
		// Prints "./tmp/" as a quick check of replace.
		System.out.println(replace(".\\tmp\\", "\\", "/"));
	}
           
    /**
     * Each comma-separated element is split on "=" and its trimmed name compared
     * case-insensitively; the value is the second piece, untrimmed. getRDN("CN=Ann, ou=x, OU=y",
     * "OU") returns "x" and "y". An element like "OU=" splits to just "OU" and contributes "".
     */
    public static String[] getRDN(String RDNSqeuence,String RDNName){
      String[] abc=split(RDNSqeuence,",");
      List temp=new ArrayList();
      for(int i=0;i<abc.length;i++)
     {
      String aa[]=split(abc[i],"=");
      if(aa[0].trim().equalsIgnoreCase(RDNName))
      temp.add(aa.length > 1 ? aa[1] : "");
    }
    String result[]=new String[temp.size()];
    for(int i=0;i<temp.size();i++)
    result[i]=(String) temp.get(i);
    return result;
    }
    
 
   /**
    * Strings with a "0x" prefix in either case parse as hex ("0X1f" gives 31), others as decimal.
    * A Long keeps only its low 32 bits. Null, other types and unparseable text give 0.
    */
   public static int parseInt(Object obj)
    {
        int value = 0;
        try {
            if(obj instanceof String){
                String sz = (String)obj;
                if (sz.toLowerCase().startsWith("0x")) {
                    value = Integer.parseInt(sz.substring(2), 16);
                } else {
                    value = Integer.parseInt(sz);
                }
            } else if (obj instanceof Long){
                value = ((Long)obj).intValue();
            } else if (obj instanceof Integer){
                value =  ((Integer)obj).intValue();
            }
        } catch (Exception ex) {
        }
        return value;

    }

    /**
     * Sets data[index] through data[index + length - 1] to b; a length of zero or less changes
     * nothing.
     */
    public static void memcSet(byte[] data, byte b, int index, int length) {
        for (int i = 0 + index; i < length + index; i++) {
            data[i] = b;
        }
    }

    // 解析字符串参数，转成布尔类型的值；支持：TRUE、YES、ON、FALSE、NO、OFF等；
    public static boolean parseBoolean(Object obj, boolean defaultValue) {

        if (obj == null) {
            return defaultValue;
        }


        if (obj instanceof Boolean) { // 直接转换
            return ( (Boolean) obj).booleanValue();
        }

        if (! (obj instanceof String)) { // 仅支持String类型的参数
            throw new IllegalArgumentException("非法的参数类型，必须为String: " +
                                               obj.getClass().getName());
        }

        String value = (String) obj;
        // TRUE || ON || YES
        if (value.equalsIgnoreCase("TRUE") || value.equalsIgnoreCase("ON") ||
            value.equalsIgnoreCase("YES")) {
            return true;
        }

        // FALSE || OFF || NO
        if (value.equalsIgnoreCase("FALSE") || value.equalsIgnoreCase("OFF") ||
            value.equalsIgnoreCase("NO")) {
            return false;
        }

        // Text outside the six recognised words, including padded forms like " yes", returns false
        // rather than defaultValue, which applies only to null.
        return false;
    }

}
