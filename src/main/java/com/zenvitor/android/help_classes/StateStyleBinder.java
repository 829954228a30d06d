/*
 * Gives a view touch and selection feedback by swapping its background colour, its child text
 * colour and its child image. It uses up to four style sets: normal, touched, selected-normal and
 * selected-touched. Touch events arrive through the TouchFeedback callbacks. The selected field
 * picks which pair applies, and any null value leaves that property as it is. A touch makes the
 * view selected only if a selected style has been set.
 */
package com.zenvitor.android.help_classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.travel.android.R;

public class StateStyleBinder implements TouchFeedback {

    private final Context context;
    private final View view;
    private final View.OnClickListener listener;
    private boolean selected;
    private Integer normalBgColor;
    private Integer touchedBgColor;
    private Integer selectedNormalBgColor;
    private Integer selectedTouchedBgColor;
    private TextView textView;
    private ImageView imageView;
    private Integer normalTextColor;
    private Integer touchedTextColor;
    private Integer selectedNormalTextColor;
    private Integer selectedTouchedTextColor;
    private Bitmap normalImage;
    private Bitmap touchedImage;
    private Bitmap selectedNormalImage;
    private Bitmap selectedTouchedImage;
    private boolean hasSelectedStyle;

    /**
     * The child text and image views are looked up by R.id.txt and R.id.img. If a child is missing
     * or has the wrong type, its styling is skipped from then on.
     */
    public StateStyleBinder(Context context, View view, View.OnClickListener listener) {
        this.context = context;
        this.view = view;
        this.listener = listener;

        final View textView = this.view.findViewById(R.id.txt);
        if (textView != null && textView instanceof TextView)
            this.textView = (TextView) textView;

        final View imageView = this.view.findViewById(R.id.img);
        if (imageView != null && imageView instanceof ImageView)
            this.imageView = (ImageView) imageView;
    }

    /**
     * The normal style is applied at once. When called from the two setters below, this happens
     * before their text colours and images are stored, so those show up only on the next
     * normal-style application.
     */
    public void setBackgroundColors(Integer normalBgColor, Integer touchedBgColor) {
        this.normalBgColor = normalBgColor;
        this.touchedBgColor = touchedBgColor;

        applyNormalStyle();
    }

    public void setBackgroundAndTextColors(Integer normalBgColor, Integer touchedBgColor, Integer normalTextColor, Integer touchedTextColor) {
        setBackgroundColors(normalBgColor, touchedBgColor);
        this.normalTextColor = normalTextColor;
        this.touchedTextColor = touchedTextColor;
    }

    public void setAllStyles(Integer normalBgColor, Integer touchedBgColor, Integer normalTextColor, Integer touchedTextColor, Bitmap normalImage, Bitmap touchedImage) {
        setBackgroundAndTextColors(normalBgColor, touchedBgColor, normalTextColor, touchedTextColor);
        this.normalImage = normalImage;
        this.touchedImage = touchedImage;
    }

    /**
     * Stores the values but applies nothing. The flag it sets is what lets setSelected change
     * selection.
     */
    public void setSelectedStyle(Integer selectedNormalBgColor, Integer selectedTouchedBgColor, Integer selectedNormalTextColor, Integer selectTouchedTextColor, Bitmap selectedNormalImage, Bitmap selectedTouchedImage) {
        this.hasSelectedStyle = true;
        this.selectedNormalBgColor = selectedNormalBgColor;
        this.selectedTouchedBgColor = selectedTouchedBgColor;
        this.selectedNormalTextColor = selectedNormalTextColor;
        this.selectedTouchedTextColor = selectTouchedTextColor;
        this.selectedNormalImage = selectedNormalImage;
        this.selectedTouchedImage = selectedTouchedImage;
    }

    @Override
    public void setTouchState(TouchState state) {
        if (state == TouchState.NORMAL) {
            if (hasSelectedStyle) {
                // Runs on the view's thread after 50 ms, so the touched style stays visible at
                // least that long. The runnable reads selected when it runs, so a selection made
                // after posting is still picked up.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applyNormalStyle();
                    }
                }, 50L);
            } else
                applyNormalStyle();
        } else if (state == TouchState.TOUCHED) {
            applyTouchedStyle();
        }
    }

    private void applyTouchedStyle() {
        Integer bgColor = selected ? selectedTouchedBgColor : touchedBgColor;
        if (bgColor != null)
            view.setBackgroundColor(ProgramHelper.getColor(bgColor));

        if (textView != null) {
            Integer txtColor = selected ? selectedTouchedTextColor : touchedTextColor;
            if (txtColor != null)
                textView.setTextColor(ProgramHelper.getColor(txtColor));
        }

        if (imageView != null) {
            Bitmap image = selected ? selectedTouchedImage : touchedImage;
            if (image != null)
                imageView.setImageBitmap(image);
        }
    }

    private void applyNormalStyle() {
        // Colour values go through ProgramHelper.getColor before use, and null skips the property.
        // The same rule holds in applyTouchedStyle.
        Integer bgColor = selected ? selectedNormalBgColor : normalBgColor;
        if (bgColor != null)
            view.setBackgroundColor(ProgramHelper.getColor(bgColor));

        if (textView != null) {
            Integer txtColor = selected ? selectedNormalTextColor : normalTextColor;
            if (txtColor != null)
                textView.setTextColor(ProgramHelper.getColor(txtColor));
        }

        if (imageView != null) {
            Bitmap image = selected ? selectedNormalImage : normalImage;
            if (image != null) {
                imageView.setImageBitmap(image);
            }
        }
    }

    @Override
    public void onViewTouched(View touchView) {
        // The listener runs before selection changes, and it receives the touched view, not this
        // binder.
        if (listener != null)
            listener.onClick(touchView);

        setSelected(true);
    }

    public void setSelected(boolean value) {
        // Without a selected style this is a no-op, so selected stays false and only the normal
        // and touched sets are ever used.
        if (hasSelectedStyle) {
            selected = value;
            setTouchState(TouchState.NORMAL);
        }
    }
}
