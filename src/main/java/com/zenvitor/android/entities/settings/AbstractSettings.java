/*
 * Defines the shared parse and serialize flow for settings that use a codec with ":" and "|"
 * delimiters, leaving subclasses to fill in their own fields. parse reads the sub-version and
 * records it. It returns early when that version is above getMaxVersion; otherwise it hands the
 * decoded field map to readFields. serialize builds a fresh map, writes the header first and then
 * lets writeFields add the subclass keys. The readFields, writeFields and setDefaults hooks do
 * nothing here.
 */
package com.zenvitor.android.entities.settings;

import com.zenvitor.android.entities.EntityTypes.DetailLevel;
import com.zenvitor.android.entities.ParamCodec;
import com.zenvitor.android.entities.interfaces.Tagged;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractSettings extends ParametersBase implements Tagged {
	/**
	 * A static field, so every subclass instance uses this one codec object.
	 */
	private static final ParamCodec CODEC = new ParamCodec(":", "|");

	public int getMaxVersion() {
		return 1;
	}

	@Override
	protected ParamCodec getTable() {
		return CODEC;
	}

	@Override
	protected void parse(String data) {
		int version = getTable().parseSubVersion(data);
		setVersion(version);

		// With data tagged version 2 and a maximum of 1, the version is still recorded as 2, but
		// readFields is never called and the current field values stay as they are.
		if (version > getMaxVersion())
			return;

		Map<String, String> fields = getTable().parse(data);
		readFields(fields, version);
	}

	@Override
	public String serialize(int nestingLevel, DetailLevel detailsLevel) {
		Map<String, String> fields = new HashMap<String, String>();
		writeHeader(fields, nestingLevel, detailsLevel);
		writeFields(fields, nestingLevel);
		// The output is tagged with getMaxVersion(), not with the version that parse recorded.
		return ParamCodec.serializeDefault(getMaxVersion(), fields, nestingLevel);
	}
	
	@Override
	protected void setDefaults() {

	}

	/**
	 * Runs only for versions at or below getMaxVersion, and receives that version so overrides can
	 * branch on it.
	 */
	protected void readFields(Map<String, String> fields, int version) {

	}

	protected void writeFields(Map<String, String> fields, int nestingLevel) {

	}
}
