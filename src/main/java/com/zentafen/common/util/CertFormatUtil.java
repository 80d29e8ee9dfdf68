/*
 * Two static pass-throughs to PEMFormatter: unFormatSiteReq calls trimPEMTag and formatCert calls
 * string2CertPEM, adding no checks of their own.
 */
package com.zentafen.common.util;

import com.zentafen.common2.util.PEMFormatter;

/**
 * 功能描述：提供证书格式化与反格式化等方法
 */

public class CertFormatUtil {
    
    public static String unFormatSiteReq(String siteReq) {
        return PEMFormatter.trimPEMTag(siteReq);
    }
    
    public static String formatCert(String certValue) {
        return PEMFormatter.string2CertPEM(certValue);
    }
}
