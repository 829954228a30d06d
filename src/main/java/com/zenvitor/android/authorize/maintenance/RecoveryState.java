/*
 * Tracks a maintenance period in progress: a started rule replaces the state, saves the rule's
 * text in AppConfig and stops the chat client; a finished rule returns to NormalState.
 */
package com.zenvitor.android.authorize.maintenance;

import com.zenvitor.android.authorize.MaintenanceChecker;
import com.zenvitor.android.common.serialization.models.MaintenanceRule;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.config.AppConfig;

public class RecoveryState extends MaintenanceState {
	
	public RecoveryState(MaintenanceRule rule) {
		super(rule);
	}

	@Override
	public void apply(MaintenanceContext context, MaintenanceRule rule) {
		MaintenanceState state = null; 
		if (rule.isStarted()) {
			state = new RecoveryState(rule);
			AppConfig.instance.setMaintenance(rule.toString());
			ProfileContext profile = SessionManager.getCurrentAccount();
			if (profile != null && profile.getChatClient() != null) 
				profile.getChatClient().stop();
		} else if (rule.isFinished() || (rule.getCode() == -11 && !rule.isActive())) {
			// Leaving recovery also needs isDefaultMode; otherwise, as with a rule neither started
			// nor finished, the state stays unchanged.
			if (MaintenanceChecker.isDefaultMode()) {
				state = new NormalState();
				AppConfig.instance.setMaintenance("");
			}
		}
		if (state != null)
			context.setState(state);
	}
}
