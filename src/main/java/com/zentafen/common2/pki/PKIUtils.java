/*
 * Gathers static helpers for PKI structures: reading, removing and adding X.509 extensions in an
 * Extensions list, and pulling the requested extensions out of a Base64 or PEM PKCS#10 request. It
 * also maps signature algorithm aliases to OIDs and back through one shared table, and chooses
 * UTCTime or GeneralizedTime for a date by the YEAR_2050 boundary. Its last helpers delete one
 * element from an ASN.1 SEQUENCE OF or SET OF by rebuilding it. The methods are independent of one
 * another and share only the YEAR_2050 date and the NAMED_SIG_ALGO table.
 */
package com.zentafen.common2.pki;

import com.zentafen.common.util.Base64;
import com.zentafen.common2.util.PEMFormatter;
import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.SequenceOf;
import kl.security.asn1.SetOf;
import kl.security.pki.crmf.Time;
import kl.security.pki.pkcs10.CertificationRequest;
import kl.security.pki.pkcs9.AttributeTypeAndValue;
import kl.security.pki.pkcs9.ExtensionRequest;
import kl.security.pki.pkcs9.ExtensionRequestSet;
import kl.security.pki.pkcs9.Identifiers;
import kl.security.pki.x509.Extension;
import kl.security.pki.x509.Extensions;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 该类主要用于PKI相关的通用性操作封装.
 */
public class PKIUtils {

    /** 2050.01.01, UTCTime 与 GeneralizedTime 的分界 */
    public static Date YEAR_2050 = null;
    static {
        // Starting from epoch zero fixes hour, minute, second and millisecond instead of taking
        // them from the current time. They are taken in UTC at the epoch.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        // Time fields keep their epoch values after set(), so YEAR_2050 is exactly midnight UTC on
        // the first day of 2050, the first instant written as GeneralizedTime.
        cal.setTimeInMillis(0);
        cal.set(2050, Calendar.JANUARY, 1);
        YEAR_2050 = cal.getTime();
    }

    /**
     * 用于分析需要支持的签名算法
     * <p>
     * [0]:签名算法别名<br>
     * [1]:签名算法OID
     */
    private static String[][] NAMED_SIG_ALGO = new String[][] { { "SHA1WithRSA", "1.2.840.113549.1.1.5" },
            { "RSAWithSHA1", "1.2.840.113549.1.1.5" }, { "SHA1WithECDSA", "1.2.840.10045.4.1" },
            { "ECDSAWithSHA1", "1.2.840.10045.4.1" }, { "SHA256WithRSA", "1.2.840.113549.1.1.11" },
            { "RSAWithSHA256", "1.2.840.113549.1.1.11" }, { "SHA256WithECDSA", "1.2.840.10045.4.3.2" },
            { "ECDSAWithSHA256", "1.2.840.10045.4.3.2" },

            { "SM3WithSM2", "1.2.156.10197.1.501" }, { "SM2WithSM3", "1.2.156.10197.1.501" },
            { "SHA1WithSM2", "1.2.156.10197.1.502" }, { "SM2WithSHA1", "1.2.156.10197.1.502" },
            { "SHA256WithSM2", "1.2.156.10197.1.503" }, { "SM2WithSHA256", "1.2.156.10197.1.503" },
            { "PZMS7WithPMECC", "1.2.156.10197.1.1000.11" }, };

    /**
     * 获取指定OID的扩展项
     * 
     * @param exts
     *            所有扩展项列表
     * @param oid
     *            需要查询的扩展项
     * @return null : 扩展项不存在; 否则为扩展项数据(DER编码方式)
     */
    public static byte[] ext_getExtValue(Extensions exts, ObjectIdentifier oid) {

        // A linear scan that stops at the first extension with a matching OID, so with duplicates
        // only the earliest value is returned; an empty list gives null.
        for (int i = 0; i < exts.getComponentCount(); i++) {
            Extension ext = exts.getExtension(i);

            if (ext.getExtnID().equals(oid)) {
                // found
                return ext.getExtnValueValue();
            }
        }
        return null;
    }

    /**
     * 获取指定的扩展项
     * 
     * @param exts
     *            所有扩展项列表
     * @param szOid
     *            需要查询的扩展项,格式: 1.2.3.4
     * @return null : 扩展项不存在; 否则为扩展项数据(DER编码方式)
     */
    public static byte[] ext_getExtValue(Extensions exts, String szOid) {

        // Builds a temporary OID from the dotted string and delegates to the ObjectIdentifier
        // overload.
        ObjectIdentifier oid = new ObjectIdentifier("extOid");

        oid.setValue(szOid);
        return ext_getExtValue(exts, oid);
    }

    /**
     * 删除指定的扩展项
     * <p>
     * 注意: 如果目标扩展项存在多个, 将删除所有出现的.
     * 
     * @param exts
     *            所有扩展项列表
     * @param oid
     *            需要删除的扩展项
     */
    public static void ext_removeExtension(Extensions exts, ObjectIdentifier oid) {

        // Works from a backup because exts is cleared next; the loop reads every original entry
        // from bakExts and re-adds only those with a different OID, keeping their order.
        Extensions bakExts = new Extensions();

        bakExts.copy(exts);
        exts.clearComponents();

        for (int i = 0; i < bakExts.getComponentCount(); i++) {
            Extension ext = bakExts.getExtension(i);

            if (!ext.getExtnID().equals(oid)) {
                exts.addComponent(ext);
            }
        }
    }

    /**
     * 增加或替换指定扩展项
     * 
     * @param exts
     *            所有扩展项列表
     * @param oid
     *            需要增加/替换的扩展项
     * @param extValue
     *            需要增加/替换的扩展项内容(DER格式)
     */
    public static void ext_addOrUpdateExtension(Extensions exts, ObjectIdentifier oid, byte[] extValue) {

        // 循环查看是否存在该OID的扩展项
        for (int i = 0; i < exts.getComponentCount(); i++) {
            // Only the first extension with this OID is updated, and its critical flag is left as
            // it was; any later duplicate is untouched.
            Extension ext = exts.getExtension(i);

            if (ext.getExtnID().equals(oid)) {
                // 已存在, 替换扩展项值
                ext.getExtnValue().setValue(extValue);
                return;
            }
        }

        // 如果代码运行到这里, 则说明需要重新创建一个扩展项
        Extension ext = new Extension("ext");

        // A new extension is appended at the end of the list and marked non-critical.
        ext.getExtnID().copy(oid);
        ext.getCritical().setValue(Boolean.FALSE);

        ext.getExtnValue().setValue(extValue);
        exts.addComponent(ext);
    }

    /**
     * 增加或替换指定扩展项
     * 
     * @param exts
     *            所有扩展项列表
     * @param oid
     *            需要增加/替换的扩展项
     * @param extValue
     *            需要增加/替换的扩展项内容(DER格式)
     * @param critical
     *            是否关键项
     */
    public static void ext_addOrUpdateExtension(Extensions exts, ObjectIdentifier oid, byte[] extValue, boolean critical) {

        // 循环查看是否存在该OID的扩展项
        for (int i = 0; i < exts.getComponentCount(); i++) {
            Extension ext = exts.getExtension(i);

            // An existing extension keeps its old critical flag; the critical argument applies
            // only when a new extension is created below.
            if (ext.getExtnID().equals(oid)) {
                // 已存在, 替换扩展项值
                ext.getExtnValue().setValue(extValue);
                return;
            }
        }

        // 如果代码运行到这里, 则说明需要重新创建一个扩展项
        Extension ext = new Extension("ext");

        ext.getExtnID().copy(oid);
        ext.getCritical().setValue(critical);

        ext.getExtnValue().setValue(extValue);
        exts.addComponent(ext);
    }

    /**
     * 从PKCS10请求提取扩展项列表
     * 
     * @param b64PKCS10Req
     *            B64 编码的PKCS10
     * @return 扩展项列表.
     * @throws Exception
     *             PKCS10请求无法解析
     */
    public static Extensions ext_getExtsFromPKCS10Req(String b64PKCS10Req) throws Exception {

        CertificationRequest p10Req = new CertificationRequest();
        try {
            // PEM tags are stripped first, so both bare Base64 and PEM input are accepted; any
            // decode failure is rethrown with the input text attached.
            b64PKCS10Req = PEMFormatter.trimPEMTag(b64PKCS10Req);
            p10Req.decode(Base64.decode(b64PKCS10Req.getBytes()));
        } catch (Exception e) {
            throw new Exception("PKCS10请求无法解析: " + e.getMessage() + "\r\n[PKCS10]: \r\n" + b64PKCS10Req, e);
        }

        // An empty list, not null, is returned when the request has no attributes, no
        // extensionRequest attribute, or an empty value set.
        Extensions extOfReq = new Extensions();

        // 没有扩展属性, 返回空列表
        if (p10Req.getAttributes().getComponentCount() == 0) {
            return extOfReq;
        }

        // 在所有属性项中查找扩展项属性
        AttributeTypeAndValue attrExts = null;
        // Only the first attribute typed as extensionRequest is used; later ones are ignored.
        for (int i = 0; i < p10Req.getAttributes().getComponentCount(); i++) {
            AttributeTypeAndValue attr = (AttributeTypeAndValue) (Object) p10Req.getAttributes().getComponent(i);
            if (attr.getAttributeType().equals(Identifiers.extensionRequest)) {
                attrExts = attr;
                break;
            }
        }

        // 没有扩展项属性, 返回空列表
        if (attrExts == null) {
            return extOfReq;
        }

        // 从attrExts提取出对应的扩展项属性值
        ExtensionRequestSet extReqSet = (ExtensionRequestSet) (Object) attrExts.getAttributeValue().getActual();
        if (extReqSet == null || extReqSet.getComponentCount() == 0) {
            return extOfReq;
        }

        // 从第[0]个extReqSet中, 提取扩展项列表
        extOfReq = (ExtensionRequest) extReqSet.getComponent(0);

        // Only the first value of the extensionRequest set is returned; any further values are
        // ignored.
        return extOfReq;
    }

    // ---------------------------------------------------------------------
    // ---------------------------------------------------------------------
    // Help Functions for signature algorithm
    // ---------------------------------------------------------------------
    // ---------------------------------------------------------------------

    //
    // 根据签名算法别名获取签名算法OID, 不存在则返回null
    //
    public static ObjectIdentifier algo_getSigAlgoOidByAlias(String alias) {
        // The alias match ignores case, so "sha256withrsa" finds "1.2.840.113549.1.1.11"; a new
        // ObjectIdentifier is built on every call, and a null or unknown alias gives null.
        if (alias != null) {
            for (int n = 0; n < NAMED_SIG_ALGO.length; n++) {
                if (NAMED_SIG_ALGO[n][0].equalsIgnoreCase(alias)) {
                    // 新建 OID
                    String oidName = NAMED_SIG_ALGO[n][1];

                    ObjectIdentifier oid = new ObjectIdentifier("SigAlgoOID");

                    oid.setValue(oidName);
                    return oid;
                }
            }
        }
        return null;
    }

    //
    // 根据签名算法OID获取签名算法别名, 不存在则返回null
    //
    public static String algo_getSigAlgoAliasByOid(ObjectIdentifier oid) {
        // Matches on the OID's toString(), so a lookup succeeds only when that text equals a
        // dotted string stored in the table.
        return algo_getSigAlgoAliasByOid(oid.toString());
    }

    public static String algo_getSigAlgoAliasByOid(String szOid) {
        if (szOid != null) {
            // All but the last OID in the table appear under two aliases, and the scan returns the
            // first one: "1.2.156.10197.1.501" yields "SM3WithSM2", never "SM2WithSM3".
            for (int n = 0; n < NAMED_SIG_ALGO.length; n++) {
                if (NAMED_SIG_ALGO[n][1].equalsIgnoreCase(szOid)) {
                    return NAMED_SIG_ALGO[n][0];
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------
    // Help Functions for Time
    // ---------------------------------------------------------------------

    /**
     * 方便的Helper函数: 设置Time的Actual组件, 由于UTCTime只能表达到49年(含)，因此: 对于2050年以后的日期, 使用
     * GeneralizedTime；对于2050年以前的日期, 使用UTCTime.
     * 
     * @param time
     * @param date
     */
    public static void asn_setTimeWith2050YearCheck(Time time, Date date) {
        // !before() sends the boundary itself to GeneralizedTime: one millisecond before the start
        // of 2050 is written as UTCTime, and the first instant of 2050 onward as GeneralizedTime.
        // setActual selects the CHOICE alternative before its value is set.
        if (!date.before(YEAR_2050)) {
            time.setActual(time.getGeneralTime());
            time.getGeneralTime().setValue(date);
        } else {
            time.setActual(time.getUtcTime());
            time.getUtcTime().setValue(date);
        }
    }

    /**
     * 方便的Helper函数: 设置Time(x509)的Actual组件, 由于UTCTime只能表达到49年(含)，因此: 对于2050年以后的日期,
     * 使用 GeneralizedTime；对于2050年以前的日期, 使用UTCTime.
     * 
     * @param time
     * @param date
     */
    public static void asn_setTimeWith2050YearCheck(kl.security.pki.x509.Time time, Date date) {
        // Same rule as the crmf Time overload; only the accessor names of the X.509 Time differ.
        if (!date.before(YEAR_2050)) {
            time.setActual(time.getGeneralizedTime());
            time.getGeneralizedTime().setValue(date);
        } else {
            time.setActual(time.getUTCTime());
            time.getUTCTime().setValue(date);
        }
    }

    /**
     * 在 ASN SequenceOf 结构中删除指定的组件
     * 
     * @param asnObj
     *            SequenceOf 对象
     * @param nRemoveIndex
     *            组件索引(0,1,....)
     */
    public static void asn_removeComponent(SequenceOf asnObj, final int nRemoveIndex) {
        // The override ignores its argument and takes the class of asnObj's first element, so the
        // backup holds components of the same type; asnObj must therefore hold at least one
        // element.
        SequenceOf asnBakObj = new SequenceOf() {

            @Override
            @SuppressWarnings("rawtypes")
            public void setComponentClass(Class componentClass) {
                super.setComponentClass(asnObj.getComponent(0).getClass());
            }

        };

        // The argument passed here is discarded by the override above; the call serves to set the
        // element class before copy.
        asnBakObj.setComponentClass(asnObj.getClass());
        asnBakObj.copy(asnObj);

        // Rebuilds asnObj in order without the element at nRemoveIndex: [a, b, c] with index 1
        // becomes [a, c], and an index outside the range removes nothing.
        asnObj.clearComponents();
        for (int n = 0; n < asnBakObj.getComponentCount(); n++) {
            if (n != nRemoveIndex) {
                asnObj.addComponent(asnBakObj.getComponent(n));
            }
        }
    }

    /**
     * 在 ASN SetOf 结构中删除指定的组件
     * 
     * @param asnObj
     *            SetOf 对象
     * @param nRemoveIndex
     *            组件索引(0,1,....)
     */
    public static void asn_removeComponent(SetOf asnObj, final int nRemoveIndex) {

        // Same rebuild as the SequenceOf overload, for SET OF structures; asnObj must again be
        // non-empty, because the override reads component 0.
        SetOf asnBakObj = new SetOf() {

            @Override
            @SuppressWarnings("rawtypes")
            public void setComponentClass(Class componentClass) {
                super.setComponentClass(asnObj.getComponent(0).getClass());
            }
        };
        asnBakObj.setComponentClass(asnObj.getClass());

        asnBakObj.copy(asnObj);

        asnObj.clearComponents();
        for (int n = 0; n < asnBakObj.getComponentCount(); n++) {
            if (n != nRemoveIndex) {
                asnObj.addComponent(asnBakObj.getComponent(n));
            }
        }
    }
}
