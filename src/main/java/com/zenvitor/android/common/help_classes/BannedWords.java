/*
 * Loads a lower-cased set of banned words from an asset on first use and checks text against it.
 * It tells a banned word standing alone apart from one buried inside a longer word. The set is
 * built once under a lock and shared by all callers, and validateName and containsBannedWord both
 * go through validate.
 */
package com.zenvitor.android.common.help_classes;

import android.content.Context;

import com.zenvitor.android.common.log.LogWriter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Checks names and texts against the list of banned words, read once from the asset
 * banned_words.txt (one word a line, "#" starts a comment line).
 */
public final class BannedWords {

	public enum EValidationResult {
		/** no banned word */
		OK,
		/** a banned word stands as a word of its own */
		WORDS_EXISTS,
		/** a banned word is part of a longer word */
		PART_OF_TEXT
	}

	public static final String ASSET_NAME = "banned_words.txt";

	private static Set<String> words;

	private BannedWords() {
	}

	private static synchronized Set<String> getWords() {
		// Whatever load returns is kept for good, including the empty set returned when there is
		// no context or a partial set after a read error.
		if (words == null)
			words = load(My.getContext());
		return words;
	}

	private static Set<String> load(Context context) {
		Set<String> result = new HashSet<>();
		if (context == null)
			return result;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open(ASSET_NAME), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim().toLowerCase(Locale.ROOT);
				if (line.length() > 0 && !line.startsWith("#"))
					result.add(line);
			}
		} catch (IOException e) {
			LogWriter.logException(e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ignored) {
				}
			}
		}
		return Collections.unmodifiableSet(result);
	}

	public static EValidationResult validate(CharSequence text) {
		if (text == null || text.length() == 0)
			return EValidationResult.OK;
		String lower = text.toString().toLowerCase(Locale.ROOT);
		EValidationResult result = EValidationResult.OK;
		for (String word : getWords()) {
			int index = lower.indexOf(word);
			while (index >= 0) {
				int end = index + word.length();
				// Example with a banned word "bad" in "badge bad": the hit at 0 is followed by
				// 'g', so it only sets PART_OF_TEXT, while the hit at 6 has a space before it and
				// ends the text, so WORDS_EXISTS is returned at once.
				boolean startsWord = index == 0 || !Character.isLetterOrDigit(lower.charAt(index - 1));
				boolean endsWord = end == lower.length() || !Character.isLetterOrDigit(lower.charAt(end));
				if (startsWord && endsWord)
					return EValidationResult.WORDS_EXISTS;
				result = EValidationResult.PART_OF_TEXT;
				// Searching on from index + 1 also finds overlapping occurrences.
				index = lower.indexOf(word, index + 1);
			}
		}
		return result;
	}

	public static EValidationResult validateName(CharSequence name) {
		return validate(name);
	}

	public static boolean containsBannedWord(CharSequence text) {
		return validate(text) == EValidationResult.WORDS_EXISTS;
	}
}
