/*
 * Builds a horizontal row with one clickable image per id produced by a new IntegerSequence. Each
 * image takes its drawable from SmileyDrawableCache and carries its id in the view tag. A tap
 * reports that id through EmotionSelectListener, if one is set.
 */
package com.zenvitor.android.ui.custom;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvitor.android.common.R;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.module.moments.order.IntegerSequence;

/**
 * Horizontal strip with one icon per entry of IntegerSequence, in its iteration order.
 */
public class ControlDecorEmotions extends LinearLayout {
    private EmotionSelectListener listener;

    public ControlDecorEmotions(Context context) {
        super(context);
        init();
    }

    private void init(){

        setBackgroundColor(ProgramHelper.getColor(android.R.color.transparent));
        setOrientation(LinearLayout.HORIZONTAL);

        // The cast truncates the dimension; for example, 10.7 px becomes 10 px.
        int iconSize = (int) (ProgramHelper.getContext().getResources().getDimension(R.dimen.w3));
        int indent = (int) (ProgramHelper.getContext().getResources().getDimension(R.dimen.indent_2));

        // One params object is shared by all icons. The right margin is applied after every icon,
        // including the last one.
        LayoutParams params = new LayoutParams(iconSize, iconSize);
        params.setMargins(0, 0, indent, 0);

        IntegerSequence emotionList = new IntegerSequence();
        for (Integer emotionIconId : emotionList){
            ImageView ivSmiley = new ImageView(getContext());
            ivSmiley.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The tag is the only link between an icon and its id, and the click handler reads it
            // back.
            ivSmiley.setTag(emotionIconId);
            ivSmiley.setImageDrawable(SmileyDrawableCache.instance.getDrawable(emotionIconId));
            ivSmiley.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so setListener may be called after
                    // construction; taps made before then are ignored.
                    if (listener != null){
                        listener.onEmotionSelected((Integer)v.getTag());
                    }
                }
            });
            addView(ivSmiley, params);
        }
    }

    public void setListener(EmotionSelectListener listener) {
        this.listener = listener;
    }

    public interface EmotionSelectListener{
        void onEmotionSelected(int emotionId);
    }
}
