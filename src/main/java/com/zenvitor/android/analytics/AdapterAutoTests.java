/*
 * Supplies rows for a list view from an in-memory list of AnalyticsInfo entries, showing each
 * entry's language and code in two text fields. Each row view is built once by an EntryHolder,
 * which stores itself as the view's tag so that a recycled convertView is rebound rather than
 * inflated again. getView also gives odd and even rows different background colours.
 */
package com.zenvitor.android.analytics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvitor.android.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Backs a list of AnalyticsInfo rows. Changes made through insertItem and clear notify the
 * attached view.
 */
public class AdapterAutoTests extends BaseAdapter {

	private final Context context;
	/**
	 * getItems hands out this same list, so changes made through it do not call
	 * notifyDataSetChanged.
	 */
	private List<AnalyticsInfo> items;

	public AdapterAutoTests(Context context) {
		this.context = context;
		items = new ArrayList<AnalyticsInfo>();
	}

	/**
	 * Indexes follow List.add: position must lie between 0 and getCount() inclusive, otherwise the
	 * list throws IndexOutOfBoundsException.
	 */
	public void insertItem(int position, AnalyticsInfo item) {
		items.add(position, item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	public AnalyticsInfo getItemAt(int position) {
		// Only the upper bound is checked. Position 5 in a list of 3 gives null, but a negative
		// position still reaches items.get and throws.
		return items.size() > position ? items.get(position) : null;
	}

	public List<AnalyticsInfo> getItems() {
		return items;
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		AnalyticsInfo entry = getItemAt(pos);
		if (convertView == null) {
			convertView = new EntryHolder().getView();
		}
		// The tag was set in EntryHolder.getView, so this cast relies on every convertView having
		// come from this adapter.
		EntryHolder holder = (EntryHolder) convertView.getTag();
		// Alternate row backgrounds
		if (pos % 2 != 0)
			holder.getView().setBackgroundResource(R.color.lrp_gray7_transparency);
		else
			holder.getView().setBackgroundResource(com.zenvitor.travel.android.R.color.lrp_white);
		// bind reads the entry's fields directly, so pos must be below getCount(); the null that
		// getItemAt returns past the end would fail inside bind.
		holder.bind(entry);
		return holder.getView();

	}
	
	
	public class EntryHolder {
		private AnalyticsInfo item;
		private View view;
		private TextView title;
		private TextView subtitle;

		/**
		 * Inflates on the first call and caches the result; later calls return the same view.
		 */
		public View getView() {
			if (view == null) {
				view = LayoutInflater.from(context).inflate(com.zenvitor.travel.android.R.layout.layout_autotest_entry, null);
				// The tag is set before bindViews runs, and bindViews needs view to be assigned.
				view.setTag(this);
				bindViews();
			}

			return view;
		}

		private void bindViews() {
			title = (TextView) view.findViewById(com.zenvitor.travel.android.R.id.txt1);
			subtitle = (TextView) view.findViewById(com.zenvitor.travel.android.R.id.txt2);
		}

		/**
		 * getView must have run first, since title and subtitle are only looked up in bindViews.
		 */
		public void bind(AnalyticsInfo item) {
			this.item = item;
			title.setText(this.item.getLanguage());
			subtitle.setText(this.item.getCode());
		}
	}

}
