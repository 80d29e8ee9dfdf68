/*
 * Converts between bare Base64 text and PEM text. string2PEM wraps Base64 in BEGIN/END marker
 * lines built from a label, breaking the body into 64-character lines through splitStringBySize,
 * and the three wrappers call it with fixed labels. trimPEMTag goes the other way, cutting both
 * markers and the line breaks, while isPEMFormat only tests that both markers are present. Line
 * breaks are "\n" when the file separator is '/' and "\r\n" otherwise.
 */
package com.zentafen.common2.util;

import java.io.File;

/**
 * PEM格式化辅助类
 * 提供了：base64转化成pem，pem转成base64(裁剪)
 */
public class PEMFormatter {
    /**
     * Markers are built as PEM_TAG_BEGIN + label + PEM_TAG and PEM_TAG_END + label + PEM_TAG. The
     * label constants below are the text between them. Within this class only the certificate,
     * certificate request and old request labels are used, by the wrappers.
     */
    protected static final String PEM_TAG = "-----";
    protected static final String PEM_TAG_BEGIN = "-----BEGIN ";
    protected static final String PEM_TAG_END = "-----END ";
    protected static final String PEM_STR_X509_OLD = "X509 CERTIFICATE";
    protected static final String PEM_STR_X509 = "CERTIFICATE";
    protected static final String PEM_STR_X509_PAIR = "CERTIFICATE PAIR";
    protected static final String PEM_STR_X509_TRUSTED = "TRUSTED CERTIFICATE";
    protected static final String PEM_STR_X509_REQ_OLD = "NEW CERTIFICATE REQUEST";
    protected static final String PEM_STR_X509_REQ = "CERTIFICATE REQUEST";
    protected static final String PEM_STR_X509_CRL = "X509 CRL";
    protected static final String PEM_STR_EVP_PKEY = "ANY PRIVATE KEY";
    protected static final String PEM_STR_PUBLIC = "PUBLIC KEY";
    protected static final String PEM_STR_RSA = "RSA PRIVATE KEY";
    protected static final String PEM_STR_RSA_PUBLIC = "RSA PUBLIC KEY";
    protected static final String PEM_STR_DSA = "DSA PRIVATE KEY";
    protected static final String PEM_STR_DSA_PUBLIC = "DSA PUBLIC KEY";
    protected static final String PEM_STR_PKCS7 = "PKCS7";
    protected static final String PEM_STR_PKCS7_SIGNED = "PKCS #7 SIGNED DATA";
    protected static final String PEM_STR_PKCS8 = "ENCRYPTED PRIVATE KEY";
    protected static final String PEM_STR_PKCS8INF = "PRIVATE KEY";
    protected static final String PEM_STR_DHPARAMS = "DH PARAMETERS";
    protected static final String PEM_STR_SSL_SESSION = "SSL SESSION PARAMETERS";
    protected static final String PEM_STR_DSAPARAMS = "DSA PARAMETERS";
    protected static final String PEM_STR_ECDSA_PUBLIC = "ECDSA PUBLIC KEY";
    protected static final String PEM_STR_ECPARAMETERS = "EC PARAMETERS";
    protected static final String PEM_STR_ECPRIVATEKEY = "EC PRIVATE KEY";
    protected static final String PEM_STR_CMS = "CMS";


    /*
     * 把base64字符串转成PEM格式
     */
    public static String string2PEM(String b64String, String pemTag) {
        //去除前面标签中的-号；-----BEGIN <tag>-----
        if (pemTag.indexOf("-") != -1) {
            // Runs only when the label holds a hyphen, and then removes every hyphen in it,
            // wherever it stands.
            pemTag = trimPEMTagHyphe(pemTag);
        }

        //把字符串描述成PEM格式;每行64个字符
        String newB64String = splitStringBySize(b64String, 64);

        StringBuffer sb = new StringBuffer();
        //加pem头标签
        sb.append(PEM_TAG_BEGIN).append(pemTag).append(PEM_TAG);

        //按操作系统平台加换行符
        sb.append(File.separatorChar == '/' ? "\n" : "\r\n");

        // The split body ends in a line break unless it is empty, so the END marker starts its own
        // line. An empty body puts END right after the BEGIN line, and no line break follows END.
        sb.append(newB64String);
        //加pem尾标签
        sb.append(PEM_TAG_END).append(pemTag).append(PEM_TAG);

        return sb.toString();
    }

    /**
     * 移除pem头尾标签中的-号
     *
     * @param pemTag -----BEGIN <tag>-----
     * @return
     */
    static String trimPEMTagHyphe(String pemTag) {
        pemTag = pemTag.replaceAll("\\-", "");
        return pemTag;
    }

    /**
     * 把字符串按用量大小分每行
     *
     * @param value    字符串
     * @param lineSize 行大小
     * @return
     */
    static String splitStringBySize(String value, int lineSize) {
        //把字符串按lineSize个字符分行
        StringBuffer sb = new StringBuffer();
        // Loops while more than lineSize characters remain, so a string of exactly lineSize
        // characters goes to the tail branch. For example, 130 characters at size 64 give lines of
        // 64, 64 and 2, each ending in a line break, while an empty string gives an empty result.
        for (; value.length() > lineSize; ) {
            String line = value.substring(0, lineSize);
            sb.append(line);

            //按操作系统平台加换行符
            sb.append(File.separatorChar == '/' ? "\n" : "\r\n");

            value = value.substring(lineSize);
        }
        if (value.length() > 0) {
            sb.append(value);
            //按操作系统平台加换行符
            sb.append(File.separatorChar == '/' ? "\n" : "\r\n");
        }
        return sb.toString();
    }

    public static String string2CertReqPEM(String b64String) {
        return PEMFormatter.string2PEM(b64String, PEMFormatter.PEM_STR_X509_REQ);
    }

    public static String string2OldCertReqPEM(String b64String) {
        return PEMFormatter.string2PEM(b64String, PEMFormatter.PEM_STR_X509_REQ_OLD);
    }

    public static String string2CertPEM(String b64String) {
        return PEMFormatter.string2PEM(b64String, PEMFormatter.PEM_STR_X509);
    }

    /*
     * 去除pem头尾标签及换行符，得到BASE64字符串；标签不完整时原样返回
     */
    public static String trimPEMTag(String pemValue) {
        //去除BEGIN及后面的标签
        int beginIndex = pemValue.indexOf(PEM_TAG_BEGIN);
        if (beginIndex == -1) {
            return pemValue;
        }
        // Looks for the closing hyphens only after the BEGIN text, and everything up to and
        // including them is cut off.
        int endIndex = pemValue.indexOf(PEM_TAG, beginIndex + PEM_TAG_BEGIN.length());
        if (endIndex == -1) {
            return pemValue;
        }
        pemValue = pemValue.substring(endIndex + PEM_TAG.length());

        //去除END及后面的标签
        beginIndex = pemValue.indexOf(PEM_TAG_END);
        // With no END marker, or no closing hyphens after it, the text after the header is
        // returned with its line breaks still in it.
        if (beginIndex == -1) {
            return pemValue;
        }
        endIndex = pemValue.indexOf(PEM_TAG, beginIndex + PEM_TAG_END.length());
        if (endIndex == -1) {
            return pemValue;
        }
        // Keeps only what lies before the END marker. For example, "-----BEGIN
        // X-----\nAAAA\nBBBB\n-----END X-----" becomes "AAAABBBB" once the line breaks are removed
        // below, while spaces or tabs would stay.
        pemValue = pemValue.substring(0, beginIndex);

        //去除换行符
        pemValue = pemValue.replaceAll("\n", "");
        pemValue = pemValue.replaceAll("\r", "");
        return pemValue;
    }

    /*
     * 同时含有BEGIN和END标签即认为是PEM格式
     */
    public static boolean isPEMFormat(String value) {
        // Neither order nor label is checked: an END before BEGIN, or labels that differ, still
        // count.
        return value.indexOf(PEM_TAG_BEGIN) != -1 && value.indexOf(PEM_TAG_END) != -1;
    }
}
