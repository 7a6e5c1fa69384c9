/*
 * Static helpers that give the current time as a Date or as compact timestamps for file names.
 * now_tofilename gives 14 digits running from the year down to the seconds, and the _ms variant
 * adds milliseconds for 17 digits. toString returns "" for null.
 */
package org.garlefen.lib;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Dates
{
    public static String now_tofilename()
    {
        // A new SimpleDateFormat is built on every call, so callers share no formatter between
        // threads.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(now());
    }
    public static String now_toshortfilename()
    {
        return new SimpleDateFormat("yyyyMMdd").format(now());
    }
    public static String now_tofilename_ms()
    {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(now());
    }
    public static Date now()
    {
        return new Date(System.currentTimeMillis());
    }
    public static String toString(Date dt)
    {
        if (dt == null)
        {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(dt);
    }
}
