/*
 * Shows the categories flagged for moments as tappable labels wrapped into rows inside pnlValues,
 * and keeps the set of selected category codes. The adapter loads the category list for the
 * dispatcher's user once, and any data change or panel width change triggers relayout. relayout
 * builds fresh label views, measures them and packs them greedily into horizontal rows. Taps
 * toggle a code in the adapter's set, up to the categories limit from the post settings.
 * setSelectedValues and getSelectedValues convert between plain code lists and that set.
 */
package com.zenvitor.android.controllers.moments;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AdapterOrdering;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.servers.web.geo.OptionEntry;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CategoryTagsController extends ProfileHolder {
	private final Context context;
	private CategoryAdapter adapter;
	/**
	 * Panel width at the last completed relayout. The global-layout listener compares against it.
	 */
	private int layoutWidth;
	
	private final View view;
	private LinearLayout valuesPanel;
	
	public CategoryTagsController(Context context, ProfileContext profile, View view) {
		super(profile);
		this.context = context;
		this.view = view;
		this.valuesPanel = (LinearLayout) view.findViewById(R.id.pnlValues);
		adapter = new CategoryAdapter(this.context);
		// Any notifyDataSetChanged, from a new selection set or a reorder, rebuilds every row.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				relayout();
			}
		});
		valuesPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Global layout fires on every layout pass, including the one caused by relayout
				// adding views. The width check keeps that from looping and limits rebuilds to
				// real width changes.
				if (layoutWidth != valuesPanel.getWidth())
					relayout();
			}
		});
	}

    private void relayout () {
        // Before the panel is measured its width is 0 and no rows can be computed. A later
        // global-layout pass with a real width runs relayout again.
        if (valuesPanel.getWidth() == 0)
            return;
        layoutWidth = valuesPanel.getWidth();
        valuesPanel.removeAllViews();
        int containerWidth = valuesPanel.getWidth();
        int dividerWidth = ProgramHelper.getResources().getDimensionPixelSize(R.dimen.indent_5);
        int remainedWidth = containerWidth;

        // Split views into rows that fit the container width
        List<List<View>> rows = new ArrayList<>();
        List<View> lastRow = null;
        for (int i = 0; i < adapter.getCount(); ++i) {
            // convertView is always null here, so each label is a new view. It is measured
            // unconstrained to get its natural width.
            View item = adapter.getView(i, null, null);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            // Greedy wrapping. With a 300px panel, a 5px divider and items 100, 120 and 90 wide,
            // remainedWidth goes 300 → 195 → 70. Then 70 − 90 < 0, so the third item starts a new
            // row. An item wider than the whole panel still gets a row of its own.
            if (remainedWidth - item.getMeasuredWidth() < 0) {
                // lastRow is still null when the very first item alone is too wide, so nothing is
                // added then.
                if (lastRow != null && lastRow.size() > 0)
                    rows.add(lastRow);
                lastRow = null;
                remainedWidth = containerWidth;
            }

            if (lastRow == null)
                lastRow = new ArrayList<>();
            // The divider is reserved after every item, including the last one in a row, so a row
            // closes slightly early rather than overflowing.
            remainedWidth -= item.getMeasuredWidth() + dividerWidth;
            lastRow.add(item);
        }

        if (lastRow != null && lastRow.size() > 0)
            rows.add(lastRow);

        // Create LinearLayouts for each row
        for (int i = 0; i < rows.size(); ++i) {
            List<View> rowItems = rows.get(i);

            LinearLayout rowLayout = new LinearLayout(ProgramHelper.getContext());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Horizontal gaps come from this divider drawable between children. The width
            // arithmetic uses dividerWidth.
            rowLayout.setDividerDrawable(ProgramHelper.getDrawable(com.zenvitor.android.common.R.drawable.divider_5dp));
            rowLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

            // Every row except the last gets bottom padding of dividerWidth, which spaces the rows
            // apart vertically.
            if (rows.size() > 1 && i + 1 < rows.size())
                rowLayout.setPadding(0, 0, 0, dividerWidth);

            // Add items to linear layout
            for (View item : rowItems) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rowLayout.addView(item, params);
            }

            // Add linear layout to body layout
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            valuesPanel.addView(rowLayout, params);
        }
    }
	
	/**
	 * Keeps only codes that resolve in the category cache and are flagged for moments. Unknown
	 * codes are dropped, and null gives an empty selection. The new set replaces the adapter's
	 * set, which triggers a relayout.
	 */
	public void setSelectedValues(List<String> values) {
			Set<String> selectedValues = new HashSet<String>();
		if (values != null)
			for (String code : values) {
				OptionEntry option = getProfile2().getCacheHelper().getCategoryItem(code);
			if (option != null && option.getData().isUseInMoments())
					selectedValues.add(option.getCode());
			}

			adapter.setSelected(selectedValues);
	}

    /**
     * Returns a copy of the adapter's own set. If nothing is selected and there are no categories,
     * the profile's user id is added to that same set before copying. The id then stays in the
     * adapter's selection for later calls.
     */
    public List<String> getSelectedValues() {
			Set<String> selectedValues = adapter.getSelected();
		if (selectedValues.size() == 0 && adapter.getCount() == 0) {
			String userId = getProfile2().getDetails().getUserId();
			if (!TextUtils.isEmpty(userId))
					selectedValues.add(userId);
		}
			return new ArrayList<>(selectedValues);
    }
    
    /**
     * Holds the categories in display order together with the selected codes. The clicks of its
     * labels read and change selectedValues directly.
     */
    private class CategoryAdapter extends AdapterOrdering {
		private List<OptionEntry> items = new ArrayList<>();
		private Set<String> selectedValues = new HashSet<String>();
		private final Context context;
		private final LayoutInflater inflater;
		
		private CategoryAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
			// Items are filled only here, skipping entries not flagged for moments. After this,
			// only orderViews replaces them.
			for (OptionEntry option : getProfile2().getCacheHelper().getCategoryListFor(getProfile2().getDispatcher().getUserId())) {
				if (!option.getData().isUseInMoments())
					continue;

				items.add(option);
			}
		}

			private Set<String> getSelected() {
				return selectedValues;
			}

			/**
			 * Assigning the set and notifying runs the controller's observer, so the labels are
			 * rebuilt with the new styles.
			 */
			private void setSelected(Set<String> selected) {
				selectedValues = selected;
				notifyDataSetChanged();
			}

		@Override
		public int getCount() {
			return items.size();
		}
		
		public OptionEntry getCategory(int position) {
			// A position past the end gives null instead of throwing. A negative position would
			// still throw from get.
			return items.size() > position ? items.get(position) : null;
		}

		@Override
		public Object getItem(int position) {
			return getCategory(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			CategoryViewHolder holder;
			OptionEntry category = getCategory(position); 
			// relayout always passes null, so a new holder and view are made each time. The tag
			// branch serves callers that pass a recycled view.
			if (view == null) {
				holder = new CategoryViewHolder();
				view = holder.createView();
				view.setTag(holder);
			}else
				holder = (CategoryViewHolder)view.getTag();
			holder.bind(category);
			
			return view;
		}

		@Override
		public void orderViews(List<View> views) {
			List<OptionEntry> itemsSorted = new ArrayList<>();
			for(View view : views) {
				CategoryViewHolder holder = (CategoryViewHolder)view.getTag();
				itemsSorted.add(holder.category);
			}
			items = itemsSorted;
			notifyDataSetChanged();
		}

		class CategoryViewHolder {
			private OptionEntry category;
			private View view;
			private TextView label;
			
			public View createView() {
				if (view == null) {
					view = inflater.inflate(R.layout.layout_moment_category, null);
					label = (TextView)view.findViewById(R.id.txtValue);
					view.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A tap changes the set and restyles only this label. It does not
							// notify, so the rows are not rebuilt.
							if (selectedValues.contains(category.getCode())) {
								selectedValues.remove(category.getCode());
								updateStyle();
							} else {
								// Adding is refused once the set already holds the limit. For
								// example, with a limit of 3 a fourth tap only shows the toast.
								// Removing a code is always allowed.
								int maxCount = ProgramHelper.getProgramController().getPostSettings().getCategoriesLimit();
								if (selectedValues.size() >= maxCount)
									Toast.makeText(context, String.format(ProgramHelper.getString(R.string.max_is_up_to_count), String.valueOf(maxCount)), Toast.LENGTH_SHORT).show();
								else {
									selectedValues.add(category.getCode());
									updateStyle();
								}
							}
						}
					});
				}
				return view;
			}
			
			public void bind(OptionEntry category) {
				this.category = category;
				label.setText(category.getText());
				updateStyle();
			}
			
			private void updateStyle() {
				// Selected codes get the green background with white text. All others get the gray
				// background and gray text.
				if (selectedValues.contains(category.getCode())) {
					view.setBackgroundResource(R.drawable.ic_post_label_green);
					label.setTextColor(ProgramHelper.getColor(R.color.white));
				}else {
					view.setBackgroundResource(R.drawable.ic_post_label_gray);
					label.setTextColor(ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_gray1));
				}
			}
		}
	}
}
