/*
 * Decodes a capability SEQUENCE of an identifier and an optional parameters value. A listener on
 * the identifier chooses the parameters type once the identifier is decoded. RC2-CBC gets an
 * INTEGER; for the DES identifiers and any other identifier, no type is set here and the
 * parameters keep whatever type the Any already has.
 */
package kl.security.pki.pkcs9;

import kl.security.asn1.Any;
import kl.security.asn1.AsnInteger;
import kl.security.asn1.AsnObject;
import kl.security.asn1.DecodeException;
import kl.security.asn1.DecodeListener;
import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.Sequence;

public class SMIMECapability extends Sequence
{
  ObjectIdentifier capabilityID;
  Any parameters;
  
    public SMIMECapability()
  {
      capabilityID = new ObjectIdentifier("capabilityID");
      addComponent(capabilityID);
      parameters = new Any("parameters");
        // Optional, so a capability holding only an identifier still decodes.
        parameters.setOptional(true);
      addComponent(parameters);
        
        capabilityID.addDecodeListener(
                new DecodeListener() {
                    public void objectDecoded(AsnObject decodedObject) throws DecodeException {
                      determineContentType(decodedObject);
                    }
                });
  }
    public SMIMECapability(String name)
    {
        this();
        setIdentifier(name);
    }

    
    private void determineContentType(AsnObject decoded) throws DecodeException
    {
      if (kl.security.pki.cms.Identifiers.rc2_cbc.equals(decoded))
      {
        // Only the RC2 identifier gets a concrete type here, an INTEGER named "rc2_cbc".
        AsnInteger a = new AsnInteger("rc2_cbc");
        parameters.setActual(a);
        // RC2-CBC-Parameter ::= SEQUENCE {
        // rc2ParameterVersion INTEGER,    -- (or INTEGER MAX - keyBits)
        // iv OCTET STRING } -- 8 octets 
      }
      else if (kl.security.pki.cms.Identifiers.des_cbc.equals(decoded) ||
          kl.security.pki.cms.Identifiers.des_ede3_cbc.equals(decoded) ||
          kl.security.pki.cms.Identifiers.des_ede3_cbc.equals(decoded))
      {
        // EncryptionAlgorithmParameters ::= OCTET STRING 
      }
    }
    
    public ObjectIdentifier getCapabilityID()
    {
      return capabilityID;
    }
    
    public Any getParameters()
    {
      return parameters;
    }
    
}
