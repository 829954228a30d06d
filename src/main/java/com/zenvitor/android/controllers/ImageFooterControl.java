/*
 * Drives a horizontal strip of image thumbnails inside a parent view, plus an add button that
 * calls AddImageListener.onAddImage. Thumbnails come from a BaseAdapter: setAdapter registers an
 * observer, and each data change rebuilds the whole strip at a fixed size read from dimension
 * resources. scrollToItem marks one thumbnail as selected and smoothly scrolls the strip to it.
 */
package com.zenvitor.android.controllers;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zenvitor.android.common.R;
import com.zenvitor.android.help_classes.ProgramHelper;

public class ImageFooterControl implements View.OnClickListener {
	private final View parentView;
	private HorizontalScrollView scrollView;
	private LinearLayout footerLayout;
	private View addImageButton;

	private final int itemWidth;
	private final int itemHeight;

	private BaseAdapter adapter;
	private AddImageListener listener;

	public ImageFooterControl(View parentView, AddImageListener listener) {
		this.parentView = parentView;
		this.listener = listener;
		itemWidth = ProgramHelper.getResources().getDimensionPixelSize(
				R.dimen.img_footer_width);
		itemHeight = ProgramHelper.getResources().getDimensionPixelSize(
				R.dimen.img_footer_height);
		bindViews();
		setupListeners();
	}

	private void bindViews() {
		addImageButton = parentView
				.findViewById(com.zenvitor.travel.android.R.id.btnAddImage);
		scrollView = (HorizontalScrollView) parentView
				.findViewById(android.support.design.R.id.scroll);
		footerLayout = (LinearLayout) parentView
				.findViewById(com.zenvitor.travel.android.R.id.pnlImagesFooter);

	}

	private void setupListeners() {
		addImageButton.setOnClickListener(this);
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		// With the observer registered, each notifyDataSetChanged on the adapter rebuilds the
		// strip through refreshItems.
		this.adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				refreshItems();
			}
		});
		refreshItems();
	}

	private void refreshItems() {
		// All children are dropped and recreated. getView receives a null convertView, so adapter
		// views are not recycled here, and every view gets the same itemWidth by itemHeight.
		footerLayout.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			View view = adapter.getView(i, null, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					itemWidth, itemHeight);
			footerLayout.addView(view, params);
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == addImageButton.getId()) {
			if (listener != null) {
				listener.onAddImage();
			}
		}
	}

	public void scrollToItem(final int position) {
		// The 20 ms delay moves the work out of the current call, giving children just added by
		// refreshItems time to be laid out before getLeft is read.
		footerLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				int posX = 0;
				for (int index = 0; index < footerLayout.getChildCount(); index++) {
					View view = footerLayout.getChildAt(index);
					Object tag = view.getTag();
					LocalImageItem localItem;
					// Only children tagged with a LocalImageItem take part. The one at position is
					// selected and all others are deselected. If none matches, posX stays 0 and
					// the strip scrolls back to its start. For example, position 5 in a strip of
					// three scrolls to x 0.
					if (tag instanceof LocalImageItem) {
						localItem = (LocalImageItem)tag;
						localItem.setSelected(index == position);
						if (localItem.isSelected())
							posX = view.getLeft();
					}
				}
				scrollView.smoothScrollTo(posX, 0);
			}
		}, 20);
	}

	public interface AddImageListener {
		void onAddImage();
	}
}
