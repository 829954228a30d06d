package com.zenvitor.android.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.intents.ResetContentIntent;
import com.zenvitor.android.intents.SplashIntent;
import com.zenvitor.travel.android.R;

/**
 * Tells the user that the app's content was reset, with the message handed in through
 * ResetContentIntent, and then starts the app again from the splash screen in a new task.
 */
public class ActivityResetContent extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String message = new ResetContentIntent(getIntent()).getMessage();
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(ProgramHelper.getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						restart();
					}
				})
				.show();
	}

	private void restart() {
		Intent intent = new SplashIntent(this).getIntent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
}
