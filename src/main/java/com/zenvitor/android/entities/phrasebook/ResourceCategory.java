/*
 * A category built from a title, an optional drawable resource id and a ready-made list of sub
 * items instead of JSON. It passes an empty JSON object to the parent and then replaces subItems
 * with the given list.
 */
package com.zenvitor.android.entities.phrasebook;

import android.graphics.Bitmap;

import com.zenvitor.android.common.entities.phrasebook.CategoryItemBase;
import com.zenvitor.android.help_classes.ImageLoaderHelper;

import java.util.List;

import org.json.JSONObject;

public class ResourceCategory extends PhraseCategory {

	private final int imageResId;
	private String title;

	public ResourceCategory(String title, List<CategoryItemBase> subItems) {
		// A resource id of zero means the category has no image.
		this(title, 0, subItems);
	}

	public ResourceCategory(String title, int imageResId, List<CategoryItemBase> subItems) {
		super(new JSONObject(), PhraseCategory.rootCreator);
		this.imageResId = imageResId;
		this.title = title;
		this.subItems = subItems;
	}

	@Override
	public Bitmap getBitmap() {
		// Only a positive id loads a bitmap; zero or a negative id gives null.
		return imageResId > 0 ? ImageLoaderHelper.loadBitmapFromResource(imageResId) : null;
	}

	@Override
	public String getDisplayText() {
		return title;
	}

	@Override
	public String getText() {
		return title;
	}
}
