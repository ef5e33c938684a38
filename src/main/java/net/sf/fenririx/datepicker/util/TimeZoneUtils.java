/*
 * getZoneGlobalId and parseTimeZone convert a TimeZone to and from its ID with a slash prefix.
 */
package net.sf.fenririx.datepicker.util;

import java.util.TimeZone;

/**
 * 时区工具类
 * 时区ID以添“/”前缀的方式保存和解析。
 */
public class TimeZoneUtils
{
    public static String getZoneGlobalId(TimeZone timeZone)
    {
        return new StringBuffer().append(TIMEZONE_GLOBAL_PREFIX).append(timeZone.getID()).toString();
    }
    
    
    public static TimeZone parseTimeZone(String tz)
    {
        // Strips exactly one leading slash, and IDs without it pass through unchanged, so both
        // forms parse. An unknown ID gives GMT, as TimeZone.getTimeZone does.
        if(tz!=null && tz.length()>0 && tz.charAt(0)==TIMEZONE_GLOBAL_PREFIX_CH) {
            tz = tz.substring(1);
        }
                
        return TimeZone.getTimeZone(tz);
    }

    
    //-------------------------------------------------- 
    // Private
    //-------------------------------------------------- 
    private static final String TIMEZONE_GLOBAL_PREFIX = "/";
    private static final char TIMEZONE_GLOBAL_PREFIX_CH = '/';
    
    // don't instantiable me
    private TimeZoneUtils()
    {
        // empty
    }
}
