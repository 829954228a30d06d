/*
 * Shows a coloured overlay in a HudRootView. For each queued MomentItem it copies a snapshot of
 * the anchor over a highlight shape and places an icon, with a text beneath it, to the left or
 * right of the anchor. show draws either at once or after 100 ms, and showItems draws only while
 * the overlay is shown, visible and still empty. Positions come from the anchor's screen rectangle
 * with the status bar height subtracted from its top. Tapping the root or calling isReady closes
 * the overlay and tells the listener; detaching a tooltip text closes it without telling the
 * listener.
 */
package com.zenvitor.android.controllers;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.ImageHelper;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.ViewHelper;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.Size;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

public class MomentTooltipController implements View.OnAttachStateChangeListener, View.OnClickListener, IResettable {

	public interface MomentTooltipListener {
		void onTooltipTapped();

		void onTooltipDismissed();
	}

	public static class MomentItem {
		/**
		 * 0, the default, places the icon and text to the anchor's left and 1 places them to its
		 * right; any other value leaves both at the root's left edge with no side margins.
		 */
		private int side;
		private final String text;
		private int offsetY;
		private int backgroundRes;
		/**
		 * Must be set through setHighlight before the item is drawn, because addHighlight reads
		 * its width and height.
		 */
		private Size highlightSize;
		private View anchor;
		private int imageRes;

		public MomentItem(View anchor, String text, int imageRes) {
			this.anchor = anchor;
			this.text = text;
			this.imageRes = imageRes;
		}

		public MomentItem setSide(int side) {
			this.side = side;
			return this;
		}

		public MomentItem setOffsetY(int offsetY) {
			this.offsetY = offsetY;
			return this;
		}

		public MomentItem setHighlight(int backgroundRes, Size size) {
			this.backgroundRes = backgroundRes;
			this.highlightSize = size;
			return this;
		}
	}

	private final HudRootView root;
	/**
	 * Appended to by addItems and not cleared by reset, so later shows draw all items added so
	 * far.
	 */
	private List<MomentItem> items = new ArrayList<>();

	private MomentTooltipListener listener;
	private boolean shown;

	public MomentTooltipController(HudRootView root) {
		this.root = root;
	}

	public void setListener(MomentTooltipListener listener) {
		this.listener = listener;
	}

	public void addItems(List<MomentItem> items) {
		this.items.addAll(items);
	}

	public void show(final int color, boolean now) {
		shown = true;
		root.removeAllViews();
		root.setVisibility(View.VISIBLE);
		root.setOnClickListener(this);
		root.setBackgroundColor(color);
		if (now)
			showItems();
		else
			root.postDelayed(new Runnable() {
								 @Override
								 public void run() {
									 showItems();
								 }
							 }
					, 100);
	}

	private void showItems() {
		if(shown)
			if(root.getVisibility() == View.VISIBLE)
				if(root.getChildCount() == 0)
					for (MomentItem item : items)
						addItem(root, item);
	}

	private void addItem(RelativeLayout layout, MomentItem item) {
		View view = item.anchor;
		int indent = ProgramHelper.getResources().getDimensionPixelSize(R.dimen.indent_5);

		ImageView image = new ImageView(layout.getContext());
		image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		image.setImageBitmap(AnimationHelper.captureView(view));
		image.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		Rect rect = ViewHelper.getViewRect(view);
		// Converts the screen top to root coordinates by removing the status bar height; only
		// left, top and right are used afterwards.
		rect = new Rect(rect.left, rect.top - My.Device.getStatusBarHeight(), rect.right, rect.bottom);
		RelativeLayout.LayoutParams paramsImage = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsImage.setMargins(rect.left, rect.top, 0, 0);

		// The highlight is added before the snapshot, so the snapshot is drawn over it.
		addHighlight(layout, item, image, rect);

		layout.addView(image, paramsImage);

		TextView textView = (TextView) LayoutInflater.from(layout.getContext()).inflate(R.layout.layout_moment_tooltip_text, null);
		textView.setText(item.text);
		textView.setMaxWidth(My.Device.getScreenWidth() - ProgramHelper.getProgramController().getResources().getDimensionPixelSize(R.dimen.indent_10) * 2);
		textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		textView.addOnAttachStateChangeListener(this);

		ImageView sideIcon = new ImageView(layout.getContext());
		sideIcon.setImageBitmap(ImageHelper.getAppResourceBitmap(item.imageRes));
		sideIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		sideIcon.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

		RelativeLayout.LayoutParams paramsSideIcon = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// Centres the icon vertically on the snapshot, then shifts it by offsetY. For example, top
		// 300, snapshot height 100 and icon height 40 give 330. The text starts one indent below
		// the icon.
		int topMargin = rect.top + (image.getMeasuredHeight() / 2) - sideIcon.getMeasuredHeight() / 2;
		topMargin += item.offsetY;
		int leftMargin = 0;
		int rightMargin = 0;
		if (item.side == 0) {
			// Right-aligned with a right margin that ends the icon and text one indent left of the
			// anchor. For example, screen width 1080, anchor left 700 and indent 10 give a margin
			// of 390, so their right edge is at 690.
			rightMargin = My.Device.getScreenWidth() - rect.left + indent;
			leftMargin = indent * 2;
			paramsSideIcon.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			paramsText.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else if (item.side == 1) {
			// Starts one indent right of the anchor and keeps two indents from the root's right
			// edge.
			leftMargin = rect.right + indent;
			rightMargin = indent * 2;
		}

		paramsSideIcon.setMargins(leftMargin, topMargin, rightMargin, 0);
		paramsText.setMargins(leftMargin, topMargin + sideIcon.getMeasuredHeight() + indent, rightMargin, 0);
		layout.addView(sideIcon, paramsSideIcon);
		layout.addView(textView, paramsText);
	}

	private void addHighlight(RelativeLayout layout, MomentItem item, ImageView image, Rect rect) {
		View highlight = new View(layout.getContext());
		highlight.setBackgroundResource(item.backgroundRes);
		RelativeLayout.LayoutParams paramsImage = new RelativeLayout.LayoutParams(item.highlightSize.getWidth(), item.highlightSize.getHeight());
		// Centres the highlight on the snapshot's measured size. For example, a 100x100 snapshot
		// at (40, 300) with a 140x140 highlight gives margins of 20 and 280.
		paramsImage.setMargins(rect.left + (image.getMeasuredWidth() - item.highlightSize.getWidth()) / 2, rect.top + (image.getMeasuredHeight() - item.highlightSize.getHeight()) / 2, 0, 0);
		layout.addView(highlight, paramsImage);
	}

	@Override
	public void reset() {
		// Only acts when shown; shown is cleared before removeAllViews so that the texts' detach
		// callbacks do not re-enter reset.
		if (shown) {
			shown = false;
			root.setBackgroundColor(ProgramHelper.getColor(android.R.color.transparent));
			root.removeAllViews();
			root.setVisibility(View.GONE);
			root.setOnClickListener(null);
		}
	}

	@Override
	public void onClick(View v) {
		if(root.getId() == v.getId()) {
			reset();
			if (listener != null)
				listener.onTooltipTapped();
		}
	}

	@Override
	public boolean isReady() {
		// Returns true only if an overlay was showing and has just been closed, after calling
		// onTooltipDismissed.
		boolean blocked = false;
		if (shown) {
			reset();
			if (listener != null)
				listener.onTooltipDismissed();
			blocked = true;
		}
		return blocked;
	}

	@Override
	public void onViewAttachedToWindow(View v) {

	}

	@Override
	public void onViewDetachedFromWindow(View v) {
		if (shown)
			reset();
	}
}
