package com.zenvitor.android.ui.custom.travel_view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.zenvitor.travel.android.R;

import java.lang.reflect.Field;

/**
 * NumberPicker whose selection dividers can be drawn in the app's travel colour.
 */
public class CustomNumberPicker extends NumberPicker {

	public CustomNumberPicker(Context context) {
		super(context);
	}

	public CustomNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Replaces the selection divider drawable of the picker. NumberPicker keeps it in a private
	 * field, so it is set by reflection; when the field is not there the picker keeps its own.
	 */
	public void setNumberPickerDividerColor(NumberPicker picker) {
		try {
			Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
			field.setAccessible(true);
			field.set(picker, new ColorDrawable(getResources().getColor(R.color.common_travel_color)));
			picker.invalidate();
		} catch (NoSuchFieldException | IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
