package kl.security.pki.x509;

import kl.security.asn1.Choice;

/**
 * This class represents the ASN.1 object qualifier which is a CPSuri or 
 * a UserNotice.
 */
public class Qualifier extends Choice
{
  private CPSuri cPSuri = new CPSuri("cPSuri");

  private UserNotice userNotice;

  public Qualifier()
  {
    addComponent(cPSuri);
    userNotice = new UserNotice("userNotice");
    addComponent(userNotice);
  }

  public Qualifier(final String identifier)
  {
    this();
    setIdentifier(identifier);
  }

  public String getActualValue()
  {
    // Casts the chosen alternative's value to String. A non-String value throws
    // ClassCastException.
    return (String)getActual().getValue();
  }

  public CPSuri getCPSuri()
  {
    return cPSuri;
  }

  public UserNotice getUserNotice()
  {
    return userNotice;
  }
}
