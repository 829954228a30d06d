/*
 * Base for one page in a zoomable pager that previews a single file source. It builds its view
 * once in the constructor and tags that view with the controller. It holds the model, the cached
 * flag, the gesture listener and the preview listener, which subclasses read. Subclasses report
 * their load state through updateLoading.
 */
package com.zenvitor.android.controllers.preview;

import android.content.Context;
import android.view.View;

import com.zenvitor.android.common.help_classes.FlipperGestureFilter;
import com.zenvitor.android.common.ui.controls.ControlViewZoomedPager;
import com.zenvitor.android.messages.FileSource;

public abstract class PreviewController<T extends FileSource> implements ControlViewZoomedPager.IZoomedView {
	protected final View view;
	protected final Context context;
	protected T model;
	protected boolean cached;
	protected FlipperGestureFilter.FlipperGestureFilterListener gestureListener;
	protected PreviewListener listener;
	protected boolean loading;
	
	public PreviewController(Context context){
		this.context = context;		
		// createView runs inside this constructor, before any subclass field initializers, so a
		// subclass's createView must not use its own initialized fields directly.
		view = createView(context);
		// The tag lets code that holds only the view get back to its controller.
		view.setTag(this);
	}
	
	public void setCached(boolean cached) {
		this.cached = cached;
	}
	
	public void setGestureListener(FlipperGestureFilter.FlipperGestureFilterListener gestureListener) {
		this.gestureListener = gestureListener;
	}
	
	public void setModel(T model){
		this.model = model;
	}
	
	public View getView(){
		return view;
	}
	
	abstract View createView(Context context);

    public void setListener(PreviewListener viewPreviewListener) {
        this.listener = viewPreviewListener;
    }

	/**
	 * Stores the flag and returns the listener's answer, or false when no listener is set.
	 */
	protected boolean updateLoading(boolean loading){
		this.loading = loading;
		return listener != null ? listener.onLoadingChanged(loading) : false;
	}

    public static interface PreviewListener{
        boolean onLoadingChanged(boolean loading);
		void onSwipe(PreviewController previewController);
    }
}
