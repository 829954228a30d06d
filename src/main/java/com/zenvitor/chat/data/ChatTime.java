/*
 * Formats and parses chat dates and times. Fixed-pattern formats live in static fields and are
 * used through synchronized static methods, while a singleton instance caches weekday and date
 * formats per language and reuses one Calendar. A process-wide offset in seconds, set by
 * setOffset, is added to dates shown by formatTime and subtracted from the time given by now and
 * nowMillis.
 */
package com.zenvitor.chat.data;

import com.zenvitor.android.common.help_classes.ContextHelper;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.help_classes.TimeConverter;
import com.zenvitor.android.common.log.LogWriter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class ChatTime extends TimeConverter {

    /**
     * Volatile so an offset set on one thread is seen by formatTime and nowMillis on others.
     */
    private static volatile int offsetSeconds = 0;
    public static final SimpleDateFormat fileStampFormat = createFormat("yyyy-MM-dd-HH-mm-ss-SSS");
    public static final SimpleDateFormat timeFormat = createFormat("HH:mm:ss.SSS");
    private static final SimpleDateFormat dateTimeFormat = createDateTimeFormat();
    private static final SimpleDateFormat dateTimeFormatUs = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private final Calendar calendar = Calendar.getInstance();
    
    private final Map<String, DateFormat> weekdayFormats = new HashMap<>();
    private final Map<String, DateFormat> longDateFormats = new HashMap<>();
    private final Map<String, DateFormat> mediumDateFormats = new HashMap<>();
    /**
     * The static block below replaces this with a fresh instance through init; any later init call
     * does the same and drops the cached formats.
     */
    private static ChatTime instance = new ChatTime();
    
    static {
    	init();
    }

    public static SimpleDateFormat createDateTimeFormat() {
        return createFormat("yyyy-MM-dd HH:mm:ss.SSS");
    }

    /**
     * Uses the US locale and a fixed UTC zone, so output does not depend on device settings.
     */
    public static SimpleDateFormat createFormat(String pattern) {
        final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(new SimpleTimeZone(0, "UTC"));
        return format;
    }
    
    public static synchronized void init(){
    	setInstance(new ChatTime());
    }
    
    public static ChatTime getInstance() {
    	return instance;
    }
    
    public String formatWeekday(Date date, final String language) {
        return getWeekdayFormat(language).format(date);
    }    
    
    public DateFormat getWeekdayFormat(final String language) {
    	DateFormat format = weekdayFormats.get(language);
    	if (format == null) {
    		// On a cache miss this builds a full weekday-name format in that language, such as
    		// Montag for Monday with de.
    		format = new SimpleDateFormat("EEEE", new Locale(language));
    		weekdayFormats.put(language, format);
    	}
    	return format;
    }

    public String formatMediumDate(final Date date, final String language) {
        return getMediumDateFormat(language).format(date);
    }

    public DateFormat getMediumDateFormat(final String language) {
    	DateFormat format = mediumDateFormats.get(language);
    	if (format == null) {
    		format = DateFormat.getDateInstance(DateFormat.MEDIUM, new Locale(language));
    		mediumDateFormats.put(language, format);
    	}
    	return format; 
    }
    
    private static void setInstance(final ChatTime chatTime) {
    	instance = chatTime;	
    }
    
    public String formatLongDate(final Date date, final String language) {
        return getLongDateFormat(language).format(date);
    }
    
    public DateFormat getLongDateFormat(final String language) {
    	DateFormat format = longDateFormats.get(language);
    	if (format == null) {
    		format = DateFormat.getDateInstance(DateFormat.LONG, new Locale(language));
    		longDateFormats.put(language, format);
    	}
    	return format;
    }

    public static void setOffset(final int seconds) {
        // Offsets over an hour either way are only logged, not rejected; setOffset(4000) logs BAD
        // OFFSET - 4000 and still applies.
        if (Math.abs(seconds) > 3600) {
            LogWriter.logInfo(String.format("BAD OFFSET - %d", seconds));
        }
        offsetSeconds = seconds;
    }

    public String formatTime(final Date date) {
        calendar.setTime(date);
        // With offsetSeconds 60, a date at 10:00:00 local time displays as 10:01.
        calendar.add(Calendar.SECOND, offsetSeconds);
        return formatClock(calendar, TimeZone.getDefault());
    }

    public static String formatClock(final Calendar calendar, TimeZone timeZone) {
        String time;
        // The device's 24-hour setting picks HH:mm or h:mm with an AM/PM suffix; each call builds
        // a new format.
        if (android.text.format.DateFormat.is24HourFormat(ContextHelper.getContext())) {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            format.setTimeZone(timeZone);
            time = format.format(calendar.getTime());
        } else {
            // The suffix is read from the calendar's own HOUR_OF_DAY, not from timeZone; 13:05
            // prints 1:05 PM and 00:30 prints 12:30 AM.
            int hours = calendar.get(Calendar.HOUR_OF_DAY);
            SimpleDateFormat format = new SimpleDateFormat("h:mm");
            format.setTimeZone(timeZone);

            time = String.format("%s %s", format.format(calendar.getTime()), hours >= 12 ? "PM" : "AM");
        }
        return time;
    }

    static public Date now() {
        return new Date(nowMillis());
    }

    static public long nowMillis() {
        // Subtracts the offset, the opposite sign from formatTime: offset 5 yields a time 5000 ms
        // before the system clock.
        return System.currentTimeMillis() - offsetSeconds * 1000;
    }
    
    public static synchronized String timestamp() {
        // Stamps the raw system time, so the offset is not applied.
        return formatDateTime(new Date());
    }

    public static synchronized String formatDateTime(final Date date) {
        return dateTimeFormat.format(date);
    }

    public static synchronized String formatTimeOnly(final Date date) {
        return timeFormat.format(date);
    }

    public static synchronized Date parseDateTime(String str) throws ParseException {
        // An empty string gives the current system time instead of an error; other text must match
        // yyyy-MM-dd HH:mm:ss.SSS, read as UTC, or parsing throws.
        return StringHelper.isEmpty(str) ? new Date() : dateTimeFormat.parse(str);
    }

    public static synchronized String formatLocalDateTime(final Date date) throws ParseException {
        // This format keeps the JVM default time zone, so it prints local wall time, unlike
        // dateTimeFormat.
        return dateTimeFormatUs.format(date);
    }

    public static long millisUntilOffset(Date time, int offsetMillis) {
        Calendar moment = Calendar.getInstance();
        moment.setTime(time);
        moment.add(Calendar.MILLISECOND, offsetMillis);
        Calendar now = Calendar.getInstance();
        // Gives the milliseconds from now until time plus offsetMillis, or -1 when that moment is
        // not after now; a time ten seconds ago with offsetMillis 30000 gives about 20000.
        return moment.after(now) ? (moment.getTimeInMillis() - now.getTimeInMillis()) : -1;
    }

    public static boolean isSameDay(Date date1, Date date2) {
        if(date1 == null || date2 == null) {
            throw new IllegalArgumentException("The date must not be null");
        } else {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(date1);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(date2);
            return isSameDay(cal1, cal2);
        }
    }

    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if(cal1 != null && cal2 != null) {
            // compares era, year and day of year
            return cal1.get(0) == cal2.get(0) && cal1.get(1) == cal2.get(1) && cal1.get(6) == cal2.get(6);
        } else {
            throw new IllegalArgumentException("The date must not be null");
        }
    }
   
}
