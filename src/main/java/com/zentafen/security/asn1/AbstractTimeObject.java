package com.zentafen.security.asn1;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Implements an object which stores an ASN1 time encoding.
 * This class works with UTCTime and GeneralizedTime.
**/
public class AbstractTimeObject extends AbstractPrimitiveObject
{
	/**
	 * The time value.
	**/
	Date mValue;
	/**
	 * A default or known value for the current object.
	**/
	Date mDefaultValue;
	/**
	 * Constructs an ASN.1 object.
	**/
	public AbstractTimeObject ()
	{
	}

	/**
	 * Gets a class that values of this object type can be copied to.
	 * @return the base copyable class which must be an instance of AsnObject
	**/
	public Class getCopyableClass ()
	{
	  return AbstractTimeObject.class;
	}
  
  
  /**
   * Date formats for encoding and decoding.
   **/
  DateFormat mDateFormatSeconds;
  DateFormat mDateFormatMinutes;


  /**
   * Get the value of this instance.
   * @return value of this object (a Date).
   **/
	public Object getValue()
	{
		// Parsing is deferred until the value is first read.
		evaluate();
		return mValue;
	}

	/** 
	 * Sets the value of this instance.
	 * @param value A Date value to set
	**/
	public void setValue (Object value)
	{
		// Anything other than a Date or null fails the cast. Once set, evaluate no longer replaces
		// it with the decoded time.
		mValue = (Date) value;
	}

	/**
	 * Get the default value of this instance.
	 * @return default value of this object (a Date).
	**/
	public Object getDefaultValue ()
	{
		return mDefaultValue;
	}

	/** 
	 * Sets the default value of this instance.
	 * @param value A Date value to set as default
	**/
	public void setDefaultValue (Object value)
	{
		mDefaultValue = (Date) value;
	}
  
  
	/**
	 * Determine if the value is the default value.
	 * @return true is value equals default value.  The comparison is done by
	 * returning the result of equals().
	 * @see AbstractTimeObject#setDefaultValue(Object)
	 * @see AbstractTimeObject#getDefaultValue()
	**/
	public boolean isDefaultValue ()
	{
		evaluate();
    // An unset time counts as the default.
    if (mValue == null)
    {
      return true;
    }
		return mValue.equals (mDefaultValue);
	}


  /**
   * If the object was decoded, evaluate the decoding to get the value.
   **/
  protected void evaluate ()
  {
    // Parsing runs only for a decoded object whose value is still unset. A parse failure leaves it
    // null, so the next call tries again.
    if ((mDecodeTag != null) && (mValue == null))
    {
      try
      {
        String s = new String (mDecodeTag.getEncodedContents ());
        trace (s);
        String ss = null; // for string parsing	
      	TimeZone tz = null; // time zone of the encoded time
      	// A trailing "Z" means GMT. It is stripped before parsing.
      	if (s.endsWith ("Z"))
        {
        	ss = s.substring(0,s.length()-1);
        	tz = new SimpleTimeZone (0, "GMT"); // 0 timezone for GMT
       	}
      	else // the last 5 characters hold the offset from GMT; split them off
      	{
            String strOffset = s.substring (s.length()-5,s.length());
            String strHour = strOffset.substring(0,3);
            String strMinutes = strOffset.substring(3);
            int intHour = Integer.parseInt(strHour);
            int intMinutes = Integer.parseInt(strMinutes);
            int millisOffset = (intHour*60 + ((strOffset.charAt(0) == '-') ? 0-intMinutes : intMinutes))*60000;
            ss = s.substring (0,s.length()-5);
            tz = new SimpleTimeZone (millisOffset, "GMT" + strOffset);           
      
        }
        
        // then convert to local time
        mDateFormatSeconds.setTimeZone (tz);
        // Non-lenient parsing makes out-of-range fields fail instead of rolling over into the next
        // unit.
        mDateFormatSeconds.setLenient (false);
        mDateFormatMinutes.setTimeZone(tz);
        mDateFormatMinutes.setLenient (false);

        
        // Neither format is assigned in this class. Both must be set before evaluate or
        // makeContentsOctets runs.
        try
        {
          mValue = mDateFormatSeconds.parse(ss);
        }
        catch (ParseException pe)
        {
          mValue = null;
        }
        if (mValue == null)
        {
          mValue = mDateFormatMinutes.parse(ss);
        }
        Calendar cal = Calendar.getInstance(tz);
        cal.setTime(mValue);
        // A year before 1950 that is not written out in four digits is taken as a two-digit year
        // in the 2000s and re-parsed with "20"
        // prefixed. For example, "491231235959" becomes "20491231235959", which requires the
        // seconds field.
        if (cal.get(Calendar.YEAR) < 1950 && !ss.startsWith(String.valueOf(cal.get(Calendar.YEAR)))) // the year was encoded with 2 digits
        {
            SimpleDateFormat valueformat = new SimpleDateFormat ("yyyyMMddHHmmss");
            valueformat.setTimeZone(tz);
            String strVal = "20" + ss;
            mValue = valueformat.parse(strVal);
        }
      }
      catch (ParseException e)
      {
        // leave the value unset
      }
    }
  }
  
  
  /**
   * Construct the contents octets: the time in GMT followed by "Z".
   * @return the contents octets
   * @exception EncodeException if the text cannot be encoded
   **/
  protected byte[] makeContentsOctets () throws EncodeException
  {
    try
    {
      // Encoding is always in GMT with a "Z" suffix. This overrides the zone evaluate left on the
      // shared format, and mValue must be set.
      mDateFormatSeconds.setTimeZone(new SimpleTimeZone (0, "GMT")); // 0 timezone for GMT
      String s = mDateFormatSeconds.format(mValue) + "Z";
      // The text is ASCII digits plus "Z", so the UTF8 bytes equal the characters.
      return s.getBytes ("UTF8");
    }
    catch (UnsupportedEncodingException e)
    {
      throw new EncodeException (e);
    }
  }

  
}
