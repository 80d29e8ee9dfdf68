/*
 * Models a list of attribute certificate request messages whose elements decode as AttrCertReqMsg
 * and which must hold at least one entry.
 */
package kl.security.pki.acrmf;

import kl.security.asn1.SequenceOf;

public class AttrCertReqMessages extends SequenceOf {
    public AttrCertReqMessages() {
        super();
        
        setComponentClass(AttrCertReqMsg.class);
        setMinimumSize(1);
    }

    public AttrCertReqMessages(String identifier) {
        this();

        setIdentifier(identifier);
    }

}
