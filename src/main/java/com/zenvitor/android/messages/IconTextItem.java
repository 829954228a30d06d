/*
 * Binds a text and an optional bitmap onto a row view, inflating the layout only when no view is
 * given to reuse.
 */
package com.zenvitor.android.messages;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

public class IconTextItem {
	private String text;
	private Bitmap icon;

	public View buildView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(ProgramHelper.getContext());
			convertView = inflater.inflate(R.layout.control_icontext, null);
		}

		TextView txt = (TextView)convertView.findViewById(R.id.txtValue);
		txt.setText(text);

		ImageView img = (ImageView)convertView.findViewById(R.id.imgValue);
		img.setImageBitmap(icon);
		// A null icon uses GONE, not INVISIBLE, so the image takes no space and the text can use
		// the row width.
		if(icon != null)
			img.setVisibility(View.VISIBLE);
		else
			img.setVisibility(View.GONE);

		return convertView;
	}
}
