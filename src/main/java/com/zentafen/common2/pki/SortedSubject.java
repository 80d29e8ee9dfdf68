/*
 * Rewrites a DN string into the order given by a comma-separated pattern of attribute names such
 * as "C,O,OU,CN". The constructor splits the pattern and maps each upper-cased name to its
 * position. format then parses the DN into one RDNItem per attribute and adds a default C entry
 * unless told to drop C. It orders the items either by walking the pattern or by weight in
 * reverse, and joins them back with ',' and '='. A '*' entry marks where attributes absent from
 * the pattern go; without it, such attributes are dropped.
 */
package com.zentafen.common2.pki;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 按指定的顺序排列/格式化DN
 * <p>
 * 
 * 该类不进行DN的合法性校验,也不进行相关属性值(eg: CN,OU,....)的校验.
 */
public class SortedSubject {
    /** 用于表示其余RDN属性的字符 */
    protected static char ANY_RDN_CHAR = '*';
    /** 用于分隔RDN部件的分隔符 */
    protected static char DN_SEPS = ',';
    /** 用于分隔RDN属性与属性值 */
    protected static char RDN_SEPS = '=';

    protected String orderPattern = null;
    protected String[] orderPatternList = null;

    /**
     * Set when the pattern has a '*' entry; asteriskPos then holds that entry's index, which
     * becomes the weight of every attribute not named in the pattern.
     */
    protected boolean withAsterisk = false;
    protected Integer asteriskPos = -1;

    /** RDN属性名(大写)与其在order pattern中位置的对应表 */
    protected Map<String, Integer> rdnPosTable = new HashMap<String, Integer>();

    public SortedSubject(String orderPattern) {
        this.orderPattern = orderPattern;
        initOrderPattern();
    }

    protected void initOrderPattern() {
        // 拆分 DN 属性项
        orderPatternList = StringUtils.split(orderPattern, DN_SEPS);
        for (int rdnPos = 0; rdnPos < orderPatternList.length; rdnPos++) {
            String orderItem = orderPatternList[rdnPos];

            if (orderItem.equalsIgnoreCase(String.valueOf(ANY_RDN_CHAR))) {
                withAsterisk = true;
                asteriskPos = rdnPos;
            }

            // Names are upper-cased but not trimmed, so the pattern must not put spaces around its
            // commas.
            orderItem = orderItem.toUpperCase();
            rdnPosTable.put(orderItem, rdnPos);
        }
    }

    /**
     * Splits on ',' with StringUtils, which yields no empty tokens; a token without '=' continues
     * the previous value, so "O=A, B" gives O the single value "A, B".
     */
    protected Map<String, RDNItem> parse(String dn) {
        Map<String, RDNItem> allRDNItem = new HashMap<String, RDNItem>();
        RDNItem prevRDNItem = null;

        // 拆分 DN 属性项
        String[] dnItems = StringUtils.split(dn, DN_SEPS);
        for (String dnItem : dnItems) {
            // 查找是否存在'='标识
            int rdnSepIndex = dnItem.indexOf(RDN_SEPS);
            if (rdnSepIndex == -1) {
                // 该RDN可能为多值的一部分,因此需要与上一个RDN属性合并;
                if (prevRDNItem == null) {
                    // A DN whose first token has no '=' has no earlier value to attach to, so it
                    // is rejected.
                    throw new IllegalArgumentException("DN格式不合法");
                }
                if (dnItem.length() == 0) {
                    prevRDNItem.appendValue(DN_SEPS);
                } else {
                    prevRDNItem.appendValue(DN_SEPS);
                    prevRDNItem.appendValue(dnItem);
                }
                continue;
            }

            // 存在'='部分
            String rdnName = dnItem.substring(0, rdnSepIndex).trim();
            // An empty name such as "=x" is rejected, while the value may be empty: "OU=" stores
            // "".
            if (rdnName.length() == 0) {
                throw new IllegalArgumentException("DN格式不合法");
            }

            String rdnValue = dnItem.substring(rdnSepIndex + 1).trim();
            rdnName = rdnName.toUpperCase();
            Integer rdnPos = rdnPosTable.get(rdnName);
            // Without '*', an unknown attribute gets a throwaway item that is never stored, so it
            // and any continuation fragments after it are dropped.
            if (rdnPos == null) {
                // 找不到,说明用户不关心该项,跳过
                if (!withAsterisk) {
                    prevRDNItem = new RDNItem(rdnName, -1);
                    continue;
                } else {
                    rdnPos = asteriskPos;
                }
            }

            // 记录上一个RDNItem, 可能为多值合并用
            prevRDNItem = allRDNItem.get(rdnName);
            // A repeated attribute reuses its item and adds another value: "OU=a,OU=b" gives OU
            // the values [a, b].
            if (prevRDNItem == null) {
                prevRDNItem = new RDNItem(rdnName, rdnPos);
                allRDNItem.put(rdnName, prevRDNItem);
            }
            prevRDNItem.addNewValue(rdnValue);
        }

        return allRDNItem;
    }

    /**
     * Adds every parsed item whose name is not a pattern key; their relative order follows HashMap
     * iteration, which is not defined.
     */
    protected void findAndAddNotMatchedItem(Map<String, RDNItem> allRDNItem, List<RDNItem> sortedRDNItem) {
        RDNItem[] rdnItems = allRDNItem.values().toArray(new RDNItem[0]);
        for (RDNItem rdnItem : rdnItems) {
            String rdnName = rdnItem.name();
            if (rdnPosTable.get(rdnName) == null) {
                // 发现了不在order pattern中的DN项,将它们放置到*所在位置
                sortedRDNItem.add(rdnItem);
            }
        }
    }

    /**
     * 按权重排序
     */
    protected RDNItem[] qsort(Map<String, RDNItem> allRDNItem, final boolean isReverse) {
        // Orders by weight, highest first when isReverse is true: with pattern "C,O,OU,CN" the
        // weights 0, 1, 2, 3 give CN, OU, O, C. Arrays.sort on objects is stable, so items of
        // equal weight keep their map order.
        RDNItem[] sortedRDNItems = allRDNItem.values().toArray(new RDNItem[0]);

        Arrays.sort(sortedRDNItems, new Comparator<RDNItem>() {
            public int compare(RDNItem o1, RDNItem o2) {
                int w1 = o1.weight();
                int w2 = o2.weight();

                return ((w1 == w2) ? 0 : ((w1 < w2) ? (isReverse ? 1 : -1) : (isReverse ? -1 : 1)));
            }
        });

        return sortedRDNItems;
    }

    protected RDNItem[] sort(Map<String, RDNItem> allRDNItem, boolean isReverse) {
        List<RDNItem> sortedRDNItem = new ArrayList<RDNItem>();

        // Walks the pattern once, emitting each named attribute at its place and all unnamed ones
        // at the '*' slot; pattern names absent from the DN are skipped.
        for (String rdnName : orderPatternList) {
            if (withAsterisk && rdnName.equals(String.valueOf(ANY_RDN_CHAR))) {
                findAndAddNotMatchedItem(allRDNItem, sortedRDNItem);
            } else {
                RDNItem rdnItem = allRDNItem.get(rdnName.toUpperCase());
                if (rdnItem != null) {
                    sortedRDNItem.add(rdnItem);
                }
            }
        }

        return sortedRDNItem.toArray(new RDNItem[0]);
    }

    /**
     * 格式化DN
     * 
     * @param dn
     *            需要重组的dn
     * 
     * @return 格式化后的DN
     */
    public String format(String dn) {
        return format(dn, 0);
    }

    public String format(String dn, int fmFlags) {
        StringBuffer newDNBuffer = new StringBuffer();

        // The flags are bit masks and may be combined, for example FM_TRIM_NULL | FN_NO_CN = 5.
        boolean isNoCountry = isNOCountry(fmFlags);
        boolean isTrimNull = isTrimNullValue(fmFlags);
        boolean isDNReverse = isDNReverse(fmFlags);

        Map<String, RDNItem> allRDNItem = parse(dn);

        // 处理 国家（C）
        if (isNoCountry) {
            allRDNItem.remove(CN_RDN_NAME);
        } else {
            RDNItem rdnItem = allRDNItem.get(CN_RDN_NAME);

            // 保证具有C属性
            if (rdnItem == null) {
                // A missing C gets weight 0xff (255), which sorts it ahead of lower weights in
                // reverse mode; in pattern order it is placed by the pattern's C or '*' entry like
                // any other item.
                rdnItem = new RDNItem(CN_RDN_NAME, 0xff);
                rdnItem.addNewValue(CN_RDN_VALUE);
                allRDNItem.put(CN_RDN_NAME, rdnItem);
            }
        }

        RDNItem[] rdnItems = isDNReverse ? qsort(allRDNItem, isDNReverse) : sort(allRDNItem, false);

        // Adds a separator before every pair except the first one written, so skipped values never
        // leave a leading or doubled comma.
        boolean isFirstRDN = true;
        // With FM_TRIM_NULL, "CN=a,OU=,O=b" under pattern "C,O,OU,CN" yields "C=CN,O=b,CN=a";
        // without it, the result is "C=CN,O=b,OU=,CN=a".
        for (RDNItem rdnItem : rdnItems) {
            // 去掉空值的DN项
            if (rdnItem.values().length == 0 && isTrimNull) {
                continue;
            }

            String[] rdns = rdnItem.values();
            if (rdns.length == 0) {
                if (!isFirstRDN) {
                    newDNBuffer.append(String.valueOf(DN_SEPS));
                }
                newDNBuffer.append(rdnItem.name());
                newDNBuffer.append(String.valueOf(RDN_SEPS));
                isFirstRDN = false;
            } else {
                // 处理多值情况
                for (String value : rdns) {
                    // 去掉值为空的DN项
                    if (value.length() == 0 && isTrimNull) {
                        continue;
                    }

                    // 仅在已输出内容后添加分隔符
                    if (!isFirstRDN) {
                        newDNBuffer.append(String.valueOf(DN_SEPS));
                    }

                    newDNBuffer.append(rdnItem.name());
                    newDNBuffer.append(String.valueOf(RDN_SEPS));
                    newDNBuffer.append(value);

                    isFirstRDN = false;
                }
            }
        }

        return newDNBuffer.toString();
    }

    private static boolean isTrimNullValue(int formatFlag) {
        return (formatFlag & FM_TRIM_NULL) != 0;
    }

    private static boolean isDNReverse(int formatFlag) {
        return (formatFlag & FM_DN_REVERSE) != 0;
    }

    private static boolean isNOCountry(int formatFlag) {
        return (formatFlag & FN_NO_CN) != 0;
    }

    /** 格式化DN标志: 删除无值项; 默认: 不删除 */
    public static final int FM_TRIM_NULL = 1 << 0;

    /**
     * 格式化DN标志: 逆序, 如RDNs以3, 2, 1方式组合； 默认:以 1, 2, 3 方式排列
     */
    public static final int FM_DN_REVERSE = 1 << 1;

    /**
     * 格式化DN标志: 从DN删除C=项; 默认: 不删除
     */
    public static final int FN_NO_CN = 1 << 2;

    /**
     * The attribute name and default value of the country entry that format adds or removes.
     */
    static final String CN_RDN_NAME = "C";
    static final String CN_RDN_VALUE = "CN";
}
