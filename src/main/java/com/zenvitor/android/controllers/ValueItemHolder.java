/*
 * Settings row that shows a value as text, an image or any custom view in pnlValue, with a next
 * arrow in pnlImgNext. Setting a click listener also builds the arrow once and shows its panel, so
 * clickable rows show an arrow unless told otherwise.
 */
package com.zenvitor.android.controllers;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.travel.android.R;

public class ValueItemHolder extends SettingsItemHolder {
    private FrameLayout nextContainer;
    private ImageView nextArrow;
    private HeaderTextHolder valueLabel;
    private ImageHeaderHolder imageValue;
    private LinearLayout valueContainer;

    public ImageHeaderHolder getImageControl() {
        if(imageValue == null) {
            imageValue = new ImageHeaderHolder(itemView);
        }
        return imageValue;
    }

    public HeaderTextHolder getLabelControl() {
        if(valueLabel == null) {
            valueLabel = new HeaderTextHolder(itemView);
        }
        return valueLabel;
    }

    public ValueItemHolder(View itemView) {
        super(itemView);
        initViews();
    }

    private void initViews() {
        valueContainer = (LinearLayout) itemView.findViewById(R.id.pnlValue);
        nextContainer = (FrameLayout)itemView.findViewById(R.id.pnlImgNext);
    }

    public void setValueText(String text) {
        getLabelControl().setText(text);
    }

    public void setValueImage(Drawable image) {
        getImageControl().setImage(image);
    }

    public void setClickListenerWithArrow(View.OnClickListener clickListener, boolean isArrowVisible) {
        setClickListener(clickListener);
        // Runs after setClickListener, which may show the arrow panel, so this line decides the
        // final visibility.
        nextContainer.setVisibility(isArrowVisible ? View.VISIBLE : View.GONE);
    }

    public void setValueView(View value) {
        // Any earlier value view is dropped first, so each call replaces the value rather than
        // adding to it; null hides the panel.
        valueContainer.removeAllViews();
        if(value != null) {
            valueContainer.addView(value, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            valueContainer.setVisibility(View.VISIBLE);
        } else {
            valueContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void setClickListener(View.OnClickListener clickListener) {
        super.setClickListener(clickListener);
        // The arrow is built and shown only the first time. After setClickListenerWithArrow(...,
        // false), a later setClickListener leaves the arrow hidden.
        if(nextArrow == null) {
            // getDimension returns pixels as a float; the cast truncates it, and the arrow is a
            // square of that size.
            int size = (int)valueContainer.getContext().getResources().getDimension(com.zenvitor.android.common.R.dimen.settings_image_size_16);
            nextArrow = new ImageView(valueContainer.getContext());
            nextArrow.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_settings_arrow));
            nextArrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
            nextContainer.addView(nextArrow, new FrameLayout.LayoutParams(size, size));
            nextContainer.setVisibility(View.VISIBLE);
        }
    }
}
