/*
 * Holds a process-wide ASN version choice that can be set only once: setKoalAsnVersion passes it
 * to three CMP classes, then marks it set.
 */
package kl.security;

public enum AsnVersion {
	V1_0_X,
	V1_5_X;

    static boolean beenSet = false;

	public static void setKoalAsnVersion(AsnVersion koalAsnVersion){
        if(beenSet)throw new RuntimeException("KoalAsnVersion.setKoalAsnVersion只能在系统启动时全局设定一次");
		kl.security.pki.cmp.CertResponse.setKoalAsnVersion(koalAsnVersion);
        kl.security.pki.cmp.RevDetails.setKoalAsnVersion(koalAsnVersion);
        kl.security.pki.cmp.KeyRecRepContent.setKoalAsnVersion(koalAsnVersion);
        // Set only after all three calls return, so if one throws, a later call can still try
        // again.
        beenSet = true;
	}

    public static boolean isBeenSet() {
        return beenSet;
    }




}
