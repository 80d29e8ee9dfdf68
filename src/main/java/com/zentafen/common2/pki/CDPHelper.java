/*
 * Builds, lists and edits the entries of a CRL distribution points structure. Adding wraps a set
 * of location strings into one new DistributionPoint whose fullName holds one GeneralName per
 * string, either a URI or a directory name. Listing walks every point and returns each point's
 * names as strings. Deletion removes either a whole point or one name from it, by component index,
 * through PKIUtils.asn_removeComponent.
 */
package com.zentafen.common2.pki;

import kl.security.asn1.AsnObject;
import kl.security.asn1.IA5String;
import kl.security.pki.x509.CRLDistributionPoints;
import kl.security.pki.x509.DistributionPoint;
import kl.security.pki.x509.GeneralName;
import kl.security.pki.x509.Name;

import java.util.ArrayList;
import java.util.List;

public class CDPHelper {

    /**
     * Selects directoryName as the active choice before filling it, so the GeneralName encodes as
     * a directory name; addRDNs parses the string with UTF8String as the requested value type.
     */
    static GeneralName createRdnGN(String rdnUri) {
        GeneralName gn = new GeneralName("gn");
        gn.setActual(gn.getDirectoryName());
        gn.getDirectoryName().addRDNs(rdnUri, "UTF8String");
        return gn;
    }

    static GeneralName createUrlGN(String url) {
        GeneralName gn = new GeneralName("gn");
        gn.setActual(gn.getUniformResourceIdentifier());
        gn.getUniformResourceIdentifier().setValue(url);
        return gn;
    }

    static DistributionPoint createDP(String[] newUris) {
        DistributionPoint dp = new DistributionPoint("dp");
        dp.getDistributionPoint().setActual(dp.getDistributionPoint().getFullName());
        for (String newUri : newUris) {
            if (newUri.toLowerCase().startsWith("ldap://") || newUri.toLowerCase().startsWith("http://")
                    || newUri.toLowerCase().startsWith("https://")) {
                GeneralName gn = createUrlGN(newUri);
                dp.getDistributionPoint().getFullName().addComponent(gn);
            } else {
                GeneralName gn = createRdnGN(newUri);
                dp.getDistributionPoint().getFullName().addComponent(gn);
            }
        }
        return dp;
    }

    public static void addNewUri2CDP(CRLDistributionPoints cdp, String[] newUris) {
        DistributionPoint dp = createDP(newUris);
        cdp.addComponent(dp);
    }

    /**
     * Names still at their default value are skipped, and choices other than directory name or URI
     * are ignored, so the array can be shorter than the fullName component count.
     */
    static String[] enumAllDPUris(DistributionPoint dp) {
        List<String> allUris = new ArrayList<String>();
        int gnCount = dp.getDistributionPoint().getFullName().getComponentCount();
        if (gnCount == 0) {
            return allUris.toArray(new String[0]);
        }
        for (int nIndex = 0; nIndex < gnCount; nIndex++) {
            GeneralName gn = (GeneralName) dp.getDistributionPoint().getFullName().getComponent(nIndex);
            if (gn.isDefaultValue()) {
                continue;
            }
            AsnObject uriObj = gn.getActual();
            if (uriObj == gn.getDirectoryName()) {
                Name nameUri = (Name) uriObj;
                allUris.add(nameUri.toString());
            } else if (uriObj == gn.getUniformResourceIdentifier()) {
                IA5String ia5Uri = (IA5String) uriObj;
                allUris.add((String) ia5Uri.getValue());
            }
        }
        return allUris.toArray(new String[0]);
    }

    /**
     * Points that yield no names are left out, so position i in the returned list need not match
     * component i in cdp, which is what delUriFromCDP indexes.
     */
    public static List<String[]> enumAllCDPUris(CRLDistributionPoints cdp) {
        List<String[]> allUris = new ArrayList<String[]>();
        int dpCount = cdp.getComponentCount();
        if (dpCount == 0) {
            return allUris;
        }
        for (int nIndex = 0; nIndex < dpCount; nIndex++) {
            DistributionPoint dp = (DistributionPoint) cdp.getComponent(nIndex);
            String[] urisOfDP = enumAllDPUris(dp);
            if (urisOfDP.length > 0) {
                allUris.add(urisOfDP);
            }
        }
        return allUris;
    }

    public static void delUriFromCDP(CRLDistributionPoints cdp, int dpPartIndex, int uriIndex) {
        DistributionPoint dp = (DistributionPoint) cdp.getComponent(dpPartIndex);
        // An index of -1 drops the whole point; any other value removes only that name from its
        // fullName, which can leave a point with no names.
        if (uriIndex == -1) {
            // remove dp
            PKIUtils.asn_removeComponent(cdp, dpPartIndex);
        }
        else {
            PKIUtils.asn_removeComponent(dp.getDistributionPoint().getFullName(), uriIndex);
        }
    }

}
