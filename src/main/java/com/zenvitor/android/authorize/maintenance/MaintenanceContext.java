/*
 * Holds the current maintenance state and passes each rule to it, starting from NormalState when
 * none is set; states store their successor through setState.
 */
package com.zenvitor.android.authorize.maintenance;

import com.zenvitor.android.common.serialization.models.MaintenanceRule;

public class MaintenanceContext {

	private MaintenanceState state;
	
	public MaintenanceState getState() {
		return state;
	}
	
	void setState(MaintenanceState state) {
		this.state = state;
	}
	
	public void update(MaintenanceRule rule) {
		if (state == null)
			state = new NormalState();
		state.apply(this, rule);
	}

	public boolean hasNoState() {
		return state == null;
	}
}
