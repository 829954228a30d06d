/*
 * Draws a trust-level bar: the label's minimum width, background and text follow a level that is
 * clamped between the session's default and maximum values. setLevel clamps the level and redraws.
 * A global layout listener, registered only while the view is attached, redraws whenever the width
 * changes, because the label width is a fraction of the view's width, which is 0 before the first
 * layout.
 */
package com.zenvitor.android.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvitor.android.help_classes.LinkVariables;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

public class ViewTrustScore extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Read once at construction, so later session changes are not seen by this view, and a session
     * must already exist when the view is built.
     */
    private final LinkVariables.VariablesData.TrustValues levels = ProgramHelper.getProgramController().getSession().getValues();
    private final TextView levelText;
    private int level = levels.getTsDef();
    private int lastWidth;

    public ViewTrustScore(Context context) {
        this(context, null);
    }

    public ViewTrustScore(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ViewTrustScore(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated without a parent, so the layout's own root params are dropped and replaced by
        // the ones passed to addView.
        levelText = (TextView) LayoutInflater.from(context).inflate(R.layout.control_level_txt, null);
        this.addView(levelText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        super.onDetachedFromWindow();
    }

    public void setLevel(int level) {
        this.level = level;
        if (this.level < levels.getTsDef()) {
            this.level = levels.getTsDef();
        } else if (this.level > levels.getTsMax()) {
            this.level = levels.getTsMax();
        }

        updateView();
    }

    private void updateView() {
        // The width is proportional to level over max. For example, width 300, max 10 and level 4
        // give 300 / 10 * 4 = 120. At the maximum the full width is used directly, with no float
        // arithmetic.
        int levelWidth = level == levels.getTsMax() ? getWidth() : (int) ((float) getWidth() / levels.getTsMax() * level);
        levelText.setBackgroundResource(getBackgroundRes(level));
        levelText.setMinimumWidth(levelWidth);
        levelText.setText(getLevelText(level));
        requestLayout();
    }

    /**
     * A level at or above perfect is green, and full green only at the maximum. Below good it is
     * orange, and between good and perfect it stays green.
     */
    private int getBackgroundRes(int level) {
        int res = R.drawable.bg_trust_level_green;
        if (level >= levels.getTsPerfect()) {
            if (level == levels.getTsMax())
                res = R.drawable.bg_trust_level_green_full;
        } else if (level < levels.getTsGood()) {
            res = R.drawable.bg_trust_level_orange;
        }
        return res;
    }

    /**
     * The same thresholds as the background give perfect, good or low text.
     */
    private String getLevelText(int level) {
        String text;
        if (level >= levels.getTsPerfect()) {
            text = ProgramHelper.getString(R.string.perfect);
        } else if (level >= levels.getTsGood()) {
            text = ProgramHelper.getString(R.string.good);
        } else {
            text = ProgramHelper.getString(R.string.low);
        }
        return text;
    }

    @Override
    public void onGlobalLayout() {
        // A width of 0 is skipped. Comparing with lastWidth stops the requestLayout inside
        // updateView from causing endless redraws on each following layout pass.
        if (getWidth() > 0 && lastWidth != getWidth()) {
            lastWidth = getWidth();
            updateView();
        }
    }
}
