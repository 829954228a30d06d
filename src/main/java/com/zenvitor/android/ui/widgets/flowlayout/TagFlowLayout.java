/*
 * Builds one child per adapter position and wires each child's click to the shared listener field.
 * That field is read at click time, so setOnTagClickListener works before or after setAdapter.
 */
package com.zenvitor.android.ui.widgets.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * FlowLayout filled from a FlowLayoutAdapter, reporting clicks on its tags by position.
 */
public class TagFlowLayout extends FlowLayout {

	public interface OnTagClickListener {
		boolean onTagClick(View view, int position, FlowLayout parent);
	}

	private OnTagClickListener onTagClickListener;

	public TagFlowLayout(Context context) {
		super(context);
	}

	public TagFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
		this.onTagClickListener = onTagClickListener;
	}

	public void setAdapter(FlowLayoutAdapter<?> adapter) {
		// Clearing first makes a second setAdapter call replace the tags instead of appending
		// them.
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Copied into a final local so each anonymous listener keeps its own index.
			final int position = i;
			View tag = getTagView(adapter, i);
			tag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onTagClickListener != null)
						onTagClickListener.onTagClick(v, position, TagFlowLayout.this);
				}
			});
			addView(tag);
		}
	}

	/**
	 * The generic helper binds the wildcard's T, so getItem's result can be passed back to
	 * getView.
	 */
	private <T> View getTagView(FlowLayoutAdapter<T> adapter, int position) {
		return adapter.getView(this, position, adapter.getItem(position));
	}
}
