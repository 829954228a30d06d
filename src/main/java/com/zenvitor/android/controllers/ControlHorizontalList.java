/*
 * Shows a horizontally scrolling row of text cells, one per TableListEntry, with at most one cell
 * selected and highlighted. setEntries copies the list, rebuilds the cells in layoutEntries, and
 * then restoreSelection clears highlights, scrolls to the default cell and may preselect it. Taps
 * go through onClick, which toggles the selection. Each change, including a clear, is reported to
 * the EntryListener with the entry or null. Each cell's tag holds its entry, which is how a tapped
 * view maps back to the entry stored in selectedEntry.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.TableListEntry;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

public class ControlHorizontalList extends HorizontalScrollView implements View.OnAttachStateChangeListener, View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

	
	/**
	 * Receives the selection after each change; the argument is null when the selection was
	 * cleared.
	 */
	public interface EntryListener {
		public void onEntrySelected(TableListEntry tableListEntry);
	}
	
	//region Class: EntryHighlighter
	private class EntryHighlighter {
    	/**
    	 * Selected cells get the selected background and white text, others a transparent
    	 * background and black text; cellView must be a TextView.
    	 */
    	private void setHighlighted(View cellView, boolean highlighted) {
    		applyBackground(cellView, highlighted);

    		if (highlighted)
    			((TextView)cellView).setTextColor(ProgramHelper.getColor(R.color.lrp_white1));
    		else
    			((TextView)cellView).setTextColor(ProgramHelper.getColor(R.color.lrp_black1));
    	}
    	
    	private void applyBackground(View cellView, boolean highlighted){
    		cellView.setBackgroundColor(highlighted ? 
					ProgramHelper.getColor(R.color.lrp_tableitemselected) : Color.TRANSPARENT);
    	}
 	}
	//endregion
	
	
	private LinearLayout container;
	/**
	 * The cell to scroll to and maybe preselect: the first DEFAULT entry, or, when selectPosition
	 * is non-negative, the DEFAULT entry at exactly that index; null if none qualifies.
	 */
	private View defaultView;
	private List<TableListEntry> entries;
	private List<View> entryViews;
	private EntryHighlighter highlighter = new EntryHighlighter();
	private EntryListener listener;
	private TableListEntry selectedEntry;
	private boolean selectFirst;
	/**
	 * A value of -1 means no fixed position.
	 */
	private int selectPosition;
	/**
	 * The last view given to scrollToView; the delayed retry reads it again, so a newer call
	 * replaces the target.
	 */
	private View scrollTarget;
	private final int edgeIndent = (int)getResources().getDimension(R.dimen.indent_10);
	
	public ControlHorizontalList(Context context) {
		this(context, null);
	}

	public ControlHorizontalList(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		// The attach callback is what adds the global layout listener used to fix the minimum
		// width.
		addOnAttachStateChangeListener(this);
		addView(container, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	//region Methods: public
	public void setEntries(List<TableListEntry> entries, boolean selectFirst) {
		setEntries(entries, selectFirst, -1);
	}
	
	public void setEntries(List<TableListEntry> entries, boolean selectFirst, int selectPosition) {
		// The list is copied, so later changes to the caller's list do not change the shown
		// entries.
		this.entries = new ArrayList<TableListEntry>(entries);
		this.selectFirst = selectFirst;
		this.selectPosition = selectPosition; 
		// layoutEntries must run first, because restoreSelection reads the defaultView and
		// entryViews it builds.
		layoutEntries();
		restoreSelection();
	}
	
	public TableListEntry getSelectedEntry() {
		return selectedEntry;
	}
	
	public List<TableListEntry> getEntries() {
		// Returns the internal copy, or null before setEntries is first called.
		return entries;
	}
	//endregion

	
	private void layoutEntries() {
		container.removeAllViews();
		defaultView = null;
		entryViews = new ArrayList<View>();

		for (int ind = 0; ind < entries.size(); ind++) {
			TableListEntry entry = entries.get(ind);
			View entryView = createEntryView(entry);
			// Each cell is measured with no size limit, so it takes the width of its text.
			entryView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			
			if (defaultView == null) {
				if (entry.getType() == TableListEntry.ETableListEntry.DEFAULT) {
					// Example: with selectPosition 2 and entries DEFAULT, OTHER, DEFAULT, index 0
					// is skipped and index 2 becomes the default; if index 2 were not DEFAULT,
					// there would be no default.
					if (selectPosition >= 0) {
						if (ind == selectPosition) {
							defaultView = entryView;
						}
					}
					else
						defaultView = entryView;
				}
			}
			
			entryViews.add(entryView);
		}
		
		int tableRowHeight = (int)getContext().getResources().getDimension(com.zenvitor.android.common.R.dimen.chat_tablecontrolheight);

		LinearLayout iconsLayout = new LinearLayout(getContext());
		iconsLayout.setOrientation(LinearLayout.HORIZONTAL);
		iconsLayout.setGravity(Gravity.CENTER_VERTICAL);
		// Divider drawables at the start, between cells and at the end give spacing, on top of the
		// separator views added below.
		iconsLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING | LinearLayout.SHOW_DIVIDER_MIDDLE | LinearLayout.SHOW_DIVIDER_END);
		iconsLayout.setDividerDrawable(ProgramHelper.getDrawable(com.zenvitor.android.common.R.drawable.divider_10dp));
		
		for (int i=0; i<entryViews.size(); i++){
			// Cells are 80% of the row height and separators 60%; with a 50 px row that is 40 px
			// and 30 px.
			iconsLayout.addView(entryViews.get(i), new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int)(tableRowHeight * 0.8f)));
			// Separators go only between cells, never after the last one.
			if (i+1 != entryViews.size()){
				View divider = new View(getContext());
				divider.setBackgroundResource(R.drawable.divider7);
				iconsLayout.addView(divider, new FrameLayout.LayoutParams(
						(int)getContext().getResources().getDimension(com.zenvitor.android.common.R.dimen.chat_input_control_divider),
						(int)(tableRowHeight * 0.6f)));
			}
		}
		
		container.addView(iconsLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, tableRowHeight));
	}
	
	public void setListener(EntryListener listener) {
		this.listener = listener;
	}
	
	private View createEntryView(TableListEntry entry) {
		// The item layout's root must be a TextView, because both this cast and the highlighter
		// depend on it.
		TextView entryView = (TextView)LayoutInflater.from(getContext()).inflate(R.layout.control_horizontallistitem, null);
		entryView.setText(entry.getName());
		entryView.setOnClickListener(this);
		entryView.setTag(entry);
		return entryView;
	}

	/**
	 * Tapping the selected cell clears the selection and reports null. Tapping any other cell
	 * unhighlights the rest, highlights this one, stores its entry and reports it. Cells are
	 * matched through equals on the entry.
	 */
	public void onClick(View view) {
		// if an entry is clicked again, unselect it
		if (selectedEntry != null && selectedEntry.equals(view.getTag())){
			// The field is cleared before the listener is called, so the listener receives null.
			selectedEntry = null;
			updateHighlights(false, null);
			if (listener != null)
				listener.onEntrySelected(selectedEntry);
		}
		else {
			updateHighlights(false, view);
			highlighter.setHighlighted(view, true);
			selectedEntry = (TableListEntry)view.getTag();
			if (listener != null)
				listener.onEntrySelected(selectedEntry);
		}
	}
	
	/**
	 * Returns false without calling the listener when nothing is selected; otherwise it clears the
	 * selection, reports null and returns true.
	 */
	public boolean clearSelection(){
		if (selectedEntry == null)
			return false;
		
		selectedEntry = null;
		updateHighlights(false, null);
		if (listener != null)
			listener.onEntrySelected(selectedEntry);
		return true;
	}
	
	private void updateHighlights(boolean highlighted, View exclude) {
		for (View entryView : entryViews) {
			if (exclude != null && exclude.equals(entryView))
				continue;

			highlighter.setHighlighted(entryView, highlighted);
		}
	}
	
	private void restoreSelection() {
		updateHighlights(false, null);
		selectedEntry = null;
		// The scroll happens even when nothing is preselected.
		scrollToView(defaultView);
		// Preselects only if a default cell exists and either selectFirst is set or a position was
		// given; otherwise the listener is not called.
		if (defaultView != null && (selectFirst || (selectPosition >=0))) {
			highlighter.setHighlighted(defaultView, true);
			selectedEntry = (TableListEntry)defaultView.getTag();
			if (listener != null)
				listener.onEntrySelected(selectedEntry);
		}
	}
	
	private void scrollToView(final View selectedView){
		scrollTarget = selectedView;
		if (scrollTarget == null)
			return;
		
		// A right edge above zero shows the cell has been laid out. It scrolls only if the cell
		// ends past the screen width from the current scroll or starts before it. Example: with
		// scrollX 0, screen 1080, left 1000 and right 1200, since 1200 > 1080 it scrolls to 1000
		// minus edgeIndent.
		if (scrollTarget.getRight() > 0){
			if (scrollTarget.getRight() - getScrollX() > My.Device.getScreenWidth()
					|| scrollTarget.getLeft() < getScrollX())
				scrollTo(scrollTarget.getLeft() - edgeIndent, getScrollY());
		}
		else {
			// not laid out yet, retry shortly
			scrollTarget.postDelayed(new Runnable(){
				@Override
				public void run() {
					// The retry runs once; if the target is still not laid out, nothing more
					// happens.
					if (scrollTarget != null && scrollTarget.getRight() > 0
							&& (scrollTarget.getRight() - getScrollX() > My.Device.getScreenWidth()
							|| scrollTarget.getLeft() < getScrollX()))
						scrollTo(scrollTarget.getLeft() - edgeIndent, getScrollY());
				}
			}, 50);
		}
	}

	@Override
	public void onViewAttachedToWindow(View v) {
		// The listener is removed again once the first nonzero width has been seen.
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void onViewDetachedFromWindow(View v) {
	}

	@Override
	public void onGlobalLayout() {
		if (getWidth() > 0) {
			// Fixing the minimum width to the first laid-out width stops the control from later
			// shrinking below it.
			setMinimumWidth(getWidth());
			getViewTreeObserver().removeOnGlobalLayoutListener(this);
		}
	}
}
