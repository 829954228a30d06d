/*
 * Checked exception that carries an IMaintenanceRule for handlers; it sets no message, so
 * getMessage returns null.
 */
package com.zenvitor.android.common.exceptions;

import com.zenvitor.android.common.rest.IMaintenanceRule;

public class MaintenanceException extends Exception {
	private IMaintenanceRule rule;
	
	public MaintenanceException(IMaintenanceRule rule) {
		this.rule = rule;
	}
	
	public IMaintenanceRule getRule() {
		return rule;
	}
}
