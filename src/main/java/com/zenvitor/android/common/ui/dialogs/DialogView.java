/*
 * Builds a dialog body in code as a vertical stack: a title, a padded frame for the content and a
 * right-aligned row of buttons, where the title and the row stay hidden until they have something
 * to show. Buttons are found by an integer kept in their tag, not by their view id, so setButton
 * can rebind a button already added. Dialogs.showWithStyle calls attach with the container of the
 * dialog it shows, and close uses that container. release later forgets it and takes this view out
 * of its parent.
 */
package com.zenvitor.android.common.ui.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The body of the app's own dialogs: an optional title, a content view and a row of buttons.
 * Cancel (id 1), Ok (id 2) and a button without a listener close the dialog, after the listener;
 * a button with another id and a listener leaves closing to it.
 */
public class DialogView extends LinearLayout {

	/**
	 * Transparent gives a clear background with white text, and the other two give a white
	 * background with black text.
	 */
	public enum EColorScheme {
		Light,
		Transparent,
		WhiteVocabs
	}

	public enum EButtonsOrientation {
		Horizontal,
		Vertical
	}

	private final TextView titleView;
	/**
	 * Created only when the first icon button is added; until then titleView sits directly in this
	 * layout at index 0.
	 */
	private LinearLayout titleRow;
	private final FrameLayout container;
	private final LinearLayout buttons;
	/**
	 * Set by attach and cleared by release; while it is null, close does nothing.
	 */
	private DialogContainer dialog;
	private EColorScheme colorScheme = EColorScheme.Light;

	public DialogView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		int padding = dp(16);

		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setPadding(padding, padding, padding, 0);
		titleView.setVisibility(GONE);
		addView(titleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		container = new FrameLayout(context);
		container.setPadding(padding, padding, padding, padding);
		// A height of zero with weight 1 lets the content take whatever height the title and the
		// button row leave free.
		addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		buttons = new LinearLayout(context);
		buttons.setOrientation(HORIZONTAL);
		buttons.setGravity(Gravity.END);
		buttons.setVisibility(GONE);
		addView(buttons, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// The button row is still empty here, so only the background and the title color are
		// applied.
		setColorScheme(EColorScheme.Light);
	}

	/**
	 * Converts dp to whole pixels for this screen and drops any fraction; for example, 16 at
	 * density 2.0 gives 32.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * Package-private; Dialogs.showWithStyle calls it before the dialog is shown.
	 */
	void attach(DialogContainer dialog) {
		this.dialog = dialog;
	}

	public DialogContainer getDialog() {
		return dialog;
	}

	public void setColorScheme(EColorScheme scheme) {
		colorScheme = scheme;
		int text = Color.BLACK;
		if (scheme == EColorScheme.Transparent) {
			setBackgroundColor(Color.TRANSPARENT);
			text = Color.WHITE;
		} else {
			GradientDrawable background = new GradientDrawable();
			background.setColor(Color.WHITE);
			// WhiteVocabs gets square corners and Light gets corners rounded by 4dp; Transparent
			// never reaches this drawable.
			background.setCornerRadius(scheme == EColorScheme.WhiteVocabs ? 0 : dp(4));
			setBackground(background);
		}
		titleView.setTextColor(text);
		// Recolors only the buttons already in the row; buttons added later take their color in
		// addButton.
		for (int i = 0; i < buttons.getChildCount(); i++)
			((Button) buttons.getChildAt(i)).setTextColor(text);
	}

	public EColorScheme getColorScheme() {
		return colorScheme;
	}

	/**
	 * Vertical stacks the buttons, and the row's END gravity still pushes them to the end edge.
	 */
	public void setButtonsOrientation(EButtonsOrientation orientation) {
		buttons.setOrientation(orientation == EButtonsOrientation.Vertical ? VERTICAL : HORIZONTAL);
	}

	public void setTitle(CharSequence title) {
		titleView.setText(title);
		// A null or empty title hides the view so it takes no space; clear depends on this by
		// passing null.
		titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
	}

	public void setContent(View content) {
		// Any earlier content is dropped first, so the frame holds at most one child, and null
		// just empties it.
		container.removeAllViews();
		if (content != null) {
			// A view that still has a parent cannot be added again, so it is detached from that
			// parent first.
			if (content.getParent() instanceof ViewGroup)
				((ViewGroup) content.getParent()).removeView(content);
			container.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Same as setContent, and so is setView below.
	 */
	public void setContentView(View content) {
		setContent(content);
	}

	public void setView(View content) {
		setContent(content);
	}

	/**
	 * Takes pixels, not dp, for all four sides and replaces the default 16dp padding of the
	 * content frame.
	 */
	public void setContainerPadding(int padding) {
		container.setPadding(padding, padding, padding, padding);
	}

	/**
	 * Pads this whole view around the title, the content and the buttons, in pixels.
	 */
	public void setOutlinePadding(int padding) {
		setPadding(padding, padding, padding, padding);
	}

	/**
	 * Adds a button with the id (several may share one).
	 */
	public Button addButton(int id, String text, View.OnClickListener listener) {
		Button button = new Button(getContext());
		// The caller's id goes in the tag, which findButton and the close rule in bindButton read;
		// the view id is a fresh unique one.
		button.setTag(id);
		button.setId(View.generateViewId());
		button.setBackgroundColor(Color.TRANSPARENT);
		// Takes the current scheme's text color, because setColorScheme recolors only the buttons
		// that already exist.
		button.setTextColor(colorScheme == EColorScheme.Transparent ? Color.WHITE : Color.BLACK);
		buttons.addView(button, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		bindButton(button, text, listener);
		return button;
	}

	/**
	 * Sets the button under the id, adding it when there is none.
	 */
	public Button setButton(int id, String text, View.OnClickListener listener) {
		// When several buttons share the id, only the first one in the row is rebound.
		Button button = findButton(id);
		if (button == null)
			return addButton(id, text, listener);
		bindButton(button, text, listener);
		return button;
	}

	private void bindButton(final Button button, String text, final View.OnClickListener listener) {
		button.setText(text);
		// A new click listener replaces the one from an earlier bind, so setButton never stacks
		// handlers on a button.
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onClick(v);
				// Comparing a boxed Integer with the tag gives false for a null or non-Integer tag
				// instead of throwing.
				if (listener == null || Integer.valueOf(1).equals(button.getTag()) || Integer.valueOf(2).equals(button.getTag()))
					close();
			}
		});
		// Any bound button makes the row visible; only clear hides it again.
		buttons.setVisibility(VISIBLE);
	}

	/**
	 * Puts an icon at the end of the title line that calls the listener when tapped.
	 */
	public ImageView addIconButton(int iconResId, View.OnClickListener listener) {
		// On the first icon, titleView moves into a horizontal row at index 0, where the title
		// takes the spare width with weight 1 and the icons follow it.
		if (titleRow == null) {
			// The title must leave this layout before it joins the new row, because a view can
			// have only one parent.
			removeView(titleView);
			titleRow = new LinearLayout(getContext());
			titleRow.setOrientation(HORIZONTAL);
			titleRow.setGravity(Gravity.CENTER_VERTICAL);
			titleRow.addView(titleView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			addView(titleRow, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		ImageView icon = new ImageView(getContext());
		icon.setImageResource(iconResId);
		icon.setPadding(dp(8), dp(8), dp(8), dp(8));
		icon.setOnClickListener(listener);
		titleRow.addView(icon, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return icon;
	}

	private Button findButton(int id) {
		for (int i = 0; i < buttons.getChildCount(); i++) {
			View child = buttons.getChildAt(i);
			// Returns the first match in row order, or null when no button carries the id.
			if (Integer.valueOf(id).equals(child.getTag()))
				return (Button) child;
		}
		return null;
	}

	/**
	 * Closes the dialog that shows this view.
	 */
	public void close() {
		// Does nothing before attach or after release.
		if (dialog != null)
			dialog.dismiss();
	}

	/**
	 * Removes the content and the buttons.
	 */
	public void clear() {
		container.removeAllViews();
		buttons.removeAllViews();
		buttons.setVisibility(GONE);
		// Also hides the title, but the color scheme and the button orientation stay as they were.
		setTitle(null);
	}

	/**
	 * Lets go of the content and of the dialog once it is closed.
	 */
	public void release() {
		// After this, close reaches no dialog until attach is called again.
		clear();
		dialog = null;
		if (getParent() instanceof ViewGroup)
			((ViewGroup) getParent()).removeView(this);
	}

	/**
	 * Same as release.
	 */
	public void recycle() {
		release();
	}
}
