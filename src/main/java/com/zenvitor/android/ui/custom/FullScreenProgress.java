/*
 * Shows a modal progress dialog over the given Activity and hides it through a Runnable posted on
 * a Handler that is created on first use. showProgress(true) cancels any pending dismissal and
 * opens a dialog only when none is open. showProgress(false) posts the dismissal 1 ms later.
 * showTime is set when a dialog opens and reset by its dismiss listener, which is what
 * getElapsedTime measures. setTheme only affects dialogs opened after the call.
 */
package com.zenvitor.android.ui.custom;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;

import com.zenvitor.android.common.ui.custom.IFullScreenProgress;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogExtended;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.travel.android.R;

public class FullScreenProgress implements IFullScreenProgress
{
	private Activity activity;	
	private DialogContainer dialogContainer;
	private long showTime;
	private Handler handler;
	private Runnable dismissRunnable;
	private int themeRes = R.style.dialogBackWhiteTransparency;
	private DialogExtended.IOnKeyDownListener keyListener;
	
	public FullScreenProgress(Activity activity)
	{
		this.activity = activity;
	}
	
	public FullScreenProgress(Activity activity, DialogExtended.IOnKeyDownListener keyListener)
	{
		this.activity = activity;
		this.keyListener = keyListener;
	}
	
	/**
	 * The no-argument Handler binds to the calling thread's Looper, so the first call must come
	 * from a thread that has one.
	 */
	public Handler getHandler()
	{
		if (handler == null) {
			handler = new Handler();
		}
		return handler;
	}
	
	/**
	 * The single Runnable instance is reused so that removeCallbacks can find and cancel one that
	 * was already posted.
	 */
	public Runnable getDismissRunnable()
	{
		if (dismissRunnable == null) {
			dismissRunnable = new Runnable() {				
				@Override
				public void run() {
					try {
						if (dialogContainer != null) {
							dialogContainer.dismiss();
							dialogContainer = null;
						}
					} catch (Exception e) {
						AppLogger.logUntaggedError(e);
					}
				}
			};
		}
		return dismissRunnable;
	}
	
	@Override
	public IFullScreenProgress setTheme(int themeRes) {
		this.themeRes = themeRes;
		return this;
	}
	
	/**
	 * For example, a dialog shown at 1000 ms and read at 1450 ms gives 450. The result is 0 if
	 * nothing was ever shown or after the dismiss listener has cleared showTime.
	 */
	public long getElapsedTime() {
		return showTime > 0 ? ( System.currentTimeMillis() - showTime ) : 0;
	}

	@Override
	public void showProgress(boolean showProgress, View view) {
		try {
			if (showProgress) {
				// If no handler exists yet, nothing can have been posted, so the handler is not
				// created just to cancel.
				if (handler != null)
					getHandler().removeCallbacks(getDismissRunnable());
				// An already open dialog is kept, so repeated calls open at most one dialog.
				if (dialogContainer == null && activity != null) {				
					showTime = System.currentTimeMillis();
					dialogContainer=  Dialogs.showProgress(activity, Dialogs.PROGRESS_NO_BACK | Dialogs.PROGRESS_NO_OUTSIDE_TOUCH, themeRes, keyListener, R.layout.layout_progress_sprite, R.id.progress, view);
					dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {						
						@Override
						public void onDismiss(DialogInterface dialog) {						
							showTime = 0;
						}
					});			
				}
			}
			else {
				if (dialogContainer != null) {
					// Dismissal is posted instead of done directly, so a showProgress(true) that
					// arrives before it runs cancels it and the same dialog stays up.
					getHandler().postDelayed(getDismissRunnable(), 1);
				}
			}
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}
}
