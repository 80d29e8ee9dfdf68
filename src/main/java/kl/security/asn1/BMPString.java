package kl.security.asn1;

/**
 * BMPString Character String value, encoded as UTF-16BE.
 */
public class BMPString extends AbstractCharacterString
{
    public BMPString()
    {
        setType(AsnObject.BMPString);
    }

    public BMPString(String identifier)
    {
        this();
        setIdentifier(identifier);
    }

    protected String getCharacterEncoding()
    {
        // UTF-16BE uses two octets per BMP character and writes no byte order mark. Characters
        // outside the BMP become surrogate pairs.
        return "UTF-16BE";
    }

    /**
     * every string is accepted.
     */
    protected boolean validateString(String s)
    {
        return true;
    }
}
