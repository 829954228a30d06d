/*
 * Shows a list of strings, one per row, in the layout given to the constructor
 * (layout_staruser_string by default), with the text placed in its tv_context view. Rows reuse
 * recycled views through a ViewHolder stored in the view's tag.
 */
package com.zenvitor.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvitor.android.ui.fragments.HPFragment;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterStarUserString extends BaseAdapter{
	@Override
	public Object getItem(int position) {
		return getTextAt(position);
	}

	private final Context context;
	private HPFragment fragment;
	private final LayoutInflater inflater;
	private final int layoutId;
	private List<String> texts = new ArrayList<String>();
	
	public AdapterStarUserString(Context ctx) {
		this(ctx, R.layout.layout_staruser_string, null);
	}
	
	public AdapterStarUserString(Context ctx, int layout, HPFragment fragment) {
		this.context = ctx;
		this.inflater = LayoutInflater.from(context);
		this.layoutId = layout;
		this.fragment = fragment;
	}
	
	/**
	 * Copies the given list, so later changes to the caller's list appear only after another call.
	 */
	public	void	setTexts(List<String> texts) {
		this.texts = new ArrayList<String>(texts);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return texts.size();
	}
	
	public String getTextAt(int position) {
		// A position past the end gives null.
		return (texts.size() > position) ? texts.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		String text = getTextAt(position);
		ViewHolder holder;
		// A new row inflates the layout and stores its holder as the tag; a recycled row reads the
		// holder back and is bound again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = holder.getView();
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.bindText(text);
		return convertView;
	}

	public class ViewHolder {
		private View rootView;
		private String text;

		public View getView() {
			if (rootView == null) {
				rootView = inflater.inflate(layoutId, null);
				findViews();
			}

			return rootView;
		}
		
		TextView textView;
		public void bindText(String text) {
			this.text = text;
			showText(this.text);
		}
		
		private void findViews() {
			textView = (TextView) rootView.findViewById(R.id.tv_context);
		}
		
		private void showText(String text){
			// A null text is skipped, and the view keeps the text it already shows.
			if (text != null){
				textView.setText(text);
			}
		}
	}
}
