/*
 * Backs an int preference with a SeekBar whose range is 0 to 500. The bar is created once and
 * moved into the container of every view the preference binds, then set from the stored value.
 * Each progress change is clamped, offered to callChangeListener and, when approved, stored and
 * persisted. Lifting the finger calls notifyChanged.
 */
package com.zenvitor.android.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.zenvitor.travel.android.R;

public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
	private String tag;
	protected SeekBarPreference()
    {
        super(null);
    }

	public SeekBarPreference(Context context)
	{
		super(context);
		initSeekBar(context);
	}

	public SeekBarPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initSeekBar(context);
	}

	private void initSeekBar(Context context)
	{
		// This one SeekBar is reused across every bound view; its maximum of 500 matches the clamp
		// in onProgressChanged.
		seekBar = new SeekBar(context);
		seekBar.setMax(500);
		seekBar.setOnSeekBarChangeListener(this);
	}
	
	private RelativeLayout container;
	private Drawable leftIcon;
	private Drawable rightIcon;
	private SeekBar seekBar;
	private int value;
	private int step;
	
	@Override
	protected View onCreateView(ViewGroup parent)
	{
		super.onCreateView(parent);
		
		// Reset first, so a failed inflate returns null rather than the view from an earlier call.
		container = null;
				
		try
		{
			LayoutInflater li = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			container = (RelativeLayout) li.inflate(R.layout.control_pref_seek_bar_preference, parent, false);
			
			// Icons are applied only when set, leaving the layout's own images otherwise.
			if(leftIcon != null)
				((ImageView)container.findViewById(R.id.settings_leftIcon)).setImageDrawable(leftIcon);
			if(rightIcon != null)
				((ImageView)container.findViewById(R.id.settings_rightIcon)).setImageDrawable(rightIcon);
			 
		}
		catch (Exception ex)
		{
			Log.e(tag, "ErrorResponse creating seek bar preference", ex);
		}
		
		return container;
		
	}
	
	@Override
	public void onBindView(View view)
	{
		super.onBindView(view);
		
		try
		{
			ViewParent oldContainer = seekBar.getParent();
			ViewGroup newContainer =  (ViewGroup) view.findViewById(
					R.id.seekBarPrefBarContainer);
			
			// A view has at most one parent, so the shared bar must leave its old container before
			// joining the new one; when both are the same, nothing moves.
			if(oldContainer != newContainer)
			{
				//move the seekbar to new container
				if(oldContainer != null)
				{
					((ViewGroup)oldContainer).removeView(seekBar);
				}
				// Clears whatever the layout placed in the container, so the bar is its only
				// child.
				newContainer.removeAllViews();
				newContainer.addView(seekBar, ViewGroup.LayoutParams.MATCH_PARENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}
		catch(Exception ex)
		{
			Log.e(tag, "ErrorResponse binding view: " + ex.toString());
		}
		
		syncSeekBar(view);
	}
	
	protected void syncSeekBar(View view)
	{
		int offset = 0;
		// With an offset of 0, progress equals the stored value.
		int progress = value - offset;
		
		try
		{
			seekBar.setProgress(progress);
		}
		catch(Exception e)
		{
			Log.e(tag, "ErrorResponse updating seek bar preference", e);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch)
	{
		int offset = 0;
		int newProgress = newValue + offset; 
		
		// Clamps to the bar's 0 to 500 range.
		if(newProgress > 500 )
		{
			newProgress = 500;
		}
		else if(newProgress < 0)
		{
			newProgress = 0;
		}else if(step > 1 && newProgress % step != 0)
		{
			newProgress = Math.round(((float)newProgress)/step)*step;
		}
		// A rejected change puts the bar back at the stored value, and nothing is saved.
		if(!callChangeListener(newProgress))
		{
			seek.setProgress(value - offset);
			return;
		}
		
		// fromTouch is not checked, so a programmatic setProgress that changes the bar is stored
		// here too.
		value = newProgress;
		persistInt(value);
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek){}

	/**
	 * <p>notifyChanged()</p>
	 * <p>Call this to fire dependency updates</p>
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seek)
	{
		notifyChanged();
	}
	
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index)
	{
		// 250 is used when the attribute gives no value.
		return a.getInt(index, 250);
	}
	
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue)
	{
		if(restoreValue)
		{
			// The current value is the fallback when nothing has been persisted yet.
			value = this.getPersistedInt(value);
		}
		else
		{
			int temp = 0;
			try
			{
				// A default that is not an Integer is logged and replaced with 0, which is still
				// persisted.
				temp = (Integer)defaultValue;
			}
			catch(Exception ex)
			{
				Log.e(tag, "Invalid default value: " + defaultValue.toString());
			}
			
			this.persistInt(temp);
			this.value = temp;
		}
	}
	
	
}
