/*
 * Shows selectable entries in two horizontally scrolling rows. Entries alternate between the rows
 * by list position, each becomes an inflated text or image view tagged with its TableListEntry,
 * and text items in narrower rows get wider margins to match the widest row. A selection comes
 * from a tap (onClick) or from selectEntry by type and per-type index. Either way every view is
 * repainted as unselected, the chosen view is painted selected, and the listener gets the text or
 * image callback. setEntries must run before the selection methods, because they read the entries
 * and rowsByColumn that it builds.
 */
package com.zenvitor.android.common.ui.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.common.R;
import com.zenvitor.android.common.help_classes.ContextHelper;
import com.zenvitor.android.common.help_classes.ImageHelper;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.TableListEntry;
import com.zenvitor.android.common.help_classes.TableListEntry.ETableListEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ControlTableList extends HorizontalScrollView implements View.OnAttachStateChangeListener, View.OnClickListener,
		ViewTreeObserver.OnGlobalLayoutListener {

	public static interface IControlTableListListener {
		void onTextEntrySelected(TableListEntry entry);
		void onImageEntrySelected(TableListEntry entry);
	}

	/**
	 * Caches tinted bitmaps per resource id, one map for the selected state (white tint) and one
	 * for the normal state (gray tint), so each image is decoded at most once per state.
	 */
	private class Decorator {
		private Map<Integer, Bitmap> normalBitmaps = new HashMap<Integer, Bitmap>();
		private Map<Integer, Bitmap> selectedBitmaps = new HashMap<Integer, Bitmap>();

		/**
		 * Views without a tag are skipped. DEFAULT entries are treated as TextView and every other
		 * type as ImageView.
		 */
		public void decorate(View view, boolean isSelected) {
			TableListEntry entry = (TableListEntry) view.getTag();
			if(entry != null){
				if (entry.getType() == ETableListEntry.DEFAULT)
					decorateText(view, isSelected);
				else
					decorateImage(entry, view, isSelected);
			}
		}

		private void decorateImage(TableListEntry entry, View view, boolean isSelected) {
			decorateBackground(view, isSelected);
			((ImageView) view).setImageBitmap(getBitmap(isSelected, entry.getImageResId()));
		}

		private void decorateText(View view, boolean isSelected) {
			decorateBackground(view, isSelected);
			if (isSelected)
				((TextView) view).setTextColor(ContextHelper.getColorCompat(R.color.lrp_white1));
			else
				((TextView) view).setTextColor(ContextHelper.getColorCompat(R.color.lrp_black1));
		}

		private void decorateBackground(View view, boolean isSelected) {
			view.setBackgroundColor(isSelected ? ContextHelper.getColorCompat(R.color.lrp_tableitemselected)
					: Color.TRANSPARENT);
		}

		private Bitmap getBitmap(boolean isSelected, int resId) {
			Map<Integer, Bitmap> bitmaps = isSelected ? selectedBitmaps : normalBitmaps;

			if (!bitmaps.containsKey(resId)) {
				bitmaps.put(
						resId,
						ImageHelper.applyColorTint((isSelected ? ContextHelper.getColorCompat(R.color.lrp_white1) : ContextHelper.getColorCompat(R.color.lrp_gray2)), 255, 
									BitmapFactory.decodeResource(ContextHelper.getContextResources(), resId)));
			}
			return bitmaps.get(resId);
		}
	}

	private LinearLayout container;
	/**
	 * Key 0 holds the views of entries at even list positions and key 1 those at odd positions;
	 * each list becomes one horizontal line.
	 */
	private Map<Integer, List<View>> rowsByColumn;
	private List<TableListEntry> entries;
	private IControlTableListListener listener;
	private TableListEntry selectedEntry;
	private Decorator decorator = new Decorator();
	private View selectedView;
	private final int vertical = 1;
	private final int horizontal = 2;
	private final int edgeIndent;
	private final int itemMargin;
	/**
	 * When true, tapping the selected entry again leaves it selected.
	 */
	private boolean disableUnSelect;
	
	public void setDisableUnSelect(boolean isDisableUnSelect){
		disableUnSelect = isDisableUnSelect;
	}
	
	public ControlTableList(Context context, AttributeSet attrs) {
		super(context, attrs);
		edgeIndent = (int) getResources().getDimension(R.dimen.indent_10);
		itemMargin = (int) getResources().getDimension(R.dimen.indent_5);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		container.setDividerDrawable(ContextHelper.getDrawableCompat(R.drawable.divider7));
		addOnAttachStateChangeListener(this);
		addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	public ControlTableList(Context context) {
		this(context, null);
	}
	
	public void setEntries(List<TableListEntry> entries) {
		// The list is copied, so later changes to the caller's list do not reach the layout; the
		// selection is cleared after the rebuild.
		this.entries = new ArrayList<TableListEntry>(entries);
		rebuildLayout();
		selectedEntry = null;
		applyHighlight(false, null);
	}

	public TableListEntry getSelectedEntry() {
		return selectedEntry;
	}
	
	public List<TableListEntry> getEntries() {
		return entries;
	}
	
	/**
	 * The index counts only entries of the requested type, in list order: with entries [text,
	 * image, text], (DEFAULT, 1) selects the third. Earlier entries of that type each call
	 * scrollToView with null, which just clears selectedView. Returns false when the index is past
	 * the last entry of that type.
	 */
	public boolean selectEntry(Pair<ETableListEntry, Integer> selection) {
		boolean result = false;
		ETableListEntry type = selection.first;
		int index = selection.second;
		int current = 0;
		TableListEntry entry;
		for (int i = 0; i < entries.size(); i++) {
			entry = entries.get(i);
			if (entry.getType() == type) {
				View view = null;
				if (current == index) {
					view = entry.getView();
				}
				current++;
				scrollToView(view);
				
				if (view != null) {
					applyHighlight(false, null);
					decorator.decorate(view, true);
					selectedEntry = (TableListEntry) view.getTag();
					if (listener != null) {
						if (type == ETableListEntry.IMG)
							listener.onImageEntrySelected(selectedEntry);
						else
							listener.onTextEntrySelected(selectedEntry);
					}
					return true;
				}
			}
		}
		return result;
	}

	/**
	 * A laid-out view (right edge above 0) is scrolled to edgeIndent from its left edge when
	 * getScrollX() plus its right edge exceeds the screen width or it starts left of the scroll
	 * position. A view not yet laid out gets one more try after 50 ms.
	 */
	private void scrollToView(View view) {
		selectedView = view;
		if (selectedView != null) {
			if (selectedView.getRight() > 0) {
				if (getScrollX() + selectedView.getRight() > My.Device.getScreenWidth() || selectedView.getLeft() < getScrollX())
					scrollTo(selectedView.getLeft() - edgeIndent, getScrollY());
			} else {
				selectedView.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (selectedView != null && selectedView.getRight() > 0) {
							if (getScrollX() + selectedView.getRight() > My.Device.getScreenWidth()
									|| selectedView.getLeft() < getScrollX())
								scrollTo(selectedView.getLeft() - edgeIndent, getScrollY());
						}
					}
				}, 50);
			}
		}
	}
	
	public Pair<ETableListEntry, Integer> getSelection() {
		Pair<ETableListEntry, Integer> pair = null;
		if (selectedEntry != null)
			pair = new Pair<TableListEntry.ETableListEntry, Integer>(selectedEntry.getType(), selectedEntry.getIndex());
		return pair;
	}

	private void rebuildLayout() {
		container.removeAllViews();

		rowsByColumn = new HashMap<Integer, List<View>>();
		int width[] = { 0, 0 };
		int index = 0;
		// DEFAULT entries are numbered 0, 1, 2 in list order. Each view is measured with no
		// constraints so width[c] can sum natural widths per row.
		for (int i = 0; i < entries.size(); i++) {
			TableListEntry entry = entries.get(i);
			if (entry.getType() == ETableListEntry.DEFAULT)
				entry.setIndex(index++);
			int c = i % 2;
			if (!rowsByColumn.containsKey(c))
				rowsByColumn.put(c, new ArrayList<View>());
			View view = createView(entry);
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			rowsByColumn.get(c).add(view);
			width[c] += view.getMeasuredWidth();
		}

		// spread out the items of narrower rows so that every row is as wide as the widest one
		int totalWidth = 0;
		// With rows 600 and 400 wide, the second holding 4 views, and edgeIndent 20, its indent is
		// 20 + 200/4 = 70. Each text item gets 35 on each side, 50 more than in the widest row.
		int[] indents = new int[rowsByColumn.size()];
		for (int i = 0; i < rowsByColumn.size(); i++) {
			totalWidth = Math.max(totalWidth, width[i]);
		}

		for (int i = 0; i < rowsByColumn.size(); i++) {
			if (width[i] == totalWidth) {
				indents[i] = edgeIndent;
				continue;
			}
			indents[i] = edgeIndent + (totalWidth - width[i]) / rowsByColumn.get(i).size();
		}

		// prepare layout
		for (int i = 0; i < rowsByColumn.size(); i++) {
			// Items take 80% of the row height, and dividers (60%) go only between neighbouring
			// items.
			int rowHeight = (int) getContext().getResources().getDimension(R.dimen.table_list_height);
			int indent = indents[i] / 2;
			List<View> views = rowsByColumn.get(i);
			LinearLayout line = new LinearLayout(getContext());
			line.setOrientation(LinearLayout.HORIZONTAL);
			line.setGravity(Gravity.CENTER_VERTICAL);
			for (int j = 0; j < views.size(); j++) {
				View view = views.get(j);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						(int) (rowHeight * 0.8f));
				if (((TableListEntry) view.getTag()).getType() == ETableListEntry.DEFAULT) {
					// Only text entries use the spread indent; image entries keep the fixed
					// itemMargin, so rows with images are not fully evened out.
					layoutParams.setMargins(indent, 0, indent, 0);
				} else
					layoutParams.setMargins(itemMargin, 0, itemMargin, 0);
				line.addView(view, layoutParams);

				if (j + 1 != views.size()) {
					View divider = new View(getContext());
					divider.setBackgroundResource(R.drawable.divider7);
					line.addView( divider, new LinearLayout.LayoutParams((int) getContext().getResources().getDimension(R.dimen.indent_1), 
							(int) (rowHeight * 0.6f)));
				}
			}
			container.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
		}
	}

	public void setListener(IControlTableListListener listener) {
		this.listener = listener;
	}
	
	private View createView(TableListEntry entry) {
		View view = (entry.getType() == ETableListEntry.IMG) ? createImageView(entry) : createTextView(entry);
		// The view is stored on the entry so selectEntry can find it by position.
		entry.setView(view);
		return view;
	}
	
	private View createImageView(TableListEntry entry) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.control_tablelistitemimg, null);
		view.setOnClickListener(this);
		view.setTag(entry);
		return view;
	}

	private View createTextView(TableListEntry entry) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		TextView view = (TextView) inflater.inflate(R.layout.control_tablelistitem, null);
		view.setText(entry.getText());
		view.setOnClickListener(this);
		view.setTag(entry);
		return view;
	}
	
	@Override
	public void onClick(View view) {
		// A tap on a different entry selects it. A tap on the selected one clears it unless
		// disableUnSelect is set, and in that case onTextEntrySelected receives null whatever the
		// entry type.
		if (selectedEntry == null || !(selectedEntry.equals(view.getTag()))) {
			applyHighlight(false, view);
			decorator.decorate(view, true);
			selectedEntry = (TableListEntry) view.getTag();			
			if (listener != null) {
				if (selectedEntry.getType() == ETableListEntry.DEFAULT)
					listener.onTextEntrySelected(selectedEntry);
				else
					listener.onImageEntrySelected(selectedEntry);
			}
		} else {
			if ( !disableUnSelect ) {
				selectedEntry = null;
				applyHighlight(false, null);
				if (listener != null)
					listener.onTextEntrySelected(selectedEntry);
			}
		}
	}
	
	/**
	 * Returns true only when something was selected, and the listener then gets
	 * onTextEntrySelected with null.
	 */
	public boolean clearSelection() {
		boolean result = false;
		if ( selectedEntry != null ) {
			selectedEntry = null;
			applyHighlight(false, null);
			if (listener != null)
				listener.onTextEntrySelected(selectedEntry);
			result = true;
		}
		return result;
	}

	/**
	 * Every view except the one passed in is decorated with the given flag. All calls here pass
	 * false, which repaints those views as unselected.
	 */
	private void applyHighlight(boolean isHideHightlight, View except) {
		Iterator<List<View>> columnsIterator = rowsByColumn.values().iterator();
		while (columnsIterator.hasNext()) {
			Iterator<View> iter = columnsIterator.next().iterator();
			while (iter.hasNext()) {
				final View v = iter.next();
				if (!(except != null && except.equals(v))) {
					decorator.decorate(v, isHideHightlight);
				}
			}
		}
	}

	@Override
	public void onViewAttachedToWindow(View v) {
		// Registered on every attach and removed by onGlobalLayout after the first layout with a
		// positive width.
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void onViewDetachedFromWindow(View v) {
	}

	@Override
	public void onGlobalLayout() {
		if (getWidth() > 0) {
			// Pins the minimum width to the first real width, so later content changes cannot make
			// the scroll view narrower than that.
			setMinimumWidth(getWidth());
			getViewTreeObserver().removeOnGlobalLayoutListener(this);
		}
	}
}
