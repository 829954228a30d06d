/*
 * Finishes immediately on creation, without setting any layout.
 */
package com.zenvitor.android.ui.activities;

import android.app.Activity;
import android.os.Bundle;

public class ActivityFinish extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.finish();
	}

}
