/*
 * Preset of the course content kind: it reports ContentSource.COURSE and copies itself by filling
 * a fresh empty instance through copyFields.
 */
package com.zenvitor.android.entities;

import com.zenvitor.android.entities.EntityTypes.ContentSource;

public class CoursePreset extends MediaPreset {
	protected CoursePreset() {
	}

	/**
	 * Starts from the empty state and then stores the given string as the preset's text.
	 */
	protected CoursePreset(String owner) {
		this();
		setText(owner);
	}

	public CoursePreset(PresetData preset) {
		super(preset);
	}

	@Override
	public ContentSource getItemKind() {
		return ContentSource.COURSE;
	}

	@Override
	protected Preset createCopy() {
		CoursePreset preset = new CoursePreset();
		preset.copyFields(this);
		return preset;
	}

}
