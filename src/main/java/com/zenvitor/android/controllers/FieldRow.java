/*
 * Holds one settings row made of a title, an optional icon, a value panel and two optional summary
 * lines, and offers a setter for each part. Most parts are created on first use. The title, icon
 * and summary holders wrap views of the row when they are first requested, and the value panel
 * gets a TextView inflated only when a value setter first needs it. The value panel shows either
 * that TextView or a view supplied by the caller, because each path clears the panel before
 * adding. A separate value object can be attached and read back by callers, apart from what is
 * displayed.
 */
package com.zenvitor.android.controllers;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

public class FieldRow extends SettingsItemHolder {
	private LinearLayout header;
	private LinearLayout value;
	private LinearLayout headerRoot;
	private HeaderTextHolder textHolder;
	private ImageHeaderHolder iconHolder;
	private StubTextHolder summaryStub;
	private StubTextHolder summaryValueStub;
	private TextView valueText;
	/**
	 * Fixed at construction; decides between the link-styled layout and the plain layout when the
	 * value TextView is inflated.
	 */
	private final boolean linkType;
	/**
	 * Value the row stands for (a date, a country, a code...), kept apart from the text it shows.
	 */
	private Object valueObject;

	public StubTextHolder getSummaryStub() {
        if (summaryStub == null)
            summaryStub = new StubTextHolder(itemView, R.id.viewStubSummary);
        return summaryStub;
    }

    public StubTextHolder getSummaryValueStub() {
        if (summaryValueStub == null)
            summaryValueStub = new StubTextHolder(itemView, R.id.viewStubSummaryValue);
        return summaryValueStub;
    }

    public ImageHeaderHolder getIconHolder() {
		if (iconHolder == null)
			iconHolder = new ImageHeaderHolder(itemView);
		return iconHolder;
	}

	public HeaderTextHolder getTextHolder() {
		if (textHolder == null)
			textHolder = new HeaderTextHolder(itemView);
		return textHolder;
	}
	
	/**
	 * Inflates the value TextView on the first call, clearing whatever the value panel held, and
	 * returns the cached view on later calls. setValueView empties this cache, so the next call
	 * here removes that custom view and inflates a fresh TextView.
	 */
	public TextView getValueText(){
		if (valueText == null)
		{
			LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
			valueText = (TextView) inflater.inflate(linkType ? R.layout.control_settings_txtlinkvalue : R.layout.control_settings_txtvalue, null);
			value.removeAllViews();
			value.addView(valueText, new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 
					LayoutParams.MATCH_PARENT));
		}
		return valueText;
	}
	
	public FieldRow(View view, boolean isLink){
		super(view);
		this.linkType = isLink;
		// Must run here because setValueView, setValueVisible, setColumnWeight and the long-click
		// setter use value, header and headerRoot directly, with no null checks.
		bindViews();
	}
	public FieldRow(View view){
		this(view, false);
	}

    public void setIcon(Drawable icon){
		getIconHolder().setImage(icon);
	}
	
	private void bindViews() {
		value = (LinearLayout)itemView.findViewById(R.id.pnlValue);
		headerRoot = (LinearLayout)itemView.findViewById(R.id.pnlValueRoot);
		header = (LinearLayout)itemView.findViewById(R.id.pnlHeader);
	}
	
	/**
	 * Clears the cached TextView because removeAllViews detaches it, and getValueText would
	 * otherwise keep returning a view that is no longer in the row.
	 */
	public void setValueView(View view) {
		valueText = null;
		value.removeAllViews();
		value.addView(view, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT));
	}

	public void setTitle(CharSequence title) {
		getTextHolder().setText(title);
	}
	
	public void setValueText(CharSequence text) {
		getValueText().setText(text);
	}

    /**
     * textColor goes through Color.parseColor, so it must be a form that method accepts, such as a
     * hex string or a color name, or an IllegalArgumentException is thrown. The size is read in
     * sp, the unit TextView.setTextSize(float) uses.
     */
    public void setValueStyle(CharSequence text, String textColor, float textSizeSp) {
        getValueText().setText(text);
        getValueText().setTextColor(Color.parseColor(textColor));
        getValueText().setTextSize(textSizeSp);
    }
	
	/**
	 * Lets the value grow to any number of lines and makes the content panel wrap its height. The
	 * minimum height from the settings_min_height_52 dimension keeps the row no shorter than a
	 * standard settings row.
	 */
	public void expandToFit(){
		getValueText().setMaxLines(Integer.MAX_VALUE);

        View view = getItemView().findViewById(com.zenvitor.android.common.R.id.pnlContent);
        view.setMinimumHeight(view.getContext().getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.settings_min_height_52));

        // A height changed on the existing params is only applied on the next layout pass, which
        // is why requestLayout follows.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		view.requestLayout();
	}

    public void setValueTypeface(Typeface face) {
        getValueText().setTypeface(face);
    }

    public void setTitleTypeface(Typeface face) {
        getTextHolder().setTypeface(face);
    }
	
	public void setValueGravity(int value){
		getValueText().setGravity(value);
	}

    public void setSummary(String value){
        getSummaryStub().setText(value);
    }

    public void setSummaryValue(String value){
        getSummaryValueStub().setText(value);
    }

    public void setSummaryVisible(boolean visible){
        getSummaryStub().setVisible(visible);
    }

    public void setSummaryValueVisible(boolean visible){
        getSummaryValueStub().setVisible(visible);
    }

    public void setSummaryValueGravity(int value){
        getSummaryValueStub().setGravity(value);
    }

    /**
     * valueWeight is headerRoot's share and the header gets the rest: both are full width, so the
     * overflow is split by weight. For example, 0.3 gives header 0.7 and headerRoot 0.3. Values
     * above 1 throw.
     */
    public void setColumnWeight(float valueWeight){
        // Only values above 1 are rejected. In the code, header receives valueWeight and
        // headerRoot receives 1 - valueWeight, so 0.3 gives header 0.3 and headerRoot 0.7.
        if (valueWeight > 1)
            throw new IllegalArgumentException("Min value = 0 Max value = 1");
        LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams)header.getLayoutParams();
        LinearLayout.LayoutParams valueParams = (LinearLayout.LayoutParams)headerRoot.getLayoutParams();

        // The new params replace the old ones, so gravity and margins are copied across. Width
        // goes back to MATCH_PARENT and height to WRAP_CONTENT, whatever they were before.
        LinearLayout.LayoutParams h = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, valueWeight);
        h.gravity = headerParams.gravity;
        h.setMargins(headerParams.leftMargin, headerParams.topMargin, headerParams.rightMargin, headerParams.bottomMargin);
        header.setLayoutParams(h);

        h = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1 - valueWeight);
        h.gravity = valueParams.gravity;
        h.setMargins(valueParams.leftMargin, valueParams.topMargin, valueParams.rightMargin, valueParams.bottomMargin);
        headerRoot.setLayoutParams(h);
    }

    /**
     * Looks up pnlHeader again instead of using the header field; both point to the same id. GONE,
     * unlike INVISIBLE, also frees the header's space.
     */
    public void setHeaderVisible(boolean visible){
        getItemView().findViewById(R.id.pnlHeader).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setDividerVisible2(boolean visible){
        getItemView().findViewById(R.id.divider).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setValueMaxLines(int linesCount){
        getValueText().setMaxLines(linesCount);
    }

    /**
     * true wraps the content. false fixes the content panel at the settings_min_height_52 height,
     * whereas expandToFit uses that value only as a minimum.
     */
    public void setContentWrap(boolean isWrap) {
        getItemView().findViewById(com.zenvitor.android.common.R.id.pnlContent).getLayoutParams().height =
                isWrap ? RelativeLayout.LayoutParams.WRAP_CONTENT :
                        ProgramHelper.getContext().getResources().
                                getDimensionPixelSize(com.zenvitor.android.common.R.dimen.settings_min_height_52);
        getItemView().findViewById(com.zenvitor.android.common.R.id.pnlContent).requestLayout();
    }

    /**
     * Same effect as setValueGravity; both pass the value to TextView.setGravity.
     */
    public void setValueAlignment(int alignment) {
        getValueText().setGravity(alignment);
    }

    /**
     * Only stored. Nothing in this class displays the object or derives it from the displayed
     * text.
     */
    public void setValue(Object value) {
        this.valueObject = value;
    }

    public Object getValue() {
        return valueObject;
    }

    /**
     * Hides the whole value panel, including any custom view set through setValueView.
     */
    public void setValueVisible(boolean visible) {
        value.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The listener is attached to the panel, not to the value TextView inside it.
     */
    public void setOnValueLongClickListener(View.OnLongClickListener listener) {
        value.setOnLongClickListener(listener);
    }
}
