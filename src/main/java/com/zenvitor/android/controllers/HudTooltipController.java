/*
 * Draws a coloured overlay in a HudRootView. After a 100 ms delay it adds a snapshot of one
 * highlighted view, then draws each queued TooltipItem as either a horizontally centred button
 * below its anchor or a text joined to its anchor by a thin line. Screen positions become root
 * margins by subtracting the root's own screen top. The visible flag is shared by show, reset and
 * the detach callback, and it is cleared before views are removed so that detaching old texts does
 * not re-enter reset. Tapping the root or calling isReady closes the overlay and tells the
 * listener; detaching a tooltip text closes it without telling the listener.
 */
package com.zenvitor.android.controllers;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvitor.android.common.R;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.ViewHelper;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.help_classes.ProgramHelper;

import java.util.ArrayList;
import java.util.List;

public class HudTooltipController implements View.OnAttachStateChangeListener, View.OnClickListener, IResettable {

	public interface TooltipListener {
		void onTooltipClicked();
		void onButtonClicked();
		void onDismissed();
	}

	public enum TooltipPosition {
		EVEN, // text above the view
		ODD, // text above the view
		EVEN_TOP, // text below the view
		ODD_TOP // text below the view
	}

	public enum TooltipType {
		TEXT,
		BUTTON
	}


	/**
	 * Describes one overlay element. The two-argument form leaves view, position and width unset,
	 * which gives a centred text for TEXT and nothing for BUTTON, because addButton skips a null
	 * view.
	 */
	public static class TooltipItem {
		private final TooltipType type;
		private View view;
		private final String text;
		private int width;
		private TooltipPosition position;
		private int offset = 0;
		/**
		 * These are added after clamping, so extraX can push the text past the side margins;
		 * extraY moves the text, and the line length follows it.
		 */
		private int extraX = 0, extraY = 0;

		public TooltipItem(TooltipType type, View view, String text, int drawableId, TooltipPosition position) {
			this.type = type;
			this.view = view;
			this.text = text;
			// The drawable id is stored here and returned by getWidth; show passes it to
			// addTooltip as resId, where it becomes the connector line's background.
			this.width = drawableId;
			this.position = position;
		}

		public TooltipItem(TooltipType type, String text) {
			this.type = type;
			this.text = text;
		}

		public TooltipType getType() {
			return type;
		}

		public TooltipPosition getPosition() {
			return position;
		}

		public int getWidth() {
			return width;
		}

		public View getView() {
			return view;
		}

		public String getText() {
			return text;
		}

		public int getOffset() {
			return offset;
		}

		public TooltipItem setOffset(int offset) {
			this.offset = offset;
			return this;
		}

		public int getExtraX() {
			return extraX;
		}

		public int getExtraY() {
			return extraY;
		}
	}

	private final HudRootView root;
	private TextView chatButton;
	/**
	 * Accumulates across addTooltips calls and is not cleared by reset, so each show draws every
	 * item added so far, in insertion order.
	 */
	private List<TooltipItem> tooltips = new ArrayList<>();

	private TooltipListener listener;
	private boolean visible;
	private int indent = ProgramHelper.getAppContext().getResources().getDimensionPixelOffset(R.dimen.settings_indent_10);
	private int evenOffset = ProgramHelper.getAppContext().getResources().getDimensionPixelOffset(R.dimen.tooltip_even);
	private int oddOffset = ProgramHelper.getAppContext().getResources().getDimensionPixelOffset(R.dimen.tooltip_odd);
	private int lineWidth = ProgramHelper.getAppContext().getResources().getDimensionPixelOffset(R.dimen.tooltip_line_width);

	/** Root's top on the screen, below the status bar and any action bar. */
	private int rootTop() {
		int[] at = new int[2];
		root.getLocationOnScreen(at);
		return at[1];
	}

	public HudTooltipController(HudRootView root) {
		this.root = root;
	}

	public void setListener(TooltipListener listener) {
		this.listener = listener;
	}

	public void addTooltips(List<TooltipItem> items) {
		tooltips.addAll(items);
	}

	public void show(final int color, final View view) {
		// Cleared before removeAllViews so that detaching the old tooltip texts, which calls
		// onViewDetachedFromWindow, does not reset the overlay that is being shown.
		visible = false;
		root.removeAllViews();
		visible = true;
		root.setVisibility(View.VISIBLE);
		root.setOnClickListener(this);
		root.setBackgroundColor(color);
		// Drawing is deferred by 100 ms, and the checks inside skip it if reset ran meanwhile or
		// if children already exist. For example, two show calls 50 ms apart post two runnables,
		// and only the first one fills the root.
		root.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(visible)
							if(root.getVisibility() == View.VISIBLE)
								if(root.getChildCount() == 0){
									addHighlight(root, view);
									for (TooltipItem tooltipItem : tooltips)
										if(tooltipItem.getType() == TooltipType.BUTTON)
											addButton(root, tooltipItem.getText(), tooltipItem.getView());
										else
											addTooltip(tooltipItem.getPosition(), root, tooltipItem.getView(), tooltipItem.getText(), tooltipItem.getWidth(), tooltipItem.getOffset(), tooltipItem.getExtraX(), tooltipItem.getExtraY());
								}
					}
				}
		, 100);
	}

	private void addHighlight(HudRootView root, View view) {
		if(view == null)
			return;
		ImageView image = new ImageView(root.getContext());
		// A bitmap copy of the view is placed at the same spot, so the target stays visible above
		// the overlay colour.
		Bitmap bitmap = AnimationHelper.captureView(view);
		image.setImageBitmap(bitmap);
		Rect rect = ViewHelper.getViewRect(view);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(view.getWidth(), view.getHeight());
		// Every top taken from getViewRect is reduced by root's own top on the screen before it
		// becomes a margin in root. Keep this consistent in all placements.
		params.setMargins(rect.left, rect.top - rootTop(), 0, 0);
		root.addView(image, params);
	}

	private void addButton(RelativeLayout layout, String text, View view){
		if(view == null || !view.isShown())
			return;
		Rect rect = ViewHelper.getViewRect(view);

		// Kept in a field because onClick identifies the button by comparing ids with it; a later
		// button replaces the reference.
		chatButton = (TextView) LayoutInflater.from(layout.getContext()).inflate(com.zenvitor.travel.android.R.layout.layout_chat_button, null);
		chatButton.setText(text);
		chatButton.setOnClickListener(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, chatButton.getContext().getResources().getDimensionPixelSize(com.zenvitor.travel.android.R.dimen.default_btn_height));
		// Placed indent_20 below the anchor's bottom in root coordinates and centred horizontally,
		// whatever the anchor's x.
		params.setMargins(0, rect.bottom - rootTop() + layout.getContext().getResources().getDimensionPixelSize(R.dimen.indent_20), 0, 0);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		layout.addView(chatButton, params);
	}

	private void addTooltip(TooltipPosition position, RelativeLayout layout, View view, String text, int resId, int offset, int extraX, int extraY) {
		if(view == null){
			//add Text to center
			TextView textView = (TextView) LayoutInflater.from(layout.getContext()).inflate(com.zenvitor.travel.android.R.layout.layout_chat_tooltip_text, null);
			textView.setText(text);
			textView.setMaxWidth(My.Device.getScreenWidth() - ProgramHelper.getProgramController().getResources().getDimensionPixelSize(com.zenvitor.travel.android.R.dimen.indent_10) * 2);
			// Measured up front so that its width and height are known before layout; the
			// placement below depends on them.
			textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			textView.addOnAttachStateChangeListener(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			layout.addView(textView, params);
		}else {
			Rect rect = ViewHelper.getViewRect(view);
			int lineDiffY;

			//add Text
			TextView textView = (TextView) LayoutInflater.from(layout.getContext()).inflate(com.zenvitor.travel.android.R.layout.layout_chat_tooltip_text, null);
			textView.setText(text);
			textView.setMaxWidth(My.Device.getScreenWidth() - ProgramHelper.getProgramController().getResources().getDimensionPixelSize(com.zenvitor.travel.android.R.dimen.indent_10) * 2);
			textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			textView.addOnAttachStateChangeListener(this);

			//fill line
			View fillView = new View(layout.getContext());
			fillView.setBackgroundResource(resId);

			// EVEN variants use evenOffset and ODD variants use oddOffset as the distance from the
			// anchor edge.
			lineDiffY = (position == TooltipPosition.EVEN || position == TooltipPosition.EVEN_TOP) ? evenOffset : oddOffset;

			RelativeLayout.LayoutParams fillViewParams;
			RelativeLayout.LayoutParams textParams;
			int x = rect.left + (rect.width()/2) + offset;
			int textX = x - textView.getMeasuredWidth() / 2;
			// The text is centred on x, then clamped to stay indent inside each side, checking the
			// left side first. For example, with root width 1080, indent 30 and text width 400, x
			// = 100 gives -100, clamped to 30; x = 1000 gives 800, whose right edge at 1200 passes
			// 1050, so it becomes 650.
			if(textX < indent)
				textX = indent;
			else if(textX + textView.getMeasuredWidth() > layout.getWidth() - indent){
				textX = layout.getWidth() - indent - textView.getMeasuredWidth();
			}
			textX = textX + extraX;
			// Above the anchor, EVEN puts the text's bottom at lineStartY and ODD puts its top
			// there; the line runs from the text's bottom to the anchor's top. For example, with
			// anchor top 500, lineDiffY 200 and text height 80, EVEN puts the text at 220 with a
			// 200 px line from 300, and ODD puts it at 300 with a 120 px line from 380.
			if (position == TooltipPosition.EVEN || position == TooltipPosition.ODD) {
				int lineStartY = rect.top - rootTop() - lineDiffY;
				int textY = (position == TooltipPosition.EVEN) ? lineStartY - textView.getMeasuredHeight() : lineStartY;
				textY += extraY;
				fillViewParams = new RelativeLayout.LayoutParams(lineWidth, rect.top - rootTop() - (textY + textView.getMeasuredHeight()));
				fillViewParams.setMargins(x - lineWidth / 2, textY + textView.getMeasuredHeight(), 0, 0);
				textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				textParams.setMargins(textX, textY, 0, 0);
			} else {
				// Below the anchor the layout is mirrored: the line starts at the anchor's bottom
				// and ends at textY, so ODD_TOP gets a lineDiffY-long line and EVEN_TOP gets one
				// shorter by the text height.
				int lineStartY = rect.bottom - rootTop() + lineDiffY;
				int textY = (position == TooltipPosition.EVEN_TOP) ? lineStartY - textView.getMeasuredHeight() : lineStartY;
				textY += extraY;
				fillViewParams = new RelativeLayout.LayoutParams(lineWidth, textY - (rect.bottom - rootTop()));
				fillViewParams.setMargins(x - lineWidth / 2, rect.bottom - rootTop(), 0, 0);
				textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				textParams.setMargins(textX, textY, 0, 0);
			}
			layout.addView(fillView, fillViewParams);
			layout.addView(textView, textParams);
		}
	}

	@Override
	public void reset() {
		// Does nothing unless shown; visible is cleared before the views are removed for the same
		// reason as in show.
		if (visible) {
			visible = false;
			root.setBackgroundColor(ProgramHelper.getColor(android.R.color.transparent));
			root.removeAllViews();
			root.setVisibility(View.GONE);
			root.setOnClickListener(null);
		}
	}

	@Override
	public void onClick(View v) {
		// A button tap reports onButtonClicked but leaves the overlay up; a tap on the root closes
		// the overlay first and then reports onTooltipClicked.
		if(chatButton != null && v.getId() == chatButton.getId()) {
				if (listener != null)
					listener.onButtonClicked();
		}
		else if (root.getId() == v.getId()) {
			reset();
			if (listener != null)
				listener.onTooltipClicked();
		}
	}

	@Override
	public boolean isReady() {
		// Returns true only when an overlay was showing, after closing it and calling onDismissed;
		// with nothing shown it returns false and changes nothing.
		boolean blocked = false;
		if (visible) {
			reset();
			if (listener != null)
				listener.onDismissed();
			blocked = true;
		}
		return blocked;
	}

	@Override
	public void onViewAttachedToWindow(View v) {

	}

	@Override
	public void onViewDetachedFromWindow(View v) {
		// Only tooltip texts register this callback, so removing one from the window while the
		// overlay is up closes the whole overlay.
		if (visible)
			reset();
	}
}
