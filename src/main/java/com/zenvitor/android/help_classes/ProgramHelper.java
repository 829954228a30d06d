package com.zenvitor.android.help_classes;

import com.zenvitor.android.ProgramController;
import com.zenvitor.android.common.help_classes.ContextHelper;

public class ProgramHelper extends ContextHelper {
	public static ProgramController getProgramController(){
		// The cast throws ClassCastException if the held context is not a ProgramController.
		return (ProgramController)ContextHelper.peekContext();
	}
}
