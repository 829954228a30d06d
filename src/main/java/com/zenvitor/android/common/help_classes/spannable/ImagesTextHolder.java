/*
 * Image holder whose groups map, filled by subclasses, turns text into image groups. Drawables are
 * cached per mask and pixel size behind soft references, so they are reused until the garbage
 * collector clears them under memory pressure.
 */
package com.zenvitor.android.common.help_classes.spannable;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zenvitor.android.common.help_classes.ContextHelper;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class ImagesTextHolder implements IImageTextHolder {
	protected final Map<String, ImageTextGroup> groups = new HashMap<String, ImageTextGroup>();
	protected Map<String, Map<Integer, SoftReference<Drawable>>> drawableCache = new HashMap<String, Map<Integer, SoftReference<Drawable>>>();
	protected final Map<String, ImageTextGroup> extraGroups = new HashMap<String, ImageTextGroup>();
	
	@Override
	public Drawable getDrawable(Context context, ImageTextGroup smile, int size){
	     // Groups that share a mask share cached drawables, even if their resource ids differ.
	     Map<Integer, SoftReference<Drawable>> sizedDrawable = drawableCache.get(smile.mask);
	     if(sizedDrawable == null){
	    	 sizedDrawable = new HashMap<Integer, SoftReference<Drawable>>();
	    	 drawableCache.put(smile.mask, sizedDrawable);
	     }
	     SoftReference<Drawable> ref = sizedDrawable.get(size);
	     if(ref != null){
	    	 Drawable drawable = ref.get();
	    	 // A cleared reference falls through, and the drawable is reloaded and cached again.
	    	 if(drawable != null)
	    		return drawable;
	     }
	     Drawable drawable = loadDrawable(context, smile.resourceId, size);
	     sizedDrawable.put(size, new SoftReference<Drawable>(drawable));
	     return drawable;
	}
	
	private Drawable loadDrawable(Context context, int resourceID, int size){
		Drawable d = ContextHelper.getDrawableCompat(resourceID);
		// The bounds make the image a square of size by size pixels, which the image span draws.
		d.setBounds(0, 0, size, size);
		return d;
	}
	
	@Override
	public ImageTextGroup getGroup(String value){
		return groups.get(value);
	}
}
