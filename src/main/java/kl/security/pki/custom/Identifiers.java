/*
 * Holds the object identifiers this package uses as shared static constants. Each is created by
 * name and gets its numeric value in one static initializer. Some values are built under a parent
 * constant and others are set as full dotted strings. AttributeTypeAndValue compares decoded OIDs
 * against these constants and calls touch first so that the values are in place.
 */
package kl.security.pki.custom;

import kl.security.asn1.ObjectIdentifier;

public class Identifiers
{
	/**
	 * {1.3.6.1.5.5.7}
	 */
	public static final ObjectIdentifier id_pkix = new ObjectIdentifier("id-pkix");

	/**
	 * {id-pkix.5}
	 */
	public static final ObjectIdentifier id_pkip = new ObjectIdentifier("id-pkip");

	/**
	 * {id-pkip.1}
	 */
	public static final ObjectIdentifier id_regCtrl = new ObjectIdentifier("id-regCtrl");

	/**
	 * {id-regCtrl.100}
	 */
	public static final ObjectIdentifier id_regCtrl_entityType = new ObjectIdentifier("id-regCtrl-entityType");

	/**
	 * {id-regCtrl.200}
	 */
	public static final ObjectIdentifier id_regCtrl_envelopPubKeyInfo = new ObjectIdentifier("id-regCtrl-entityType");

	/**
	 * {2.16.156.1.11000}
	 */
	public static final ObjectIdentifier id_koal = new ObjectIdentifier("id-koal");

	/**
	 * {id-koal.10}
	 */
	public static final ObjectIdentifier id_koal_pki = new ObjectIdentifier("id-koal-ca");

	/**
	 * {id-koal-ca.1}
	 */
	public static final ObjectIdentifier id_koal_pki_cacertreq = new ObjectIdentifier("id-koal-ca-certreq");

	/**
	 * {id-koal-ca.21}
	 */
	public static final ObjectIdentifier id_koal_pki_keynotbefore = new ObjectIdentifier("id-koal-ca-keynotbefore");

	/**
	 * {id-koal-ca.22}
	 */
	public static final ObjectIdentifier id_koal_pki_keynotafter = new ObjectIdentifier("id-koal-ca-keynotafter");

	/**
	 * {2.16.156.1.11000.2.1}
	 */
	public static final ObjectIdentifier id_koal_pki_escrowReq = new ObjectIdentifier("id-koal-ca-escrowReq");

	/**
	 * {2.16.156.1.11000.2.2}
	 */
	public static final ObjectIdentifier id_koal_pki_certRevReq = new ObjectIdentifier("id-koal-ca-certRevReq");

	/**
	 *{2.16.156.1.11000.2.20}
	 **/
	 public static final ObjectIdentifier id_koal_pki_userInfo = new ObjectIdentifier("id-koal-ca-userInfo");
	 
	 /**
	  * {1.3.14.3.2.7}
	 **/
	 public static final ObjectIdentifier id_koal_pki_3des = new ObjectIdentifier("id_koal_pki_3des");
	 
	 /**
	  * {2.16.156.1.11000.3.33}
	 **/
	 public static final ObjectIdentifier id_koal_pki_SSF33= new ObjectIdentifier("id_koal_pki_SSF33");
	 
	 /**
	  * {2.16.156.1.11000.2.21}
	 **/
	 public static final ObjectIdentifier id_sheca_card_sn= new ObjectIdentifier("id_sheca_card_sn");
	 
	  /**
	  * {2.16.156.1.11000.2.22}
	 **/
	 public static final ObjectIdentifier id_ra_sn= new ObjectIdentifier("id_ra_sn");

	 
	 /**
	  * Each parent gets its value before the children derived from it. id_pkix comes first, then
	  * id_pkip, then id_regCtrl and its two children. Likewise id_koal is set before id_koal_pki
	  * and its three children. Following the javadoc chain, id_regCtrl_entityType resolves to
	  * 1.3.6.1.5.5.7.5.1.100.
	  */
	 static
	{
		id_pkix.setValue("1.3.6.1.5.5.7");
		id_pkip.setValue(id_pkix, "5");
		id_regCtrl.setValue(id_pkip, "1");
		id_regCtrl_entityType.setValue(id_regCtrl, "100");
		id_regCtrl_envelopPubKeyInfo.setValue(id_regCtrl, "200");
		id_koal.setValue("2.16.156.1.11000");
		id_koal_pki.setValue(id_koal, "10");
		id_koal_pki_cacertreq.setValue(id_koal_pki, "1");
		id_koal_pki_keynotbefore.setValue(id_koal_pki, "21");
		id_koal_pki_keynotafter.setValue(id_koal_pki, "22");
		// From here on, values are full dotted strings rather than arcs under id_koal_pki. For
		// example, escrowReq is 2.16.156.1.11000.2.1, which lies outside the 2.16.156.1.11000.10
		// branch.
		id_koal_pki_escrowReq.setValue("2.16.156.1.11000.2.1");
		id_koal_pki_certRevReq.setValue("2.16.156.1.11000.2.2");
		id_koal_pki_userInfo.setValue("2.16.156.1.11000.2.20");
		id_sheca_card_sn.setValue("2.16.156.1.11000.2.21");
		id_ra_sn.setValue("2.16.156.1.11000.2.22");
		id_koal_pki_3des.setValue("1.3.14.3.2.7");
		id_koal_pki_SSF33.setValue("2.16.156.1.11000.3.33");
	}
	
	/**
	 * Invoking any static method initializes the class, so the static block has run before the
	 * caller reads the constants.
	 */
	public static void touch(){}; // Just to perform class initialization.
}
