package kl.security.asn1;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * UTCTime and GeneralizedTime
 *
 * <p>dates are encoded in GMT with a trailing "Z".
 */
public class AbstractTimeObject extends AbstractPrimitiveObject
{
    /**
     * The two formats are never assigned in this class. They must be set before evaluate or
     * makeContentsOctets runs.
     */
    Date mValue;
    Date mDefaultValue;
    DateFormat mDateFormatSeconds;
    DateFormat mDateFormatMinutes;

    public Class getCopyableClass()
    {
        return AbstractTimeObject.class;
    }

    /**
     * This function decodes the contents on demand.
     * After that the same value is returned.
     *
     * @return object representing the encoded value
     */
    public Object getValue()
    {
        evaluate();
        return mValue;
    }

    /**
     * sets the value.
     *
     * @param value Date representing the encoded value
     */
    public void setValue( Object value )
    {
        mValue = (Date)value;
    }

    public Object getDefaultValue()
    {
        return mDefaultValue;
    }

    public void setDefaultValue( Object value )
    {
        mDefaultValue = (Date)value;
    }

    /**
     * Tells whether this component has the value configured as its default
     * value.
     * This is implemented by comparing the value with the default value.
     *
     * @return true when the value is absent or the default value is used
     */
    public boolean isDefaultValue()
    {
        evaluate();
        // Contents that could not be parsed also leave the value null, so they count as the
        // default.
        if ( mValue == null ) return true;
        return mValue.equals(mDefaultValue);
    }

    /**
     * If value is not set, decodes the value from the decoded contents.
     * Unparsable contents leave the value unset.
     */
    protected void evaluate()
    {
        // Parsing happens at most once. A value set through setValue takes precedence over decoded
        // contents.
        if ( mDecodeTag != null && mValue == null )
        {
            try
            {
                // The contents octets are turned into a string with the platform default charset.
                String s = new String( mDecodeTag.getEncodedContents() );

                trace(s);

                String ss;
                TimeZone tz;
                if ( s.endsWith("Z") )
                {
                    ss = s.substring( 0, s.length()-1 );
                    tz = new SimpleTimeZone( 0, "GMT" );
                }
                else
                {
                    // offset in the form +hhmm or -hhmm
                    String strOffset = s.substring( s.length()-5, s.length() );
                    String strHour =  strOffset.substring(0,3);
                    String strMinutes =  strOffset.substring(3);

                    int intHour =  Integer.parseInt(strHour);
                    int intMinutes =  Integer.parseInt(strMinutes);

                    // Minutes take the sign of the hour part. For example, "-0530" gives (-5*60 -
                    // 30) * 60000 = -19800000 ms.
                    int millisOffset =
                        ( (intHour * 60)
                            + ((strOffset.charAt(0) == '-')
                                    ? (0 - intMinutes)
                                    : intMinutes) )
                        * 60000;

                    ss = s.substring( 0, s.length()-5 );
                    tz = new SimpleTimeZone( millisOffset, "GMT"+strOffset );
                }

                mDateFormatSeconds.setTimeZone(tz);
                mDateFormatSeconds.setLenient(false);

                mDateFormatMinutes.setTimeZone(tz);
                mDateFormatMinutes.setLenient(false);

                try
                {
                    mValue = mDateFormatSeconds.parse(ss);
                }
                catch( ParseException e )
                {
                    mValue = mDateFormatMinutes.parse(ss);
                }

                // The year is read in tz.
                Calendar cal = Calendar.getInstance(tz);
                cal.setTime(mValue);

                // two-digit years before 1950 are taken as 20xx; a year written in four digits is kept
                if ( cal.get(Calendar.YEAR) < 1950 && !ss.startsWith(String.valueOf(cal.get(Calendar.YEAR))) )
                {
                    SimpleDateFormat valueformat = new SimpleDateFormat("yyyyMMddHHmmss");
                    valueformat.setTimeZone(tz);
                    // Prefixing "20" turns a twelve-digit value into a fourteen-digit one, which
                    // the four-digit-year pattern with seconds then parses.
                    ss = "20" + ss;
                    mValue = valueformat.parse(ss);
                }
            }
            catch( ParseException e )
            {
            }
        }
    }

    /**
     * Makes primitive contents octets.
     *
     * @return value of the property contents
     */
    protected byte[] makeContentsOctets() throws EncodeException
    {
        try
        {
            // Encoding is always in GMT with a trailing "Z", whatever offset the value was decoded
            // with.
            mDateFormatSeconds.setTimeZone( new SimpleTimeZone( 0, "GMT" ) );
            String s = mDateFormatSeconds.format(mValue) + "Z";

            return s.getBytes("UTF8");
        }
        catch( UnsupportedEncodingException e )
        {
            throw new EncodeException(e);
        }
    }
}
