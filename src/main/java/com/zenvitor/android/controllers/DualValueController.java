/*
 * Drives a settings row that shows two header/value pairs. The first header comes from
 * HeaderTextHolder's default lookup and the second from R.id.txtHeader2, and both are built lazily
 * on first use. The two value TextViews are found once in the constructor. Callers set text,
 * gravity and click listeners for each value, and may keep any object in the two tag fields.
 * Enabling or disabling the row passes the flag to both value views after the base class handles
 * it.
 */
package com.zenvitor.android.controllers;

import android.view.View;
import android.widget.TextView;

import com.zenvitor.travel.android.R;

public class DualValueController extends SettingsItemHolder {
	private HeaderTextHolder valueController;
	private HeaderTextHolder secondHeaderController;
    private TextView valueView;
    private TextView secondValueView;
    /**
     * Free slots for caller data that this class never reads or clears, so a reused row keeps its
     * old tags until they are set again.
     */
    private Object firstTag;
    private Object secondTag;

	public HeaderTextHolder getValueController() {
		if (valueController == null)
			valueController = new HeaderTextHolder(itemView);

		return valueController;
	}

    public HeaderTextHolder getSecondHeaderController() {
        if (secondHeaderController == null)
            secondHeaderController = new HeaderTextHolder(itemView, R.id.txtHeader2);

        return secondHeaderController;
    }

	public DualValueController(View itemView) {
        super(itemView);
        initViews();
    }

    private void initViews() {
        valueView = (TextView) itemView.findViewById(R.id.txtValue);
        secondValueView = (TextView) itemView.findViewById(R.id.txtValue2);
    }

	/**
	 * Writes the header holder, not txtValue; setValueText is the one that fills the first value
	 * view.
	 */
	public void setValue(String value) {
		getValueController().setText(value);
	}

	public void setValueText(String value) {
		valueView.setText(value);
	}

	public void setSecondHeader(String value) {
		getSecondHeaderController().setText(value);
	}

	public void setSecondValueText(String value) {
		secondValueView.setText(value);
	}

	public void setValueClickListener(View.OnClickListener listener) {
		valueView.setOnClickListener(listener);
	}

	public void setSecondValueClickListener(View.OnClickListener listener) {
		secondValueView.setOnClickListener(listener);
	}

    @Override
    public void setEnabled(boolean actualValue) {
        super.setEnabled(actualValue);
		valueView.setEnabled(actualValue);
		secondValueView.setEnabled(actualValue);
    }

    public Object getFirstTag() {
        return firstTag;
    }

    public void setFirstTag(Object firstTag) {
        this.firstTag = firstTag;
    }

    public Object getSecondTag() {
        return secondTag;
    }

    public void setSecondTag(Object secondTag) {
        this.secondTag = secondTag;
    }

	public void setValueGravity(int gravity) {
		valueView.setGravity(gravity);
	}

	public void setSecondGravity(int gravity) {
		secondValueView.setGravity(gravity);
	}
}
