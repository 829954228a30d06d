/*
 * Shows a titled settings row whose adapter items are laid out left to right and wrapped into rows
 * that fit the screen width, with an optional edit button and a loading indicator. When reordering
 * is enabled at construction, a long press on an item starts a system drag. The inner listener
 * swaps the item for a faded placeholder of the same size and moves that placeholder as the
 * pointer passes over items. When the drag ends, the item is put back where the placeholder
 * stands, and the final order of item views goes to the adapter if it implements AdapterOrdering.
 * Adapter changes do not rebuild the rows while a drag is running.
 */
package com.zenvitor.android.controllers;

import android.content.ClipData;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Vibrator;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.help_classes.AdapterOrdering;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.DeveloperConfig;
import com.zenvitor.android.help_classes.AppInfoHelpers.DeviceHelper;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

public class ReorderableListController extends SettingsItemHolder {
	private HeaderTextHolder textHolder;
	private ButtonItemHolder editHolder;
	private LinearLayout valuesPanel;
	private ViewStub editStub;
	private BaseAdapter adapter;
	private View progressView;
	private DragReorderListener dragListener;
	/**
	 * True only when built with determineDeveloper and the network config reports both developer
	 * mode and advanced mode; it stays fixed for the life of the holder.
	 */
	private final boolean reorderable;

    public HeaderTextHolder getTextHolder() {
		if (textHolder == null)
			textHolder = new HeaderTextHolder(itemView);
		return textHolder;
	}
	
	public ButtonItemHolder getEditHolder() {
		if (editHolder == null)
			editHolder = new ButtonItemHolder(editStub.inflate());
		return editHolder;
	}
	
	public View getProgressView(){
		if (progressView == null)
			progressView = getItemView().findViewById(R.id.progress);
		return progressView;
	}
	
	public ReorderableListController(View view){
		this(view, false);
	}
	
	public ReorderableListController(View view, boolean determineDeveloper){
		super(view);
		if (determineDeveloper){
			DeveloperConfig netCfg = AppConfig.instance.getNetworkConfig();
			reorderable = netCfg.isDeveloperMode() && netCfg.isAdvancedMode();
		}else
			reorderable = false;
		buildViews();
	}
	
	private void buildViews() {
		valuesPanel = (LinearLayout)itemView.findViewById(R.id.pnlValues);
		editStub = (ViewStub)itemView.findViewById(R.id.stubViewEdit);
		dragListener = new DragReorderListener(valuesPanel);
	}
	
	public void setText(String text){
		getTextHolder().setText(text);
	}
	
	public void setAdapter(BaseAdapter adapter){
		this.adapter = adapter;
		this.adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				layoutItems();
			}
		});
		layoutItems();
	}
	
	/**
	 * Returns early during a drag so a data change cannot tear down the rows, placeholder
	 * included, while an item is being moved.
	 */
	private void layoutItems(){
		if (dragListener.dragging)
			return;
		
		valuesPanel.removeAllViews();
		int screenWidth = DeviceHelper.getScreenWidth();
		int marginHorizontal = ProgramHelper.getResources().getDimensionPixelSize(R.dimen.indent_10);
		// The available width is the screen width minus the settings_indent_15 dimension on each
		// side; the panel's real width is not measured.
		int containerWidth = screenWidth - 
				ProgramHelper.getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.settings_indent_15) * 2;
		int remainingWidth = containerWidth;
		List<List<View>> rows = new ArrayList<List<View>>();
		List<View> items = null;
		for(int i = 0; i < adapter.getCount(); ++i){
			View view = adapter.getView(i, null, null);
			// Measuring with UNSPECIFIED gives each new, unattached item its natural width.
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			int viewWidth = view.getMeasuredWidth();
			// Example with containerWidth 1000 and marginHorizontal 20: widths 400, 400 and 300
			// leave 580, then 160. 160 - 300 is negative, so the third item starts a new row,
			// leaving 680. The margin is charged after each item but is not part of the fit test.
			// An item wider than the container still gets a row of its own, because an empty row
			// is never closed.
			if (remainingWidth - viewWidth < 0){
				if (items != null && items.size() > 0){
					rows.add(items);
					items = null;
				}
				remainingWidth = containerWidth;
			}
			
			if (items == null)
				items = new ArrayList<View>();
			remainingWidth -= (viewWidth + marginHorizontal);
			items.add(view);
		}
		
		if (items != null && items.size() > 0){
			rows.add(items);
		}
		
		for(int iRow = 0; iRow < rows.size(); ++iRow){
			List<View> arr = rows.get(iRow);
			LinearLayout row = new LinearLayout(ProgramHelper.getContext());
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setDividerDrawable(ProgramHelper.getDrawableCompat(com.zenvitor.android.common.R.drawable.divider_10dp));
			// The divider drawable puts the gap between items within a row.
			row.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
			// Bottom padding separates the rows; the last row gets none.
			if (rows.size() > 1 && (iRow + 1) < rows.size())
				row.setPadding(0, 0, 0, marginHorizontal);
			for (final View v : arr){
				row.addView(v, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				if (reorderable)
					v.setOnLongClickListener(dragListener);
			}
			valuesPanel.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		
		// The panel itself receives the drag events, so pointer positions arrive in its
		// coordinates.
		if (reorderable)
			valuesPanel.setOnDragListener(dragListener);
	}
	
	public void setEditClickListener(View.OnClickListener listener){
		getEditHolder().setClickListener(listener);
	}
	
	public void setEditText(String text){
		getEditHolder().setButtonText(text);
	}
	
	public void setHasValues(boolean value){
		valuesPanel.setVisibility(value ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Shows either the progress view or the values, never both.
	 */
	public void setLoading(boolean value){
		getProgressView().setVisibility(value ? View.VISIBLE : View.GONE);
		valuesPanel.setVisibility(!value ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Tracks one drag at a time. dragging blocks layoutItems, orderChanged records whether the
	 * placeholder ever moved, and the placeholder's tag holds the dragged view while that view is
	 * out of the layout.
	 */
	private class DragReorderListener implements View.OnDragListener, View.OnLongClickListener{
		private final LinearLayout container;
		private final View placeholder;
		private boolean dragging;
		private boolean orderChanged;
		
		public DragReorderListener(LinearLayout container){
			this.container = container;
			placeholder = new View(ProgramHelper.getContext());
			placeholder.setAlpha(0.5f);
		}
		
		/**
		 * Returns true for every event, which keeps the panel receiving the remaining events of a
		 * drag after ACTION_DRAG_STARTED.
		 */
		@Override
		public boolean onDrag(View v, DragEvent event) {
			switch (event.getAction()) 
			{
		        case DragEvent.ACTION_DRAG_ENDED: 
		        {
		        	// Puts the dragged view back into the placeholder's slot first, so the list
		        	// gathered below holds the real views in their final order.
		        	restoreDragged();
		        	List<View> views = new ArrayList<View>();
		        	int count = 0;
		        	for(int iView = 0; iView < container.getChildCount(); ++iView){
		        		ViewGroup vg = (ViewGroup)container.getChildAt(iView);
		        		for(int i = 0; i < vg.getChildCount(); ++i){
		        			View child = vg.getChildAt(i);
		                	views.add(child);
		                	++count;
		        		}
		        	}

                    // dragging is cleared before orderViews so that any data change the adapter
                    // reports from there is laid out by layoutItems instead of being skipped.
                    dragging = false;
		        	if (orderChanged){
                        orderChanged = false;
                        if (adapter instanceof AdapterOrdering){
                            AdapterOrdering adapterOrdering =  (AdapterOrdering)adapter;
                            adapterOrdering.orderViews(views);
                        }
		        	}
		        	
		        } break;
		        // Rebuilds the flat item order with the placeholder moved next to the item under
		        // the pointer. Only the row whose bounds contain the pointer decides the new
		        // position. Other rows copy their items unchanged and leave out the placeholder
		        // wherever it was.
		        case DragEvent.ACTION_DRAG_LOCATION:
		        {		        	
		            List<View> items = new ArrayList<View>();
		            int placeholderIndex = -1;
		            int substIndex = -1;
		            boolean substituted = false;
		            int pos = 0;
		            for(int iView = 0; iView < container.getChildCount(); ++iView){
		            	ViewGroup vg = (ViewGroup)container.getChildAt(iView);
		            	Rect rc = new Rect(vg.getLeft(), vg.getTop(), vg.getRight(), vg.getBottom());
		            	if (rc.contains((int)event.getX(), (int)event.getY())){
		            		for(int i = 0; i < vg.getChildCount(); ++i){
		            			View child = vg.getChildAt(i);
		            			int adjLeft = 0;	//-1 - placeholder before the child, 1 - after it, 0 - neither
		            			boolean isPlaceholder = child.equals(placeholder);
		            			if (isPlaceholder)
		            				placeholderIndex = pos;
		            			// When the pointer is inside this child, being nearer its right
		            			// edge puts the placeholder after the child, otherwise before it.
		            			// With left 100 and right 300, x 250 is 50 from the right and 150
		            			// from the left, so after; x 120 gives before. Over the
		            			// placeholder itself, nothing changes.
		            			if (child.getLeft() < event.getX() && event.getX() < child.getRight()){
		            				if (isPlaceholder)
		            					return true;
		            				if (child.getRight() - event.getX() < event.getX() - child.getLeft()){
		            					adjLeft = 1;
		            				} else{
		            					adjLeft = -1;
		            				}
		            			} else if (child.getLeft() >= event.getX())
		            				adjLeft = -1;
		            			else if (child.getRight() <= event.getX() && (i + 1) >= vg.getChildCount()){
		            				adjLeft = 1;
		            			}
		            			
		            			// Only the first decision in the row places the placeholder; later
		            			// children are just copied.
		            			if (adjLeft < 0 && !substituted){
		            				substIndex = items.size();
		            				items.add(placeholder);
		            				substituted = true;
		            			}
		            			
		            			if (!isPlaceholder) 
		            				items.add(child);
		            			
		            			if (adjLeft > 0 && !substituted){
		            				substIndex = items.size();
		            				items.add(placeholder);
		            				substituted = true;
		            			}
		            			++pos;
		            		}		            		
		            	}else {
		            		for(int i = 0; i < vg.getChildCount(); ++i){
		            			View child = vg.getChildAt(i);
		            			if (!child.equals(placeholder))
		            				items.add(child);
		            			else
		            				placeholderIndex = pos;
		            			++pos;
		            		}
		            	}
		            }
		            
		            // placeholderIndex is the placeholder's old flat position and substIndex its
		            // new index in a list without the old copy, so equal values mean it would land
		            // where it already is. With A, P, B in one row and the pointer in A's right
		            // half, both are 1 and nothing is reflowed. In A's left half, substIndex is 0
		            // and the rows are rebuilt.
		            if (substituted && placeholderIndex != substIndex){
		            	orderChanged = true;
		            	reflowViews(items);
		            }
		        } break;
		    }
			return true;
		}
		
		/**
		 * Packs items with the same rule as layoutItems but uses each view's current laid-out
		 * width instead of measuring, so the placeholder counts at the size of the dragged view.
		 */
		private void reflowViews(List<View> items){
			container.removeAllViews();
			int screenWidth = DeviceHelper.getScreenWidth();
			int marginHorizontal = ProgramHelper.getResources().getDimensionPixelSize(R.dimen.indent_10);
			int containerWidth = screenWidth - 
					ProgramHelper.getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.settings_indent_15) * 2;
			int remainingWidth = containerWidth;
			List<List<View>> rows = new ArrayList<List<View>>();
			List<View> row = null;
			for (View child : items){
				int viewWidth = child.getWidth();
				if (remainingWidth - viewWidth < 0){
					if (row != null && row.size() > 0){
						rows.add(row);
						row = null;
					}
					remainingWidth = containerWidth;
				}
				
				if (row == null)
					row = new ArrayList<View>();
				remainingWidth -= (viewWidth + marginHorizontal);
				row.add(child);
			}
			
			if (row != null && row.size() > 0){
				rows.add(row);
			}
			
			for(int iRow = 0; iRow < rows.size(); ++iRow){
				List<View> arr = rows.get(iRow);
				LinearLayout rowView = new LinearLayout(ProgramHelper.getContext());
				rowView.setOrientation(LinearLayout.HORIZONTAL);
				rowView.setDividerDrawable(ProgramHelper.getDrawableCompat(com.zenvitor.android.common.R.drawable.divider_10dp));
				rowView.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
				if (rows.size() > 1 && (iRow + 1) < rows.size())
					rowView.setPadding(0, 0, 0, marginHorizontal);
				for (final View v : arr){
					// A view can have only one parent, so each item is detached from its old row
					// before it is added to the new one.
					ViewParent parent = v.getParent();
					if (parent != null)
						((ViewGroup)parent).removeView(v);
					// Fixed width and height keep every item at its current size during the drag.
					rowView.addView(v, new LinearLayout.LayoutParams(v.getWidth(), v.getHeight()));
				}
				container.addView(rowView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}
		
		@Override
	    public boolean onLongClick(View v) {
			boolean handled = false;
			
			// A single item has nothing to reorder, so the long press is not consumed.
			if (adapter.getCount() > 1){
				// The placeholder shows a captured image of the item, drawn at the half alpha set
				// in the constructor.
				BitmapDrawable shadow = new BitmapDrawable(ProgramHelper.getResources(), AnimationHelper.captureView(v));
				placeholder.setBackground(shadow);
				
				orderChanged = false;
				dragging = true;
				vibrate();
	            ClipData data = ClipData.newPlainText("", "");
	            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
	            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
	            	v.startDragAndDrop(data, shadowBuilder, v, 0);
	            else
	            	v.startDrag(data, shadowBuilder, v, 0);
	            // The item leaves the layout only after the drag has started from it; the
	            // placeholder then holds its slot and its size.
	            substituteView(v);
	            handled = true;
			}
        	return handled;
	    }
		/**
		 * Does nothing when the placeholder's tag holds no view, which is the case outside a drag.
		 * Clearing the tag makes a second call do nothing.
		 */
		private boolean restoreDragged(){
			boolean handled = false;
			View tag = (View)placeholder.getTag();
			if (tag != null){
				ViewGroup vg = (ViewGroup)placeholder.getParent();
				for(int i = 0; i < vg.getChildCount(); ++i){
					View child = vg.getChildAt(i); 
					if (child.equals(placeholder)){
						vg.removeViewAt(i);
						vg.addView(tag, i, new LinearLayout.LayoutParams(placeholder.getWidth(), placeholder.getHeight()));
						placeholder.setTag(null);
						return true;
					}
				}
			}
			return handled;
		}
		/**
		 * Swaps v for the placeholder at the same index in its row and stores v in the tag for
		 * restoreDragged.
		 */
		private boolean substituteView(View v){
			ViewGroup vg = (ViewGroup)v.getParent();
        	for(int i = 0; i < vg.getChildCount(); ++i){
				View child = vg.getChildAt(i); 
				if (child.equals(v)){
					vg.removeViewAt(i);
					vg.addView(placeholder, i, new LinearLayout.LayoutParams(v.getWidth(), v.getHeight()));
					placeholder.setTag(v);
					return true;
				}
			}
        	return false;
		}
		
		/**
		 * Any failure is logged and ignored, so the drag still goes ahead.
		 */
		private void vibrate(){
			try{
				((Vibrator)ProgramHelper.getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
			}catch(Exception ex){
				AppLogger.logUntaggedError(ex);
			}
		}
	}
}
