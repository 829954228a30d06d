/*
 * Static string utilities that treat null as empty instead of throwing. The joins place the
 * separator only between items, and number formats use Locale.US so the decimal mark is a dot.
 */
package com.zenvitor.android.common.help_classes;

import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Null-safe string checks, joins and formats.
 */
public final class StringHelper {

    private StringHelper() {
    }

    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNullOrEmpty(CharSequence value) {
        return isEmpty(value);
    }

    public static boolean a(CharSequence value) {
        return isEmpty(value);
    }

    /**
     * True for null, empty or only whitespace.
     */
    public static boolean isBlank(CharSequence value) {
        if (value == null)
            return true;
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isWhitespace(value.charAt(i)))
                return false;
        }
        return true;
    }

    /**
     * Two nulls are equal; a null and a string are not.
     */
    public static boolean isEqual(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    public static boolean areEqual(String first, String second) {
        return isEqual(first, second);
    }

    public static boolean matches(String regex, CharSequence value) {
        // Pattern.matches needs the whole value to match, not just a part of it. A null value
        // gives false before the regex is compiled.
        return value != null && Pattern.matches(regex, value);
    }

    /**
     * Unicode NFC form, so equal texts typed differently compare and hash the same. Null gives "".
     */
    public static String normalize(String value) {
        // For example, "e" followed by a combining acute accent becomes the single character é.
        return value == null ? "" : Normalizer.normalize(value, Normalizer.Form.NFC);
    }

    /**
     * Bytes as megabytes with one decimal, e.g. 1572864 gives "1.5".
     */
    public static String formatSize(long bytes) {
        // 1048576 is 1024 × 1024. The value is rounded, so 1000000 bytes gives "1.0".
        return String.format(Locale.US, "%.1f", bytes / 1048576.0);
    }

    public static StringBuffer join(Iterable<?> items, String separator) {
        StringBuffer buffer = new StringBuffer();
        if (items != null) {
            for (Object item : items) {
                // The separator goes before every item but the first, judged by whether the buffer
                // holds any text yet.
                if (buffer.length() > 0)
                    buffer.append(separator);
                // append(Object) writes the item's String.valueOf form, so a null item appears as
                // "null".
                buffer.append(item);
            }
        }
        return buffer;
    }

    public static <T> StringBuffer join(Iterable<T> items, IConvert<T, String> converter, String separator) {
        StringBuffer buffer = new StringBuffer();
        if (items != null) {
            for (T item : items) {
                if (buffer.length() > 0)
                    buffer.append(separator);
                // Each item passes through converter.convert before it is appended.
                buffer.append(converter.convert(item));
            }
        }
        return buffer;
    }

    /**
     * Converts each whitespace-separated word of the text and joins the results.
     */
    public static StringBuffer join(CharSequence words, IConvert<String, String> converter, String separator) {
        StringBuffer buffer = new StringBuffer();
        if (words != null) {
            // Trimming first stops leading whitespace from producing an empty first word.
            // Splitting on whitespace runs means "a  b" gives two words.
            for (String word : words.toString().trim().split("\\s+")) {
                // An empty or all-whitespace text splits into one empty string, which is skipped
                // here, so the result is empty.
                if (word.length() == 0)
                    continue;
                if (buffer.length() > 0)
                    buffer.append(separator);
                buffer.append(converter.convert(word));
            }
        }
        return buffer;
    }

    public static <T> StringBuffer joinConverted(Iterable<T> items, IConvert<T, String> converter, String separator) {
        return join(items, converter, separator);
    }

    public static StringBuilder convertWords(CharSequence words, IConvert<String, String> converter, String separator) {
        // A StringBuilder copy of the StringBuffer result.
        return new StringBuilder(join(words, converter, separator));
    }
}
