/*
 * Builds the text and title for a maintenance rule in the source profile's language and shows them
 * in a dialog whose single OK button closes it.
 */
package com.zenvitor.android.authorize;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.zenvitor.android.common.serialization.models.MaintenanceRule;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

public class MaintenanceDialog extends ProfileHolder {
	public MaintenanceDialog(ProfileContext oSourceProfile, MaintenanceRule oRule) {
		super(oSourceProfile);
		rule = oRule;
	}

	final private MaintenanceRule rule;
	public MaintenanceRule getRule() {
		return rule;
	}

	/**
	 * Picks the message by rule code. -10 and -11 use fixed app strings, and 0 uses the rule's own
	 * text for the profile language. 1 and 2 use the rule's text but fall back to a fixed
	 * obsolete-installation string when it is empty. Any other code returns an empty string.
	 */
	public String getMessage() {
		MaintenanceRule rule = getRule();
		String sMessage = "";
		switch (rule.getCode()) {
			case -10:
				sMessage = ProgramHelper.getString(R.string.no_internet_connection);
				break;			
			case 0:
				sMessage = rule.getMessage(getProfileName());
				break;
			case 1:
			case 2:				
				sMessage = rule.getMessage(getProfileName());
				if (TextUtils.isEmpty(sMessage))
					sMessage = ProgramHelper.getString(R.string.obsolete_installation_protocol);
				break;				
			case -11:
				sMessage = ProgramHelper.getString(R.string.session_service_isnt_available);				
				break;
		}
		return sMessage;
	}

	private String getProfileName() {
		return AppLanguageHelper.getUserLanguage(getProfile2());
	}

	/**
	 * With a profile, the title is looked up by the language code from the profile's dispatcher;
	 * without one, by the language AppLanguageHelper returns. An empty title falls back to the
	 * upgrade-required string.
	 */
	public String getTitle() {
		String sTitle = getRule().getTitle(getProfile2() != null ? getProfile2().getDispatcher().getLanguageCode() : getProfileName());
		return TextUtils.isEmpty(sTitle) ? ProgramHelper.getString(R.string.upgrade_required) : sTitle;
	}

	public boolean isForceUpdate() {
		return rule.isForceUpdate();
	}

	public void show(Context context) {
		TextView text = (TextView) LayoutInflater.from(context).inflate(R.layout.layout_dialoglinkedtextview, null);
		text.setText(getMessage());
		
		DialogContainer.Builder oDialogContainer = new DialogContainer.Builder(context);
		oDialogContainer.setTitle(getTitle()).setView(text)
				.setNegativeButton(R.string.ok,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		oDialogContainer.show();
	}
}
