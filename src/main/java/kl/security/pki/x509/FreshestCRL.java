package kl.security.pki.x509;

/**
 * Placemarker class for the freshest CRL extension.
 *
 * <pre>the ASN1 notation is:
 *     id-ce-freshestCRL OBJECT IDENTIFIER ::= { id-ce 46 }
 *
 *     FreshestCRL ::= CRLDistributionPoints</pre>
 */
public class FreshestCRL {

} // end of class
