package com.zenvitor.android.common.help_classes;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Small view utilities: positions on screen, enabling whole view trees, moving views between
 * parents.
 */
public final class ViewHelper {

	private ViewHelper() {
	}

	/**
	 * The view's rectangle in screen coordinates.
	 */
	public static Rect getScreenRect(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
	}

	public static Rect getRectOnScreen(View view) {
		return getScreenRect(view);
	}

	public static Rect getViewRect(View view) {
		return getScreenRect(view);
	}

	public static Rect getBounds(View view) {
		return getScreenRect(view);
	}

	/**
	 * Enables or disables the view and, for a group, every view within it.
	 */
	public static void setEnabled(View view, boolean enabled) {
		if (view == null)
			return;
		view.setEnabled(enabled);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				setEnabled(group.getChildAt(i), enabled);
		}
	}

	public static void setViewEnabled(View view, boolean enabled) {
		setEnabled(view, enabled);
	}

	/**
	 * Sets the visibility only when it changes, so an unchanged view is not laid out again.
	 */
	public static void setVisibility(View view, int visibility) {
		if (view != null && view.getVisibility() != visibility)
			view.setVisibility(visibility);
	}

	/**
	 * Takes the view out of its parent, if it has one, so it can be added elsewhere.
	 */
	public static void detachFromParent(View view) {
		if (view != null && view.getParent() instanceof ViewGroup)
			((ViewGroup) view.getParent()).removeView(view);
	}

	public static void removeFromParent(View view) {
		detachFromParent(view);
	}

	/**
	 * Readies a view that is reused for being added to a new parent.
	 */
	public static void prepare(View view) {
		detachFromParent(view);
	}
}
