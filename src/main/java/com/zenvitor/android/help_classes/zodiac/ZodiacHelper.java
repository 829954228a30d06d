/*
 * Maps a Date or a month and day to a Zodiac sign using a fixed table of date ranges, and maps
 * each sign to a localized name and a drawable icon. getSignForDate reduces a Date to a 1-based
 * month and day, then getSignForMonthDay scans the table in order.
 */
package com.zenvitor.android.help_classes.zodiac;

import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class ZodiacHelper {

	/**
	 * Each month is the start month of one range and the end month of another, with the end day
	 * one less than the next start day, so every day from 1 to 31 of a month matches exactly one
	 * range.
	 */
	private static Map<Zodiac, DateRange> signRanges = new LinkedHashMap<Zodiac, DateRange>();

	static {
		signRanges.put(Zodiac.ARIES, new DateRange(3, 21, 4, 19));
		signRanges.put(Zodiac.TAURUS, new DateRange(4, 20, 5, 20));
		signRanges.put(Zodiac.GEMINI, new DateRange(5, 21, 6, 20));
		signRanges.put(Zodiac.CANCER, new DateRange(6, 21, 7, 22));
		signRanges.put(Zodiac.LEO, new DateRange(7, 23, 8, 22));
		signRanges.put(Zodiac.VIRGO, new DateRange(8, 23, 9, 22));
		signRanges.put(Zodiac.LIBRA, new DateRange(9, 23, 10, 22));
		signRanges.put(Zodiac.SCORPIO, new DateRange(10, 23, 11, 21));
		signRanges.put(Zodiac.SAGITTARIUS, new DateRange(11, 22, 12, 21));
		signRanges.put(Zodiac.CAPRICORN, new DateRange(12, 22, 1, 19));
		signRanges.put(Zodiac.AQUARIUS, new DateRange(1, 20, 2, 18));
		signRanges.put(Zodiac.PISCES, new DateRange(2, 19, 3, 20));
	}

	public static String getName(Zodiac sign) {
		// "" is returned only if no case matches; the strings come from app resources through
		// ProgramHelper.
		String name = "";
		switch (sign) {
			case ARIES: name = ProgramHelper.getString(R.string.aries); break;
			case TAURUS: name = ProgramHelper.getString(R.string.taurus); break;
			case GEMINI: name = ProgramHelper.getString(R.string.gemini); break;
			case CANCER: name = ProgramHelper.getString(R.string.cancer); break;
			case LEO: name = ProgramHelper.getString(R.string.leo); break;
			case VIRGO: name = ProgramHelper.getString(R.string.virgo); break;
			case LIBRA: name = ProgramHelper.getString(R.string.libra); break;
			case SCORPIO: name = ProgramHelper.getString(R.string.scorpio); break;
			case SAGITTARIUS: name = ProgramHelper.getString(R.string.sagittarius); break;
			case CAPRICORN: name = ProgramHelper.getString(R.string.capricorn); break;
			case AQUARIUS: name = ProgramHelper.getString(R.string.aquarius); break;
			case PISCES: name = ProgramHelper.getString(R.string.pisces); break;
		}
		return name;
	}

	public static Zodiac getSignForDate(Date date) {
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// Calendar.MONTH counts from 0, so 1 is added to match the table's 1-based months.
			return getSignForMonthDay(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
		} catch (Exception e) {
			// Any exception while reading the date gives LEO instead of propagating.
			return Zodiac.LEO;
		}
	}

	public static Zodiac getSignForMonthDay(int month, int day) {
		// Days are checked only against 1 to 31, not against the month's length; for example, 2/30
		// passes and gives PISCES.
		if (month < 1 || month > 12 || day < 1 || day > 31)
			throw new IllegalArgumentException();

		Zodiac sign = null;
		// A date matches either the start month of a range, on or after its start day, or the end
		// month, on or before its end day. Example: for 12/25, SAGITTARIUS fails because 25 is
		// after its end day 21, and CAPRICORN then matches because 25 is on or after its start day
		// 22. 1/10 matches CAPRICORN through its end month.
		for (Map.Entry<Zodiac, DateRange> pair : signRanges.entrySet()) {
			if (pair.getValue().getStartMonth() == month && day >= pair.getValue().getStartDay()) {
				sign = pair.getKey();
				break;
			} else if (pair.getValue().getEndMonth() == month && day <= pair.getValue().getEndDay()) {
				sign = pair.getKey();
				break;
			}
		}
		// For inputs that pass the check above, the table always yields a sign, so null is not
		// returned.
		return sign;
	}

	public static int getIconRes(Zodiac sign) {
		// -1 is returned only if no case matches.
		int res = -1;
		switch (sign) {
			case ARIES: res = R.drawable.ic_zodiac_aries; break;
			case TAURUS: res = R.drawable.ic_zodiac_taurus; break;
			case GEMINI: res = R.drawable.ic_zodiac_gemini; break;
			case CANCER: res = R.drawable.ic_zodiac_cancer; break;
			case LEO: res = R.drawable.ic_zodiac_leo; break;
			case VIRGO: res = R.drawable.ic_zodiac_virgo; break;
			case LIBRA: res = R.drawable.ic_zodiac_libra; break;
			case SCORPIO: res = R.drawable.ic_zodiac_scorpio; break;
			case SAGITTARIUS: res = R.drawable.ic_zodiac_sagittarius; break;
			case CAPRICORN: res = R.drawable.ic_zodiac_capricorn; break;
			case AQUARIUS: res = R.drawable.ic_zodiac_aquarius; break;
			case PISCES: res = R.drawable.ic_zodiac_pisces; break;
		}
		return res;
	}
}
