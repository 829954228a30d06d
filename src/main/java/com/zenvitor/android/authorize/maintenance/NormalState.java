/*
 * State with no maintenance: it holds EMPTY and, on each rule, moves the context to createState's
 * choice.
 */
package com.zenvitor.android.authorize.maintenance;

import com.zenvitor.android.common.serialization.models.MaintenanceRule;

public class NormalState extends MaintenanceState {

	public NormalState() {
		super(MaintenanceRule.EMPTY);
	}
	
	@Override
	public void apply(MaintenanceContext context, MaintenanceRule rule) {
		context.setState(createState(rule));
	}
}
