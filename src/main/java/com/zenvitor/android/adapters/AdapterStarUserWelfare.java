/*
 * Shows welfare items as cards, each with an icon, a name and a title, styled by the item's URL
 * value. Rows reuse recycled views through a ViewHolder stored in the view's tag. Each bind
 * restyles the card and gives its header and content sections a shared minimum height.
 */
package com.zenvitor.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.loader.subsidy.ItemInfo;
import com.zenvitor.android.ui.fragments.HPFragment;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterStarUserWelfare extends BaseAdapter{
	@Override
	public Object getItem(int position) {
		return getWelfareAt(position);
	}

	private final Context context;
	private HPFragment fragment;
	private final LayoutInflater inflater;
	private final int layoutId;
	private List<ItemInfo> welfares = new ArrayList<ItemInfo>();
	public String selectedKey;
	
	
	public AdapterStarUserWelfare(Context ctx) {
		this(ctx,R.layout.layout_staruser_welfare, null);
	}
	
	public AdapterStarUserWelfare(Context ctx, int layout, HPFragment fragment) {
		this.context = ctx;
		this.inflater = LayoutInflater.from(context);
		this.layoutId = layout;
		this.fragment = fragment;
	}
	
	/**
	 * Copies the given list, so later changes to the caller's list appear only after another call.
	 */
	public	void	setWelfares(List<ItemInfo> welfares) {
		this.welfares =  new ArrayList<ItemInfo>(welfares);
		notifyDataSetChanged();
	}

	public	void	setSelectedKey(String key) {
		this.selectedKey =  key;
	}

	@Override
	public int getCount() {
		return welfares.size();
	}
	
	public ItemInfo getWelfareAt(int position) {
		// A position past the end gives null.
		return (welfares.size() > position) ? welfares.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemInfo welfare = getWelfareAt(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = holder.getView();
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.bind(welfare);
		return convertView;
	}

	public class ViewHolder {
		private View rootView;
		private ItemInfo welfare;
		private ImageView iconView;
		private TextView nameView;
		private TextView contentView;
		private LinearLayout headerLayout;
		private LinearLayout contentLayout;
		private LinearLayout parentLayout;

		public View getView() {
			if (rootView == null) {
				rootView = inflater.inflate(layoutId, null);
				findViews();
			}

			return rootView;
		}
		
		public void bind(ItemInfo welfare) {
			this.welfare = welfare;
			bindItem(this.welfare);
		}
		
		private void findViews() {
			iconView = (ImageView) rootView.findViewById(R.id.civ_icon);
			nameView = (TextView) rootView.findViewById(R.id.tv_name);
			contentView = (TextView) rootView.findViewById(R.id.tv_txt);
			headerLayout = (LinearLayout) rootView.findViewById(R.id.ll_header);
			contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
			parentLayout = (LinearLayout) rootView.findViewById(R.id.ll_parent);
		}
		
		private void bindItem(ItemInfo item){
			if (item != null){
				// The item's index is used directly as a drawable resource id for the icon.
				iconView.setImageResource(item.getIndex());
				nameView.setText(item.getName());
				contentView.setText(item.getTitle());
				
				// The URL values "2" and "1" both get the success background and white text, and
				// any other value gets the default background and gray text. Every bind sets all
				// three, so a recycled row does not keep the previous item's look.
				if(item.getUrl().equals("2")){
					parentLayout.setBackground(ProgramHelper.getDrawable(R.drawable.ic_staruser_success));
					nameView.setTextColor(Color.rgb(255,255,255));
					contentView.setTextColor(Color.rgb(255,255,255));
				}else if(item.getUrl().equals("1")){
					parentLayout.setBackground(ProgramHelper.getDrawable(R.drawable.ic_staruser_success));
					nameView.setTextColor(Color.rgb(255,255,255));
					contentView.setTextColor(Color.rgb(255,255,255));
				}else{
					parentLayout.setBackground(ProgramHelper.getDrawable(R.drawable.btn_tp_staruser));
					nameView.setTextColor(Color.parseColor("#868686"));
					contentView.setTextColor(Color.parseColor("#868686"));
				}

				equalizeHeights(headerLayout, contentLayout);
			}
		}
		/**
		 * Gives both views the taller of their natural heights as their minimum height. The
		 * minimums are cleared first so that a height left over from a recycled row does not
		 * affect the measurement, and each view is measured with no size limit. Example: if the
		 * header measures 40 and the content 64, both get a minimum of 64.
		 */
		private void equalizeHeights(View view1, View view2) {
			view1.setMinimumHeight(0);
			view2.setMinimumHeight(0);
			view1.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			view2.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			int height = Math.max(view1.getMeasuredHeight(), view2.getMeasuredHeight());
			// Keeps the minimum height from going below zero.
			height = height > 0 ? height : 0;
			view1.setMinimumHeight(height);
			view2.setMinimumHeight(height);
		}
	}
}
