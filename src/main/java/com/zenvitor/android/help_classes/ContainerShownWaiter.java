package com.zenvitor.android.help_classes;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Holds a content view behind a loading indicator. Once the container is attached to a window, the
 * next frame calls onLoaded and then hides the indicator, so slow binding runs after the
 * surrounding dialog has appeared.
 */
public abstract class ContainerShownWaiter extends FrameLayout {
	private final ProgressBar loading;
	private View content;
	private boolean loaded;

	public ContainerShownWaiter(Context context) {
		super(context);
		loading = new ProgressBar(context);
		addView(loading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setView(View view) {
		if (content != null)
			removeView(content);
		content = view;
		if (view != null)
			addView(view, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void hideLoading() {
		loading.setVisibility(View.GONE);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!loaded) {
			loaded = true;
			post(new Runnable() {
				@Override
				public void run() {
					onLoaded();
					hideLoading();
				}
			});
		}
	}

	protected abstract void onLoaded();
}
