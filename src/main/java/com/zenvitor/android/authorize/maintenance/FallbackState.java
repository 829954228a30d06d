/*
 * Handles rules whose codes map to no specific state: if the rule is active and asks to
 * disconnect, it stops the current account's chat client, then sets the context to createState's
 * pick.
 */
package com.zenvitor.android.authorize.maintenance;

import com.zenvitor.android.common.serialization.models.MaintenanceRule;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.SessionManager;

public class FallbackState extends MaintenanceState {
	
	public FallbackState(MaintenanceRule rule) {
		super(rule);
	}

	@Override
	public void apply(MaintenanceContext context, MaintenanceRule rule) {
		if (rule != null && rule.isActive() && rule.shouldDisconnect()) {
			ProfileContext profile = SessionManager.getCurrentAccount();
			if (profile != null && profile.getChatClient() != null) 
				profile.getChatClient().stop();
		}
		context.setState(createState(rule));
	}
}
