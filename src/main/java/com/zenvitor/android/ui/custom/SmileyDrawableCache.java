/*
 * A shared singleton that builds a smiley drawable for each integer type on first request and
 * keeps it for the life of the process. Types 1 to 5 map to distinct images, and any other type
 * gets a fallback image. ArcFeedbackMenu takes its item images from here.
 */
package com.zenvitor.android.ui.custom;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

import java.util.HashMap;
import java.util.Map;

public class SmileyDrawableCache {
    public static final SmileyDrawableCache instance = new SmileyDrawableCache();

    /**
     * Holds strong references, unlike ReactionDrawableCache, so a drawable is never released once
     * created. The map is a plain HashMap without locking.
     */
    private Map<Integer, BitmapDrawable> cache = new HashMap<>();

    public BitmapDrawable getDrawable(int type) {
        // Every call for the same type returns the same BitmapDrawable object, so all views
        // showing that type share it.
        BitmapDrawable drawable = cache.get(type);
        if (drawable == null) {
            drawable = createDrawable(type);
            cache.put(type, drawable);
        }
        return drawable;
    }

    private BitmapDrawable createDrawable(int type) {
        Bitmap bitmap;
        switch (type) {
            case 1:
                bitmap = ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_smiley_hold_grin);
                break;
            case 2:
                bitmap = ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_smiley_thumbs_up);
                break;
            case 3:
                bitmap = ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_smiley_2_thumbs_up);
                break;
            case 4:
                bitmap = ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_smiley_smile);
                break;
            case 5:
                bitmap = ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_smiley_puzzled);
                break;
            // Any type other than 1 to 5, such as 0, is cached under its own key with this image.
            default:
                bitmap = ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_smiley_none);
                break;
        }
        return new BitmapDrawable(ProgramHelper.getContext().getResources(), bitmap);
    }
}
