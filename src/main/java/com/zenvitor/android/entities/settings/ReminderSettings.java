/*
 * Reminder state made of a count, a completion state, a timestamp and custom text, stored with its
 * own ":" and "|" codec. parse records the sub-version, skips the fields when it is newer than 1,
 * and reads the date as UTC text. serialize compares each value with its default before writing.
 * Custom text comes from the formatter when one is set and from custom otherwise. Dates pass
 * through "yyyy-MM-dd HH:mm:ss", so only whole seconds survive, and resetDate truncates the
 * current time the same way.
 */
package com.zenvitor.android.entities.settings;

import com.zenvitor.android.entities.EntityTypes.CompletionState;
import com.zenvitor.android.entities.EntityTypes.DetailLevel;
import com.zenvitor.android.entities.ParamCodec;
import com.zenvitor.android.entities.interfaces.ValueFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.SimpleTimeZone;

public class ReminderSettings extends ParametersBase {
	private static final ParamCodec CODEC = new ParamCodec(":", "|");

	private int count;
	private CompletionState state;
	private Date date;
	private String custom;
	private ValueFormatter formatter;

	@Override
	protected ParamCodec getTable() {
		return CODEC;
	}

	public int getMaxVersion() {
		return 1;
	}

	@Override
	protected void parse(String data) {
		int version = getTable().parseSubVersion(data);
		setVersion(version);
		if (getMaxVersion() < version)
			return;

		Map<String, String> fields = getTable().parse(data);
		switch (version) {
		case 1: {
			count = readValue(fields, "Count", 0, Integer.class);
			state = readValue(fields, "State", CompletionState.NEVER, CompletionState.class);
			// Without a Date key, date keeps its earlier value; unparsable text falls back to the
			// current time truncated to seconds.
			if (fields.containsKey("Date")) {
				SimpleDateFormat df = createDateFormat();
				try {
					date = df.parse(fields.get("Date"));
				} catch (ParseException e) {
					resetDate();
				}
			}
			// A missing key yields "" rather than null.
			custom = fields.containsKey("Custom") ? fields.get("Custom") : "";
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void setDefaults() {
		count = 0;
		state = CompletionState.NEVER;
		resetDate();
		custom = "";
	}

	@Override
	public String serialize(int nestingLevel, DetailLevel detailsLevel) {
		Map<String, String> fields = new HashMap<String, String>();
		writeHeader(fields, nestingLevel, detailsLevel);

		writeValueIfChanged(fields, "Count", count, 0);
		writeValueIfChanged(fields, "State", state, CompletionState.NEVER);

		SimpleDateFormat df = createDateFormat();
		String sVal = df.format(date);
		writeValueIfChanged(fields, "Date", sVal, "");

		if (formatter != null) {
			// The formatter output is nested one level deeper than this object.
			sVal = formatter.serialize(nestingLevel + 1, detailsLevel);
		} else {
			sVal = custom;
		}
		// Null or empty text leaves the Custom key out entirely.
		if (sVal != null && !sVal.isEmpty())
			writeValueIfChanged(fields, "Custom", sVal, "");

		return ParamCodec.serializeDefault(getMaxVersion(), fields, nestingLevel);
	}

	/**
	 * Builds a new formatter on each call because SimpleDateFormat keeps mutable state. The fixed
	 * UTC zone keeps the stored text the same whatever the device zone is.
	 */
	private static SimpleDateFormat createDateFormat() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		df.setTimeZone(new SimpleTimeZone(0, "UTC"));
		return df;
	}

	/**
	 * Round-trips the current time through the formatter to drop milliseconds, so 12:00:05.734
	 * becomes 12:00:05.000. It returns false only when that parse fails; date then keeps the
	 * untruncated current time.
	 */
	private boolean resetDate() {
		SimpleDateFormat df = createDateFormat();
		String cur = df.format(new Date());
		try {
			date = df.parse(cur);
		} catch (ParseException e) {
			date = new Date();
			return false;
		}
		return true;
	}
}
