/*
 * Adapter for a list of OptionEntry categories, each shown as a text row inflated from a layout.
 * orderViews rebuilds the category list in the order of the row views it receives, reading each
 * category from the holder stored in the view's tag, and then refreshes the list.
 */
package com.zenvitor.android.controllers.moments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.android.help_classes.AdapterOrdering;
import com.zenvitor.android.servers.web.geo.OptionEntry;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterMomentsCategories extends AdapterOrdering {
    private final Context context;
    private final LayoutInflater inflater;
    private List<OptionEntry> categories = new ArrayList<OptionEntry>();
    private final boolean isEditMode;

    public AdapterMomentsCategories(Context context) {
        this(context, false);
    }

    public AdapterMomentsCategories(Context context, boolean isEditMode) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.isEditMode = isEditMode;
    }

    /**
     * Copies the list, so later changes to the caller's list do not reach the adapter.
     */
    public void setCategories(List<OptionEntry> categories) {
        this.categories = new ArrayList<OptionEntry>(categories);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return getCategory(position);
    }

    /**
     * Positions at or beyond the size give null rather than throwing.
     */
    public OptionEntry getCategory(int position) {
        return categories.size() > position ? categories.get(position) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * The holder is kept in the view's tag so recycled views skip inflation. bind reads the
     * category's text, so the position must be in range.
     */
    @Override
    public View getView(int position, View reusableView, ViewGroup viewGroup) {
        OptionEntry catEntity = getCategory(position);
        CategoryHolder holder = null;
        if (reusableView == null) {
            holder = new CategoryHolder();
            reusableView = holder.createView();
            reusableView.setTag(holder);
        }
        else
            holder = (CategoryHolder) reusableView.getTag();

        holder.bind(catEntity);
        return reusableView;
    }

    /**
     * Every view passed in must carry a CategoryHolder tag, as views made by getView do. The new
     * order replaces the old through setCategories.
     */
    @Override
    public void orderViews(List<View> list) {
        List<OptionEntry> categories = new ArrayList<OptionEntry>();
        for (View v : list) {
            CategoryHolder holder = (CategoryHolder) v.getTag();
            categories.add(holder.category);
        }
        setCategories(categories);
    }

    public class CategoryHolder implements View.OnClickListener, View.OnLongClickListener {
        private OptionEntry category;
        private TextView text;
        private View view;

        /**
         * Inflates only once per holder, then returns the same view.
         */
        public View createView() {
            if (view == null) {
                view = inflater.inflate(R.layout.layout_moment_category, null);
                findViews();
            }
            return view;
        }

        public void bind(OptionEntry category) {
            this.category = category;
            text.setText(category.getText());
        }

        private void findViews() {
            text = (TextView) view.findViewById(R.id.txtValue);
        }

        @Override
        public void onClick(View view) {
        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }
}
