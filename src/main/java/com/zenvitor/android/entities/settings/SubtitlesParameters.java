/*
 * Subtitle settings: a show-current flag, a show-next flag and a nested FontSettings. DEFAULT has
 * both flags off and its own copy of FontSettings.DEFAULT. parse reads the flags and the font only
 * for version 1 and skips newer versions. serialize writes each flag only after comparing it with
 * DEFAULT and always writes the font nested. assign and copyFrom both copy from another
 * SubtitlesSettings. assign replaces the font object and can notify listeners, while copyFrom
 * copies into the existing font.
 */
package com.zenvitor.android.entities.settings;

import com.zenvitor.android.common.entities.interfaces.INotifier;
import com.zenvitor.android.entities.EntityTypes.DetailLevel;
import com.zenvitor.android.entities.ParamCodec;
import com.zenvitor.android.entities.interfaces.SubtitlesSettings;

import java.util.HashMap;
import java.util.Map;

public class SubtitlesParameters extends ParametersBase
	implements SubtitlesSettings
{

	private static final ParamCodec CODEC = new ParamCodec(":", "|");
	public static final SubtitlesParameters DEFAULT =
			new SubtitlesParameters(false, false, FontSettings.DEFAULT.copy());

	private boolean ctIsUsed;
	private boolean ntIsUsed;
	private FontSettings font;

	@Override
	public FontSettings getFont() {
		// Returns the same field as getFont2, which gives the concrete FontSettings type.
		return getFont2();
	}

	public SubtitlesParameters() {
		super();
	}

	private SubtitlesParameters(boolean showCurrent, boolean showNext, FontSettings font) {
		ctIsUsed = showCurrent;
		ntIsUsed = showNext;
		this.font = font;
	}

	@Override
	public boolean isCurrent() {
		return ctIsUsed;
	}

	@Override
	public void setCurrent(boolean on) {
		ctIsUsed = on;
	}

	@Override
	public boolean isNext() {
		return ntIsUsed;
	}

	@Override
	public void setNext(boolean on) {
		ntIsUsed = on;
	}

	public FontSettings getFont2() {
		return font;
	}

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
		// Versions above 1 return here and the fields keep their current values.
		if (getMaxVersion() < version)
			return;

		Map<String, String> fields = getTable().parse(data);
		switch (version) {
		case 1: {
			ctIsUsed = readValue(fields, "CtIsUsed", DEFAULT.isCurrent(), Boolean.class);
			ntIsUsed = readValue(fields, "NtIsUsed", DEFAULT.isNext(), Boolean.class);
			// Without a Font key, font keeps its current object.
			if (fields.containsKey("Font"))
				font = FontSettings.create(getNotifier(), fields.get("Font"));
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void setDefaults() {
		assign(DEFAULT, false);
	}

	@Override
	public String serialize(int nestingLevel, DetailLevel detailsLevel) {
		Map<String, String> fields = new HashMap<String, String>();
		writeHeader(fields, nestingLevel, detailsLevel);

		writeValueIfChanged(fields, "CtIsUsed", ctIsUsed, DEFAULT.isCurrent());
		writeValueIfChanged(fields, "NtIsUsed", ntIsUsed, DEFAULT.isNext());
		// The font is written every time, nested one level deeper than this object.
		fields.put("Font", font.serialize(nestingLevel + 1, detailsLevel));

		return ParamCodec.serializeDefault(getMaxVersion(), fields, nestingLevel);
	}

	/**
	 * A null src is ignored. The font is rebuilt from only its name, weight and alignment, so this
	 * instance never shares src's font object.
	 */
	public void assign(SubtitlesSettings src, boolean notify) {
		if (src != null) {
			ctIsUsed =  src.isCurrent();
			ntIsUsed =  src.isNext();

			// Fully qualified because the simple name FontSettings here refers to the class in
			// this package.
			com.zenvitor.android.entities.interfaces.FontSettings f = src.getFont();
			font = FontSettings.create(getNotifier(), f.getFontName(), f.getWeight(), f.getAlign());

			if (notify)
				notifyChanged();
		}
	}

	@Override
	public void copyFrom(SubtitlesSettings src) {
		if (src != null) {
			setCurrent(src.isCurrent());
			setNext(src.isNext());
			// Copies into the existing font object, so getFont2() must already be non-null.
			getFont2().copyFrom(src.getFont());
		}
	}

	public static SubtitlesParameters parse(INotifier notifier, String data) {
		return createForKey(new SubtitlesParameters(), notifier, data);
	}

	public static SubtitlesParameters parse(INotifier notifier) {
		return parse(notifier, "");
	}
}
