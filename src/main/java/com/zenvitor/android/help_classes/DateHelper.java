/*
 * Helpers that convert dates to and from text, build duration and "time ago" strings, and convert
 * between time units. The ISO pair fixes a UTC pattern, while formatDate and parseDate take a
 * caller's pattern in the default locale and time zone. Format and parse failures are swallowed:
 * they give an empty string or null. The "ago" methods divide the elapsed milliseconds by unit
 * lengths. They pick the largest unit with a nonzero count and feed that count into a string
 * resource used as a format string.
 */
package com.zenvitor.android.help_classes;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.zenvitor.chat.data.ChatTime;
import com.zenvitor.travel.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateHelper {
	/**
	 * The 'Z' is written as literal text and the clock is read in UTC. A null date returns an empty string.
	 */
	public static String formatIso(Date date){
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String text = "";
		try {
			text = sdf.format(date);
		} catch (Exception e) {}
		return text;
	}
	
	/**
	 * Returns null for a null or empty string and for text that does not match the pattern.
	 */
	public static Date parseIso(String isoDate){
		if (!TextUtils.isEmpty(isoDate)) {
			final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				return sdf.parse(isoDate);
			} catch (Exception e) {}
		}
		return null;
	}
	
	/**
	 * Example: 3,725,000 ms gives hr 1, min 2, sec 5, which prints as "1:02:05". Under an hour,
	 * 65,000 ms prints as "01:05" when forMyself is true and as "1:05" when it is false.
	 */
	public static String formatDuration(long millis, boolean forMyself){
		final int hr  =  (int) (millis/(1000 * 60 * 60));
		final int min =  (int) ((millis%(1000 * 60 * 60)) / (1000 * 60));
		final int sec =  (int) ((millis%(1000 * 60)) / 1000);
		
		if (hr > 0) {
			return String.format("%s:%02d:%02d", hr, min, sec);
		} else {
			return forMyself ? String.format("%02d:%02d", min, sec) : String.format("%s:%02d", min, sec);
		}
	}
	
	public static String formatDate(Date date, String format) {
		// The pattern is read in the default locale and time zone, and any exception, such as a
		// bad pattern or a null date, yields an empty string.
		final SimpleDateFormat sdf = new SimpleDateFormat(format);
		String text = "";
		try {
			text = sdf.format(date);
		} catch (Exception e) {}
        
        return text;
	}
	
	/**
	 * Returns null for empty input and when parsing fails, including when the pattern itself is
	 * invalid.
	 */
	public static Date parseDate(String date, String format){
		if (!TextUtils.isEmpty(date)) {
			final SimpleDateFormat sdf = new SimpleDateFormat(format);
			
			try {
				return sdf.parse(date);
			} catch (Exception e) {}
		}
		
		return null;
	}
	
	/**
	 * Converting milliseconds to nanoseconds
	 */
	public static long toNanos(long value){
		// TimeUnit saturates at Long.MAX_VALUE or Long.MIN_VALUE instead of overflowing.
		return TimeUnit.MILLISECONDS.toNanos(value);
	}
	
	/**
	 * Converting nanoseconds to milliseconds
	 */
	public static long toMillis(long value){
		// Truncates toward zero, so 1,999,999 ns gives 1 ms.
		return TimeUnit.NANOSECONDS.toMillis(value);
	}
	
	/**
	 * here we will calculate age
	 */
    public static int yearsBetween(Date born, Date now){    	
        Calendar birthday = Calendar.getInstance();
        birthday.setTime(born);    	    	
    	
        Calendar today = Calendar.getInstance();
        today.setTime(now);
        // Starts from the plain year difference. One is then taken off when the birthday's month
        // and day have not yet come around this year. Example: a birthday on the 15th and now on
        // the 14th of the same month lowers the count by one.
        int age = today.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
        if(birthday.get(Calendar.MONTH) > today.get(Calendar.MONTH) || birthday.get(Calendar.MONTH) == today.get(Calendar.MONTH) && birthday.get(Calendar.DATE) > today.get(Calendar.DATE))
        	age--;
    	
    	return age;
    }

    public static String formatTimeAgo(Date lastRefresh) {
        Date today = ChatTime.now();
        // A lastRefresh later than now gives a negative ms, so every count is zero or less.
        long ms = today.getTime() - lastRefresh.getTime();
        // Years count whole 365-day blocks, and leap days are ignored.
        long year = ms / (365 * DateUtils.DAY_IN_MILLIS);
        long days = ms / DateUtils.DAY_IN_MILLIS;
        String s = "";

        if (year > 0) {
            s = ProgramHelper.getString(year > 1 ? R.string.years : R.string.year);
            s = String.format(s, year);
        } else if (days >= 14) {// 2 weeks and more
            long weeks = ms / DateUtils.WEEK_IN_MILLIS;
            if (weeks < 2)
                weeks = 2;
            s = ProgramHelper.getString(R.string.weeks);
            s = String.format(s, weeks);
        } else if (!ChatTime.isSameDay(today, lastRefresh))
            {
            // Hours are rounded, while days are truncated. So 23.6 h rounds to 24 hours while days
            // is still 0, and the clamp below turns that into 1 day.
            long hours = Math.round(ms / (double)DateUtils.HOUR_IN_MILLIS);

            if (hours >= 24)// 1 day and more
            {
                if (days == 0)
                    days = 1;
                s = ProgramHelper.getString(days > 1 ? R.string.days: R.string.day);
                s = String.format(s, days);
            } else// less than 24 hours
            {
                // Crossing midnight less than half an hour ago rounds to 0 hours, which is shown
                // as 1 hour.
                if (hours == 0)
                    hours = 1;
                s = ProgramHelper.getString(hours > 1 ? R.string.hours: R.string.hour);
                s = String.format(s, hours);
            }
        } else {
            s = ChatTime.getInstance().formatTime(lastRefresh);
        }
        return s;
    }

    public static String formatTimeAgoEnglish(Date now, Date date) {
        long ms = now.getTime() - date.getTime();
        long year = ms / (365 * DateUtils.DAY_IN_MILLIS);
        // Months use the fixed divisor 2.628E9 ms, and the double result is truncated to a whole
        // count.
        long month = (long)(ms / 2.628E9);
        long weeks = ms / DateUtils.WEEK_IN_MILLIS;
        long days = ms / DateUtils.DAY_IN_MILLIS;
        long hours = ms / DateUtils.HOUR_IN_MILLIS;
        long min = ms / DateUtils.MINUTE_IN_MILLIS;
        String s = "";
        // The branches run from the largest unit to the smallest, and the first count above zero
        // wins. Example: 10 days gives year 0 and month 0 but weeks 1, so the single-week string
        // is used. Counts are passed as strings and formatted with Locale.ENGLISH.
        if (year > 0) {
            if (year == 1) {
                s = String.format(Locale.ENGLISH, ProgramHelper.getString(R.string.year_ago), String.valueOf(1));
            } else {
                s = ProgramHelper.getString(R.string.years_ago);
                s = String.format(Locale.ENGLISH, s, String.valueOf(year));
            }
        } else if (month > 0) {
            if (month == 1) {
                s = String.format(Locale.ENGLISH, ProgramHelper.getString(R.string.month_ago), String.valueOf(1));
            } else {
                s = ProgramHelper.getString(R.string.months_ago);
                s = String.format(Locale.ENGLISH, s, String.valueOf(month));
            }
        } else if (weeks > 0) {
            if (weeks == 1) {
                s = String.format(Locale.ENGLISH, ProgramHelper.getString(R.string.week_ago), String.valueOf(1));
            } else {
                s = ProgramHelper.getString(R.string.weeks_ago);
                s = String.format(Locale.ENGLISH, s, String.valueOf(weeks));
            }
        } else if (days > 0) {
            if (days == 1) {
                s = String.format(Locale.ENGLISH, ProgramHelper.getString(R.string.day_ago), String.valueOf(1));
            } else {
                s = ProgramHelper.getString(R.string.days_ago);
                s = String.format(Locale.ENGLISH, s, String.valueOf(days));
            }
        } else if (hours > 0) {
            if (hours == 1) {
                s = String.format(Locale.ENGLISH, ProgramHelper.getString(R.string.hour_ago), String.valueOf(1));
            } else {
                s = ProgramHelper.getString(R.string.hours_ago);
                s = String.format(Locale.ENGLISH, s, String.valueOf(hours));
            }
        } else {
            // Anything under two minutes, including a negative gap, is shown with a count of 1.
            if (min < 2) {
                s = String.format(Locale.ENGLISH, ProgramHelper.getString(R.string.minute_ago), String.valueOf(1));
            } else {
                s = (ProgramHelper.getContext().getString(R.string.minutes_ago));
                s = String.format(Locale.ENGLISH, s, String.valueOf(min));
            }
        }

        return s;
    }

    public static String formatTimeAgoLocalized(Date now, Date date) {
        long ms = now.getTime() - date.getTime();
        long year = ms / (365 * DateUtils.DAY_IN_MILLIS);
        long month = (long)(ms / 2.628E9);
        long weeks = ms / DateUtils.WEEK_IN_MILLIS;
        long days = ms / DateUtils.DAY_IN_MILLIS;
        long hours = ms / DateUtils.HOUR_IN_MILLIS;
        long min = ms / DateUtils.MINUTE_IN_MILLIS;
        String s = "";
        if (year > 0) {
            if (year == 1) {
                s = String.format(Locale.ENGLISH, ProgramHelper.getContext().getString(R.string.year_ago), String.valueOf(1));
            } else {
                s = (ProgramHelper.getContext().getString(R.string.years_ago));
                s = String.format(Locale.ENGLISH, s, String.valueOf(year));
            }
        } else if (month > 0) {
            if (month == 1) {
                s = String.format(Locale.ENGLISH, ProgramHelper.getContext().getString(R.string.month_ago), String.valueOf(1));
            } else {
                s = (ProgramHelper.getContext().getString(R.string.months_ago));
                s = String.format(Locale.ENGLISH, s, String.valueOf(month));
            }
        } else if (weeks > 0) {
            if (weeks == 1) {
                s = String.format(Locale.ENGLISH, ProgramHelper.getContext().getString(R.string.week_ago), String.valueOf(1));
            } else {
                s = (ProgramHelper.getContext().getString(R.string.weeks_ago));
                s = String.format(Locale.ENGLISH, s, String.valueOf(weeks));
            }
        } else if (days > 0) {
            if (days == 1) {
                s = String.format(Locale.ENGLISH, ProgramHelper.getContext().getString(R.string.day_ago), String.valueOf(1));
            } else {
                s = (ProgramHelper.getContext().getString(R.string.days_ago));
                s = String.format(Locale.ENGLISH, s, String.valueOf(days));
            }
        } else if (hours > 0) {
            if (hours == 1) {
                s = String.format(Locale.ENGLISH, ProgramHelper.getContext().getString(R.string.hour_ago), String.valueOf(1));
            } else {
                s = (ProgramHelper.getContext().getString(R.string.hours_ago));
                s = String.format(Locale.ENGLISH, s, String.valueOf(hours));
            }
        } else {
            // Unlike the English variant, zero to four minutes use the single-minute resource with
            // the real count. Example: min = 3 formats minute_ago with "3".
            if (min <= 4) {
                s = (ProgramHelper.getContext().getString(R.string.minute_ago));
                s = String.format(Locale.ENGLISH, s, String.valueOf(min));
            } else {
                s = ProgramHelper.getString(R.string.minutes_ago);
                s = String.format(Locale.ENGLISH, s, String.valueOf(min));
            }
        }

        return s;
    }

    public static String formatRelativeOrNow(Date now, Date date) {
        long ms = now.getTime() - date.getTime();
        long min = ms / DateUtils.MINUTE_IN_MILLIS;
        // Any gap under one minute, including a date in the future, gives the lowercased "now"
        // string instead of a count.
        if (min < 1)
            return ProgramHelper.getString(R.string.now).toLowerCase();

        return formatTimeAgoEnglish(now, date);
    }

    public static boolean is24HourFormat() {
        Context ctx = ProgramHelper.getContext();
        // Follows the device's 12- or 24-hour setting for the application context.
        return DateFormat.is24HourFormat(ctx);
    }

    public static String formatUtcTime(Date date) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        return formatTime(date, tz);
    }

    public static String formatTime(Date date, TimeZone tz) {
        // SHORT style shows hours and minutes in the default locale's layout, and the zone set
        // below decides which clock is shown.
        java.text.DateFormat dateFormat = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT,
                Locale.getDefault());
        dateFormat.setTimeZone(tz);
        String timeFormatUtc = dateFormat.format(date);

        return timeFormatUtc;
    }
}
