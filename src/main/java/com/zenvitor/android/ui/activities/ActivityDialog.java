/*
 * Shows the launch DialogIntent's title and message in a dialog with a single OK button, and
 * finishes the activity once the dialog is dismissed.
 */
package com.zenvitor.android.ui.activities;

import android.content.DialogInterface;
import android.os.Bundle;

import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.intents.DialogIntent;
import com.zenvitor.travel.android.R;

public class ActivityDialog extends HPActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DialogIntent intent = new DialogIntent(getIntent());
		// Only the OK label is given. The remaining button and listener arguments are null.
		Dialogs.showDialog(this, intent.getTitle(), intent.getMessage(), ProgramHelper.getString(R.string.ok), null, null, null, null, null)
			.setDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					finish();
				}
			});
	}
	
}
