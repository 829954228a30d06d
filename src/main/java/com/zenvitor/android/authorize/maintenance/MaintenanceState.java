/*
 * Base of the maintenance states: each keeps the rule it was built for and, in apply, picks a
 * successor for the context, usually through createState's code switch.
 */
package com.zenvitor.android.authorize.maintenance;

import com.zenvitor.android.common.serialization.models.MaintenanceRule;

public abstract class MaintenanceState {

	private final MaintenanceRule rule;
	
	public MaintenanceState(MaintenanceRule rule) {
		this.rule = rule;
	}
	
	public abstract void apply(MaintenanceContext context, MaintenanceRule rule);
	
	// Picks the state that handles the rule's code; unknown codes fall back
	protected MaintenanceState createState(MaintenanceRule rule) {
		switch (rule.getCode()) {
			case -1: 
				return new NormalState();
			case 1: 
				return new RecoveryState(rule);
			case -11:
			case -10:
			default:
				return new FallbackState(rule);
		}
	}
	
	/**
	 * Callers get EMPTY instead of a null or inactive rule.
	 */
	public MaintenanceRule getRule() {
		return rule != null && rule.isActive() ? rule : MaintenanceRule.EMPTY;
	}
}
