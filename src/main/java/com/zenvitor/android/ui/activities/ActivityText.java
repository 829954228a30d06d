/*
 * Shows the text_google layout and keeps a reference to its ll_google container; nothing else
 * happens after onCreate.
 */
package com.zenvitor.android.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.zenvitor.travel.android.R;

public class ActivityText extends Activity {
	
	private LinearLayout googleLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_google);
		googleLayout = (LinearLayout) findViewById(R.id.ll_google);
	}
	
}
