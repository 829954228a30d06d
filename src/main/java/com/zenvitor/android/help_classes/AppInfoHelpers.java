/*
 * Groups device and application helpers on top of My; ApplicationHelper.isEnabled asks whether the
 * program controller's current state counts as enabled.
 */
package com.zenvitor.android.help_classes;

import com.zenvitor.android.common.help_classes.My;

public class AppInfoHelpers extends My {

	public static class DeviceHelper extends My.Device {
		
	}
	
	public static class ApplicationHelper extends My.Application {
		
		public static boolean isEnabled() {
			return isStateEnabled(ProgramHelper.getProgramController().getProgramState());
		}
		
	}
	
}
