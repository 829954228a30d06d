/*
 * Gives static access to the context held by ContextHelper, narrowed to ProgramController. The
 * many getters that return ProgramController are aliases of one call and return the same object,
 * while the string, resource, colour and drawable helpers delegate to ContextHelper.
 */
package com.zenvitor.android.help_classes;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.zenvitor.android.ProgramController;
import com.zenvitor.android.common.help_classes.ContextHelper;

public class ProgramHelper extends ContextHelper {
	/**
	 * The cast throws ClassCastException if the stored context is not a ProgramController.
	 */
	public static ProgramController getProgramController(){
		return (ProgramController)ContextHelper.peekContext();
	}

	public static void init(Context context) {
		initContext(context);
	}

	public static Context getAppContext() {
		return getContext();
	}

	/**
	 * None of these aliases narrows anything down to a separate service; each one returns the full
	 * controller.
	 */
	public static ProgramController getInstance() { return getProgramController(); }
	public static ProgramController getApp() { return getProgramController(); }
	public static ProgramController getConnectivity() { return getProgramController(); }
	public static ProgramController getConnection() { return getProgramController(); }
	public static ProgramController getAppState() { return getProgramController(); }
	public static ProgramController getActivityWatcher() { return getProgramController(); }
	public static ProgramController getAppController() { return getProgramController(); }
	public static ProgramController getScreenManager() { return getProgramController(); }
	public static ProgramController getEnvironment() { return getProgramController(); }
	public static ProgramController getPermissions() { return getProgramController(); }
	public static ProgramController getConfig() { return getProgramController(); }
	public static ProgramController getActivityTracker() { return getProgramController(); }
	public static ProgramController getProgram() { return getProgramController(); }
	public static ProgramController getProgramData() { return getProgramController(); }
	public static ProgramController getVoipManager() { return getProgramController(); }
	public static ProgramController getAccountState() { return getProgramController(); }
	public static ProgramController getConnectionState() { return getProgramController(); }

	/**
	 * May be null; ImagePicker checks for that before requesting permissions.
	 */
	public static Activity getActivity() {
		return getProgramController().getCurrentActivity();
	}

	public static String getAppVersion() {
		return getVersionString();
	}

	/**
	 * getString, loadString and getStringRes are interchangeable.
	 */
	public static String getString(int resId) {
		return getContextString(resId);
	}

	public static String loadString(int resId) {
		return getContextString(resId);
	}

	public static String getStringRes(int resId) {
		return getContextString(resId);
	}

	public static Resources getResources() {
		return getContextResources();
	}

	public static Resources getAppResources() {
		return getContextResources();
	}

	public static int getColor(int resId) {
		return getColorCompat(resId);
	}

	public static Drawable getDrawable(int resId) {
		return getDrawableCompat(resId);
	}

	public static Drawable getDrawableById(int resId) {
		return getDrawableCompat(resId);
	}
}
