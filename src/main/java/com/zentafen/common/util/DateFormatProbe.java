/*
 * Builds full date-time formatters for the China and France locales and sets time zones on each;
 * the second setTimeZone call on a formatter replaces the first, leaving both on GMT+06:00.
 */
package com.zentafen.common.util;

import java.text.DateFormat;
import java.util.Locale;
import java.util.TimeZone;

class DateFormatProbe {
  public static void test() {
    Locale localeCN = Locale.CHINA;
    Locale localeFrance = Locale.FRANCE;
    
    TimeZone timeZoneBeijing = TimeZone.getDefault();
    TimeZone timeZoneParis = TimeZone.getTimeZone("GMT+06:00");
    
    DateFormat dateFormatter = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, localeCN);
    DateFormat dateFormatterParis = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, localeFrance);
    
    dateFormatter.setTimeZone(timeZoneBeijing);
    dateFormatter.setTimeZone(timeZoneParis);
    dateFormatterParis.setTimeZone(timeZoneBeijing);
    dateFormatterParis.setTimeZone(timeZoneParis);
  }
}
