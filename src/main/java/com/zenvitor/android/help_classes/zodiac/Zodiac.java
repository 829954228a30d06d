/*
 * Names the twelve zodiac signs that ZodiacHelper maps to dates, names and icons.
 */
package com.zenvitor.android.help_classes.zodiac;

public enum Zodiac {
    ARIES,
    LEO,
    SAGITTARIUS,
    TAURUS,
    VIRGO,
    CAPRICORN,
    GEMINI,
    LIBRA,
    AQUARIUS,
    CANCER,
    SCORPIO,
    PISCES
}
