/*
 * Formats dates with the app locale from App.getLocale(), building a new SimpleDateFormat on each
 * call. It also converts between dates, calendars and seconds, and builds a fixed UTC+1 zone with
 * summer time. toUtcMillis, toUnixSeconds and calendarToUnixSeconds subtract the current time, so
 * they return offsets from now rather than epoch values; calendarAt adds the current time back.
 */
package app.util;

import dk.jaldedex.common.data.App;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public final class DateUtils
{
    public static SimpleTimeZone cachedTimeZone;
	
	public static String formatMonthAbbrev(Date date, String language)
	{
		SimpleDateFormat df = new SimpleDateFormat("MMM", App.getLocale());
		String abbrev = df.format(date).toUpperCase();
		
		// For "da", the upper-cased abbreviations MAY and OCT are replaced; then every period is
		// removed, so "JAN." becomes "JAN".
		if (language.equals("da"))
		{
			if (abbrev.equals("MAY"))
				abbrev = "MAJ";
			
			if (abbrev.equals("OCT"))
				abbrev = "OKT";
		}
		
		return abbrev.replace(".", "");
	}
	
	public static String formatHourMinute(Date date)
	{
		if (date == null)
			return "";
		
		SimpleDateFormat df = new SimpleDateFormat("HH:mm", App.getLocale());
		return df.format(date);
	}
	
	public static String formatDayOfMonth(Date date)
	{
		SimpleDateFormat df = new SimpleDateFormat("d", App.getLocale());
		return df.format(date);
	}
	
	public static int getMonthNumber(Date date)
	{
		SimpleDateFormat df = new SimpleDateFormat("M", App.getLocale());
		// Stays 0 when the formatted text is not a plain integer.
		int month = 0;
		try
		{
			month = Integer.parseInt(df.format(date));
		}
		catch (NumberFormatException nfe) { }
		return month;
	}

	public static int getYear(Date date)
	{
		SimpleDateFormat df = new SimpleDateFormat("y", App.getLocale());
		int year = 0;
		try
		{
			year = Integer.parseInt(df.format(date));
		}
		catch (NumberFormatException nfe) { };
		return year;
	}
	
	public static String formatMonthYear(Date date)
	{
		SimpleDateFormat df = new SimpleDateFormat("LLLL yyyy", App.getLocale());
		char[] month = df.format(date).toCharArray();
		// Only the first character is upper-cased; the rest keep the locale's case.
		month[0] = Character.toUpperCase(month[0]);
		return new String(month);
	}
	
	public static String formatYear(Date date)
	{
		SimpleDateFormat df = new SimpleDateFormat("y", App.getLocale());
		return df.format(date);
	}
	
    public static long toUtcMillis(Date date)
	{
        if (date != null)
		{
            Calendar cal = new GregorianCalendar(TimeZone.getDefault());
            cal.setTime(date);
			Calendar calUtc = new GregorianCalendar(TimeZone.getDefault());
            // Both calendars use the same zone, so the zone cancels out and the result is the date
            // minus now in milliseconds: positive in the future, negative in the past.
            return cal.getTimeInMillis() - calUtc.getTimeInMillis();
        }
		
        return 0;
    }
	
	// Rounded seconds from now until the calendar's time
	public static long calendarToUnixSeconds(Calendar calendar)
	{
		long mills = calendar.getTimeInMillis();
		
		// Adding 500 rounds to the nearest second for positive differences: 1499 ms gives 1 and
		// 1500 gives 2. Division truncates toward zero, so -1499 gives 0.
		return (mills - new GregorianCalendar(calendar.getTimeZone()).getTimeInMillis() + 500) / 1000;
	}
	
	public static long dateToUnixSeconds(Date date)
	{
		// A null date returns 0, the same as a date equal to now.
		if (date != null)
			return (DateUtils.toUtcMillis(date) + 500) / 1000;
		
		return 0;
	}
	
	public static long toUnixSeconds(long millis)
	{
		// Zero or negative input returns 0 without subtracting the current time.
		if (millis > 0)
		{
			long utcTime = millis - new GregorianCalendar(
				TimeZone.getDefault()).getTimeInMillis();
		
			return (utcTime + 500) / 1000;
		}
		
		return 0;
	}
	
    public static GregorianCalendar calendarAt(long timeMillis)
    {
        GregorianCalendar c = new GregorianCalendar(TimeZone.getDefault());
        // Treats timeMillis as an offset from now; for example, 60000 gives a calendar one minute
        // ahead.
        c.setTimeInMillis(timeMillis + new GregorianCalendar(TimeZone.getDefault()).getTimeInMillis());
        return c;
    }
	
    public static GregorianCalendar calendarWithOffset(Date date, int secondsOffset, TimeZone tz)
    {
        GregorianCalendar c = new GregorianCalendar(tz);
		
        c.setTime(date);
		
        // Splits the seconds into a time of day: 3725 becomes 1 h, 2 min, 5 s. Milliseconds are
        // kept from the date, and a lenient calendar rolls 24 hours or more into the next day.
        int hours = (secondsOffset / 3600);
        int minutes = (secondsOffset % 3600) / 60;
        int seconds = secondsOffset % 60;
		
        c.set(c.get(GregorianCalendar.YEAR),
              c.get(GregorianCalendar.MONTH),
              c.get(GregorianCalendar.DAY_OF_MONTH),
              hours,
              minutes,
              seconds);
        return c;
    }

    public static SimpleTimeZone getDefaultDstZone()
    {
        // Built once and kept in a static field, so later calls return the same mutable instance.
        if (cachedTimeZone == null)
        {
            // UTC+1 with DST from the last Sunday of March to the last Sunday of October.
            String[] cet = TimeZone.getAvailableIDs(
                1 * 60 * 60 * 1000);
            // The first ID with a one-hour raw offset only names the zone. Either branch sets the
            // same rules: a -1 week means the last Sunday, and the switch is at 02:00.
            if (cet.length > 0) {
                cachedTimeZone = new SimpleTimeZone(1 * 60 * 60 * 1000, cet[0]);
                cachedTimeZone.setStartRule(Calendar.MARCH,
                                      -1, Calendar.SUNDAY,
                                      2 * 60 * 60 * 1000);
                cachedTimeZone.setEndRule(Calendar.OCTOBER, -1,
                                    Calendar.SUNDAY,
                                    2 * 60 * 60 * 1000);
            } else {
                cachedTimeZone = new SimpleTimeZone(1 * 60 * 60 * 1000,
                "GMT+01:00");
                cachedTimeZone.setStartRule(Calendar.MARCH,
                                      -1, Calendar.SUNDAY,
                                      2 * 60 * 60 * 1000);
                cachedTimeZone.setEndRule(Calendar.OCTOBER, -1,
                                    Calendar.SUNDAY,
                                    2 * 60 * 60 * 1000);
            }
        }
        return cachedTimeZone;
    }
}
