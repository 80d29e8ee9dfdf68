/*
 * Works out which installed charset matches the JVM's default encoding and keeps it in a lazily
 * built singleton. It encodes a fixed Chinese sample with every available charset and compares the
 * bytes against the default-encoded sample, keeping the first match. Instance methods report that
 * charset and whether it belongs to the GB family. Static helpers test arbitrary strings by
 * encoding and decoding them through charsets.
 */
package com.zentafen.common.util;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.SortedMap;

public class LocaleCharset {
    private static LocaleCharset hInst = null;
    private static final String HZ_DATA_TMPL = "中文";
    public static Charset EN_US = Charset.forName("US-ASCII");
    public static Charset GB2312 = Charset.forName("GB2312");
    public static Charset GBK = Charset.forName("GBK");
    public static Charset GB18030 = Charset.forName("GB18030");
    public static Charset UTF8 = Charset.forName("UTF-8");
    public static Charset ISO8859_1 = Charset.forName("ISO8859-1");
    /**
     * Stays US-ASCII when no available charset reproduces the default-encoded sample.
     */
    private Charset localCharset = EN_US;

    /**
     * Synchronized so the first caller builds and initializes the instance once; later calls
     * return it without rescanning the charsets.
     */
    public static synchronized LocaleCharset getInstance() {
        if (hInst == null) {
            hInst = new LocaleCharset();
            hInst.initialize();
        }
        return hInst;
    }

    private void initialize(){
        SortedMap<?, ?> map = Charset.availableCharsets();
        String[] keys = map.keySet().toArray(new String[]{});

        // The no-argument getBytes uses the platform default charset, so these bytes are the
        // reference every candidate is compared with.
        byte[] originData = HZ_DATA_TMPL.getBytes();

        // availableCharsets is sorted by name, so when several charsets encode the sample
        // identically, the alphabetically first one is kept.
        for (int n = 0; n < keys.length; n++) {
            String key = keys[n];
            Charset charset = (Charset)map.get(key);

            try {
                // Charsets that cannot encode throw here and are skipped by the catch. Unmappable
                // characters instead become replacement bytes, which then fail the comparison.
                ByteBuffer encodedBuf = charset.encode(HZ_DATA_TMPL);
                byte[] encodedData = new byte[encodedBuf.remaining()];
                encodedBuf.get(encodedData);
                if (byteArrayCompare(originData, encodedData)){
                    localCharset = charset;
                    return;
                }
            } catch (Exception ex) {
                continue;
            }
        } // for

    }

    public boolean isChineseCharset(){
       boolean isChineseEnv =(
           localCharset.equals(GB2312) ||
           localCharset.equals(GBK) ||
           localCharset.equals(GB18030)
           );
       if (!isChineseEnv){    
    	   // The property is read through a privileged action and printed, together with every
    	   // available charset name, only when the detected charset is not GB-family. The return
    	   // value depends only on the comparison above.
    	   PrivilegedAction pa = new GetPropertyAction("file.encoding");
          String csn = (String) AccessController.doPrivileged(pa);

          System.out.println("Charset.defaultCharset():" + csn);


          SortedMap<?, ?> map = Charset.availableCharsets();
          String[] keys = map.keySet().toArray(new String[]{});

          for (int n = 0; n < keys.length; n++) {
              String key = keys[n];
              System.out.println("Supported Charset: " + key );
          }
       }
       return isChineseEnv;
    }

    public String getLocalCharset(){
        return localCharset.displayName();
    }

    /**
     * Empty arrays count as a mismatch, so an empty reference never matches an empty encoding.
     */
    private static boolean byteArrayCompare(byte[] data1, byte[] data2){
        if (data1 == null || data2 == null) return false;
        if (data1.length != data2.length ) return false;
        int size = data1.length;
        if (size == 0) {
            return false;
        }
        for (int n = 0; n < size; n++){
            if (data1[n]!=data2[n]){
                return false;
            }

        }
        return true;
    }

    //判断一个字符串是否是中文字符串：其GBK编码按中文字符集读回后不变（ASCII亦然）
  public static boolean isChineseCharset(String value) {
    // Encodes as GBK, then decodes with GBK, then GB2312, then GB18030. Characters GBK cannot map
    // become replacement bytes and fail all three checks. A null value throws inside each try and
    // ends as false.
    try {
      String encodeValue = new String(value.getBytes(GBK.name()), GBK.name());
      if (encodeValue.equals(value))
        return true;
    } catch (Exception ex) {
    }
    try {
      String encodeValue = new String(value.getBytes(GBK.name()), GB2312.name());
      if (encodeValue.equals(value))
        return true;
    } catch (Exception ex) {
    }
    try {
      String encodeValue = new String(value.getBytes(GBK.name()), GB18030.name());
      if (encodeValue.equals(value)) {
        return true;
      } else {
        return false;
      }
    } catch (Exception ex) {
    }

    return false;
  }

  //得到字符串的类型（编码类型）
  public static String charsetName(String value) {
    // Returns the name of the first charset, in sorted-name order, whose encode-then-decode
    // reproduces the value. An ASCII-only string matches the first ASCII-compatible charset in
    // that order, so the result names a charset that can hold the text, not necessarily the one it
    // came from.
    SortedMap<?, ?> map = Charset.availableCharsets();
    String[] keys = map.keySet().toArray(new String[]{});

    for (int n = 0; n < keys.length; n++) {
        String key = keys[n];
        Charset charset = (Charset)map.get(key);
        try {
            ByteBuffer encodedBuf = charset.encode(value);
            byte[] encodedData = new byte[encodedBuf.remaining()];
            encodedBuf.get(encodedData);
            String encdoedValue=new String(encodedData,charset.name());
            if(value.equals(encdoedValue)){
                return charset.name();
            }
        } catch (Exception ex) {
            continue;
        }
    }
    return "_UNKNOWN_CHARSET_";
}

}
