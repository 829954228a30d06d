/*
 * A tappable field that shows the chosen adapter item, shows a loading animation while there are
 * no items, and opens a dialog list for picking one. setAdapter resets the selection to -1, closes
 * any open dialog and registers an observer that redraws the chosen item or the loading animation
 * on each data change. onClick builds a dialog around a ListView that shares the same adapter,
 * with an optional bottom view below it, and onItemClick selects the item and dismisses the
 * dialog. The dialogOpen and dialog fields are cleared by the dismiss listener, so only one dialog
 * is open at a time.
 */
package com.zenvitor.android.ui.custom;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.help_classes.LoadingStyle;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

public class ControlSpinner extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
	private BaseAdapter adapter;
	private String header;
	/**
	 * Index of the shown item; -1 means nothing is chosen.
	 */
	private int selection;
	private OnItemSelectListener onItemSelectListener;
	private ControlSpriteAnimator progress;
	/**
	 * Blocks a second dialog while one is showing.
	 */
	private boolean dialogOpen;
	private DialogContainer dialog;
	private View bottomView;

	public ControlSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public ControlSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ControlSpinner(Context context) { super(context); }

	private ControlSpriteAnimator getProgress() {
		if(progress == null) {
			progress = new HPControlSpriteAnimator(getContext());
			progress.setProgressStyle(LoadingStyle.forType(LoadingStyle.LoadingStyleType.HP_LOADING_CIRCLE));
			// Sized from the current height and then cached, so the first call fixes the size: a
			// height of 50 px gives 40 px. Before the first layout the height is 0.
			int size = (int)(getHeight() * 0.8f);
			LayoutParams lp = new LayoutParams(size, size);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			progress.setLayoutParams(lp);
		}
		return  progress;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The whole control is its own click target; onFinishInflate runs only when the view is
		// inflated from XML.
		setOnClickListener(this);
	}

	private void showProgress() {
		// Clears the shown item first so only the animation remains.
		removeAllViews();
		addView(getProgress());
		getProgress().startAnimation();
	}

	public void setBottomView(View view) {
		bottomView = view;
	}
	
	public void setAdapter(BaseAdapter adapter) {
		// A new adapter starts with no selection.
		selection = -1;
		this.adapter = adapter;
		// Closes a dialog that still lists the old adapter's items.
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
			dialogOpen = false;
		}
		if(this.adapter != null) {
			this.adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					super.onChanged();
					removeAllViews();
					// Shows the animation when the data became empty; otherwise re-adds the chosen
					// item if it still exists. Example: with selection 3 and the count dropping to
					// 2, nothing is shown and selection stays 3.
					showProgressIfEmpty();
					if (selection != -1 && selection < ControlSpinner.this.adapter.getCount())
						addView(ControlSpinner.this.adapter.getDropDownView(selection, null, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				}
			});
		}
		showProgressIfEmpty();
	}
	
	private void showProgressIfEmpty() {
		if(adapter == null || adapter.getCount() == 0)
			showProgress();
	}
	
	public void setSelection(int index) {
		// An index at or above the count is ignored; picking the same index again still notifies
		// the listener.
		if(adapter != null && adapter.getCount() > index) {
			selection = index;
			removeAllViews();
			addView(adapter.getDropDownView(selection, null, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			if(onItemSelectListener != null)
				onItemSelectListener.onItemSelected(selection, adapter.getItem(selection));
		}
	}
	
	public int getSelection() {
		return selection;
	}
	
	public String getHeader() {
		return header;
	}
	
	public void setHeader(String value) {
		header = value;
	}
	
	public void setOnItemSelectListener(OnItemSelectListener value) {
		onItemSelectListener = value;
	}
	
	public Object getSelectedItem() {
		return adapter.getItem(selection);
	}
	
	@Override
	public void onClick(View v) {
		// Nothing to pick, or a dialog is already open.
		if(adapter == null || adapter.getCount() == 0 || dialogOpen) return;
		// The dialog needs the current activity as its host; without one the click does nothing.
		Activity act = ProgramHelper.getProgramController().getCurrentActivity();
		if(act == null) return;

		dialogOpen = true;
		LinearLayout ll = new LinearLayout(getContext());
		ll.setOrientation(LinearLayout.VERTICAL);
		ListView lv = new ListView(getContext());
		lv.setDivider(ProgramHelper.getDrawable(R.drawable.divider3));
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.setItemChecked(selection, true);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The weight gives the list the space left over after the bottom view, so the bottom view
		// stays visible below a long list.
		lp.weight = 1.0f;
		lv.setLayoutParams(lp);
		ll.addView(lv);
		if(bottomView != null) {
			// A view can have only one parent, so the bottom view is detached from the previous
			// dialog's layout before being added again.
			ViewParent vp = bottomView.getParent();
			if(vp != null)
				((ViewGroup)vp).removeView(bottomView);
			ll.addView(bottomView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		DialogView dialogView = new DialogView(getContext());
		dialogView.setContent(ll);
		// The cancel button is given no handler of its own.
		dialogView.setButton(1, getContext().getString(R.string.cancel), null);
		if(!StringHelper.isEmpty((CharSequence) header))
			dialogView.setTitle(header);
		
		dialog = Dialogs.show(act, dialogView);
		// Resets the guard fields however the dialog is closed, so the next click can open a new
		// one.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogOpen = false;
				ControlSpinner.this.dialog = null;
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The listener is notified before the dialog closes.
		setSelection(position);
		if(dialog != null)
			dialog.dismiss();
	}
	
	public static interface OnItemSelectListener {
		void onItemSelected(int index, Object value);
	}
}
