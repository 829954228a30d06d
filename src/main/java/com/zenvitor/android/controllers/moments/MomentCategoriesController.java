/*
 * Lays out category chips from an adapter as wrapped rows inside a vertical container.
 * setCategories resolves IDs through the profile's cache, keeps only those used in moments and
 * hands them to the adapter, whose registered observer calls layoutCategories on each change.
 * Layout measures each chip at its natural width and packs chips left to right into horizontal
 * rows until the container width runs out. While no container width is known, layout is put off to
 * a global layout listener that removes itself after the first nonzero width.
 */
package com.zenvitor.android.controllers.moments;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.LinearLayout;

import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.servers.web.geo.OptionEntry;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

public class MomentCategoriesController extends ProfileHolder {

	/**
	 * Last known width of this instance's container, refreshed whenever it is nonzero.
	 */
	private int sWidth = 0;
	private Context context;
	private LinearLayout container;
	private AdapterMomentsCategories adapter;
	/**
	 * Created lazily and kept so the very same instance can later be removed from the tree
	 * observer.
	 */
	private OnGlobalLayoutListener layoutListener;
	
	public MomentCategoriesController(Context context, ProfileContext profile, LinearLayout container) {
		super(profile);
		this.context = context;
		this.container = container;
		adapter = new AdapterMomentsCategories(this.context);
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				layoutCategories();
			}
		});
	}
	
	private OnGlobalLayoutListener getLayoutListener(){
		if (layoutListener == null){
			layoutListener = new OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					int nWidth = container.getWidth();
					if (nWidth > 0){
						// Removes itself once a real width is seen, so it lays out only once per
						// registration.
						container.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
						sWidth = nWidth;
						layoutCategories();
					}
				}
			};
		}
		return layoutListener;
	}
	
	public void setCategories(List<String> categoryIds){
		List<OptionEntry> categories = new ArrayList<OptionEntry>();
		// A null list yields an empty adapter; IDs missing from the cache or not used in moments
		// are skipped.
		if (categoryIds != null){
			for (String categoryId : categoryIds) {
				OptionEntry category = getProfile2().getCacheHelper().getCategoryItem(categoryId);
				if (category != null && category.getData().isUseInMoments())
					categories.add(category);
			}
		}
		adapter.setCategories(categories);
	}
	
	private void layoutCategories(){
		// Rows are rebuilt from scratch each time, so no chips from an earlier layout remain.
		container.removeAllViews();
		
		// The current container width is used when known, else the last known one; until any
		// width is known, wait for the first layout pass
		int currentWidth = container.getWidth();
		if (currentWidth > 0){
			sWidth = currentWidth;
		}
		if (sWidth == 0){
			sWidth = container.getWidth();
			if (sWidth == 0){
				container.getViewTreeObserver().addOnGlobalLayoutListener(getLayoutListener());
				return;
			}
		}
		
		int viewWidth = sWidth;
		if (adapter.getCount() > 0){
			// The same spacing is the horizontal gap budget between chips and the bottom padding
			// between rows.
			int parentHorisontalSpacing = ProgramHelper.getResources().getDimensionPixelSize(R.dimen.indent_5);
			List<List<View>> rows = new ArrayList<List<View>>();
			
			// Wrap the category views into rows that fit the container width
			List<View> rowItems = null;
			int remainedWidth = viewWidth;
			for (int i = 0; i < adapter.getCount(); i++) {
				View control = adapter.getView(i, null, null);
				// UNSPECIFIED specs give each chip its natural size, whatever the container's
				// width.
				control.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				
				// Only the chip's width is tested; spacing is taken off after placing it. With
				// width 300, spacing 10 and chips 120, 120, 100, the remaining width goes 300,
				// 170, 40, and the third chip gives -60, so it starts a second row.
				int deltaW = remainedWidth - control.getMeasuredWidth(); 
				if (deltaW < 0){
					// An empty row isn't pushed, so a chip wider than the container is still
					// placed, alone on its own row.
					if (rowItems != null && rowItems.size() > 0){
						rows.add(rowItems);
					}
					rowItems = null;
					remainedWidth = viewWidth;
				}
				
				if (rowItems == null){
					rowItems = new ArrayList<View>();
				}
				
				remainedWidth -= control.getMeasuredWidth() + parentHorisontalSpacing;
				rowItems.add(control);
		}
		
		// Adds the last, partly filled row.
		if (rowItems != null && rowItems.size() > 0){
			rows.add(rowItems);
		}
		
		 for (int i = 0; i < rows.size(); i++) {
			List<View> row = rows.get(i);
			LinearLayout categoryContainer = new LinearLayout(ProgramHelper.getContext());
			categoryContainer.setOrientation(LinearLayout.HORIZONTAL);
			categoryContainer.setDividerDrawable(ProgramHelper.getDrawable(com.zenvitor.android.common.R.drawable.divider_5dp));
			categoryContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
			
			// Every row but the last gets bottom padding, which makes the vertical gaps between
			// rows.
			if (rows.size() > 1 && i + 1 < rows.size()){
				categoryContainer.setPadding(0, 0, 0, parentHorisontalSpacing);
			}
			
			for (View view : row) {
				categoryContainer.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			container.addView(categoryContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
	}
	
	public void setVisibility(int visibility){
		container.setVisibility(visibility);
	}
}
