/*
 * Shows an ordered list of OptionEntry interests as recycled rows, with each row's InterestHolder
 * kept in its tag. In edit mode every row shows a delete button that removes its interest
 * directly. mergeInterests reconciles the list with fresh data by code, and orderViews rebuilds
 * the list from the order of the given row views.
 */
package com.zenvitor.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.android.help_classes.AdapterOrdering;
import com.zenvitor.android.servers.web.geo.OptionEntry;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdapterInterests extends AdapterOrdering {
	private final Context context;
	private final boolean editMode;
	private final LayoutInflater inflater;
	private List<OptionEntry> items = new ArrayList<OptionEntry>();

	public AdapterInterests(Context context, boolean editMode) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.editMode = editMode;
	}

    @Override
	public Object getItem(int position) {
		return getInterestAt(position);
	}

	public void removeInterest(OptionEntry item) {
		items.remove(item);
		this.notifyDataSetChanged();
	}

	/**
	 * Keeps local entries whose code appears in source, in their local order, then appends source
	 * entries whose code was not kept, in source order; local entries missing from source are
	 * dropped. For example, items [A, B, C] and source [C, D, A] give [A, C, D], with A and C
	 * still the local objects.
	 */
	public void mergeInterests(List<OptionEntry> source) {
		List<OptionEntry> combined = new ArrayList<OptionEntry>();
		Set<Object> sourceMap = new HashSet<Object>();
		Set<Object> addedMap = new HashSet<Object>();

		for (OptionEntry dataitem : source)
			sourceMap.add(dataitem.getCode());

		for (OptionEntry localitem : items) {
			if (sourceMap.contains(localitem.getCode())) {
				combined.add(localitem);
				addedMap.add(localitem.getCode());
			}
		}
		for (OptionEntry dataitem : source) {
			if (!addedMap.contains(dataitem.getCode()))
				combined.add(dataitem);
		}
		items = combined;
		this.notifyDataSetChanged();
	}

	public void setInterests(List<OptionEntry> items) {
		// The list is copied, so later changes to the caller's list do not reach the adapter.
		this.items = new ArrayList<OptionEntry>(items);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public OptionEntry getInterestAt(int position) {
		return items.size() > position ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OptionEntry item = getInterestAt(position);
		InterestHolder holder;
		if (convertView == null) {
			holder = new InterestHolder();
			convertView = holder.getView();
			convertView.setTag(holder);
		} else {
			holder = (InterestHolder) convertView.getTag();
		}
		holder.bind(item);
		return convertView;
	}

	public class InterestHolder implements View.OnClickListener,
			View.OnLongClickListener {
		private OptionEntry interest;
		private View rootView;
		private TextView nameText;
		private View deleteButton;

		/**
		 * Create interest view.
		 */
		public View getView() {
			if (rootView == null) {
				rootView = inflater.inflate(
						R.layout.layout_settings_value_interest, null);
				findViews();
			}
			return rootView;
		}

		/**
		 * Bind item to the view.
		 */
		public void bind(OptionEntry interest) {
			this.interest = interest;
			this.nameText.setText(interest.getText());
			// Long clicks on the delete button reach onLongClick, which returns false and so does
			// not consume them.
			deleteButton.setOnLongClickListener(this);

			// Edit mode is fixed at construction, so every row binds the same way.
			if (AdapterInterests.this.editMode) {
				rootView.setBackgroundResource(R.drawable.interests_delete);
				deleteButton.setVisibility(View.VISIBLE);
				deleteButton.setOnClickListener(this);

			} else {
				rootView.setBackgroundResource(R.drawable.interests_normal);
				deleteButton.setVisibility(View.GONE);
				deleteButton.setOnClickListener(null);
			}
		}

		private void findViews() {
			nameText = (TextView) rootView.findViewById(R.id.txtValue);
			deleteButton = rootView.findViewById(R.id.btnDelete);
		}

		@Override
		public void onClick(View view) {
			if (view.getId() == deleteButton.getId()) {
				AdapterInterests.this.removeInterest(interest);
			}
		}

		@Override
		public boolean onLongClick(View view) {
			return false;
		}
	}

	/**
	 * Each view's tag must be an InterestHolder, as getView sets it; the interests are rebuilt in
	 * the given view order.
	 */
	@Override
	public void orderViews(List<View> views) {
		List<OptionEntry> interests = new ArrayList<OptionEntry>();
		for (View view : views) {
			InterestHolder controller = (InterestHolder) view.getTag();
			interests.add(controller.interest);
		}
		setInterests(interests);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<OptionEntry> getInterests() {
		return items;
	}
}
