/*
 * Builds the SCEP attribute object identifiers as a chain of named ObjectIdentifier objects whose
 * values are set in a static initializer. id-VeriSign takes a full dotted value, id-pki and
 * id-attributes hang below it, and the seven message attributes take arcs 2 through 8 under
 * id-attributes.
 */
package kl.security.pki.scep;

import kl.security.asn1.ObjectIdentifier;

/**
 * SCEP object identifiers.
 *
 * id-VeriSign    ::= { 2 16 840 1 113733 }
 * id-pki         ::= { id-VeriSign 1 }
 * id-attributes  ::= { id-pki 9 }
 *
 * The message attributes (messageType, pkiStatus, failInfo, senderNonce,
 * recipientNonce, transId, extensionReq) are numbered below id-attributes.
 */
public class Identifiers
{
	  public static final ObjectIdentifier VeriSign = new ObjectIdentifier("id-VeriSign");

	  public static final ObjectIdentifier pki = new ObjectIdentifier("id-pki");

	  public static final ObjectIdentifier attributes = new ObjectIdentifier("id-attributes");

	  public static final ObjectIdentifier messageType = new ObjectIdentifier("id-messageType");

	  public static final ObjectIdentifier pkiStatus = new ObjectIdentifier("id-pkiStatus");

	  public static final ObjectIdentifier failInfo = new ObjectIdentifier("id-failInfo");

	  public static final ObjectIdentifier senderNonce = new ObjectIdentifier("id-senderNonce");

	  public static final ObjectIdentifier recipientNonce = new ObjectIdentifier("id-recipientNonce");

	  public static final ObjectIdentifier transId = new ObjectIdentifier("id-transId");
	  
	  public static final ObjectIdentifier extensionReq = new ObjectIdentifier("id-extensionReq");

	  /**
	   * Parents get their values before any child that is set relative to them, so this order must
	   * be kept.
	   */
	  static
	  {
	    VeriSign.setValue("2.16.840.1.113733");

	    pki.setValue( VeriSign, "1" );

	    attributes.setValue( pki, "9" );

	    messageType.setValue( attributes, "2" );

	    pkiStatus.setValue( attributes, "3" );

	    failInfo.setValue( attributes, "4" );

	    senderNonce.setValue( attributes, "5" );

	    recipientNonce.setValue( attributes, "6" );

	    transId.setValue( attributes, "7" );
	    extensionReq.setValue( attributes, "8" );
	  }

	  /**
	   * Calling this empty method loads the class, which runs the static initializer above if it
	   * has not yet run.
	   */
	  public static void touch() {
	  }

}
