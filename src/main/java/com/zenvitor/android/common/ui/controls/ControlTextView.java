/*
 * A TextView that, outside the layout editor, makes the text highlight colour transparent and
 * takes its typeface from an optional fontType XML attribute through FontHelper.
 */
package com.zenvitor.android.common.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenvitor.android.common.R;
import com.zenvitor.android.common.help_classes.ContextHelper;
import com.zenvitor.android.common.help_classes.FontHelper;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.log.LogWriter;

public class ControlTextView extends TextView {

	
	public ControlTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Skipped in the layout editor, so previews do not call the helper classes.
		if ( !isInEditMode() ) {
			setHighlightColor( ContextHelper.getColorCompat(android.R.color.transparent) );
			applyFontAttributes(attrs);
		}
	}
	
	public ControlTextView(Context context) {
		this(context, null);
	}
	
	public ControlTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * The fontType name is mapped by FontHelper.fromName with ROBOTO_MEDIUM passed as the default.
	 * A missing or empty value keeps the default typeface, any exception is logged, and the
	 * TypedArray is always recycled.
	 */
	private void applyFontAttributes(AttributeSet attrs){
		if ( attrs != null )
		{
			TypedArray typedArray = null;
			try{
				typedArray = getContext().getTheme().obtainStyledAttributes(
				         attrs,
				         R.styleable.ControlTextView,
				         0, 0);
				String fontType = typedArray.getString(R.styleable.ControlTextView_fontType);
				if ( !StringHelper.isEmpty((CharSequence) fontType) )
					setFont( FontHelper.fromName(fontType, FontHelper.EFont.ROBOTO_MEDIUM) );
			}
			catch(Exception ex){
				LogWriter.logException(ex);
			}
			finally{
				if ( typedArray != null )
					typedArray.recycle();
			}
		}
	}
	
	public void setFont(FontHelper.EFont eFont){
		Typeface typeface = FontHelper.getTypeface(eFont);
		setTypeface(typeface);
	}
}
