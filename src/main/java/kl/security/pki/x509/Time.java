/*
 * Represents a time value as an ASN.1 choice between a UTCTime and a GeneralizedTime alternative;
 * both are created and registered up front, and callers read or set whichever applies through the
 * two getters.
 */
package kl.security.pki.x509;

import kl.security.asn1.Choice;
import kl.security.asn1.GeneralizedTime;
import kl.security.asn1.UTCTime;

public class Time extends Choice {

    private UTCTime mUTCTime = new UTCTime("utcTime");
    private GeneralizedTime mGeneralizedTime;

    public Time() {
        addComponent(mUTCTime);
        mGeneralizedTime = new GeneralizedTime("generalTime");
        addComponent(mGeneralizedTime);
    }

    public Time(String identifier) {
        this();
        setIdentifier(identifier);
    }

    /**
     * @return Returns the mUTCTime.
     */
    public UTCTime getUTCTime() {
        return mUTCTime;
    }

    /**
     * @return Returns the mGeneralizedTime.
     */
    public GeneralizedTime getGeneralizedTime() {
        return mGeneralizedTime;
    }
    
}
