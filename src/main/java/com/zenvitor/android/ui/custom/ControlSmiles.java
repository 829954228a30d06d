/*
 * Shows every smiley in the shared registry as an image in an auto-fitting grid and passes the
 * name of a tapped smiley to a listener. The constructor builds the grid once, and the inner
 * adapter reads its count and items straight from the registry, so cells reflect the registry's
 * contents when they are bound. Each cell keeps its position in its tag, and the click handler
 * maps that position back to a Smile to get its name.
 */
package com.zenvitor.android.ui.custom;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.smiles.Smile;
import com.zenvitor.android.help_classes.smiles.SmileyRegistry;
import com.zenvitor.travel.android.R;

public class ControlSmiles extends RelativeLayout {
	private OnSmileSelectListener smileListener;
	private SmileAdapter smileAdapter;
	private GridView gridView;
	
	public ControlSmiles(Context context) {
		super(context);
		initGrid();
	}
	
	private void initGrid() {
		gridView = new GridView(getContext());
		gridView.setBackgroundColor(ProgramHelper.getColor(R.color.lrp_white));
		// With AUTO_FIT and STRETCH_COLUMN_WIDTH, this width sets how many columns fit across the
		// grid, and any leftover space widens those columns.
		gridView.setColumnWidth((int)ProgramHelper.getAppContext().getResources().getDimension(com.zenvitor.android.common.R.dimen.choose_smile_size));
		gridView.setVerticalSpacing((int)ProgramHelper.getAppContext().getResources().getDimension(com.zenvitor.android.common.R.dimen.indent_6));
		gridView.setHorizontalSpacing((int)ProgramHelper.getAppContext().getResources().getDimension(com.zenvitor.android.common.R.dimen.indent_6));
		gridView.setNumColumns(GridView.AUTO_FIT);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setGravity(Gravity.CENTER);
		gridView.setAdapter(getAdapterSmiles());
		addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * A null listener is allowed; clicks then do nothing.
	 */
	public void setListener(OnSmileSelectListener listener) {
		smileListener = listener;
	}
	
	/**
	 * Created lazily and then reused, so the click handler and the grid work on the same adapter
	 * instance.
	 */
	private SmileAdapter getAdapterSmiles(){
		if(smileAdapter == null)
			smileAdapter = new SmileAdapter();
		return smileAdapter; 
	}
	
	/**
	 * The grid's layout params exist once initGrid has added it, so this can be called on any
	 * constructed instance; requestLayout applies the new height.
	 */
	public void setHeight(int height) {
		gridView.getLayoutParams().height = height;
		gridView.requestLayout(); 
	}
	
	public static interface OnSmileSelectListener{
		void onSmileSelected(String smile);
	}
	
	private class SmileAdapter extends BaseAdapter {

		@Override
		public Object getItem(int position) {
			return getSmile(position);
		}
		
		@Override
		public int getCount() {
			// Reads the registry on every call, so the item count always follows the registry's
			// current list.
			return SmileyRegistry.INSTANCE.smileys.size();
		}
		
		public Smile getSmile(int position){
			return SmileyRegistry.INSTANCE.smileys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only new cells get their padding; recycled cells already have it.
			if (convertView == null) {
				ImageView view = new ImageView(getContext());
				convertView = view;
				int padding = ProgramHelper.getAppContext().getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.smile_grid_spacing2);
				view.setPadding(padding, padding, padding, padding);
			}
			((ImageView) convertView).setImageDrawable(getSmile(position).loadDrawable(getContext(), ProgramHelper.getAppContext().getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.smile_grid_image_size2)));
			// The tag carries the position to the click handler, and each bind replaces the
			// previous click listener, so a recycled cell reports its current smiley.
			convertView.setTag(position);
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(smileListener != null)
						smileListener.onSmileSelected(getAdapterSmiles().getSmile((Integer)v.getTag()).name);
				}
			});
			return convertView;
		}
	}
}
