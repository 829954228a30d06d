/*
 * A shared singleton that supplies reaction images in three styles (default, white and normal),
 * keyed by an integer type. Each style has its own map from type to a SoftReference. A lookup
 * returns the cached drawable while the garbage collector has not cleared it; otherwise it loads
 * the bitmap again and replaces the entry. Types 1 to 5 map to distinct images, and any other type
 * falls back to a gray image that is cached under the requested type. The maps are plain HashMaps
 * without locking.
 */
package com.zenvitor.android.ui.custom;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class ReactionDrawableCache {
    /**
     * Created once at class initialisation and shared by every caller.
     */
    public static final ReactionDrawableCache instance = new ReactionDrawableCache();

    /**
     * Soft references let the bitmaps be reclaimed under memory pressure. A map entry itself
     * stays, holding a cleared reference, until the next lookup for that type overwrites it.
     */
    private Map<Integer, SoftReference<BitmapDrawable>> defaultCache = new HashMap<>();
    private Map<Integer, SoftReference<BitmapDrawable>> whiteCache = new HashMap<>();
    private Map<Integer, SoftReference<BitmapDrawable>> normalCache = new HashMap<>();

    public BitmapDrawable getDefaultDrawable(int type) {
        SoftReference<BitmapDrawable> ref = defaultCache.get(type);
        // ref is null for a type never requested, and get() returns null once the referent was
        // collected. Both cases lead to a reload.
        BitmapDrawable drawable = ref == null ? null : ref.get();
        if (drawable == null) {
            drawable = createDefaultBitmap(type);
            // Overwrites any stale entry, so a type always has at most one reference per style.
            defaultCache.put(type, new SoftReference<>(drawable));
        }
        return drawable;
    }

    /**
     * Same lookup-or-reload logic as getDefaultDrawable, backed by the white-style map.
     */
    public BitmapDrawable getWhiteDrawable(int type) {
        SoftReference<BitmapDrawable> ref = whiteCache.get(type);
        BitmapDrawable drawable = ref == null ? null : ref.get();
        if (drawable == null) {
            drawable = createWhiteBitmap(type);
            whiteCache.put(type, new SoftReference<>(drawable));
        }
        return drawable;
    }

    /**
     * Same lookup-or-reload logic, backed by the normal-style map.
     */
    public BitmapDrawable getNormalDrawable(int type) {
        SoftReference<BitmapDrawable> ref = normalCache.get(type);
        BitmapDrawable drawable = ref == null ? null : ref.get();
        if (drawable == null) {
            drawable = createNormalBitmap(type);
            normalCache.put(type, new SoftReference<>(drawable));
        }
        return drawable;
    }

    /**
     * Each call decodes a fresh bitmap. The result is cached only by the getter that called it.
     */
    private BitmapDrawable createNormalBitmap(int type) {
        Bitmap bitmap;
        switch (type) {
            case 1:
                bitmap = ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_like_nor);
                break;
            case 2:
                bitmap = ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_thumbup_nor);
                break;
            case 3:
                bitmap = ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_tears_of_joy_nor);
                break;
            case 4:
                bitmap = ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_surprised_nor);
                break;
            case 5:
                bitmap = ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_sympathy_nor);
                break;
            default:
                // Any type outside 1 to 5, for example 0 or 6, gets this image. The white style
                // uses the same fallback, while the default style uses a different gray image.
                bitmap = ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_click_gray);
                break;
        }
        // The resources come from the application-level context held by ProgramHelper, not from
        // the view that will show the drawable.
        return new BitmapDrawable(ProgramHelper.getContext().getResources(), bitmap);
    }

    private BitmapDrawable createWhiteBitmap(int type) {
        Bitmap bitmap;
        switch (type) {
            case 1:
                bitmap = ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_like_white);
                break;
            case 2:
                bitmap = ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_thumbup_white);
                break;
            case 3:
                bitmap = ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_tears_of_joy_white);
                break;
            case 4:
                bitmap = ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_surprised_white);
                break;
            case 5:
                bitmap = ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_sympathy_white);
                break;
            default:
                bitmap = ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_click_gray);
                break;
        }
        return new BitmapDrawable(ProgramHelper.getContext().getResources(), bitmap);
    }

    /**
     * Default-style images are the ones MomentsArcMenu puts on its items.
     */
    private BitmapDrawable createDefaultBitmap(int type) {
        Bitmap bitmap;
        switch (type) {
            case 1:
                bitmap = ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_like2);
                break;
            case 2:
                bitmap = ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_thumbup);
                break;
            case 3:
                bitmap = ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_tears_of_joy);
                break;
            case 4:
                bitmap = ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_surprised);
                break;
            case 5:
                bitmap = ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_sympathy);
                break;
            default:
                bitmap = ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_lik_gray);
                break;
        }
        return new BitmapDrawable(ProgramHelper.getContext().getResources(), bitmap);
    }
}
