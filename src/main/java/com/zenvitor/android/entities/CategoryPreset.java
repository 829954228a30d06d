/*
 * Preset of the category content kind: it reports ContentSource.CATEGORY and copies itself by
 * filling a fresh empty instance through copyFields.
 */
package com.zenvitor.android.entities;

import com.zenvitor.android.entities.EntityTypes.ContentSource;

public class CategoryPreset extends MediaPreset {
	protected CategoryPreset() {
	}

	/**
	 * Starts from the empty state and then stores the given string as the preset's text.
	 */
	protected CategoryPreset(String owner) {
		this();
		setText(owner);
	}

	public CategoryPreset(PresetData preset) {
		super(preset);
	}

	@Override
	public ContentSource getItemKind() {
		return ContentSource.CATEGORY;
	}

	@Override
	protected Preset createCopy() {
		CategoryPreset preset = new CategoryPreset();
		preset.copyFields(this);
		return preset;
	}

}
