/*
 * Holds the views of one country row and fills them from a CountryItem. It registers itself as the
 * item's listener so that a later loaded image replaces the flag. Instances are made through
 * create, and each stores itself as its view's tag.
 */
package com.zenvitor.android.controllers;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.travel.android.R;

public class ValueViewHolder implements AvatarIconListener {
    private View view;
	private CountryItem item;
	private ImageView valueImage;
	private TextView valueText;
    private TextView codeText;

    private ValueViewHolder(View view) {
        this.view = view;
		find_views();
        this.view.setTag(this);
    }

    public View getView() {
        return view;
    }

	private void find_views() {
		valueImage = (ImageView) view.findViewById(R.id.imgValue);
		valueText = (TextView) view.findViewById(R.id.txtValue);
        codeText = (TextView) view.findViewById(R.id.txtCode);
	}

    /**
     * Unregisters from the previously bound item before registering with the new one, so a reused
     * row gets images only for its current item. item must not be null.
     */
    public void bind(final CountryItem item) {
		if (this.item != null)
			this.item.removeListener(this);
		this.item = item;
		this.item.addListener(this);
		valueText.setText(this.item.getSearchText());
        String code = this.item.getLabel2();
        // A label such as "44" is shown as "+ 44"; a null or empty label clears the text.
        if (!TextUtils.isEmpty(code))
            codeText.setText(String.format("+ %s", String.valueOf(code)));
        else
            codeText.setText("");
		valueImage.setImageDrawable(this.item.getFlag());
	}

    public static ValueViewHolder create(LayoutInflater inflater, int layoutId) {
        return new ValueViewHolder(inflater.inflate(layoutId, null));
    }

	@Override
	public void onImageLoaded(BitmapDrawable drawable) {
		if (drawable != null)
			valueImage.setImageDrawable(drawable);
	}

}
