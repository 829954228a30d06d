package com.zenvitor.android.common.help_classes;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FTSHelper {
	/**
	 * Throws on null input; e.g. "ab ab c" gives "ab* c*" or "c* ab*", with a space between
	 * words.
	 */
	public static String toQuery(String s) {
		StringBuilder q = new StringBuilder();
		for(String w : distinctNonEmpty(s.split(" "))) {
			if(q.length() > 0)
				q.append(" ");
			q.append(String.format("%s*", w));
		}
		return q.toString();
	}
	
	private static String[] distinctNonEmpty(String[] value) {
		// The HashSet drops duplicates and empty pieces, but the word order is lost.
		Set<String> set = new HashSet<String>();
		for(String s : value) {
			if(!TextUtils.isEmpty(s))
				set.add(s);
		}
		return set.toArray(new String[set.size()]);
	}
	
	public static List<String> tokenizeLower(String s) {
		return Arrays.asList(distinctNonEmpty(s.toLowerCase().split(" ")));
	}
}
