/*
 * Shows and hides a banner announcing new chat messages, built from a Timed value whose index is
 * the message count and whose optional date gives the starting point. The close button hides the
 * banner with a 200 ms animation. Tapping the banner or its text asks the Timed value to refresh
 * and then hides it with hide()'s 500 ms. mAlertShown tracks visibility, so repeated hides do not
 * replay the animation.
 */
package com.zenvitor.android.messages;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.chat.data.ChatTime;
import com.zenvitor.travel.android.R;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ChatAlertBar {
	private Animation mFadeInAnimation;
	private TextView mAlertText;
	private View mAlertView;
	private Timed mAlertData;
	/**
	 * True between show() and the next hide; guards the fade animation.
	 */
	private boolean mAlertShown;
	private final ProfileContext mProfile;
	
	public ChatAlertBar(Context context, ProfileContext profile, View alertBar)
	{
		mProfile = profile;
		mAlertText = (TextView) alertBar.findViewById(R.id.chatAlertText);
		mAlertView = alertBar.findViewById(R.id.chatAlert);
		mAlertView.setVisibility(View.GONE);
		mFadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.line_fade_in);
		
		View close = alertBar.findViewById(R.id.chatAlertClose);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A shorter animation for an explicit close than for hide().
				hideWithDuration(200);
			}
		});
		
		bindClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mAlertData != null)
				{
					// Refresh runs before hiding; mAlertData is kept after the banner hides.
					mAlertData.refresh();
					hide();
				}
			}
		});
	}
	
	private void bindClickListener(OnClickListener onClickListener){
		mAlertView.setOnClickListener(onClickListener);
		mAlertText.setOnClickListener(onClickListener);
	}
	
	public void hide(){
		hideWithDuration(500);
	}
	
	private void hideWithDuration(int duration){
		// The animation runs only if the banner was visible, but the flag is cleared in every
		// case.
		if (mAlertShown)
		{
			mFadeInAnimation.setDuration(duration);
			mAlertView.startAnimation(mFadeInAnimation);
			mAlertView.setVisibility(View.GONE);
		}
		mAlertShown = false;
	}
	
	public void show(Timed alertData){
		if (alertData == null)
			return;
		
		mAlertData = alertData;
		mAlertView.setVisibility(View.VISIBLE);
		
		Date date = alertData.getDate();
		int count = alertData.getIndex();
		String text = "";
		// Picks one of four strings. With no date, a count of 1 uses the single-message text and
		// any other count is formatted in. With a date, a count of 3, for example, fills both the
		// count and the formatted date into the "since" string.
		if (date == null)
			if (count == 1)
				text = ProgramHelper.getString(R.string.alert_one_new_message);
			else
				text = String.format(ProgramHelper.getString(R.string.alert_new_messages), count);
		else {
			if (count == 1)
				text = String.format(ProgramHelper.getString(R.string.alert_one_new_message_since), formatDate(date));
			else
				text = String.format(ProgramHelper.getString(R.string.alert_new_messages_since), count, formatDate(date));
		}
		mAlertText.setText(text);
		mAlertShown = true;
	}
	
	public boolean isShown(){
		return mAlertShown;
	}
	
	private String formatDate(Date date)
	{
		String text = "";
		
		if (date == null)
			return text;
		
		ChatTime chatTime = ChatTime.getInstance();
		// Both calendars use UTC, so the day comparisons do not depend on the device time zone.
		TimeZone tz = TimeZone.getTimeZone("UTC");
		  
		Calendar msgc = Calendar.getInstance(tz);
        Calendar today = Calendar.getInstance(tz);
        msgc.setTime(date);
        
        if (ChatTime.isSameDay(today, msgc))
        	text = chatTime.formatTime(date);
        else
        {
            Calendar yesterday = Calendar.getInstance(tz);
            // Yesterday is today's UTC calendar moved back one day of year; Calendar.add carries
            // across month and year boundaries.
            yesterday.add(Calendar.DAY_OF_YEAR, -1);
            if (ChatTime.isSameDay(yesterday, msgc))
            	text = String.format("%s %s, %s", My.Environment.getDirectionMark(), ProgramHelper.getString(R.string.date_yesterday), chatTime.formatTime(date));
            else
            {
        		// Dates older than yesterday show the weekday and short date, formatted for the
        		// dispatcher's country code.
        		String cc = mProfile.getDispatcher().getCountryCode();
            	text = String.format("%s%s, %s", My.Environment.getDirectionMark(), chatTime.formatWeekday(date, cc), chatTime.formatShortDate(date, cc));        	
            }
        }
        
        return text;
	}
}
