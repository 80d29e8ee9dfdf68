/*
 * GeneralizedTime carrying the response time; the constructors do nothing beyond setting the
 * identifier.
 */
package kl.security.pki.gb.km.response;

import kl.security.asn1.GeneralizedTime;

/** 
 * 应答时间
 * 
 */
public class RespondTime extends GeneralizedTime{

    public RespondTime() {
    }

    public RespondTime(String identifier) {
        this();
        setIdentifier(identifier);
    }
}
