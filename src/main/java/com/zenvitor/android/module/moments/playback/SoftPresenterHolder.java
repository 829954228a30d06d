/*
 * Keeps the attached view in a soft reference, so getTarget may return null. detach clears the
 * reference only for the view currently attached.
 */
package com.zenvitor.android.module.moments.playback;

import java.lang.ref.SoftReference;

public class SoftPresenterHolder<T extends ViewTarget> implements ViewBinder<T> {

	private SoftReference<T> reference = new SoftReference<T>(null);

	public void attach(T viewBinder) {
		reference = new SoftReference<T>(viewBinder);		
	}

	public void detach(T viewBinder) {
		if (viewBinder.equals(reference.get()))
			reference = new SoftReference<T>(null);
	}
	
	public T getTarget() {
		return reference.get();
	}	
	
}
