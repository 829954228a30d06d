/*
 * Shows emoticons as a grid of plain ImageViews and reports the name of the tapped one to an
 * OnEmoticonSelectedListener. Each getView writes the position into the view's tag and the click
 * handler reads it back, so a recycled view reports the emoticon it shows now.
 */
package com.zenvitor.android.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenvitor.android.common.R;
import com.zenvitor.android.help_classes.smiles.Smile;

import java.util.ArrayList;
import java.util.List;

public class AdapterEmoticons extends BaseAdapter{
	public interface OnEmoticonSelectedListener {
		void onEmoticonSelected(String emojiName);
	}
    private OnEmoticonSelectedListener listener;
    private List<Smile> emoticons = new ArrayList<Smile>();
	private LayoutInflater inflater;
	private Context context;

	@Override
	public Object getItem(int position)
    {
        return getEmoticonAt(position);
    }	
	
	public AdapterEmoticons(Context context, OnEmoticonSelectedListener listener) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
        this.listener = listener;
	}
	
	public AdapterEmoticons setEmoticons(List<Smile> emoticons) {
		// Replaces the list reference rather than copying; getCount calls size on it, so it must
		// not be null.
		this.emoticons = emoticons;
		notifyDataSetChanged();
		return this;
	}

	
	@Override
	public int getCount() {
		return emoticons.size();
	}
	
	public Smile getEmoticonAt(int pos) {
		// No bounds check, so an out-of-range index throws.
		return emoticons.get(pos);
	}
	
	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup container) {
		ImageView imageView;
		// Only new views get the grid cell size; recycled ImageViews keep what they had.
		if (view == null) {
			view = imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			int imageSize = context.getResources().getDimensionPixelSize(R.dimen.smile_grid_image_size);
			imageView.setMinimumHeight(imageSize);
			imageView.setMinimumWidth(imageSize);
		} else
			imageView = (ImageView) view;
		
		Smile item = getEmoticonAt(pos);
		// The drawable uses smile_image_size, a separate dimension from the grid cell size, and is
		// loaded on every bind.
		final int imageSize = context.getResources().getDimensionPixelSize(R.dimen.smile_image_size);
		Drawable drawable = item.loadDrawable(context,  imageSize); 
		imageView.setImageDrawable(drawable);
		view.setTag(pos);
		// A new click listener replaces the old one on each bind.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Taps are ignored when no listener was given.
				if (listener != null)
					listener.onEmoticonSelected(getEmoticonAt((Integer)view.getTag()).name);
			}
		});
		return view;
	}
}
