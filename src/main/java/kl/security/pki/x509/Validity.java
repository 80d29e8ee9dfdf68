/*
 * Holds a validity period as a sequence of two required Time values, notBefore then notAfter,
 * added in that order; the getters return the live components for reading or filling.
 */
package kl.security.pki.x509;

import kl.security.asn1.Sequence;

public class Validity extends Sequence {
    
    private Time mNotBefore = new Time("notBefore");
    private Time mNotAfter;
    
    public Validity() {
        addComponent(mNotBefore);
        
        mNotAfter = new Time("notAfter");
        addComponent(mNotAfter);
    }

    public Validity(String identifier) {
        this();
        setIdentifier(identifier);
    }

    /**
     * @return Returns the mNotBefore.
     */
    public Time getNotBefore() {
        return mNotBefore;
    }
    
    /**
     * @return Returns the mNotAfter.
     */
    public Time getNotAfter() {
        return mNotAfter;
    }
    
}
