/*
 * Models a signed ASN.1 structure as a three-part sequence: a body to be signed, a signature
 * algorithm identifier and the signature octet string. The constructor reserves the body slot
 * empty. Subclasses then call setToBeSigned to install their concrete body there, while the
 * algorithm and signature components are created once and filled in place.
 */
package kl.security.pki.gb.kmV2;

import kl.security.asn1.AsnObject;
import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.OctetString;
import kl.security.asn1.Sequence;
import kl.security.pki.x509.AlgorithmIdentifier;
import kl.security.pki.x509.SignatureAlgorithmIdentifier;

public class OccaSIGNED extends Sequence {

    private AsnObject mToBeSigned = null;
    private SignatureAlgorithmIdentifier mAlgorithmIdentifier;
    private OctetString mSignature;

    public OccaSIGNED() {
        // mToBeSigned is still null here, so this only reserves the first position, which
        // setToBeSigned later replaces by index 0.
        addComponent(mToBeSigned);
        mAlgorithmIdentifier = new SignatureAlgorithmIdentifier("algorithmIdentifier");
        addComponent(mAlgorithmIdentifier);
        mSignature = new OctetString("signature");
        addComponent(mSignature);

    }

    public OccaSIGNED(String identifier) {
        this();
        setIdentifier(identifier);
    }

    public OccaSIGNED(AsnObject toBeSigned) {
        this();
        setToBeSigned(toBeSigned);
    }

    public OccaSIGNED(AsnObject toBeSigned, String identifier) {
        this(toBeSigned);
        setIdentifier(identifier);
    }

    public AsnObject getToBeSigned() {
        return mToBeSigned;
    }


    /**
     * Updates both the field and sequence slot 0 so getToBeSigned and the encoded sequence stay in
     * step; being protected, only subclasses choose the body.
     */
    protected void setToBeSigned(AsnObject toBeSigned) {
        mToBeSigned = toBeSigned;
        setComponent(toBeSigned, 0);
    }

    public AlgorithmIdentifier getAlgorithmIdentifier() {
        return mAlgorithmIdentifier;
    }

    /**
     * Copies into the existing algorithm and parameter objects rather than replacing them, so the
     * instance already registered as a component keeps its place.
     */
    public void setAlgorithmIdentifierValues(ObjectIdentifier algid, AsnObject params) {
        mAlgorithmIdentifier.getAlgorithm().copy(algid);

        mAlgorithmIdentifier.getParameters().setActual(params);
    }

    public OctetString getSignature() {
        return mSignature;
    }



}
