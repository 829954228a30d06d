/*
 * Holds a volatile offline flag, so a value written on one thread is seen by readers on other
 * threads. It answers whether features or maintenance rules should be blocked while the app is
 * offline.
 */
package com.zenvitor.android.help_classes;

import android.widget.Toast;

import com.zenvitor.android.common.serialization.models.MaintenanceRule;
import com.zenvitor.travel.android.R;

public class OfflineMode {
	
	private volatile boolean offline;
	
	public void setOfflineMode(boolean offline) {
	    this.offline = offline;
	}
	
	//show msg - is it necessary or not to show msg
	public boolean checkOffline(boolean showMsg){		 
		if (offline && showMsg){
			// The toast appears only when offline and showMsg are both true; the flag is returned
			// either way.
			Toast.makeText(ProgramHelper.getContext(),
					ProgramHelper.getString(R.string.feature_is_not_available_in_offline_mode), 
					Toast.LENGTH_SHORT).show();
		}		
		return offline;
	}
	
	public boolean isBlockedByRule(MaintenanceRule rule) {
		// While online, no rule blocks. While offline, a rule blocks if it is marked
		// always-blocking or if its code is -10 or -11.
		if (offline == false)
			return false;
		if (rule.isAlwaysBlocking())
			return true;		
		return rule.getCode() == -10 || rule.getCode() == -11;
	}
}
