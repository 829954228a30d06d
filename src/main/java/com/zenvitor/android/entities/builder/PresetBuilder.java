/*
 * Chooses the Preset subclass for a stored PresetData by reading its version as a ContentSource
 * ordinal and wrapping the data in that subclass.
 */
package com.zenvitor.android.entities.builder;

import com.zenvitor.android.entities.CategoryPreset;
import com.zenvitor.android.entities.CoursePreset;
import com.zenvitor.android.entities.EntityTypes.ContentSource;
import com.zenvitor.android.entities.GamePreset;
import com.zenvitor.android.entities.Playlist;
import com.zenvitor.android.entities.Preset;
import com.zenvitor.android.entities.PresetData;

public class PresetBuilder extends Builder<PresetData, Preset> {

	public Preset build(PresetData e) {
		Preset preset = null;

		// A null input gives null.
		if (e == null)
			return null;

		// проверка
		if (e.getLevel() > 1) {
			throw new UnsupportedOperationException(String.format("Preset Builder can't generate preset with more fresh protocol version (%d) then current (%d)",
							e.getLevel(), 1));
		}

		// A version outside the enum range throws ArrayIndexOutOfBoundsException. Any
		// ContentSource value without a case below leaves preset null, so null is returned.
		ContentSource csKind = ContentSource.values()[e.getVersion()];
		switch (csKind) {
		case CATEGORY:
			preset = new CategoryPreset(e);
			break;
		case COURSE:
			preset = new CoursePreset(e);
			break;
		case PLAYLIST:
			preset = new Playlist(e);
			break;
		case GAME:
			preset = new GamePreset(e);
			break;
		}
		return preset;
	}

}
