package com.zenvitor.android.common.help_classes;

import android.graphics.Typeface;

/**
 * The Roboto faces the views use, taken from the system font families.
 */
public final class FontHelper {

    public enum EFont {
        ROBOTO_LIGHT("sans-serif-light"),
        ROBOTO_MEDIUM("sans-serif-medium");

        private final String family;

        EFont(String family) {
            this.family = family;
        }
    }

    private FontHelper() {
    }

    /**
     * The font whose name matches, ignoring case; the default for an unknown name.
     */
    public static EFont fromName(String name, EFont defaultFont) {
        for (EFont font : EFont.values()) {
            if (font.name().equalsIgnoreCase(name))
                return font;
        }
        return defaultFont;
    }

    public static Typeface getTypeface(EFont font) {
        return Typeface.create(font.family, Typeface.NORMAL);
    }
}
