/*
 * Static string helpers: literal-separator split and join, first, all and case-insensitive
 * replacement, Base64 conversion through GB2312 text, byte-length right padding, random digit and
 * letter generation, and empty checks. replaceAll builds on replaceFirst, and MiscUtil.replace
 * delegates to replaceAll.
 */
package com.zentafen.common.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class StringUtils {

    /**
     * Unlike MiscUtil.split, a trailing separator keeps a final empty piece: "a,b," gives "a",
     * "b", "", and "," gives two empty strings.
     */
    public static String[] split(String src, String sepr) {
        if (src == null || src.length() == 0) {
            return new String[0];
        }
        if (sepr == null || sepr.length() == 0) {
            return new String[0];
        }
        List<String> strList = new ArrayList<String>();
        int pos = 0;
        while ( (pos = src.indexOf(sepr)) != -1) {
            strList.add(src.substring(0, pos));
            src = src.substring(pos + sepr.length());
        }

        if (src.length() > 0) {
            strList.add(src);
        }
        else{
            strList.add("");
        }

        return strList.toArray(new String[] {});
    }

    /**
     * An empty array gives "", and a null element is appended as "null".
     */
    public static String join(String[] src, String seperator) {
        if (null == src){
            return null;
        }
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < src.length; i++) {
            if (i > 0) {
                sb.append(seperator);
            }
         sb.append(src[i]);
      }
      return sb.toString();
   }


   public static String replaceFirst(String src, String pattern, String replaceTo) {
        if (src == null || pattern == null || replaceTo == null) {
            throw new IllegalArgumentException(
                    "src, pattern, replaceTo cannot be null!");
        }
        String result = src;
        int pos;
        // An empty pattern matches at index 0, so replaceTo is inserted at the front.
        if ( (pos = src.indexOf(pattern)) != -1) {
            StringBuffer str = new StringBuffer();
            str.append(src.substring(0, pos));
            str.append(replaceTo);
            str.append(src.substring(pos + pattern.length()));
            result = str.toString();
        }
        return result;
    }

    public static String replaceAll(String src, String pattern, String replaceTo) {
        if (pattern == null || pattern.length() == 0) {
            return src;
        }

        // When replaceTo itself contains pattern, a single left-to-right pass is made instead.
        if (replaceTo != null && replaceTo.indexOf(pattern) != -1) {
            return src.replace(pattern, replaceTo);
        }
        String result = src;
        // Each pass rescans from the start, so matches formed by joining replaced text are also
        // replaced. replaceAll("aab", "ab", "b") gives "ab" and then "b", where String.replace
        // would give "ab". A null replaceTo reaches replaceFirst, which throws when src contains
        // pattern.
        while (result.indexOf(pattern) != -1) {
            result = replaceFirst(result, pattern, replaceTo);
        }
        return result;
    }

  public static String replaceAllNoCase(String srcValue, String oldStr, String newStr)
  {
       if ((srcValue != null) && (oldStr != null) && (newStr != null)) {
         if ((srcValue.length() == 0) || (oldStr.length() == 0)) {
     return srcValue;
   }
       } else{
      return srcValue;
       }
   int beginIndex, endIndex;
        int searchIndex = 0;

       while (true) {
   // The source is lower-cased on every pass, and the search resumes after the inserted newStr, so
   // replacement text is not matched again. replaceAllNoCase("Abcab", "AB", "x") first gives
   // "xcab", then finds "ab" at index 2; since it ends the string, the result is "xcx".
   beginIndex = srcValue.toLowerCase().indexOf(oldStr.toLowerCase(), searchIndex);
   endIndex = beginIndex + oldStr.length();
         if (beginIndex == -1) {
     break;
         }
         if (endIndex == srcValue.length()) {
     srcValue = srcValue.substring(0, beginIndex) + newStr;
     break;
         } else {
     srcValue = srcValue.substring(0, beginIndex) + newStr + srcValue.substring(endIndex);
     searchIndex = beginIndex + newStr.length();
         }
     }

     return srcValue;
    }

    public static String b64Encode(String s) throws UnsupportedEncodingException {
        if (s == null) {
            return "";
        }
        // Characters GB2312 cannot map become replacement bytes before encoding.
        byte b[] = s.getBytes("GB2312");
        return new String(Base64.encode(b));
    }

    public static String b64Decode(String s) throws UnsupportedEncodingException {
        if (s == null) {
            return "";
        }
        // Reverses b64Encode by reading the Base64 text as ISO-8859-1 bytes and interpreting the
        // decoded bytes as GB2312.
        byte b[] = s.getBytes("ISO-8859-1");
        return new String(Base64.decode(b), "GB2312");
    }

    /**
     * 判断一个字符串是否以子串开始
     * @param src source string
     * @param subString
     * @return boolean
     */
    public static boolean startWith(String src, String subString) {
        boolean bRet = false;
        // The length check makes a longer subString return false without searching; otherwise the
        // prefix must be found at index 0.
        if (src.length() >= subString.length()) {
            bRet = (0 == src.indexOf(subString));
        }
        return bRet;
    }

       /**
     * 右边扩展并且重复字符串到固定大小
     * @param src 源字符串
     * @param allSize 表示最后返回的字符个数大小
     * @param padding 表示用来扩充的补丁字符串
     * @return 如果src后相应补丁字符串后益处了allSize，则会返回相应的子串
     */
    public static String rPaddingStr(String src, int allSize, String padding) {
        if (src == null) {
            return "";
        }

        // All sizes are default-charset byte counts, not characters. A src already at or over
        // allSize is returned unchanged rather than cut.
        if (src.getBytes().length >= allSize) {
            return src;
        }

        if (padding == null || padding.getBytes().length == 0) {
            return src;
        }

        while (true) {
            if (src.getBytes().length + padding.getBytes().length >= allSize) {
                if (src.getBytes().length + padding.getBytes().length ==
                    allSize) {
                    return src + padding;
                }
                // Fills the remaining room with the longest prefix of padding that fits.
                // rPaddingStr("ab", 7, "xyz") appends "xyz" to reach 5 bytes, then room 2 takes
                // "xy", giving "abxyzxy". With multi-byte padding the result may stop short of
                // allSize.
                int room = allSize - src.getBytes().length;
                int end = 0;
                while (end < padding.length() &&
                       padding.substring(0, end + 1).getBytes().length <= room) {
                    end++;
                }
                return src +
                    padding.substring(0, end);
            }
            src += padding;
        }
    }

    /**
     * 生成一个随机的十进制数字
     * @return char 数字字符
     */
    public static char genRandomDec()  {
        // Math.random is in [0, 1), so the truncated product is 0 through 9; the letter versions
        // use 26 the same way.
        return (char) ('0' + (int) (Math.random() * 10));
    }

    /**
     * 生成若干个随机的数字字符串
     * @param size 生成的数字字符串个数
     * @return String
     */
    public static String genRandomDec(int size) {
        StringBuffer sb = new StringBuffer();
        // A size of zero or less yields "".
        while (size-- > 0) {
            sb.append(genRandomDec());
        }
        return sb.toString();
    }

    /**
     * 生成一个随机的小写字母
     * @return char 小写字母
     */
    public static char genRandomLowerAlpha() {
        return (char) ('a' + (int) (Math.random() * 26));
    }

    /**
     * 生成若干个随机的小写字母组成的字符串
     * @param size int
     * @return String
     */
    public static String genRandomLowerAlpha(int size) {
        StringBuffer sb = new StringBuffer();
        while (size-- > 0) {
            sb.append(genRandomLowerAlpha());
        }
        return sb.toString();
    }

    /**
     * 生成一个随机的大写字母
     *
     * @return char
     */
    public static char genRandomUpperAlpha() {
        return (char) ('A' + (int) (Math.random() * 26));
    }

    /**
     * 生成若干个随机的大写字母组成的字符串
     *
     * @param size int
     * @return String
     */
    public static String genRandomUpperAlpha(int size) {
        StringBuffer sb = new StringBuffer();
        while (size-- > 0) {
            sb.append(genRandomUpperAlpha());
        }
        return sb.toString();
    }


    /**
     * 判断字符串是否为空
     * @param str
     * @return boolean 为空时返回 true
     */
    public static boolean isEmptyString(String str){
        if (str == null){
            return true;
        }
        return (str.length()==0)? true :false;
    }

    /**
     * 判断字符串是否为空
     * @param str
     * @return boolean 为空时返回 true
     */
    public static boolean isEmptyStringWithTrim(String str){
        if (str == null){
            return true;
        }
        // trim drops characters up to U+0020, so whitespace-only text counts as empty.
        return (str.trim().length()==0)? true :false;
    }


}
