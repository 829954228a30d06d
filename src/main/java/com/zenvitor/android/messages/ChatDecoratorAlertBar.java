/*
 * Shows a banner announcing new feedback items, with the count taken from a Timed value's index. A
 * count of one gets its own string; any other count is formatted in. Tapping the banner asks the
 * Timed value to refresh but leaves the banner visible. The close button first tells the optional
 * DismissListener, then hides with a 200 ms animation, while hide() uses 500 ms.
 */
package com.zenvitor.android.messages;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

public class ChatDecoratorAlertBar {
	private Animation mFadeInAnimation;
	private TextView mAlertText;
	private View mAlertView;
	private Timed mAlertData;
	/**
	 * Guards the hide animation so it plays only when the banner is visible.
	 */
	private boolean mAlertShown;
	private DismissListener mDismissListener;
	
	public interface DismissListener{
		public void onAlertBarDismissed();
	}
	
	public ChatDecoratorAlertBar(final Context context, View alertBar)
	{
		mAlertText = (TextView) alertBar.findViewById(R.id.chatDecoratorAlertText);
		mAlertView = alertBar.findViewById(R.id.chatDecoratorAlert);
		mAlertView.setVisibility(View.GONE);
		mFadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.line_fade_in);
		
		View close = alertBar.findViewById(R.id.chatDecoratorAlertClose);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is told before the banner hides and is skipped when none was set.
				if (mDismissListener != null)
					mDismissListener.onAlertBarDismissed();
				hideWithDuration(200);
			}
		});
		
		bindClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Unlike the close button, this does not hide the banner.
				if (mAlertData != null)
					mAlertData.refresh();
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
		if (mAlertShown)
		{
			mFadeInAnimation.setDuration(duration);
			mAlertView.startAnimation(mFadeInAnimation);
			mAlertView.setVisibility(View.GONE);
		}
		// Cleared even when the banner was not shown.
		mAlertShown = false;
	}
	
	public void show(Timed alertData){
		if (alertData == null)
			return;
		
		mAlertData = alertData;
		mAlertView.setVisibility(View.VISIBLE);
		
		int count = alertData.getIndex();
		String text = "";
		if (count == 1)
			text = ProgramHelper.getString(R.string.alert_one_new_feedback);
		else
			text = String.format(ProgramHelper.getString(R.string.alert_new_feedbacks), count);
		mAlertText.setText(text);
		mAlertShown = true;
	}
	
	public void setDismissListener(DismissListener dismissListener){
		mDismissListener = dismissListener;
	}
}
