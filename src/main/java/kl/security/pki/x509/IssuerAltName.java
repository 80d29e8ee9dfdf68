package kl.security.pki.x509;

/**
 * This class holds only the GeneralNames definition below as documentation. It declares no fields
 * or methods, so nothing here encodes or decodes a name.
 */
public class IssuerAltName {

	/**
	 * GeneralNames ::= SEQUENCE SIZE (1..MAX) OF GeneralName
	 * 
	 * GeneralName ::= CHOICE {
	 *      otherName					[0] AnotherName,
	 *      rfc822Name					[1] IA5String,
	 *      dNSName						[2] IA5String,
	 *      x400Address					NOT ASN.1
	 *      directoryName				[4] Name,
	 *      ediPartyName				[5] EDIPartyName,
	 *      uniformResourceIdentifier 	[6] IA5String,
	 *      iPAddress					[7] OCTET STRING,
	 *      registeredID				[8] OBJECT IDENTIFIER }
	 * 
	 * AnotherName ::= SEQUENCE {
	 *      type-id      OBJECT IDENTIFIER,
	 *      value        [0] EXPLICIT ANY DEFINED BY type-id }
	 * 
	 * EDIPartyName ::= SEQUENCE {
	 *      nameAssigner [0]  DirectoryString OPTIONAL,
	 *      partyName    [1]  DirectoryString }
	 * 
	 */

}
