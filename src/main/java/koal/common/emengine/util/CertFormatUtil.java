/*
 * Thin wrappers that delegate PEM tag stripping and certificate PEM formatting to PEMFormatter.
 */
package koal.common.emengine.util;

public class CertFormatUtil {
	
	public static String unFormatSiteReq(String siteReq) {
		return PEMFormatter.trimPEMTag(siteReq);
	}

	public static String formatCert(String certValue) {
		return PEMFormatter.string2CertPEM(certValue);
	}
}
